package ch.nth.payment;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Used to configure the payment provider library backend.
 * The {@link Builder} can be used to create the configuration.
 */
public class PaymentConfig {
    /**
     * Key under which the config sub-bundle sits inside a larger packed bundle;
     * getPaymentConfigBundle and putIntoPacked must use the same key.
     */
    private static final String BUNDLE_PAYMENT_CONFIG = "paymentConfig";

    /**
     * These keys name the fields in the bundle made by toBundle and read by fromBundle; renaming
     * one breaks reading of bundles written with the old name.
     */
    static final String BUNDLE_BASE_URL = "baseUrl";
    static final String BUNDLE_API_KEY = "apiKey";
    static final String BUNDLE_API_SECRET = "apiSecret";
    static final String BUNDLE_TIMEOUT_MILLIS = "timeoutMillis";

    // Stub payment configuration returned when no payment configuration has been given.
    private static PaymentConfig STUB = new Builder("http://fake", "", "").build();

    /**
     * The base URL of the payment server.
     * <p>
     * This value is the base URL of the API.
     */
    private final String mBaseUrl;
    /**
     * The key is the user identifier.
     */
    private final String mApiKey;
    /**
     * The secret is the passphrase to create a hash.
     */
    private final String mApiSecret;
    /**
     * The timeout in milliseconds for any network communication.
     * <p>
     * Default is 10s.
     */
    private final long mTimeoutMillis;

    /**
     * Copies the builder's values, so changing the builder after build() does not affect this
     * instance.
     */
    private PaymentConfig(Builder builder) {
        mBaseUrl = builder.mBaseUrl;
        mApiKey = builder.mApiKey;
        mApiSecret = builder.mApiSecret;
        mTimeoutMillis = builder.mTimeoutMillis;
    }

    /**
     * Returns the base URL of the payment server.
     * <p>
     * This value is the base URL of the API.
     */
    public String getBaseUrl() {
        return mBaseUrl;
    }

    /**
     * Returns the key (i.e. the user identifier).
     */
    public String getApiKey() {
        return mApiKey;
    }

    /**
     * Returns the secret (i.e. the passphrase to create a hash).
     */
    public String getApiSecret() {
        return mApiSecret;
    }

    /**
     * Returns the timeout in milliseconds for any network communication.
     * <p>
     * Default is 10s.
     */
    public long getTimeoutMillis() {
        return mTimeoutMillis;
    }

    /**
     * Returns null when the packed bundle has no config entry; fromBundle turns that null into the
     * stub config.
     */
    static Bundle getPaymentConfigBundle(Bundle fromBundle) {
        return fromBundle.getBundle(BUNDLE_PAYMENT_CONFIG);
    }

    /**
     * Reverses putIntoPacked. A missing config entry gives the stub, not null. The packed bundle
     * itself must not be null.
     */
    static PaymentConfig getFromPacked(Bundle bundle) {
        Bundle paymentConfigBundle = getPaymentConfigBundle(bundle);
        return fromBundle(paymentConfigBundle);
    }

    /**
     * Stores the config as a nested bundle, so it can sit next to other entries such as the
     * payment info in one packed bundle.
     */
    static void putIntoPacked(Bundle toBundle, PaymentConfig paymentConfig) {
        Bundle paymentConfigBundle = paymentConfig.toBundle();
        toBundle.putBundle(BUNDLE_PAYMENT_CONFIG, paymentConfigBundle);
    }

    /**
     * Writes every field, including the secret, so the bundle holds the full authentication data.
     */
    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_BASE_URL, mBaseUrl);
        bundle.putString(BUNDLE_API_KEY, mApiKey);
        bundle.putString(BUNDLE_API_SECRET, mApiSecret);
        bundle.putLong(BUNDLE_TIMEOUT_MILLIS, mTimeoutMillis);
        return bundle;
    }

    /**
     * Goes through the Builder, so its rules apply: a bundle without a non-empty base URL throws
     * IllegalArgumentException. A missing timeout is read as 0, not the 10s default.
     */
    static PaymentConfig fromBundle(Bundle bundle) {
        if (bundle == null) {
            return STUB;
        }

        String baseUrl = bundle.getString(BUNDLE_BASE_URL);
        String apiKey = bundle.getString(BUNDLE_API_KEY);
        String apiSecret = bundle.getString(BUNDLE_API_SECRET);
        long timeoutMillis = bundle.getLong(BUNDLE_TIMEOUT_MILLIS);

        return new Builder(baseUrl, apiKey, apiSecret)
                .withTimeout(timeoutMillis)
                .build();
    }

    /**
     * Builder to create a {@link PaymentConfig}.
     */
    public static class Builder {
        private final String mBaseUrl;
        private final String mApiKey;
        private final String mApiSecret;
        /**
         * Default of 10000 ms, i.e. 10s, kept unless withTimeout is called.
         */
        private long mTimeoutMillis = 10000;

        /**
         * Creates a builder with the request authentication information.
         * @param baseUrl The base URL of the payment server.
         * @param apiKey The key (i.e. the user identifier).
         * @param apiSecret The secret (i.e. the passphrase to create a hash).
         */
        public Builder(String baseUrl, String apiKey, String apiSecret) {
            // Only the base URL is checked; null or empty throws. Key and secret may be null or
            // empty, as the stub config uses.
            if (TextUtils.isEmpty(baseUrl)) {
                throw new IllegalArgumentException("baseUrl is null or empty");
            }

            mBaseUrl = baseUrl;
            mApiKey = apiKey;
            mApiSecret = apiSecret;
        }

        /**
         * Sets the timeout in milliseconds for any network communication.
         * <p>
         * Default is 10s.
         * @param timeoutMillis The timeout in milliseconds.
         */
        public Builder withTimeout(long timeoutMillis) {
            // The value is not checked; zero or negative values are stored as given.
            mTimeoutMillis = timeoutMillis;
            return this;
        }

        /**
         * Builds a new {@link PaymentConfig} instance.
         */
        public PaymentConfig build() {
            return new PaymentConfig(this);
        }
    }

    @Override
    public String toString() {
        return "PaymentConfig{" +
                "mBaseUrl='" + mBaseUrl + '\'' +
                ", mApiKey='" + mApiKey + '\'' +
                ", mApiSecret='***'" +
                ", mTimeoutMillis=" + mTimeoutMillis +
                '}';
    }
}
