package ch.nth.payment.internal.request;

/**
 * Class to represent the closePayment response answer. It is basically empty.
 */
public class ClosePaymentResponse {
   @Override
    public String toString() {
        // No fields, so the output is always empty braces.
        return "ClosePaymentResponse{" +
                '}';
    }
}
