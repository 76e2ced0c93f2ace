/*
 * Holds the outcome of a payment verification as a read-only record. A caller fills the nested
 * Builder through chained setters and calls build(), and the constructor then copies every builder
 * field into this object. Afterwards the values are reachable only through getters, since the
 * response has no setters of its own. The transaction ids are the one shared piece of state: the
 * builder owns a growing list, and each response it builds wraps that same list in an unmodifiable
 * view.
 */
package ch.nth.payment;

import ch.nth.payment.internal.request.EndUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Response to a payment verification request
 */
@SuppressWarnings("unused")
public class VerifyPaymentResponse {

    /**
     * Every field is assigned once, in the constructor. Numeric fields left unset in the builder
     * arrive as 0, the flag as false, and the strings and end user as null, so a caller cannot
     * tell an unset amount from a zero one.
     */
    private String mSessionId;
    private String mOriginalSessionId;
    private String mServiceCode;
    private String mProductId;
    private String mType;
    private int mSeries;
    private String mStatus;
    /**
     * The amount fields are plain ints with no unit or currency attached; the currency comes
     * separately in mCurrencyCode.
     */
    private int mChargedAmount;
    private int mFailedAmount;
    private int mLastChargedAmount;
    private String mLanguage;
    private int mLastFailedAmount;
    private int mTotalChargedAmount;
    private int mTotalFailedAmount;
    private String mCurrencyCode;
    private boolean mRecurrent;
    private int mExpiresIn;
    /**
     * The three time values are kept as the strings the builder received; nothing here parses them
     * or checks their format.
     */
    private String mTimeInit;
    private String mTimeAuthorized;
    private String mTimeLastSuccessfulPayment;
    /**
     * This is an unmodifiable view of the builder's list, not a copy. The field is final, so the
     * reference never changes, but the contents behind it can.
     */
    private final List<String> mTransactions;
    private EndUser mEndUser;

