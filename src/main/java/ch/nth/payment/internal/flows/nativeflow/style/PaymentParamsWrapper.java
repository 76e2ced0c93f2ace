/*
 * Top-level container whose only content is the payment_params dictionary. It is produced from a
 * JSONObject by fromJson, or from property-list text by fromPlist, which reads it through
 * DdReader. PaymentParamsParser calls both.
 */
package ch.nth.payment.internal.flows.nativeflow.style;

import ch.nth.simpleplist.annotation.Dictionary;
import ch.nth.simpleplist.parser.DdReader;
import ch.nth.simpleplist.parser.PlistParseException;
import ch.nth.simpleplist.parser.Reader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PaymentParams Wrapper for JSON and PLIST
 */
public  class PaymentParamsWrapper {

    @Dictionary(name = "payment_params")
    private PaymentParams mPaymentParams;

    public PaymentParamsWrapper(){
        // default constructor
    }

    public PaymentParams getPaymentParams() {
        // Created lazily and stored, so a wrapper read without payment_params still returns params
        // whose getters give empty strings.
        if (mPaymentParams == null){
            mPaymentParams = new PaymentParams();
        }

        return mPaymentParams;
    }

    public static PaymentParamsWrapper fromJson(JSONObject json) throws JSONException {
        // Throws JSONException when payment_params is missing or is not an object;
        // PaymentParamsParser turns this into its combined failure.
        JSONObject jsonPaymentParams = json.getJSONObject("payment_params");
        PaymentParamsWrapper paymentParamsWrapper = new PaymentParamsWrapper();
        paymentParamsWrapper.mPaymentParams = PaymentParams.fromJson(jsonPaymentParams);
        return paymentParamsWrapper;
    }

    public static PaymentParamsWrapper fromPlist(String plist) throws PlistParseException {
        // A new reader is created on each call; a read failure surfaces as PlistParseException,
        // which PaymentParamsParser catches before trying JSON.
        Reader reader = new DdReader();
        return reader.read(PaymentParamsWrapper.class, plist);
    }

}
