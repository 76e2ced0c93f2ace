/*
 * Callback through which a started payment reports its final result.
 */
package ch.nth.payment;

public interface PaymentListener {

    void onSuccess(final PaymentData paymentData);

    void onError(final PaymentError paymentError);

}
