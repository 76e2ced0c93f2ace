package ch.nth.payment.internal.request;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityUtilsTest {

    @Test
    public void signsPathAndQuerySortedByName() throws Exception {
        // The query in the URL is unsorted, so the signer must sort it; key and secret match
        // PaymentServerStub, so the stub accepts the same signatures.
        assertEquals("app1:WETDyNQLx0+8BJ16vDgiVg==", SecurityUtils.getAuthHeaderValue(
                "http://127.0.0.1/v1/payment/initPayment/?userId=123456789&pid=12000&mnc=01&mcc=228",
                "app1", "this.is.a.secret"));
    }
}
