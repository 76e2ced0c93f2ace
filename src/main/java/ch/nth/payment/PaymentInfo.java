/*
 * Accumulates the state of one payment in stages and carries it between components inside Android
 * Bundles. The injectValues overloads copy fields from a PaymentRequest, an InitPaymentResponse, a
 * RequestInfoResponse and a VerifyPaymentResponse. Each overload ignores a null argument and
 * otherwise overwrites only its own group of fields, so the session ID reflects whichever stage
 * ran last. toBundle and putIntoPacked snapshot all fields into a nested bundle, and getFromPacked
 * rebuilds an instance from it through applyBundle. applyBundle merges rather than replaces, and
 * clearValues resets everything so one instance can be reused for the next payment.
 */
package ch.nth.payment;

import android.os.Bundle;
import android.text.TextUtils;

import ch.nth.payment.internal.request.InitPaymentResponse;
import ch.nth.payment.internal.request.RequestInfoResponse;

/**
 * This is an internal class that contains all the information about a payment.
 * The information can be received at different stages of the payment process.
 */
public class PaymentInfo {
    /**
     * Key of the nested bundle inside an outer bundle, shared by getPaymentInfoBundle,
     * getFromPacked and putIntoPacked; changing it means bundles already packed under the old key
     * are no longer found, and getFromPacked then yields an empty instance.
     */
    private static final String BUNDLE_PAYMENT_INFO = "paymentInfo";

    /**
     * Per-field keys; toBundle writes and applyBundle reads under the same constant, so a field
     * only survives a round trip if both methods use the identical key.
     */
    static final String BUNDLE_PRODUCT_ID = "productId";
    static final String BUNDLE_REQUEST_ID = "requestId";
    static final String BUNDLE_SESSION_ID = "sessionId";
    static final String BUNDLE_REDIRECT_URL = "redirectUrl";
    static final String BUNDLE_FLOW_TYPE = "flowType";
    static final String BUNDLE_SESSION_TYPE = "sessionType";
    static final String BUNDLE_SESSION_STATUS = "sessionStatus";
    static final String BUNDLE_CURRENCY = "currency";
    static final String BUNDLE_PRICE = "price";
    static final String BUNDLE_PERIOD_TYPE = "periodType";
    static final String BUNDLE_PERIOD_COUNT = "periodCount";
    static final String BUNDLE_SMS_SERVICE_TYPE = "smsServiceType";
    static final String BUNDLE_SMS_SERVICE_URI = "smsServiceUri";
    static final String BUNDLE_SMS_SERVICE_RESPONSE = "smsServiceResponse";
    static final String BUNDLE_SMS_CONFIRMATION_URI = "smsConfirmationUri";
    static final String BUNDLE_SMS_CONFIRMATION_RESPONSE = "smsConfirmationResponse";
    static final String BUNDLE_SMS_CONTENT = "smsContent";
    static final String BUNDLE_FLOW_AUTHORIZATION_TYPE = "flowAuthorizationType";
    static final String BUNDLE_ANDROID_DISPLAY_TYPE = "androidDisplayType";
    static final String BUNDLE_ANDROID_CONFIGURATION_URL = "androidConfigurationUrl";
    static final String BUNDLE_PHONE = "phone";
    static final String BUNDLE_MCC = "mcc";
    static final String BUNDLE_MNC = "mnc";
    static final String BUNDLE_IMAGE_URL = "imageUrl";
    static final String BUNDLE_IMAGE_RESOURCE = "imageResource";
    static final String BUNDLE_CALLBACK_URL = "callbackUrl";
    static final String BUNDLE_PREFERRED_DISPLAY_TYPES = "preferredDisplayTypes";
    static final String BUNDLE_SUPPORTED_DISPLAY_TYPES = "supportedDisplayTypes";

    /**
     * Fields stay mutable and are filled at different stages, so any of them can still be null
     * when read before its stage has run.
     */
    private String mProductId;
    private String mRequestId;
    private String mSessionId;
    private String mRedirectUrl;
    private String mFlowType;
    private String mSessionType;
    private String mSessionStatus;
    private String mCurrency;
    private String mPrice;
    private String mPeriodType;
    private String mPeriodCount;
    private String mSmsServiceType;
    private String mSmsServiceUri;
    private String mSmsServiceResponse;
    private String mSmsConfirmationUri;
    private String mSmsConfirmationResponse;
    private String mSmsContent;
    private String mFlowAuthorizationType;
    private String mAndroidDisplayType;
    private String mAndroidConfigurationUrl;
    private String mPhone;
    private String mMcc;
    private String mMnc;
    private String mImageUrl;
    /**
     * Unlike the String fields, this int has no "absent" value of its own: 0 is both the initial
     * value and what clearValues and applyBundle fall back to.
     */
    private int mImageResource;
    private String mCallbackUrl;
    /**
     * The only field with a public setter; injectValues(PaymentRequest) overwrites it only with a
     * non-empty value.
     */
    private String mPreferredDisplayTypes;

