/*
 * Package-internal listener adding flow events to success and error callbacks.
 */
package ch.nth.payment;

interface PaymentListenerInternal {

    void onFlowEvent(Flow flow, FlowEvent event);

    void onSuccess(final PaymentData paymentData);

    void onError(final PaymentError paymentError);

}
