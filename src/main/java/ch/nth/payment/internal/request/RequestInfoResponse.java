/*
 * Plain holder for the request-info result, one String per value. Public getters serve readers,
 * and package-private setters are filled by RequestInfoParser in this package. Every value stays
 * text, including price and period count, so callers convert them themselves. An object made with
 * the implicit constructor has all fields null until set, while a parsed one has "" for each key
 * that was missing.
 */
package ch.nth.payment.internal.request;

public class RequestInfoResponse {

    /**
     * Each field is read from the JSON key of the same name without the m prefix, e.g. mFlowName
     * from "flowName".
     */
    private String mFlowName;
    private String mFlowType;
    private String mSessionId;
    /**
     * Same session value that RequestInfoCall.Builder.withSessionId and
     * VerifyPaymentCall.Builder.withSessionId can send in later calls.
     */
    private String mSessionType;
    private String mSessionStatus;
    private String mPhone;
    private String mMcc;
    private String mMnc;
    private String mCurrency;
    /**
     * Kept exactly as received, so "0.99" reads back as "0.99" with no rounding; it is "" when
     * absent, so check before converting it to a number.
     */
    private String mPrice;
    private String mPeriodType;
    /**
     * A string rather than an int; an absent key gives "", which Integer.parseInt would reject
     * with NumberFormatException.
     */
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

    //______________________________________________________________________________________________

    public String getFlowName() {
        return mFlowName;
    }

    /**
     * Package-private like most setters here, so only code in this package can change a response
     * after parsing.
     */
    void setFlowName(String flowName) {
        mFlowName = flowName;
    }

    public String getFlowType() {
        return mFlowType;
    }

    void setFlowType(String flowType) {
        mFlowType = flowType;
    }

    public String getSessionId() {
        return mSessionId;
    }

    void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public String getSessionType() {
        return mSessionType;
    }

    void setSessionType(String sessionType) {
        mSessionType = sessionType;
    }

    public String getSessionStatus() {
        return mSessionStatus;
    }

    void setSessionStatus(String sessionStatus) {
        mSessionStatus = sessionStatus;
    }

    public String getPhone() {
        return mPhone;
    }

    void setPhone(String phone) {
        mPhone = phone;
    }

    public String getMcc() {
        return mMcc;
    }

    void setMcc(String mcc) {
        mMcc = mcc;
    }

    public String getMnc() {
        return mMnc;
    }

    void setMnc(String mnc) {
        mMnc = mnc;
    }

    public String getCurrency() {
        return mCurrency;
    }

    void setCurrency(String currency) {
        mCurrency = currency;
    }

    public String getPrice() {
        return mPrice;
    }

    void setPrice(String price) {
        mPrice = price;
    }

    public String getPeriodType() {
        return mPeriodType;
    }

    void setPeriodType(String periodType) {
        mPeriodType = periodType;
    }

    public String getPeriodCount() {
        return mPeriodCount;
    }

    void setPeriodCount(String periodCount) {
        mPeriodCount = periodCount;
    }

    public String getSmsServiceType() {
        return mSmsServiceType;
    }

    void setSmsServiceType(String smsServiceType) {
        mSmsServiceType = smsServiceType;
    }

    public String getSmsServiceUri() {
        return mSmsServiceUri;
    }

    void setSmsServiceUri(String smsServiceUri) {
        mSmsServiceUri = smsServiceUri;
    }

    public String getSmsServiceResponse() {
        return mSmsServiceResponse;
    }

    void setSmsServiceResponse(String smsServiceResponse) {
        mSmsServiceResponse = smsServiceResponse;
    }

    public String getSmsConfirmationUri() {
        return mSmsConfirmationUri;
    }

    void setSmsConfirmationUri(String smsConfirmationUri) {
        mSmsConfirmationUri = smsConfirmationUri;
    }

    public String getSmsConfirmationResponse() {
        return mSmsConfirmationResponse;
    }

    void setSmsConfirmationResponse(String smsConfirmationResponse) {
        mSmsConfirmationResponse = smsConfirmationResponse;
    }

    public String getSmsContent() {
        return mSmsContent;
    }

    /**
     * Public, unlike the other setters, so code outside this package can replace the SMS text of
     * an existing response.
     */
    public void setSmsContent(String smsContent) {
        mSmsContent = smsContent;
    }

    public String getFlowAuthorizationType() {
        return mFlowAuthorizationType;
    }

    void setFlowAuthorizationType(String flowAuthorizationType) {
        mFlowAuthorizationType = flowAuthorizationType;
    }

    public String getAndroidDisplayType() {
        return mAndroidDisplayType;
    }

    void setAndroidDisplayType(String androidDisplayType) {
        mAndroidDisplayType = androidDisplayType;
    }

    public String getAndroidConfigurationUrl() {
        return mAndroidConfigurationUrl;
    }

    void setAndroidConfigurationUrl(String androidConfigurationUrl) {
        mAndroidConfigurationUrl = androidConfigurationUrl;
    }

    @Override
    public String toString() {
        // Prints the fields from mFlowName through mSmsContent; flow authorization type, Android
        // display type and configuration URL are not included.
        return "RequestInfoResponse{" +
                "mFlowName='" + mFlowName + '\'' +
                ", mFlowType='" + mFlowType + '\'' +
                ", mSessionId='" + mSessionId + '\'' +
                ", mSessionType='" + mSessionType + '\'' +
                ", mSessionStatus='" + mSessionStatus + '\'' +
                ", mPhone='" + mPhone + '\'' +
                ", mMcc='" + mMcc + '\'' +
                ", mMnc='" + mMnc + '\'' +
                ", mCurrency='" + mCurrency + '\'' +
                ", mPrice='" + mPrice + '\'' +
                ", mPeriodType='" + mPeriodType + '\'' +
                ", mPeriodCount='" + mPeriodCount + '\'' +
                ", mSmsServiceType='" + mSmsServiceType + '\'' +
                ", mSmsServiceUri='" + mSmsServiceUri + '\'' +
                ", mSmsServiceResponse='" + mSmsServiceResponse + '\'' +
                ", mSmsConfirmationUri='" + mSmsConfirmationUri + '\'' +
                ", mSmsConfirmationResponse='" + mSmsConfirmationResponse + '\'' +
                ", mSmsContent='" + mSmsContent + '\'' +
                '}';
    }
}