    /**
     * Returns the unique ID related to the product ID.
     */
    public String getProductId() {
        return mProductId;
    }

    /**
     * Returns the payment request ID.
     * This request ID is unique to the payment API server.
     */
    public String getRequestId() {
        return mRequestId;
    }

    /**
     * Returns the unique ID related to the payment.
     */
    public String getSessionId() {
        // Set by three of the injectValues overloads, so the value returned is the one from the
        // most recent of those calls.
        return mSessionId;
    }

    /**
     * Returns the URL of the payment page.
     */
    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    /**
     * requestInfo API: The internal flow type to use to drive the payment dialog and layouts.
     */
    public String getFlowType() {
        return mFlowType;
    }

    /**
     * requestInfo API: The payment type.
     */
    public String getSessionType() {
        return mSessionType;
    }

    /**
     * requestInfo API: The payment status.
     */
    public String getSessionStatus() {
        return mSessionStatus;
    }

    /**
     * requestInfo API: The currency of the price.
     */
    public String getCurrency() {
        return mCurrency;
    }

    /**
     * requestInfo API: The price as decimal
     */
    public String getPrice() {
        return mPrice;
    }

    /**
     * requestInfo API: The interval used to generate the next payment.
     */
    public String getPeriodType() {
        return mPeriodType;
    }

    /**
     * requestInfo API: If a subscription, the count of the intervals used to generate the next payment.
     */
    public String getPeriodCount() {
        return mPeriodCount;
    }

    /**
     * requestInfo API: The type of sms service number.
     */
    public String getSmsServiceType() {
        return mSmsServiceType;
    }

    /**
     * requestInfo API: The sms number to send the "MO sms" to.
     */
    public String getSmsServiceUri() {
        return mSmsServiceUri;
    }

    /**
     * requestInfo API: The sms number to wait the "MT sms response" from.
     */
    public String getSmsServiceResponse() {
        return mSmsServiceResponse;
    }

    /**
     * requestInfo API: The sms confirmation number.
     */
    public String getSmsConfirmationUri() {
        return mSmsConfirmationUri;
    }

    /**
     * requestInfo API: The sms confirmation response number.
     */
    public String getSmsConfirmationResponse() {
        return mSmsConfirmationResponse;
    }

    /**
     * Returns the SMS content.
     */
    public String getSmsContent() {
        return mSmsContent;
    }

    /**
     * requestInfo API: The technology of the endpoint used to authorize this payment.
     */
    public String getFlowAuthorizationType() {
        return mFlowAuthorizationType;
    }

    /**
     * requestInfo API: Returns the payment page layout type.
     */
    public String getAndroidDisplayType() {
        return mAndroidDisplayType;
    }

    /**
     * requestInfo API: The optional URL to get additional data to display or process. It can be null.
     */
    public String getAndroidConfigurationUrl() {
        return mAndroidConfigurationUrl;
    }

    /**
     * requestInfo API: The phone number of the user.
     */
    public String getPhone() {
        return mPhone;
    }

    /**
     * requestInfo API: Mobile Country Code
     */
    public String getMcc() {
        return mMcc;
    }

    /**
     * requestInfo API: Mobile Network Code
     */
    public String getMnc() {
        return mMnc;
    }

    /**
     * Returns the URL of the image used for the payment process.
     */
    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * Returns the resource ID of the image used for the payment process.
     */
    public int getImageResource() {
        return mImageResource;
    }

    /**
     * Copied from the PaymentRequest by injectValues and carried through toBundle and applyBundle
     * like the other string fields.
     */
    public String getCallbackUrl() {
        return mCallbackUrl;
    }

    /**
     * Returns the custom display types for the current payment.
     * This value is taken from the {@link PaymentRequest} when it provides one.
     */
    public String getPreferredDisplayTypes() {
        return mPreferredDisplayTypes;
    }

    /**
     * Sets the custom display types for the current payment.
     */
    public void setPreferredDisplayTypes(String preferredDisplayTypes) {
        this.mPreferredDisplayTypes = preferredDisplayTypes;
    }

