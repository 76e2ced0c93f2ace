package ch.nth.payment;

import android.os.Bundle;

/**
 * Test helper: a PaymentInfo holding the given bundle keys and values.
 */
final class PaymentInfos {

    private PaymentInfos() {
    }

    static PaymentInfo of(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Arguments alternate key and value, and values may be null. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        PaymentInfo paymentInfo = new PaymentInfo();
        // applyBundle reads from the bundle the same way a real payment info would.
        paymentInfo.applyBundle(bundle);
        return paymentInfo;
    }
}
