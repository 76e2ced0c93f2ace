package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ch.nth.payment.AsyncError;
import ch.nth.payment.CancelPaymentListener;
import ch.nth.payment.ClosePaymentListener;
import ch.nth.payment.DisplayType;
import ch.nth.payment.Payment;
import ch.nth.payment.PaymentActivity;
import ch.nth.payment.PaymentConfig;
import ch.nth.payment.PaymentData;
import ch.nth.payment.PaymentError;
import ch.nth.payment.PaymentListener;
import ch.nth.payment.PaymentRequest;
import ch.nth.payment.PaymentService;
import ch.nth.payment.VerifyPaymentListener;
import ch.nth.payment.VerifyPaymentResponse;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.PaymentServerStub;

/**
 * An app that pays with the library, against the payment server stand-in. Run with
 * {@code mvn -q test -Dtest=PaymentExample -Dproduct=web -Dend=cancel}; product is one of the
 * stand-in's products (web, native-single, native-double), end is cancel or close.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentExample {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void pay() throws Exception {
        String productId = System.getProperty("product", "web");
        DisplayType displayType = productId.startsWith("native") ? DisplayType.NATIVE : DisplayType.WEB;
        PaymentServerStub server = new PaymentServerStub(0);

        // The host's part: Android binds the library's service.
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, PaymentService.class),
                Robolectric.setupService(PaymentService.class).onBind(null));

        Payment payment = new Payment(mApp, new PaymentConfig.Builder(server.getBaseUrl(),
                PaymentServerStub.API_KEY, PaymentServerStub.API_SECRET).build());
        final AtomicReference<Object> result = new AtomicReference<>();
        payment.startSetup(() -> result.set("setup finished"));
        print(waitFor(result));

        payment.startPayment(new PaymentRequest.Builder(productId).build(), new PaymentListener() {
            @Override
            public void onSuccess(PaymentData paymentData) {
                result.set(paymentData);
            }

            @Override
            public void onError(PaymentError paymentError) {
                result.set(paymentError);
            }
        }, displayType);

        // The host's part: Android starts the activity that the library asked for.
        Intent launch = shadowOf(mApp).getNextStartedActivity();
        ActivityController<PaymentActivity> activity = Robolectric.buildActivity(PaymentActivity.class, launch).setup();
        if (displayType == DisplayType.WEB) {
            payOnWebPage(activity);
        }
        PaymentData paymentData = (PaymentData) waitFor(result);
        print("PaymentData: " + paymentData);

        verify(payment, paymentData.getSessionId(), result);
        if ("close".equals(System.getProperty("end", "cancel"))) {
            payment.closePayment(paymentData.getSessionId(), new ClosePaymentListener() {
                @Override
                public void onSuccess() {
                    result.set("closePayment succeeded");
                }

                @Override
                public void onError(AsyncError error) {
                    result.set(error);
                }
            });
        } else {
            payment.cancelPayment(paymentData.getSessionId(), new CancelPaymentListener() {
                @Override
                public void onSuccess() {
                    result.set("cancelPayment succeeded");
                }

                @Override
                public void onError(AsyncError error) {
                    result.set(error);
                }
            });
        }
        print(waitFor(result));
        verify(payment, paymentData.getSessionId(), result);

        payment.dispose();
        server.stop();
    }

    /** The browser's part, which Robolectric's web view lacks: loads the page and follows its link. */
    private void payOnWebPage(ActivityController<PaymentActivity> activity) throws Exception {
        View window = activity.get().getWindow().getDecorView();
        waitFor(() -> find(window, WebView.class) != null
                && shadowOf(find(window, WebView.class)).getLastLoadedUrl() != null);
        WebView webView = find(window, WebView.class);
        String url = shadowOf(webView).getLastLoadedUrl();
        print("web view loads " + url);
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        link.find();
        print("the page links to " + link.group(1));
        if (shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1))) {
            print("callback URL detected, the activity finishes: " + activity.get().isFinishing());
        }
        activity.pause().stop().destroy();
    }

    private void verify(Payment payment, String sessionId, final AtomicReference<Object> result) {
        payment.verifyPayment(sessionId, new VerifyPaymentListener() {
            @Override
            public void onSuccess(VerifyPaymentResponse response) {
                result.set(response);
            }

            @Override
            public void onError(AsyncError error) {
                result.set(error);
            }
        });
        VerifyPaymentResponse response = (VerifyPaymentResponse) waitFor(result);
        print("VerifyPaymentResponse: session " + response.getSessionId() + ", product "
                + response.getProductId() + ", status " + response.getStatus());
    }

    private static Object waitFor(AtomicReference<Object> result) {
        waitFor(() -> result.get() != null);
        return result.getAndSet(null);
    }

    /** Idles the main looper, where the network answers arrive, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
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

    static <T> T find(View view, Class<T> type) {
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

    private static void print(Object line) {
        System.out.println(line);
    }
}