    /**
     * Returns the supported display types, i.e. the Android display type of the payment.
     */
    public String getSupportedDisplayTypes() {
        // Reads the same field as getAndroidDisplayType, so both getters always return the same
        // value.
        return mAndroidDisplayType;
    }

    /**
     * Clears the payment values.
     */
    void clearValues() {
        // Resets every field, including preferred display types and the image resource to 0, so
        // nothing from an earlier payment leaks into values injected for the next one.
        mProductId = null;
        mRequestId = null;
        mSessionId = null;
        mRedirectUrl = null;
        mFlowType = null;
        mSessionType = null;
        mSessionStatus = null;
        mCurrency = null;
        mPrice = null;
        mPeriodType = null;
        mPeriodCount = null;
        mSmsServiceType = null;
        mSmsServiceUri = null;
        mSmsServiceResponse = null;
        mSmsConfirmationUri = null;
        mSmsConfirmationResponse = null;
        mSmsContent = null;
        mFlowAuthorizationType = null;
        mAndroidDisplayType = null;
        mAndroidConfigurationUrl = null;
        mPhone = null;
        mMcc = null;
        mMnc = null;
        mImageUrl = null;
        mImageResource = 0;
        mCallbackUrl = null;
        mPreferredDisplayTypes = null;
    }

    /**
     * A null request leaves every field unchanged. The first four fields are overwritten even when
     * the request returns null for them, while preferred display types are overwritten only when
     * non-empty.
     */
    void injectValues(PaymentRequest paymentRequest) {
        if (paymentRequest != null) {
            mProductId = paymentRequest.getProductId();
            mImageUrl = paymentRequest.getImageUrl();
            mImageResource = paymentRequest.getImageResource();
            mCallbackUrl = paymentRequest.getCallbackUrl();

            String paymentDisplayTypes = paymentRequest.getPreferredDisplayTypes();
            // TextUtils.isEmpty treats both null and "" as empty, so a value set earlier via
            // setPreferredDisplayTypes survives a request that gives none.
            if (!TextUtils.isEmpty(paymentDisplayTypes)) {
                mPreferredDisplayTypes = paymentDisplayTypes;
            }
        }
    }

    /**
     * Touches only request ID, session ID and redirect URL; a null from the response still
     * replaces an earlier value, while fields from other stages are left as they are.
     */
    void injectValues(InitPaymentResponse initPaymentResponse) {
        if (initPaymentResponse != null) {
            mRequestId = initPaymentResponse.getRequestId();
            mSessionId = initPaymentResponse.getSessionId();
            mRedirectUrl = initPaymentResponse.getRedirectUrl();
        }
    }

    /**
     * Overwrites the session ID set by the init response with the one from this response, plus all
     * descriptive flow, pricing, SMS, display and network fields; product, request ID, redirect
     * URL, image, callback and preferred display types are left untouched.
     */
    void injectValues(RequestInfoResponse requestInfoResponse) {
        if (requestInfoResponse != null) {
            mSessionId = requestInfoResponse.getSessionId();
            mFlowType = requestInfoResponse.getFlowType();
            mSessionType = requestInfoResponse.getSessionType();
            mSessionStatus = requestInfoResponse.getSessionStatus();
            mCurrency = requestInfoResponse.getCurrency();
            mPrice = requestInfoResponse.getPrice();
            mPeriodType = requestInfoResponse.getPeriodType();
            mPeriodCount = requestInfoResponse.getPeriodCount();
            mSmsServiceType = requestInfoResponse.getSmsServiceType();
            mSmsServiceUri = requestInfoResponse.getSmsServiceUri();
            mSmsServiceResponse = requestInfoResponse.getSmsServiceResponse();
            mSmsConfirmationUri = requestInfoResponse.getSmsConfirmationUri();
            mSmsConfirmationResponse = requestInfoResponse.getSmsConfirmationResponse();
            mSmsContent = requestInfoResponse.getSmsContent();
            mFlowAuthorizationType = requestInfoResponse.getFlowAuthorizationType();
            mAndroidDisplayType = requestInfoResponse.getAndroidDisplayType();
            mAndroidConfigurationUrl = requestInfoResponse.getAndroidConfigurationUrl();
            mPhone = requestInfoResponse.getPhone();
            mMcc = requestInfoResponse.getMcc();
            mMnc = requestInfoResponse.getMnc();
        }
    }

