package ch.nth.payment;

import static org.junit.Assert.assertEquals;

import ch.nth.payment.internal.flows.layout.ValueInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValueInjectorTest {

    @Test
    public void injectsEveryPriceAndCurrency() {
        PaymentInfo paymentInfo = PaymentInfos.of(PaymentInfo.BUNDLE_PRICE, "2.00", PaymentInfo.BUNDLE_CURRENCY, "CHF");
        // Every occurrence of a placeholder is replaced, not only the first.
        assertEquals("Pay 2.00 CHF, 2.00 in all", ValueInjector.inject("Pay #PRICE# #CURRENCY#, #PRICE# in all", paymentInfo));
        // With null info the text comes back unchanged.
        assertEquals("Pay #PRICE#", ValueInjector.inject("Pay #PRICE#", null));
    }
}
