/*
 * Holds the query parameter names and turns payment requests and payment info into fresh HashMaps
 * that callers merge into a call with withParams. Iteration order of a HashMap is not defined, so
 * the order of parameters in the final URL can differ from the order in which they were put.
 */
package ch.nth.payment.internal.request;

import android.text.TextUtils;

import ch.nth.payment.PaymentInfo;
import ch.nth.payment.PaymentRequest;

import java.util.HashMap;
import java.util.Map;

class Params {
    static final String PRODUCT_ID      = "pid";
    static final String MCC             = "mcc";
    static final String MNC             = "mnc";
    static final String COUNTRY         = "country";
    static final String USER_ID         = "userId";
    static final String PHONE           = "phone";
    static final String LANGUAGE        = "lang";
    static final String QUANTITY        = "quantity";
    static final String REFERENCE_ID    = "referenceId";
    static final String CALLBACK_URL    = "callbackUrl";
    static final String NOTIFY_URL      = "notifyUrl";
    static final String IMAGE_URL       = "imageUrl";
    static final String RESOURCE        = "resource";
    static final String SIGNATURE       = "signature";
    static final String REQUEST_ID      = "requestId";
    static final String SESSION_ID      = "sessionId";

    /**
     * callbackUrl and pid are always put, even when null or empty, while every other field is
     * added only when TextUtils.isEmpty is false. Example: mcc null, country "CH", and everything
     * else empty gives three keys: callbackUrl, pid and country.
     */
    static Map<String, String> generateInitPaymentParams(final PaymentRequest paymentRequest) {
        final Map<String, String> params = new HashMap<>();
        params.put(CALLBACK_URL, paymentRequest.getCallbackUrl());
        params.put(PRODUCT_ID, paymentRequest.getProductId());

        final String mcc = paymentRequest.getMcc();
        if (!TextUtils.isEmpty(mcc)) {
            params.put(MCC, mcc);
        }

        final String mnc = paymentRequest.getMnc();
        if (!TextUtils.isEmpty(mnc)) {
            params.put(MNC, mnc);
        }

        final String country = paymentRequest.getCountry();
        if (!TextUtils.isEmpty(country)) {
            params.put(COUNTRY, country);
        }

        final String userId = paymentRequest.getUserId();
        if (!TextUtils.isEmpty(userId)) {
            params.put(USER_ID, userId);
        }

        final String referenceId = paymentRequest.getReferenceId();
        if (!TextUtils.isEmpty(referenceId)) {
            params.put(REFERENCE_ID, referenceId);
        }

        final String phone = paymentRequest.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            params.put(PHONE, phone);
        }

        final String language = paymentRequest.getLanguage();
        if (!TextUtils.isEmpty(language)) {
            params.put(LANGUAGE, language);
        }

        final String notifyUrl = paymentRequest.getNotifyUrl();
        if (!TextUtils.isEmpty(notifyUrl)) {
            params.put(NOTIFY_URL, notifyUrl);
        }

        final String imageUrl = paymentRequest.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            params.put(IMAGE_URL, imageUrl);
        }

        return params;
    }

    /**
     * Returns a one-entry map; the requestId value is put as-is, without an emptiness check.
     */
    static Map<String, String> generateRequestInfoParams(final PaymentInfo paymentInfo) {
        final Map<String, String> params = new HashMap<>();
        params.put(REQUEST_ID, paymentInfo.getRequestId());

        return params;
    }

    /**
     * Returns a one-entry map holding the session id under sessionId, with no emptiness check.
     */
    static Map<String, String> generateVerifyPaymentParams(final PaymentInfo paymentInfo) {
        final Map<String, String> params = new HashMap<>();
        params.put(SESSION_ID, paymentInfo.getSessionId());

        return params;
    }
}
