package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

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
import ch.nth.payment.R;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.PaymentServerStub;
import stub.SmsNetworkStub;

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
        } else {
            payOnNativeScreens(activity, result);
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

    /**
     * The user's part on the native screens: reads each screen and taps its positive button,
     * accepts the disclaimer, sends the SMS from the SMS app; the SMS network stand-in answers.
     */
    private void payOnNativeScreens(ActivityController<PaymentActivity> activity, AtomicReference<Object> result)
            throws Exception {
        SmsNetworkStub smsNetwork = new SmsNetworkStub(mApp);
        View window = activity.get().getWindow().getDecorView();
        View shownScreen = null;
        Dialog shownDialog = null;
        long end = System.currentTimeMillis() + 20000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            View screen = firstOf(window, R.id.start_dialog_btn_positive, R.id.confirm_dialog_yes,
                    R.id.payment_flow_positive_btn);
            AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
            String[] sms;
            if (screen != null && screen != shownScreen) {
                shownScreen = screen;
                print("screen: " + texts(window));
                if (screen.getId() == R.id.start_dialog_btn_positive && shownDialog == null) {
                    window.findViewById(R.id.start_dialog_btn_info).performClick();
                    shownDialog = ShadowDialog.getLatestDialog();
                    View dialogWindow = shownDialog.getWindow().getDecorView();
                    print("info dialog: " + texts(dialogWindow) + " "
                            + shadowOf(find(dialogWindow, WebView.class)).getLastLoadData().data);
                    find(dialogWindow, TextView.class).performClick();
                }
                screen.performClick();
            } else if (disclaimer != null && disclaimer.isShowing()) {
                print("disclaimer: " + texts(disclaimer.getWindow().getDecorView()));
                disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else if ((sms = smsNetwork.takeSmsAppMessage()) != null) {
                // The host's part: the SMS app covers the activity until the user comes back.
                activity.pause();
                print("SMS sent from the SMS app to " + sms[0] + ": " + sms[1]);
                shadowOf(Looper.getMainLooper()).idle();
                activity.resume();
            } else if ((sms = smsNetwork.takeSentSms(Activity.RESULT_OK)) != null) {
                print("SMS sent by the library to " + sms[0] + ": " + sms[1]);
            } else {
                Thread.sleep(10);
            }
        }
        activity.pause().stop().destroy();
    }

    private static View firstOf(View window, int... ids) {
        for (int id : ids) {
            View view = window.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** The texts shown in a window, in layout order. */
    private static String texts(View view) {
        if (view instanceof TextView && view.isShown()) {
            return "[" + ((TextView) view).getText() + "]";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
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
