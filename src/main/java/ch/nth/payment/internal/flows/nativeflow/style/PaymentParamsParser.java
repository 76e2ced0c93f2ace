/*
 * Parses a configuration string into PaymentParams. It first tries the property-list reader, and
 * if that throws or returns null, it parses the same text as JSON through PaymentParamsWrapper. A
 * JSONException is thrown only when both attempts fail.
 */
package ch.nth.payment.internal.flows.nativeflow.style;

import ch.nth.payment.internal.request.JsonParser;
import ch.nth.payment.internal.util.PLog;
import ch.nth.simpleplist.parser.PlistParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PaymentParams parser for Default JSON and PLIST
 */
public class PaymentParamsParser implements JsonParser<PaymentParams> {

    @Override
    public PaymentParams parse(String stringData) throws JSONException {

        // Null input is rejected before either parser runs.
        if (stringData == null) {
            throw new JSONException("no data to parse");
        }
        PaymentParamsWrapper paymentParamsWrapper = null;

        try {
            // Only PlistParseException is caught, so the JSON attempt can follow; other exceptions
            // from the reader propagate.
            paymentParamsWrapper = PaymentParamsWrapper.fromPlist(stringData);
        } catch (PlistParseException e) {
            PLog.d("PaymentParams Parsing exception for PLIST! Retrying with JSON...");
        }
        if (paymentParamsWrapper == null) {
            try {
                JSONObject jsonObject = new JSONObject(stringData);
                paymentParamsWrapper = PaymentParamsWrapper.fromJson(jsonObject);
            } catch (JSONException e2) {
                PLog.d("PaymentParams Parsing exception for both JSON and PLIST!");
                throw new JSONException("PaymentParams Parsing exception for both JSON and PLIST!");
            }
        }
        // getPaymentParams never returns null, so a wrapper without payment_params still yields
        // empty params.
        return paymentParamsWrapper.getPaymentParams();
    }

}
