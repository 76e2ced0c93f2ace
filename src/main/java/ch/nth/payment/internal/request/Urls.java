/*
 * Endpoint names that the call classes append to the configured base URL, plus a helper that adds
 * the device language as a "lang" query parameter.
 */
package ch.nth.payment.internal.request;

import android.text.TextUtils;

import java.util.Locale;

class Urls {

    static final String INIT_PAYMENT = "initPayment";

    static final String REQUEST_INFO = "requestInfo";

    static final String VERIFY_PAYMENT = "verifyPayment";

    static final String CANCEL_PAYMENT = "cancelPayment";

    static final String CLOSE_PAYMENT = "closePayment";

    static final String REFUND_PAYMENT = "refundPayment";

    static final String AUTHORIZE_PAYMENT = "authorizePayment";

    //______________________________________________________________________________________________

    @SuppressWarnings("SameParameterValue")
    public static String appendLang(String url) {
        // A null or empty URL is returned as is, without a lang parameter.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Upper-cased language of the default locale, e.g. "de" becomes "DE".
        String langCode = Locale.getDefault().getLanguage().toUpperCase();
        // Uses "&" when a query string already exists: "a?x=1" becomes "a?x=1&lang=DE", and "a"
        // becomes "a?lang=DE".
        if (url.contains("?")) {
            return url + "&lang=" + langCode;
        } else {
            return url + "?lang=" + langCode;
        }
    }

}
