/*
 * Maps the session status text found in PaymentInfo or a VerifyPaymentResponse to enum constants
 * and groups them into success and error states, which PaymentInternal.startFlow checks before
 * showing any payment UI. Null inputs, empty text and unmatched text all fall back to UNKNOWN.
 */
package ch.nth.payment;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Payment session status constants.
 */
public enum PaymentSessionStatus {
    INITIALIZED,
    IDENTIFIED,
    IDENTIFYFAILED,
    IDENTIFYERROR,
    IDENTIFYEXPIRED,
    IDENTIFYDUPLICATE,
    AUTHORIZED,
    AUTHORIZEFAILED,
    AUTHORIZEERROR,
    AUTHORIZEEXPIRED,
    AUTHORIZEREJECTED,
    PAYMENTCOMPLETE,
    PAYMENTPARTIAL,
    PAYMENTFAILED,
    CLOSED,
    ERROR,
    SUSPENDED,
    UNKNOWN;

    /**
     * Single fallback used by every from method.
     */
    private static PaymentSessionStatus getDefault() {
        return UNKNOWN;
    }

    static boolean isSuccessState(PaymentInfo paymentInfo) {
        return isSuccessState(from(paymentInfo));
    }

    static boolean isErrorState(PaymentInfo paymentInfo) {
        return isErrorState(from(paymentInfo));
    }

    /**
     * Example: "paymentpartial" maps to PAYMENTPARTIAL, which counts as success.
     */
    static boolean isSuccessState(PaymentSessionStatus status) {
        return status == AUTHORIZED || status == PAYMENTCOMPLETE || status == PAYMENTPARTIAL;
    }

    /**
     * INITIALIZED, IDENTIFIED, PAYMENTFAILED, SUSPENDED and UNKNOWN fall in neither set, so
     * startFlow goes on to choose a display type for them.
     */
    static boolean isErrorState(PaymentSessionStatus status) {
        return status == IDENTIFYFAILED ||
                status == IDENTIFYERROR ||
                status == IDENTIFYEXPIRED ||
                status == IDENTIFYDUPLICATE ||
                status == AUTHORIZEFAILED ||
                status == AUTHORIZEERROR ||
                status == AUTHORIZEEXPIRED ||
                status == AUTHORIZEREJECTED ||
                status == CLOSED ||
                status == ERROR;
    }

    public static PaymentSessionStatus from(PaymentInfo paymentInfo) {
        if (paymentInfo == null) {
            return getDefault();
        } else {
            return from(paymentInfo.getSessionStatus());
        }
    }

    public static PaymentSessionStatus from(VerifyPaymentResponse verifyPaymentResponse) {
        if (verifyPaymentResponse == null) {
            return getDefault();
        } else {
            return from(verifyPaymentResponse.getStatus());
        }
    }

    /**
     * Matching ignores case in any locale, so "closed" maps to CLOSED. Empty or unrecognised text
     * maps to UNKNOWN instead of throwing.
     */
    public static PaymentSessionStatus from(String sessionStatus) {
        if (TextUtils.isEmpty(sessionStatus)) {
            return getDefault();
        } else {
            try {
                // valueOf needs the exact constant name after upper-casing, so text with spaces or
                // other extra characters, such as "PAYMENT COMPLETE", also ends up as UNKNOWN.
                return valueOf(sessionStatus.toUpperCase(Locale.ROOT));
            } catch (Exception e) {
                return getDefault();
            }
        }
    }

}
