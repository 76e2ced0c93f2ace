/*
 * Does not read the body and always returns a fresh empty response, so every 2xx reply ends in
 * onSuccess.
 */
package ch.nth.payment.internal.request;

import org.json.JSONException;

/**
 * Class to parse the closePayment response.
 */
class ClosePaymentParser implements JsonParser<ClosePaymentResponse> {

    @Override
    public ClosePaymentResponse parse(String data) throws JSONException {
        return new ClosePaymentResponse();
    }
}
