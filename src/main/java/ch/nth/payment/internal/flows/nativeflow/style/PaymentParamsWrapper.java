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

    /**
     * Never returns null; an empty PaymentParams is created if parsing left it unset.
     */
    public PaymentParams getPaymentParams() {
        if (mPaymentParams == null){
            mPaymentParams = new PaymentParams();
        }

        return mPaymentParams;
    }

    public static PaymentParamsWrapper fromJson(JSONObject json) throws JSONException {
        // The payment_params object is required; if it is missing, getJSONObject throws.
        JSONObject jsonPaymentConfig = json.getJSONObject("payment_params");
        PaymentParamsWrapper paymentParams = new PaymentParamsWrapper();
        paymentParams.mPaymentParams = PaymentParams.fromJson(jsonPaymentConfig);
        return paymentParams;
    }

    public static PaymentParamsWrapper fromPlist(String plist) throws PlistParseException {
        Reader bookReader = new DdReader();
        return bookReader.read(PaymentParamsWrapper.class, plist);
    }

}
