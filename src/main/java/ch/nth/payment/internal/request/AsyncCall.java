/*
 * Defines the common shape of an API request. A subclass builder extending Init gathers the
 * parser, headers, query params, payment config, HTTP method and timeout, and the AsyncCall
 * constructor moves them into final fields behind read-only map views. Subclasses supply only
 * getUrl. executeAsync passes the call itself to AsyncRequestTask, which reads these getters to
 * build, sign and send the HTTP request, then hands the body to the parser. Builder calls are
 * order-sensitive: withPaymentConfig overwrites the timeout, so a timeout set before it is lost.
 */
package ch.nth.payment.internal.request;

import android.text.TextUtils;

import ch.nth.payment.AsyncListener;
import ch.nth.payment.PaymentConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for all the API calls. It has a generic declaration for the expected response and receives a
 * {@link ch.nth.payment.internal.request.JsonParser} instance from which it knows how to convert the raw response from
 * the API to its specific type.
 */
abstract class AsyncCall<T> {

    enum Method {
        GET,
        POST,
        PUT
    }

    /**
     * Returns the endpoint which will be called in the execution of this asynchronous operation.
     */
    public abstract String getUrl();

    private final JsonParser<T> mParser;
    private final Map<String, String> mHeaders;
    private final Map<String, String> mParams;
    private final PaymentConfig mPaymentConfig;
    private final Method mMethod;
    private final long mTimeoutMillis;

    protected AsyncCall(final Init<T, ?> builder) {
        mParser = builder.mParser;
        // unmodifiableMap wraps the builder's HashMap as a view rather than copying it, so callers
        // of getHeaders and getParams get UnsupportedOperationException on any write.
        mHeaders = Collections.unmodifiableMap(builder.mHeaders);
        mParams = Collections.unmodifiableMap(builder.mParams);
        mPaymentConfig = builder.mPaymentConfig;
        mMethod = builder.mMethod;
        mTimeoutMillis = builder.mTimeoutMillis;
    }

    public JsonParser<T> getParser() {
        return mParser;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public PaymentConfig getPaymentConfig() {
        return mPaymentConfig;
    }

    public Method getMethod() {
        return mMethod;
    }

    public long getTimeoutMillis() {
        return mTimeoutMillis;
    }

    /**
     * A new AsyncRequestTask is created on every call, so the same AsyncCall can be executed more
     * than once; a null listener is accepted and the task then sends no callbacks.
     */
    public void executeAsync(final AsyncListener<T> listener) {
        new AsyncRequestTask<>(this, listener).executeAsync();
    }

    /**
     * Self-typed builder: S is the concrete builder type, so each chained with-call returns the
     * subclass and its own extra methods stay reachable. Each with-method validates its input at
     * once and throws IllegalArgumentException, so a bad value fails while the call is being
     * built, not when it is sent.
     */
    protected static abstract class Init<T, S extends Init<T, S>> {

        private final Map<String, String> mHeaders = new HashMap<>();
        private final Map<String, String> mParams = new HashMap<>();
        private final JsonParser<T> mParser;
        private PaymentConfig mPaymentConfig;
        private Method mMethod = Method.GET;
        /**
         * Ten seconds, used for both the connect and the socket timeout, unless withPaymentConfig
         * or withTimeout replaces it.
         */
        private long mTimeoutMillis = 10000;

        public Init(final JsonParser<T> parser) {
            if (parser == null) {
                throw new IllegalArgumentException("parser == null");
            }
            mParser = parser;
        }

        protected abstract S self();

        public S withPaymentConfig(final PaymentConfig paymentConfig) {
            if (paymentConfig == null) {
                throw new IllegalArgumentException("paymentConfig == null");
            }

            mPaymentConfig = paymentConfig;
            // Copies the config's timeout through withTimeout, so a negative config timeout throws
            // here. Example: withTimeout(5000) followed by withPaymentConfig(cfg) leaves cfg's
            // timeout, not 5000.
            withTimeout(paymentConfig.getTimeoutMillis());
            return self();
        }

        public S withHeader(final String name, final String value) {
            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("name is null or empty");
            }
            if (value == null) {
                throw new IllegalArgumentException("value == null");
            }
            // A repeated name replaces the earlier value, so the last value given wins.
            mHeaders.put(name, value);
            return self();
        }

        public S withHeaders(final Map<String, String> headers) {
            if (headers == null) {
                throw new IllegalArgumentException("headers == null");
            }
            mHeaders.putAll(headers);
            return self();
        }

        public S withParam(final String name, final String value) {
            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("name is null or empty");
            }
            if (value == null) {
                throw new IllegalArgumentException("value == null");
            }
            mParams.put(name, value);
            return self();
        }

        public S withParams(final Map<String, String> params) {
            if (params == null) {
                throw new IllegalArgumentException("params == null");
            }
            mParams.putAll(params);
            return self();
        }

        public S withTimeout(final long timeoutMillis) {
            // Zero is accepted and passed through unchanged to the HTTP client settings.
            if (timeoutMillis < 0) {
                throw new IllegalArgumentException("timeout < 0");
            }
            mTimeoutMillis = timeoutMillis;
            return self();
        }

        public S withMethod(final Method method) {
            if (method == null) {
                throw new IllegalArgumentException("method == null");
            }
            mMethod = method;
            return self();
        }

        public abstract AsyncCall build();
    }

    @Override
    public String toString() {
        return "AsyncCall{" +
                "mParser=" + mParser +
                ", mHeaders=" + mHeaders +
                ", mParams=" + mParams +
                ", mPaymentConfig=" + mPaymentConfig +
                ", mMethod=" + mMethod +
                ", mTimeoutMillis=" + mTimeoutMillis +
                '}';
    }
}
