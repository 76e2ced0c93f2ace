package ch.nth.payment;

/**
 * List of all error codes that can occur during payment.
 */
public class PaymentError {

    // Common errors.

    /**
     * Error code: The payment configuration is not valid.
     */
    public static final int CONFIG_INVALID = 1000;
    /**
     * Error code: No API URL provided with the payment configuration.
     */
    public static final int CONFIG_URL_EMPTY = 1001;
    /**
     * Error code: The layout API has returned incorrect data.
     */
    public static final int LAYOUT_DATA_MISSING = 1002;
    /**
     * Error code: The browser API has returned incorrect data.
     */
    public static final int POPOUT_DATA_MISSING = 1003;
    /**
     * Error code: One or more payment preconditions failed. Check the payment log for more details.
     */
    public static final int FLOW_PRECONDITIONS_CHECK_FAILED = 1004;
    /**
     * Error code: The layout API has returned incorrect data.
     */
    public static final int LAYOUT_WEBVIEW_MISSING = 1005;

    /**
     * Error code: The payment has not been properly initialized. Check for any error log for more information.
     */
    public static final int PAYMENT_IN_ERROR = 1006;

    /**
     * Error code: The session ID is missing from the payment information.
     * The payment could not be verified.
     */
    public static final int SESSION_ID_MISSING = 1007;

    /**
     * Error code: The payment redirect URL is missing from the payment information.
     * The payment flow cannot start.
     */
    public static final int REDIRECT_URL_MISSING = 1307;


    // Error the payment activity configuration.

    /**
     * Error code: The payment activity cannot start because it is missing external layout params.
     * This error occurs when using {@link MinPaymentActivity} which requires layout parameters.
     */
    public static final int CONFIG_MISSING_LAYOUT_PARAMS = 1010;
    /**
     * Error code: The payment activity cannot start because it is missing the boolean value to indicate
     * whether to start the native payment flow or not.
     * This error occurs when using {@link MinPaymentActivity} which required a native flow info.
     */
    public static final int CONFIG_MISSING_STARTING_NATIVE_DISPLAY = 1011;

    // Errors related to the payment API layer.

    /**
     * Error code: An error occurred when calling the initPayment API.
     */
    public static final int INIT_PAYMENT_FAILED = 1100;
    /**
     * Error code: An error occurred when calling the requestInfo API.
     */
    public static final int REQUEST_INFO_FAILED = 1101;
    /**
     * Error code: An error occurred when retrieving the payment app configuration
     */
    public static final int NATIVE_CONFIG_FAILED = 1110;
    /**
     * Error code: an error occurred when sending the payment confirmation data.
     */
    public static final int NATIVE_DATA_FAILED = 1111;

    // Errors related to the native payment flow.

    /**
     * Error code: The first MO SMS cannot be sent through the device telephony system.
     * The user may not have a SIM card setup with the cellular network.
     */
    public static final int MO_FIRST_SMS_SENDING_ERROR = 1200;
    /**
     * Error code: The second MO SMS cannot be sent through the device telephony system.
     * The user may not have a SIM card setup with the cellular network.
     */
    public static final int MO_SECOND_SMS_SENDING_ERROR = 1201;

    /**
     * Error code: The first MO SMS could not be sent from the user device
     * as it is not picked up by any receiver in the payment app.
     */
    public static final int FIRST_MO_SMS_NOT_SENT = 1202;

    /**
     * Error code: The second MO SMS could not be sent from the user device
     * as it is not picked up by any receiver in the payment app.
     */
    public static final int SECOND_MO_SMS_NOT_SENT = 1203;




    // Errors related to the core payment flow layer.

    /**
     * Error code: the core payment flow that can handle the payment could not be resolved from the payment information.
     */
    public static final int FLOW_TYPE_UNKNOWN = 1300;

    /**
     * Error code: the payment flow layout type that can be handled cannot be resolved from the payment information.
     */
    public static final int DISPLAY_TYPE_UNKNOWN = 1301;

    /**
     * Error code: the user aborted the payment flow by using the back button or changing the order list.
     */
    public static final int USER_ABORTED = 1302;

    /**
     * Error code: The flow event that was received is not part of the known flow events.
     */
    public static final int INVALID_FLOW_EVENT = 1303;

    /**
     * Error code: The data for the current flow event is corrupt.
     */
    public static final int INVALID_FLOW_EVENT_DATA = 1304;

    /**
     * Error code: the activity was recreated without any existing flow.
     * It should never happen but it can happen if the system kills the activity due to low memory.
     */
    public static final int INTERNAL_ERROR_NO_FLOW_ON_RESUME = 1305;

    /**
     * Error code: the activity results contains the ABORT code.
     */
    public static final int FLOW_ABORTED = 1306;



    /**
     * One of the error code constants above; the constructor does not check it against them.
     */
    private final int mErrorCode;
    /**
     * Left null when the error is created without payment info.
     */
    private String mProductId;

    /**
     * Private; instances come only from of(), so every error is tied to a code and, where known,
     * to the product.
     */
    private PaymentError(int errorCode, PaymentInfo paymentInfo) {
        mErrorCode = errorCode;
        if (paymentInfo != null) {
            mProductId = paymentInfo.getProductId();
        }
    }

    /**
     * Keeps only the product ID from the payment info, not the info object, so later changes to
     * the info do not show in the error.
     */
    static PaymentError of(int errorCode, PaymentInfo paymentInfo) {
        return new PaymentError(errorCode, paymentInfo);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getProductId() {
        return mProductId;
    }

    @Override
    public String toString() {
        // Only the code is printed; the product ID is left out.
        return "PaymentError{" +
                "mErrorCode=" + mErrorCode +
                '}';
    }
}
