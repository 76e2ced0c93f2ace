/*
 * Describes the verify-payment call: its URL is the configured base URL followed by
 * "verifyPayment", and its response is parsed by VerifyPaymentParser into a VerifyPaymentResponse.
 * The builder fixes the parser and payment config in its constructor. Params then come from
 * PaymentInfo through Params.generateVerifyPaymentParams or from a session id alone, and build
 * creates the call.
 */
package ch.nth.payment.internal.request;

import ch.nth.payment.PaymentConfig;
import ch.nth.payment.PaymentInfo;
import ch.nth.payment.VerifyPaymentResponse;

import java.util.Map;

public class VerifyPaymentCall extends AsyncCall<VerifyPaymentResponse> {

    VerifyPaymentCall(Init<VerifyPaymentResponse, ?> builder) {
        super(builder);
    }

    @Override
    public String getUrl() {
        // No separator is inserted, so the base URL must end with one for the path to be well
        // formed.
        return getPaymentConfig().getBaseUrl() + Urls.VERIFY_PAYMENT;
    }

    //______________________________________________________________________________________________

    protected abstract static class Init<T, S extends Init<T, S>> extends AsyncCall.Init<T, S> {

        public Init(JsonParser<T> parser, PaymentConfig paymentConfig) {
            super(parser);

            withPaymentConfig(paymentConfig);
        }

    }

    public static class Builder extends Init<VerifyPaymentResponse, Builder> {

        public Builder(PaymentConfig paymentConfig) {
            super(new VerifyPaymentParser(), paymentConfig);
        }

        /**
         * Injects all available params from {@link PaymentInfo}.
         *
         * @param paymentInfo Object holding required parameters.
         */
        public Builder injectParams(PaymentInfo paymentInfo) {
            // A null PaymentInfo adds nothing and returns the builder unchanged.
            if (paymentInfo == null) {
                return this;
            }
            Map<String, String> params = Params.generateVerifyPaymentParams(paymentInfo);
            return withParams(params);
        }

        public Builder withSessionId(String sessionId) {
            return withParam(Params.SESSION_ID, sessionId);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public VerifyPaymentCall build() {
            return new VerifyPaymentCall(this);
        }
    }

}
