package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ch.nth.payment.PaymentActivity;
import ch.nth.payment.PaymentService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Stand-in for the parts of the Android host that Robolectric leaves to its caller: binding the
 * library's service, starting and destroying the activity that the library asked for, the
 * browser behind the web view, and running the main looper while answers come in.
 */
public final class HostStub {

    private HostStub() {
    }

    /** Every binding to PaymentService reaches the given service. */
    public static void bindPaymentService(Application app, PaymentService service) {
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PaymentService.class), service.onBind(null));
    }

    /** Starts the activity that the library asked for. */
    public static ActivityController<PaymentActivity> startRequestedActivity(Application app) {
        return Robolectric.buildActivity(PaymentActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /**
     * The browser's part: waits until the payment page is loaded, finishes the load, and follows
     * the page's link through the web view's client; a finishing activity is then destroyed.
     * Returns the URL loaded and the link followed.
     */
    public static String[] followPaymentPageLink(ActivityController<PaymentActivity> activity) throws IOException {
        View window = activity.get().getWindow().getDecorView();
        waitFor(() -> find(window, WebView.class) != null
                && shadowOf(find(window, WebView.class)).getLastLoadedUrl() != null);
        WebView webView = find(window, WebView.class);
        String url = shadowOf(webView).getLastLoadedUrl();
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        // Only the first href on the page is followed, and no tap is needed; a real WebView loads
        // no link until the user selects one.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        if (!link.find()) {
            throw new AssertionError("no link on the page " + url);
        }
        if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1))) {
            webView.loadUrl(link.group(1));
        }
        if (activity.get().isFinishing()) {
            activity.pause().stop().destroy();
        }
        return new String[]{url, link.group(1)};
    }

    /** Waits for a result and takes it. */
    public static <T> T waitFor(AtomicReference<T> result) {
        waitFor(() -> result.get() != null);
        return result.getAndSet(null);
    }

    /** Runs the main looper, where network answers and broadcasts arrive, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer within 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first view of the given type in the tree, or null. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
