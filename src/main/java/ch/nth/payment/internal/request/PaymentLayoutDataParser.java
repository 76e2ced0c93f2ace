/*
 * Turns a JSON string into PaymentLayoutData by parsing it as a JSON object and handing that to
 * PaymentLayoutData.fromJson; null input is reported as JSONException, the same as malformed JSON.
 */
package ch.nth.payment.internal.request;

import ch.nth.payment.internal.flows.nativeflow.data.PaymentLayoutData;

import org.json.JSONException;
import org.json.JSONObject;

class PaymentLayoutDataParser implements JsonParser<PaymentLayoutData> {

    PaymentLayoutDataParser() {
    }

    //______________________________________________________________________________________________

    @Override
    public PaymentLayoutData parse(String data) throws JSONException {
        if (data == null) {
            throw new JSONException("no data to parse");
        }
        JSONObject jsonObject = new JSONObject(data);
        return PaymentLayoutData.fromJson(jsonObject);
    }
}