    /**
     * Only the session ID is taken from the verification response; every other field keeps its
     * earlier value.
     */
    void injectValues(VerifyPaymentResponse verifyPaymentResponse) {
        if (verifyPaymentResponse != null) {
            mSessionId = verifyPaymentResponse.getSessionId();
        }
    }

    /**
     * Null-tolerant: returns null both for a null outer bundle and, through getBundle, when the
     * key is absent, and applyBundle treats either case as a no-op.
     */
    static Bundle getPaymentInfoBundle(Bundle fromBundle) {
        if (fromBundle == null) {
            return null;
        }
        return fromBundle.getBundle(BUNDLE_PAYMENT_INFO);
    }

    /**
     * Always returns a new, non-null instance; when no nested bundle is found, applyBundle returns
     * early and every field keeps its default (null, or 0 for the image resource).
     */
    static PaymentInfo getFromPacked(Bundle packed) {
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.applyBundle(getPaymentInfoBundle(packed));
        return paymentInfo;
    }

    /**
     * Overwrites any bundle already stored under the key with a fresh snapshot; paymentInfo must
     * be non-null, since toBundle is called on it directly.
     */
    static void putIntoPacked(Bundle toBundle, PaymentInfo paymentInfo) {
        Bundle paymentInfoBundle = paymentInfo.toBundle();
        toBundle.putBundle(BUNDLE_PAYMENT_INFO, paymentInfoBundle);
    }

