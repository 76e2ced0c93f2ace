/*
 * Builds the cancel-payment request: the builder requires a PaymentConfig, which supplies the base
 * URL, the timeout and the credentials AsyncRequestTask uses for the Authorization header, and it
 * adds the session id as the sessionId query parameter. The response body is turned into an empty
 * CancelPaymentResponse.
 */
package ch.nth.payment.internal.request;

import ch.nth.payment.PaymentConfig;

/**
 * Class that implements the cancelPayment endpoint.
 */
public class CancelPaymentCall extends AsyncCall<CancelPaymentResponse> {

    protected static abstract class Init<T, S extends Init<T, S>> extends AsyncCall.Init<T, S> {
        public Init(final JsonParser<T> parser, final PaymentConfig paymentConfig) {
            super(parser);
            // Setting the config in the constructor guarantees every builder has one before build,
            // which getUrl relies on when it calls getPaymentConfig().getBaseUrl().
            withPaymentConfig(paymentConfig);
        }
    }

    public static class Builder extends Init<CancelPaymentResponse, Builder> {
        public Builder(PaymentConfig paymentConfig, String sessionId) {
            super(new CancelPaymentParser(), paymentConfig);
            withSessionId(sessionId);
        }

        private Builder withSessionId(final String sessionId) {
            // withParam rejects a null sessionId with IllegalArgumentException, so the public
            // Builder constructor throws for it.
            return withParam(Params.SESSION_ID, sessionId);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public CancelPaymentCall build() {
            return new CancelPaymentCall(this);
        }
    }

    CancelPaymentCall(final Init<CancelPaymentResponse, ?> builder) {
        super(builder);
    }

    @Override
    public String getUrl() {
        return getPaymentConfig().getBaseUrl() + Urls.CANCEL_PAYMENT;
    }
}
