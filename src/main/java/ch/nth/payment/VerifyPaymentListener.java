package ch.nth.payment;

/**
 * Callback for verifying a payment session.
 */
public interface VerifyPaymentListener {

    /**
     * The response carries the session, product and status.
     */
    void onSuccess(VerifyPaymentResponse response);

    void onError(AsyncError error);
}
