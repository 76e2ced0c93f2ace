package ch.nth.payment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayTypeInternalTest {

    /**
     * The lists are slash-separated. Where the first preferred supported type is not native, the
     * result is WEB.
     */
    @Test
    public void firstPreferredTypeThatIsSupportedWinsElseWeb() {
        // Native comes first in the preferred list and is supported, so it wins over webview.
        assertEquals(DisplayTypeInternal.NATIVE, resolve("native/webview", "webview/native"));
        assertEquals(DisplayTypeInternal.WEB, resolve("native/webview", "WebView"));
        assertEquals(DisplayTypeInternal.WEB, resolve("native", "webview"));
        // Custom and native are both listed on each side, yet the result is WEB.
        assertEquals(DisplayTypeInternal.WEB, resolve("custom/native", "custom/native"));
        // Without a supported list the result falls back to WEB.
        assertEquals(DisplayTypeInternal.WEB, resolve("native", null));
    }

    private static DisplayTypeInternal resolve(String preferred, String supported) {
        return DisplayTypeInternal.from(PaymentInfos.of(
                PaymentInfo.BUNDLE_PREFERRED_DISPLAY_TYPES, preferred,
                PaymentInfo.BUNDLE_ANDROID_DISPLAY_TYPE, supported));
    }
}
