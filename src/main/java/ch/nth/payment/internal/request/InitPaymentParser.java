/*
 * Parses the body as a JSON object. requestId is required, and getString throws JSONException when
 * it is missing. redirectUrl and sessionId are optional: optString returns an empty string when
 * they are absent.
 */
package ch.nth.payment.internal.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to parse the initPayment response.
 */
class InitPaymentParser implements JsonParser<InitPaymentResponse> {

    @Override
    public InitPaymentResponse parse(String data) throws JSONException {

        // A null body, as when the response had no entity, becomes a JSONException;
        // AsyncRequestTask catches it and reports it through onError.
        if (data == null) {
            throw new JSONException("no data to parse");
        }

        final JSONObject jsonObject = new JSONObject(data);
        final String requestId = jsonObject.getString("requestId");
        final String redirectUrl = jsonObject.optString("redirectUrl");
        final String sessionId = jsonObject.optString("sessionId");

        return new InitPaymentResponse(requestId, redirectUrl, sessionId);
    }
}
