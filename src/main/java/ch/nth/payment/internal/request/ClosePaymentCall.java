/*
 * Builds the close-payment request: the builder requires a PaymentConfig, which supplies the base
 * URL, the timeout and the signing credentials, and it adds the session id as the sessionId query
 * parameter. ClosePaymentParser turns the reply into an empty ClosePaymentResponse.
 */
package ch.nth.payment.internal.request;

import ch.nth.payment.PaymentConfig;

/**
 * Class that implements the closePayment endpoint.
 */
public class ClosePaymentCall extends AsyncCall<ClosePaymentResponse> {

    protected static abstract class Init<T, S extends Init<T, S>> extends AsyncCall.Init<T, S> {
        public Init(final JsonParser<T> parser, final PaymentConfig paymentConfig) {
            super(parser);
            // Setting the config here ensures getUrl never meets a null config for calls made
            // through these builders.
            withPaymentConfig(paymentConfig);
        }
    }

    public static class Builder extends Init<ClosePaymentResponse, Builder> {
        public Builder(final PaymentConfig paymentConfig, final String sessionId) {
            super(new ClosePaymentParser(), paymentConfig);
            withSessionId(sessionId);
        }

        private Builder withSessionId(final String sessionId) {
            // withParam throws IllegalArgumentException for a null sessionId, so the public
            // Builder constructor fails on it.
            return withParam(Params.SESSION_ID, sessionId);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public ClosePaymentCall build() {
            return new ClosePaymentCall(this);
        }
    }

    ClosePaymentCall(final Init<ClosePaymentResponse, ?> builder) {
        super(builder);
    }

    @Override
    public String getUrl() {
        return getPaymentConfig().getBaseUrl() + Urls.CLOSE_PAYMENT;
    }
}