    /**
     * Writes all 27 fields, including nulls. A key put with a null string reads back as null,
     * which applyBundle treats the same as a missing key.
     */
    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_PRODUCT_ID, mProductId);
        bundle.putString(BUNDLE_REQUEST_ID, mRequestId);
        bundle.putString(BUNDLE_SESSION_ID, mSessionId);
        bundle.putString(BUNDLE_REDIRECT_URL, mRedirectUrl);
        bundle.putString(BUNDLE_FLOW_TYPE, mFlowType);
        bundle.putString(BUNDLE_SESSION_TYPE, mSessionType);
        bundle.putString(BUNDLE_SESSION_STATUS, mSessionStatus);
        bundle.putString(BUNDLE_CURRENCY, mCurrency);
        bundle.putString(BUNDLE_PRICE, mPrice);
        bundle.putString(BUNDLE_PERIOD_TYPE, mPeriodType);
        bundle.putString(BUNDLE_PERIOD_COUNT, mPeriodCount);
        bundle.putString(BUNDLE_SMS_SERVICE_TYPE, mSmsServiceType);
        bundle.putString(BUNDLE_SMS_SERVICE_URI, mSmsServiceUri);
        bundle.putString(BUNDLE_SMS_SERVICE_RESPONSE, mSmsServiceResponse);
        bundle.putString(BUNDLE_SMS_CONFIRMATION_URI, mSmsConfirmationUri);
        bundle.putString(BUNDLE_SMS_CONFIRMATION_RESPONSE, mSmsConfirmationResponse);
        bundle.putString(BUNDLE_SMS_CONTENT, mSmsContent);
        bundle.putString(BUNDLE_FLOW_AUTHORIZATION_TYPE, mFlowAuthorizationType);
        bundle.putString(BUNDLE_ANDROID_DISPLAY_TYPE, mAndroidDisplayType);
        bundle.putString(BUNDLE_ANDROID_CONFIGURATION_URL, mAndroidConfigurationUrl);
        bundle.putString(BUNDLE_PHONE, mPhone);
        bundle.putString(BUNDLE_MCC, mMcc);
        bundle.putString(BUNDLE_MNC, mMnc);
        bundle.putString(BUNDLE_IMAGE_URL, mImageUrl);
        bundle.putInt(BUNDLE_IMAGE_RESOURCE, mImageResource);
        bundle.putString(BUNDLE_CALLBACK_URL, mCallbackUrl);
        bundle.putString(BUNDLE_PREFERRED_DISPLAY_TYPES, mPreferredDisplayTypes);
        return bundle;
    }

    /**
     * Merges into the current values instead of replacing them, so the same instance can absorb
     * several bundles; a null bundle changes nothing.
     */
    void applyBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        // Each string field keeps its current value when the key is missing or mapped to null.
        // Example: with mSessionId "abc", a bundle lacking sessionId or holding null for it leaves
        // "abc", while a bundle holding "xyz" sets "xyz".
        mProductId = getStringOrDefault(bundle, BUNDLE_PRODUCT_ID, mProductId);
        mRequestId = getStringOrDefault(bundle, BUNDLE_REQUEST_ID, mRequestId);
        mSessionId = getStringOrDefault(bundle, BUNDLE_SESSION_ID, mSessionId);
        mRedirectUrl = getStringOrDefault(bundle, BUNDLE_REDIRECT_URL, mRedirectUrl);
        mFlowType = getStringOrDefault(bundle, BUNDLE_FLOW_TYPE, mFlowType);
        mSessionType = getStringOrDefault(bundle, BUNDLE_SESSION_TYPE, mSessionType);
        mSessionStatus = getStringOrDefault(bundle, BUNDLE_SESSION_STATUS, mSessionStatus);
        mCurrency = getStringOrDefault(bundle, BUNDLE_CURRENCY, mCurrency);
        mPrice = getStringOrDefault(bundle, BUNDLE_PRICE, mPrice);
        mPeriodType = getStringOrDefault(bundle, BUNDLE_PERIOD_TYPE, mPeriodType);
        mPeriodCount = getStringOrDefault(bundle, BUNDLE_PERIOD_COUNT, mPeriodCount);
        mSmsServiceType = getStringOrDefault(bundle, BUNDLE_SMS_SERVICE_TYPE, mSmsServiceType);
        mSmsServiceUri = getStringOrDefault(bundle, BUNDLE_SMS_SERVICE_URI, mSmsServiceUri);
        mSmsServiceResponse = getStringOrDefault(bundle, BUNDLE_SMS_SERVICE_RESPONSE, mSmsServiceResponse);
        mSmsConfirmationUri = getStringOrDefault(bundle, BUNDLE_SMS_CONFIRMATION_URI, mSmsConfirmationUri);
        mSmsConfirmationResponse = getStringOrDefault(bundle, BUNDLE_SMS_CONFIRMATION_RESPONSE, mSmsConfirmationResponse);
        mSmsContent = getStringOrDefault(bundle, BUNDLE_SMS_CONTENT, mSmsContent);
        mFlowAuthorizationType = getStringOrDefault(bundle, BUNDLE_FLOW_AUTHORIZATION_TYPE, mFlowAuthorizationType);
        mAndroidDisplayType = getStringOrDefault(bundle, BUNDLE_ANDROID_DISPLAY_TYPE, mAndroidDisplayType);
        mAndroidConfigurationUrl = getStringOrDefault(bundle, BUNDLE_ANDROID_CONFIGURATION_URL, mAndroidConfigurationUrl);
        mPhone = getStringOrDefault(bundle, BUNDLE_PHONE, mPhone);
        mMcc = getStringOrDefault(bundle, BUNDLE_MCC, mMcc);
        mMnc = getStringOrDefault(bundle, BUNDLE_MNC, mMnc);
        mImageUrl = getStringOrDefault(bundle, BUNDLE_IMAGE_URL, mImageUrl);
        // Unlike the string fields, getInt returns 0 for a missing key, so a bundle without
        // imageResource resets the field to 0 instead of keeping the current value.
        mImageResource = bundle.getInt(BUNDLE_IMAGE_RESOURCE);
        mCallbackUrl = getStringOrDefault(bundle, BUNDLE_CALLBACK_URL, mCallbackUrl);
        mPreferredDisplayTypes = getStringOrDefault(bundle, BUNDLE_PREFERRED_DISPLAY_TYPES, mPreferredDisplayTypes);
    }

    /**
     * Only null falls back to the default, so an empty string in the bundle replaces the current
     * value, unlike the isEmpty check in injectValues(PaymentRequest).
     */
    private static String getStringOrDefault(Bundle bundle, String key, String defaultValue) {
        String str = bundle.getString(key);
        return str != null ? str : defaultValue;
    }

    @Override
    public String toString() {
        // Lists only nine of the fields; price, currency, SMS numbers, phone, MCC, MNC, image and
        // callback values do not appear in the output.
        return "PaymentInfo{" +
                "mProductId='" + mProductId + '\'' +
                ", mRequestId='" + mRequestId + '\'' +
                ", mSessionId='" + mSessionId + '\'' +
                ", mRedirectUrl='" + mRedirectUrl + '\'' +
                ", mSessionType='" + mSessionType + '\'' +
                ", mSessionStatus='" + mSessionStatus + '\'' +
                ", mFlowAuthorizationType='" + mFlowAuthorizationType + '\'' +
                ", mAndroidDisplayType='" + mAndroidDisplayType + '\'' +
                ", mAndroidConfigurationUrl='" + mAndroidConfigurationUrl + '\'' +
                '}';
    }

}
