package ch.nth.payment;

/**
 * This class contains information about the payment result.
 */
public class PaymentData {
    private final String mSessionId;
    private final String mProductId;
    private final PaymentError mPaymentError;

    /**
     * Copies the builder's fields; the error stays null unless withPaymentError was called, which
     * marks a successful payment.
     */
    PaymentData(Builder builder) {
        mSessionId = builder.mSessionId;
        mProductId = builder.mProductId;
        mPaymentError = builder.mPaymentError;
    }

    /**
     * Returns the unique session ID related to the payment.
     */
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * Returns the product ID related to the payment request.
     */
    public String getProductId() {
        return mProductId;
    }

    /**
     * Returns the payment error or
     * <code>null</code> to indicate a successful payment.
     */
    public PaymentError getPaymentError() {
        return mPaymentError;
    }

    /**
     * Builder to create a {@link PaymentData}.
     */
    static class Builder {
        private final String mSessionId;
        private String mProductId;
        private PaymentError mPaymentError;

        /**
         * Builds a new instance.
         * @param sessionId the unique session ID related to the payment.
         */
        Builder(String sessionId) {
            // The session ID is stored as given and may be null.
            mSessionId = sessionId;
        }

        /**
         * Sets the payment info related to the payment.
         */
        Builder withPaymentInfo(PaymentInfo paymentInfo) {
            // A null payment info leaves the product ID unchanged, which is null unless set
            // before.
            if (paymentInfo != null) {
                mProductId = paymentInfo.getProductId();
            }
            return this;
        }

        /**
         * Sets the payment error.
         * @param paymentError the payment error or <code>null</code> to indicate a successful payment.
         */
        Builder withPaymentError(PaymentError paymentError) {
            // Passing null marks the payment as successful, because getPaymentError returning null
            // means success.
            mPaymentError = paymentError;
            return this;
        }

        /**
         * Builds the new instance.
         */
        PaymentData build() {
            return new PaymentData(this);
        }
    }

    @Override
    public String toString() {
        return "PaymentData{" +
                "mSessionId='" + mSessionId + '\'' +
                ", mProductId='" + mProductId + '\'' +
                ", mPaymentError=" + mPaymentError +
                '}';
    }
}
