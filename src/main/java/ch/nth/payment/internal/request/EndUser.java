package ch.nth.payment.internal.request;

/**
 * Class that represents the end-user. Basically represents the user with some of its information.
 */
public class EndUser {

    /**
     * The user identifier.
     */
    private String mUserId;

    /**
     * The user phone number.
     */
    private String mPhone;

    /**
     * The user's mobile country code.
     */
    private String mMcc;

    /**
     * The user's mobile network code.
     */
    private String mMnc;

    public String getUserId() {
        return mUserId;
    }

    /**
     * The setters are package-private, so only this package fills in the user.
     */
    void setUserId(final String userId) {
        mUserId = userId;
    }

    public String getPhone() {
        return mPhone;
    }

    void setPhone(final String phone) {
        mPhone = phone;
    }

    public String getMcc() {
        return mMcc;
    }

    void setMcc(final String mcc) {
        mMcc = mcc;
    }

    public String getMnc() {
        return mMnc;
    }

    void setMnc(final String mnc) {
        mMnc = mnc;
    }

    @Override
    public String toString() {
        // The phone number and user id are included, so anything logged from this shows them.
        return "EndUser{" +
                "mUserId='" + mUserId + '\'' +
                ", mPhone='" + mPhone + '\'' +
                ", mMcc='" + mMcc + '\'' +
                ", mMnc='" + mMnc + '\'' +
                '}';
    }
}
