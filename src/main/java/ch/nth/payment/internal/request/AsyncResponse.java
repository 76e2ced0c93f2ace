package ch.nth.payment.internal.request;

/**
 * Class that holds the information returned from an async API call. It currently supports the response content itself
 * and the HTTP status code of the response.
 */
public class AsyncResponse<T> {

    /**
     * Package-private, so only classes in this package build responses.
     */
    static class Builder<T> {
        private T mData;
        private int mStatusCode;

        public Builder<T> withData(final T data) {
            mData = data;
            return this;
        }

        public Builder<T> withStatusCode(final int statusCode) {
            mStatusCode = statusCode;
            return this;
        }

        AsyncResponse<T> build() {
            return new AsyncResponse<>(this);
        }
    }

    private T mData;
    private int mStatusCode;

    /**
     * Fields are copied, so later changes to the builder do not affect the response.
     */
    public AsyncResponse(Builder<T> builder) {
        mData = builder.mData;
        mStatusCode = builder.mStatusCode;
    }

    public T getData() {
        return mData;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public String toString() {
        return "AsyncResponse{" +
                "mData=" + mData +
                ", mStatusCode=" + mStatusCode +
                '}';
    }
}
