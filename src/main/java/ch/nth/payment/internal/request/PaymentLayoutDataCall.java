/*
 * Builds a request for layout data from a DmsCallParams, whose URL becomes the endpoint and whose
 * "ApiKey key:secret" value becomes the Authorization header. No PaymentConfig is set, so
 * AsyncRequestTask adds no signed header and the timeout stays at the 10 second default unless
 * withTimeout changes it.
 */
package ch.nth.payment.internal.request;

import ch.nth.payment.internal.flows.nativeflow.data.PaymentLayoutData;

public class PaymentLayoutDataCall extends AsyncCall<PaymentLayoutData> {

    protected static abstract class Init<T, S extends Init<T, S>> extends AsyncCall.Init<T, S> {
        private final DmsCallParams mParams;

        public Init(final JsonParser<T> parser, final DmsCallParams params) {
            super(parser);
            if (params == null) {
                throw new IllegalArgumentException("params == null");
            }
            mParams = params;
            // Added at construction, so a later withHeader("Authorization", ...) on the builder
            // replaces this value.
            withHeader("Authorization", mParams.getAuthorizationHeader());
        }
    }

    public static class Builder extends Init<PaymentLayoutData, Builder> {
        public Builder(final DmsCallParams params) {
            super(new PaymentLayoutDataParser(), params);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public PaymentLayoutDataCall build() {
            return new PaymentLayoutDataCall(this);
        }
    }

    private final DmsCallParams mParams;

    PaymentLayoutDataCall(final Init<PaymentLayoutData, ?> builder) {
        super(builder);
        mParams = builder.mParams;
    }

    @Override
    public String getUrl() {
        // The language suffix is added by DmsCallParams.getUrl each time the URL is requested.
        return mParams.getUrl();
    }
}