    /**
     * Reads the builder's private fields directly, which the nested class allows; a null builder
     * fails with a NullPointerException on the first read.
     */
    public VerifyPaymentResponse(Builder builder) {
        mSessionId = builder.mSessionId;
        mOriginalSessionId = builder.mOriginalSessionId;
        mServiceCode = builder.mServiceCode;
        mProductId = builder.mProductId;
        mType = builder.mType;
        mSeries = builder.mSeries;
        mStatus = builder.mStatus;
        mChargedAmount = builder.mChargedAmount;
        mFailedAmount = builder.mFailedAmount;
        mLastChargedAmount = builder.mLastChargedAmount;
        mLanguage = builder.mLanguage;
        mLastFailedAmount = builder.mLastFailedAmount;
        mTotalChargedAmount = builder.mTotalChargedAmount;
        mTotalFailedAmount = builder.mTotalFailedAmount;
        mCurrencyCode = builder.mCurrencyCode;
        mRecurrent = builder.mRecurrent;
        mExpiresIn = builder.mExpiresIn;
        mTimeInit = builder.mTimeInit;
        mTimeAuthorized = builder.mTimeAuthorized;
        mTimeLastSuccessfulPayment = builder.mTimeLastSuccessfulPayment;
        // Because the list is wrapped rather than copied, later additions through the same builder
        // also show up here. For example, with a builder holding ["t1","t2"], calling
        // addTransactions(["t3"]) after build() makes this response show ["t1","t2","t3"].
        mTransactions = Collections.unmodifiableList(builder.mTransactions);
        mEndUser = builder.mEndUser;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getOriginalSessionId() {
        return mOriginalSessionId;
    }

    public String getServiceCode() {
        return mServiceCode;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getType() {
        return mType;
    }

    public int getSeries() {
        return mSeries;
    }

    public String getStatus() {
        return mStatus;
    }

    public int getChargedAmount() {
        return mChargedAmount;
    }

    public int getFailedAmount() {
        return mFailedAmount;
    }

    public int getLastChargedAmount() {
        return mLastChargedAmount;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public int getLastFailedAmount() {
        return mLastFailedAmount;
    }

    public int getTotalChargedAmount() {
        return mTotalChargedAmount;
    }

    public int getTotalFailedAmount() {
        return mTotalFailedAmount;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public boolean isRecurrent() {
        return mRecurrent;
    }

    public int getExpiresIn() {
        return mExpiresIn;
    }

    public String getTimeInit() {
        return mTimeInit;
    }

    public String getTimeAuthorized() {
        return mTimeAuthorized;
    }

    public String getTimeLastSuccessfulPayment() {
        return mTimeLastSuccessfulPayment;
    }

    /**
     * Returns the view itself, so add or remove calls on it throw UnsupportedOperationException;
     * it is empty, not null, when no transactions were added.
     */
    public List<String> getTransactions() {
        return mTransactions;
    }

    public EndUser getEndUser() {
        return mEndUser;
    }

    /**
     * Builder used to create {@link VerifyPaymentResponse} object
     */
    public static class Builder {

        /**
         * Mirrors the response's fields one to one; whatever value a field still holds when
         * build() runs, including its default, is what the response carries.
         */
        private String mSessionId;
        private String mOriginalSessionId;
        private String mServiceCode;
        private String mProductId;
        private String mType;
        private int mSeries;
        private String mStatus;
        private int mChargedAmount;
        private int mFailedAmount;
        private int mLastChargedAmount;
        private String mLanguage;
        private int mLastFailedAmount;
        private int mTotalChargedAmount;
        private int mTotalFailedAmount;
        private String mCurrencyCode;
        private boolean mRecurrent;
        private int mExpiresIn;
        private String mTimeInit;
        private String mTimeAuthorized;
        private String mTimeLastSuccessfulPayment;
        private final List<String> mTransactions;
        private EndUser mEndUser;

        /**
         * The list is created here so that addTransactions can append to it without a null check,
         * and so that a response built with no transactions gets an empty list.
         */
        public Builder() {
            mTransactions = new ArrayList<>();
        }

        /**
         * Each setter overwrites the previous value and returns this, so calls chain and the last
         * call for a field wins; for example, setStatus("A").setStatus("B") leaves B.
         */
        public Builder setSessionId(String sessionId) {
            mSessionId = sessionId;
            return this;
        }

        public Builder setOriginalSessionId(String originalSessionId) {
            mOriginalSessionId = originalSessionId;
            return this;
        }

        public Builder setServiceCode(String serviceCode) {
            mServiceCode = serviceCode;
            return this;
        }

        public Builder setProductId(String productId) {
            mProductId = productId;
            return this;
        }

        public Builder setType(String type) {
            mType = type;
            return this;
        }

        public Builder setSeries(int series) {
            mSeries = series;
            return this;
        }

        public Builder setStatus(String status) {
            mStatus = status;
            return this;
        }

        public Builder setChargedAmount(int chargedAmount) {
            mChargedAmount = chargedAmount;
            return this;
        }

        public Builder setFailedAmount(int failedAmount) {
            mFailedAmount = failedAmount;
            return this;
        }

        public Builder setLastChargedAmount(int lastChargedAmount) {
            mLastChargedAmount = lastChargedAmount;
            return this;
        }

        public Builder setLanguage(String language) {
            mLanguage = language;
            return this;
        }

        public Builder setLastFailedAmount(int lastFailedAmount) {
            mLastFailedAmount = lastFailedAmount;
            return this;
        }

        public Builder setTotalChargedAmount(int totalChargedAmount) {
            mTotalChargedAmount = totalChargedAmount;
            return this;
        }

        public Builder setTotalFailedAmount(int totalFailedAmount) {
            mTotalFailedAmount = totalFailedAmount;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            mCurrencyCode = currencyCode;
            return this;
        }

        public Builder setRecurrent(boolean recurrent) {
            mRecurrent = recurrent;
            return this;
        }

        public Builder setExpiresIn(int expiresIn) {
            mExpiresIn = expiresIn;
            return this;
        }

        public Builder setTimeInit(String timeInit) {
            mTimeInit = timeInit;
            return this;
        }

        public Builder setTimeAuthorized(String timeAuthorized) {
            mTimeAuthorized = timeAuthorized;
            return this;
        }

        public Builder setTimeLastSuccessfulPayment(String timeLastSuccessfulPayment) {
            mTimeLastSuccessfulPayment = timeLastSuccessfulPayment;
            return this;
        }

        /**
         * Appends rather than replaces, keeping order and duplicates: calling it with ["a"] and
         * then ["b","a"] yields ["a","b","a"]. A null argument throws a NullPointerException from
         * addAll.
         */
        public Builder addTransactions(List<String> transactions) {
            mTransactions.addAll(transactions);
            return this;
        }

        public Builder setEndUser(EndUser endUser) {
            mEndUser = endUser;
            return this;
        }

        /**
         * Each call returns a new response, but all responses from one builder share its
         * transaction list, so they all show the same transactions.
         */
        public VerifyPaymentResponse build() {
            return new VerifyPaymentResponse(this);
        }
    }

    @Override
    public String toString() {
        // Lists every field under its internal m-prefixed name and quotes the strings, so a null
        // string shows as 'null'; the end user is printed through its own toString.
        return "VerifyPaymentResponse{" +
                "mSessionId='" + mSessionId + '\'' +
                ", mOriginalSessionId='" + mOriginalSessionId + '\'' +
                ", mServiceCode='" + mServiceCode + '\'' +
                ", mProductId='" + mProductId + '\'' +
                ", mType='" + mType + '\'' +
                ", mSeries=" + mSeries +
                ", mStatus='" + mStatus + '\'' +
                ", mChargedAmount=" + mChargedAmount +
                ", mFailedAmount=" + mFailedAmount +
                ", mLastChargedAmount=" + mLastChargedAmount +
                ", mLanguage='" + mLanguage + '\'' +
                ", mLastFailedAmount=" + mLastFailedAmount +
                ", mTotalChargedAmount=" + mTotalChargedAmount +
                ", mTotalFailedAmount=" + mTotalFailedAmount +
                ", mCurrencyCode='" + mCurrencyCode + '\'' +
                ", mRecurrent=" + mRecurrent +
                ", mExpiresIn=" + mExpiresIn +
                ", mTimeInit='" + mTimeInit + '\'' +
                ", mTimeAuthorized='" + mTimeAuthorized + '\'' +
                ", mTimeLastSuccessfulPayment='" + mTimeLastSuccessfulPayment + '\'' +
                ", mTransactions=" + mTransactions +
                ", mEndUser=" + mEndUser +
                '}';
    }
}
