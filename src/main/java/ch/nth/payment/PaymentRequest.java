/*
 * Holds the values of one payment request, created only through Builder, and copies them to and
 * from an Android Bundle so the request can travel inside the packed bundle that
 * PaymentInternal.toBundle assembles. Every field except the preferred display types is fixed at
 * construction; those are set later by PaymentInternal.startPayment. The callback URL is generated
 * per instance and is not written to the bundle, so each fromBundle call produces a request with a
 * fresh one.
 */
package ch.nth.payment;

import android.os.Bundle;
import android.text.TextUtils;

public class PaymentRequest {

    private final String mProductId;
    private final String mMcc;
    private final String mMnc;
    private final String mCountry;
    private final String mUserId;
    private final String mPhone;
    private final String mLanguage;
    private final String mReferenceId;
    private final String mNotifyUrl;
    private final String mImageUrl;
    private final int mImageResource;
    /* Note: Callback URL will always be overridden */
    private final String mCallbackUrl;

    /**
     * Not final: startPayment sets it after build, and fromBundle restores it through the
     * package-private builder method.
     */
    private String mPreferredDisplayTypes;

    private PaymentRequest(Builder builder) {
        mProductId = builder.mProductId;
        mMcc = builder.mMcc;
        mMnc = builder.mMnc;
        mCountry = builder.mCountry;
        mUserId = builder.mUserId;
        mPhone = builder.mPhone;
        mLanguage = builder.mLanguage;
        mReferenceId = builder.mReferenceId;
        mNotifyUrl = builder.mNotifyUrl;
        mImageUrl = builder.mImageUrl;
        mImageResource = builder.mImageResource;
        // Built from a fixed local prefix and the current time in milliseconds, so two requests
        // built in the same millisecond get the same value.
        mCallbackUrl = "http://localhost/" + System.currentTimeMillis();
        mPreferredDisplayTypes = builder.mPreferredDisplayTypes;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getMcc() {
        return mMcc;
    }

    public String getMnc() {
        return mMnc;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getReferenceId() {
        return mReferenceId;
    }

    public String getNotifyUrl() {
        return mNotifyUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public int getImageResource() {
        return mImageResource;
    }

    public String getCallbackUrl() {
        return mCallbackUrl;
    }

    String getPreferredDisplayTypes() {
        return mPreferredDisplayTypes;
    }

    void setPreferredDisplayTypes(String preferredDisplayTypes) {
        mPreferredDisplayTypes = preferredDisplayTypes;
    }

    /**
     * Key under which the request's own bundle is nested inside the packed bundle.
     */
    private static final String BUNDLE_PAYMENT_REQUEST = "paymentRequest";

    private static final String BUNDLE_PRODUCT_ID = "productId";
    private static final String BUNDLE_MCC = "mcc";
    private static final String BUNDLE_MNC = "mnc";
    private static final String BUNDLE_COUNTRY = "country";
    private static final String BUNDLE_USER_ID = "user_id";
    private static final String BUNDLE_PHONE = "phone";
    private static final String BUNDLE_LANGUAGE = "language";
    private static final String BUNDLE_REFERENCE_ID = "reference_id";
    private static final String BUNDLE_NOTIFY_URL = "notify_url";
    private static final String BUNDLE_IMAGE_URL = "image_url";
    private static final String BUNDLE_IMAGE_RESOURCE = "image_resource";
    private static final String BUNDLE_PREFERRED_DISPLAY_TYPES = "preferredDisplayTypes";

    /**
     * Bundle.getBundle returns null when the packed bundle holds no request entry.
     */
    static Bundle getPaymentRequestBundle (final Bundle packedBundle){
        return packedBundle.getBundle(BUNDLE_PAYMENT_REQUEST);
    }

    /**
     * Reverses putIntoPacked; the result gets a newly generated callback URL rather than the
     * original one.
     */
    static PaymentRequest getFromPacked(final Bundle packedBundle) {
        final Bundle paymentRequestBundle = getPaymentRequestBundle(packedBundle);
        return fromBundle(paymentRequestBundle);
    }

    static void putIntoPacked(Bundle packedBundle, PaymentRequest paymentRequest) {
        final Bundle paymentRequestBundle = paymentRequest.toBundle();
        packedBundle.putBundle(BUNDLE_PAYMENT_REQUEST, paymentRequestBundle);
    }

    /**
     * Null strings are stored as null and read back as null; the callback URL is left out, so
     * fromBundle builds a new one.
     */
    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_PRODUCT_ID, mProductId);
        bundle.putString(BUNDLE_MCC, mMcc);
        bundle.putString(BUNDLE_MNC, mMnc);
        bundle.putString(BUNDLE_COUNTRY, mCountry);
        bundle.putString(BUNDLE_USER_ID, mUserId);
        bundle.putString(BUNDLE_PHONE, mPhone);
        bundle.putString(BUNDLE_LANGUAGE, mLanguage);
        bundle.putString(BUNDLE_REFERENCE_ID, mReferenceId);
        bundle.putString(BUNDLE_NOTIFY_URL, mNotifyUrl);
        bundle.putString(BUNDLE_IMAGE_URL, mImageUrl);
        bundle.putInt(BUNDLE_IMAGE_RESOURCE, mImageResource);
        bundle.putString(BUNDLE_PREFERRED_DISPLAY_TYPES, mPreferredDisplayTypes);
        return bundle;
    }

    static PaymentRequest fromBundle(Bundle bundle) {
        final String productId = bundle.getString(BUNDLE_PRODUCT_ID);
        final String mcc = bundle.getString(BUNDLE_MCC);
        final String mnc = bundle.getString(BUNDLE_MNC);
        final String country = bundle.getString(BUNDLE_COUNTRY);
        final String userId = bundle.getString(BUNDLE_USER_ID);
        final String phone = bundle.getString(BUNDLE_PHONE);
        final String language = bundle.getString(BUNDLE_LANGUAGE);
        final String referenceId = bundle.getString(BUNDLE_REFERENCE_ID);
        final String notifyUrl = bundle.getString(BUNDLE_NOTIFY_URL);
        final String imageUrl = bundle.getString(BUNDLE_IMAGE_URL);
        // getInt yields 0 when the key is absent, the same as a builder on which withImageResource
        // was never called.
        final int imageResource = bundle.getInt(BUNDLE_IMAGE_RESOURCE);
        final String preferredDisplayType = bundle.getString(BUNDLE_PREFERRED_DISPLAY_TYPES);

        // Going through Builder reapplies its product id check, so a bundle with a missing or
        // empty product id throws IllegalArgumentException.
        return new Builder(productId)
                .withMcc(mcc)
                .withMnc(mnc)
                .withCountry(country)
                .withUserId(userId)
                .withPhone(phone)
                .withLanguage(language)
                .withReferenceId(referenceId)
                .withNotifyUrl(notifyUrl)
                .withImageUrl(imageUrl)
                .withImageResource(imageResource)
                .withPreferredDisplayTypes(preferredDisplayType)
                .build();
    }

    /**
     * Only the product id is required; every other field stays null, or 0 for the image resource,
     * unless set.
     */
    public static class Builder {
        private final String mProductId;
        private String mMcc;
        private String mMnc;
        private String mCountry;
        private String mUserId;
        private String mPhone;
        private String mLanguage;
        private String mReferenceId;
        private String mNotifyUrl;
        private String mImageUrl;
        private int mImageResource;

        private String mPreferredDisplayTypes;

        public Builder(String productId) {
            // TextUtils.isEmpty rejects both null and a zero-length string.
            if (TextUtils.isEmpty(productId)) {
                throw new IllegalArgumentException("productId must not be null or empty");
            }
            mProductId = productId;
        }

        public Builder withMcc(String mcc) {
            mMcc = mcc;
            return this;
        }

        public Builder withMnc(String mnc) {
            mMnc = mnc;
            return this;
        }

        public Builder withCountry(String country) {
            mCountry = country;
            return this;
        }

        public Builder withUserId(String userId) {
            mUserId = userId;
            return this;
        }

        public Builder withPhone(String phone) {
            mPhone = phone;
            return this;
        }

        public Builder withLanguage(String language) {
            mLanguage = language;
            return this;
        }

        public Builder withReferenceId(String referenceId) {
            mReferenceId = referenceId;
            return this;
        }

        public Builder withNotifyUrl(String notifyUrl) {
            mNotifyUrl = notifyUrl;
            return this;
        }

        public Builder withImageUrl(String imageUrl) {
            mImageUrl = imageUrl;
            return this;
        }

        public Builder withImageResource(int imageResource) {
            mImageResource = imageResource;
            return this;
        }

        /**
         * Package-private, so only code in this package, such as fromBundle, can set display
         * types.
         */
        Builder withPreferredDisplayTypes(String preferredDisplayTypes) {
            mPreferredDisplayTypes = preferredDisplayTypes;
            return this;
        }

        /**
         * Each call creates a new request with its own generated callback URL.
         */
        public PaymentRequest build() {
            return new PaymentRequest(this);
        }

    }


}
