/*
 * Builds the init-payment request: the builder requires a PaymentConfig for base URL, timeout and
 * request signing, and injectParams converts a PaymentRequest into query parameters through
 * Params. InitPaymentParser turns the reply into an InitPaymentResponse with the request id,
 * redirect URL and session id.
 */
package ch.nth.payment.internal.request;

import ch.nth.payment.PaymentConfig;
import ch.nth.payment.PaymentRequest;

import java.util.Map;

/**
 * Class that implements the initPayment endpoint.
 */
public class InitPaymentCall extends AsyncCall<InitPaymentResponse> {

    protected static abstract class Init<T, S extends Init<T, S>> extends AsyncCall.Init<T, S> {
        public Init(final JsonParser<T> parser, final PaymentConfig paymentConfig) {
            super(parser);
            withPaymentConfig(paymentConfig);
        }
    }

    public static class Builder extends Init<InitPaymentResponse, Builder> {
        public Builder(PaymentConfig paymentConfig) {
            super(new InitPaymentParser(), paymentConfig);
        }

        public Builder injectParams(final PaymentRequest paymentRequest) {
            // A null request adds nothing and raises no error, so the call is sent with only the
            // parameters set by other means.
            if (paymentRequest == null) {
                return this;
            }
            final Map<String, String> params = Params.generateInitPaymentParams(paymentRequest);
            // putAll merges the map, so any key set earlier through withParam is overwritten by
            // the request's value. The entries are not checked one by one the way withParam checks
            // them.
            return withParams(params);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public InitPaymentCall build() {
            return new InitPaymentCall(this);
        }
    }

    InitPaymentCall(final Init<InitPaymentResponse, ?> builder) {
        super(builder);
    }

    @Override
    public String getUrl() {
        return getPaymentConfig().getBaseUrl() + Urls.INIT_PAYMENT;
    }
}
