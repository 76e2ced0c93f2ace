/*
 * Ignores the body and always returns a new empty response, so any 2xx reply is reported as
 * success.
 */
package ch.nth.payment.internal.request;

import org.json.JSONException;

/**
 * Class to parse the cancelPayment response.
 */
class CancelPaymentParser implements JsonParser<CancelPaymentResponse> {

    @Override
    public CancelPaymentResponse parse(String data) throws JSONException {
        return new CancelPaymentResponse();
    }
}
