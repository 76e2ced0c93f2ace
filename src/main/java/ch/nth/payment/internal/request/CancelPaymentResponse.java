package ch.nth.payment.internal.request;

/**
 * Class to represent the cancelPayment response answer. It is basically empty.
 */
public class CancelPaymentResponse {
    @Override
    public String toString() {
        // No fields, so the output is always empty braces.
        return "CancelPaymentResponse{" +
                '}';
    }
}
