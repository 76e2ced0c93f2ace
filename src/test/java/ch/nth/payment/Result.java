package ch.nth.payment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Test helper: holds what the last callback brought, for every listener of the library.
 */
class Result extends AtomicReference<Object>
        implements PaymentListener, VerifyPaymentListener, CancelPaymentListener, ClosePaymentListener {

    @Override
    public void onSuccess(PaymentData paymentData) {
        set(paymentData);
    }

    @Override
    public void onError(PaymentError paymentError) {
        set(paymentError);
    }

    @Override
    public void onSuccess(VerifyPaymentResponse response) {
        set(response);
    }

    /**
     * A listener call without payload stores a marker string, because leaving the reference null
     * would make a wait for a non-null result run until it times out.
     */
    @Override
    public void onSuccess() {
        set("succeeded");
    }

    @Override
    public void onError(AsyncError error) {
        set(error);
    }
}
