/*
 * Holds the URL, API key and API secret for calls that use no PaymentConfig. The Builder rejects
 * any null or empty value, and the getters hand the values to PaymentLayoutDataCall, which uses
 * getUrl for the endpoint and getAuthorizationHeader for its Authorization header.
 */
package ch.nth.payment.internal.request;

import android.text.TextUtils;

class DmsCallParams {

    public static final class Builder {
        private final String mUrl;
        private final String mApiKey;
        private final String mApiSecret;

        public Builder(final String url, final String apiKey, final String apiSecret) {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url is null or empty");
            }
            if (TextUtils.isEmpty(apiKey)) {
                throw new IllegalArgumentException("apiKey is null or empty");
            }
            if (TextUtils.isEmpty(apiSecret)) {
                throw new IllegalArgumentException("apiSecret is null or empty");
            }

            mUrl = url;
            mApiKey = apiKey;
            mApiSecret = apiSecret;
        }

        public DmsCallParams build() {
            return new DmsCallParams(this);
        }
    }

    private final String mUrl;
    private final String mApiKey;
    private final String mApiSecret;

    public String getUrl() {
        // The language is appended on every call rather than stored, so the returned URL reflects
        // whatever Urls.appendLang yields at that moment.
        return Urls.appendLang(mUrl);
    }

    public String getApiKey() {
        return mApiKey;
    }

    public String getApiSecret() {
        return mApiSecret;
    }

    /**
     * The constructor is public, so the non-empty checks hold only for instances created through
     * Builder.
     */
    public DmsCallParams(final Builder builder) {
        mUrl = builder.mUrl;
        mApiKey = builder.mApiKey;
        mApiSecret = builder.mApiSecret;
    }

    public String getAuthorizationHeader() {
        // Example: key "k" and secret "s" give the header value "ApiKey k:s".
        return String.format("ApiKey %s:%s", mApiKey, mApiSecret);
    }
}
