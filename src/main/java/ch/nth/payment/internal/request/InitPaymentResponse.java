/*
 * Immutable holder for the three values read by InitPaymentParser. The fields are final and have
 * no setters, so a response cannot change after parsing.
 */
package ch.nth.payment.internal.request;

/**
 * Class to represent the initPayment response answer.
 */
public class InitPaymentResponse {

    private final String mRequestId;
    private final String mRedirectUrl;
    private final String mSessionId;

    /**
     * When built by InitPaymentParser, redirectUrl and sessionId may be empty strings if the JSON
     * lacked them, while requestId is always present.
     */
    public InitPaymentResponse(final String requestId, final String redirectUrl, final String sessionId) {
        mRequestId = requestId;
        mRedirectUrl = redirectUrl;
        mSessionId = sessionId;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    public String getSessionId() {
        return mSessionId;
    }

    @Override
    public String toString() {
        return "InitPaymentResponse{" +
                "mRequestId='" + mRequestId + '\'' +
                ", mRedirectUrl='" + mRedirectUrl + '\'' +
                ", mSessionId='" + mSessionId + '\'' +
                '}';
    }
}
