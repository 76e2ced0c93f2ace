/*
 * Describes the request-info call: its URL is the configured base URL followed by "requestInfo",
 * and its response body is parsed by RequestInfoParser. The builder fixes the parser and payment
 * config in its constructor. Query params then come from PaymentInfo through
 * Params.generateRequestInfoParams or are set one at a time for the request and session ids, and
 * build creates the call.
 */
package ch.nth.payment.internal.request;

import ch.nth.payment.PaymentConfig;
import ch.nth.payment.PaymentInfo;

import java.util.Map;

public class RequestInfoCall extends AsyncCall<RequestInfoResponse> {

    RequestInfoCall(Init<RequestInfoResponse, ?> builder) {
        super(builder);
    }

    @Override
    public String getUrl() {
        // Plain concatenation with no separator added, so the base URL must already end with one,
        // e.g. ".../api/" gives ".../api/requestInfo".
        return getPaymentConfig().getBaseUrl() + Urls.REQUEST_INFO;
    }

    //______________________________________________________________________________________________

    protected abstract static class Init<T, S extends Init<T, S>> extends AsyncCall.Init<T, S> {

        public Init(JsonParser<T> parser, PaymentConfig paymentConfig) {
            super(parser);

            withPaymentConfig(paymentConfig);
        }

    }

    public static class Builder extends Init<RequestInfoResponse, Builder> {

        public Builder(PaymentConfig paymentConfig) {
            super(new RequestInfoParser(), paymentConfig);
        }

        /**
         * Injects all available params from {@link PaymentInfo}.
         *
         * @param paymentInfo Object holding required parameters.
         */
        public Builder injectParams(PaymentInfo paymentInfo) {
            // A null PaymentInfo leaves the params unchanged and keeps the chain going instead of
            // failing.
            if (paymentInfo == null) {
                return this;
            }
            Map<String, String> params = Params.generateRequestInfoParams(paymentInfo);
            return withParams(params);
        }

        public Builder withRequestId(String requestId) {
            return withParam(Params.REQUEST_ID, requestId);
        }

        public Builder withSessionId(String sessionId) {
            return withParam(Params.SESSION_ID, sessionId);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public RequestInfoCall build() {
            return new RequestInfoCall(this);
        }
    }
}
