package ch.nth.payment.internal.flows.layout;

import android.text.TextUtils;

import ch.nth.payment.PaymentInfo;

/**
 * Injects payment values into display text.
 */
public class ValueInjector {

    public static final String PATTERN_PRICE = "#PRICE#";
    public static final String PATTERN_CURRENCY = "#CURRENCY#";

    /**
     * Replaces price and currency placeholders in a string.
     * @param description description to work with.
     * @param paymentInfo information to work.
     * @return injected string.
     */
    public static String inject(String description, PaymentInfo paymentInfo) {
        // Empty or null text and a missing payment info leave the text unchanged, so callers may
        // pass null either way.
        if (TextUtils.isEmpty(description) || paymentInfo == null) {
            return description;
        }
        // Every occurrence of each placeholder is replaced, price first and then currency, so a
        // price string that itself contains the currency placeholder would also be rewritten.
        return description.replace(PATTERN_PRICE, paymentInfo.getPrice())
                .replace(PATTERN_CURRENCY, paymentInfo.getCurrency());
    }
}
