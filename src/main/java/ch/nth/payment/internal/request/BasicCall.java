package ch.nth.payment.internal.request;

/**
 * Class that implements a generic async API call to an arbitrary URL, with the response converted by the given
 * parser.
 */
public class BasicCall<U> extends AsyncCall<U> {

    /**
     * The URL is stored as given; null is not rejected here and reaches Uri.parse when the call
     * runs.
     */
    protected static abstract class Init<T, S extends Init<T, S>> extends AsyncCall.Init<T, S> {
        private final String mUrl;

        public Init(final String url, final JsonParser<T> parser) {
            super(parser);
            mUrl = url;
        }
    }

    public static class Builder<U> extends Init<U, Builder<U>> {
        public Builder(final String baseUrl, final JsonParser<U> parser) {
            super(baseUrl, parser);
        }

        @Override
        protected Builder<U> self() {
            return this;
        }

        @Override
        public BasicCall<U> build() {
            return new BasicCall<>(this);
        }
    }

    private final String mUrl;

    BasicCall(final Init<U, ?> builder) {
        super(builder);
        // The URL is fixed when the call is built.
        mUrl = builder.mUrl;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }
}
