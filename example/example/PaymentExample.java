package example;

import static org.robolectric.Shadows.shadowOf;
import static stub.HostStub.find;
import static stub.HostStub.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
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

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.HostStub;
import stub.PaymentServerStub;
import stub.SmsNetworkStub;

/**
 * An app that pays with the library, against the payment server stand-in. Run with
 * {@code mvn -q test -Dtest=PaymentExample -Dproduct=web -Dend=cancel}: product is one of the
 * stand-in's products (web, native-single, native-double), end is cancel or close.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentExample {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void pay() throws Exception {
        // The product defaults to "web". Only ids starting with "native" (native-single,
        // native-double) use the native screens; every other id pays on the web page.
        String productId = System.getProperty("product", "web");
        DisplayType displayType = productId.startsWith("native") ? DisplayType.NATIVE : DisplayType.WEB;
        PaymentServerStub server = new PaymentServerStub(0);
        HostStub.bindPaymentService(mApp, Robolectric.setupService(PaymentService.class));

        Payment payment = new Payment(mApp, new PaymentConfig.Builder(server.getBaseUrl(),
                PaymentServerStub.API_KEY, PaymentServerStub.API_SECRET).build());
        // All callbacks below write into this one reference. The native screen loop relies on it
        // being empty until the payment listener fires.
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

        // The payment activity that startPayment asked the host to open.
        ActivityController<PaymentActivity> activity = HostStub.startRequestedActivity(mApp);
        if (displayType == DisplayType.WEB) {
            String[] page = HostStub.followPaymentPageLink(activity);
            print("web view loads " + page[0]);
            // isFinishing() is true once the callback URL has been detected and the activity ends.
            print("the page links to " + page[1] + ", callback URL detected: " + activity.get().isFinishing());
        } else {
            payOnNativeScreens(activity, result);
        }
        // If the listener reported a PaymentError, this cast throws ClassCastException and the run
        // stops here.
        PaymentData paymentData = (PaymentData) waitFor(result);
        print("PaymentData: " + paymentData);

        // Verified before and after the cancel or close, so both statuses are printed.
        verify(payment, paymentData.getSessionId(), result);
        // Any value of "end" other than "close", including none, cancels.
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
        // Gives up after 20 seconds. Otherwise it loops until the payment listener sets the
        // result.
        long end = System.currentTimeMillis() + 20000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            // Runs the posted UI work before the views are read.
            shadowOf(Looper.getMainLooper()).idle();
            View screen = firstShown(window, R.id.start_dialog_btn_positive, R.id.confirm_dialog_yes,
                    R.id.payment_flow_positive_btn);
            AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
            String[] sms;
            // Acts once per screen. A button that stays shown after its click is not clicked
            // again.
            if (screen != null && screen != shownScreen) {
                shownScreen = screen;
                print("screen: " + texts(window));
                // The info dialog is opened only on the first start screen.
                if (screen.getId() == R.id.start_dialog_btn_positive && shownDialog == null) {
                    window.findViewById(R.id.start_dialog_btn_info).performClick();
                    shownDialog = ShadowDialog.getLatestDialog();
                    View dialogWindow = shownDialog.getWindow().getDecorView();
                    print("info dialog: " + texts(dialogWindow) + " "
                            + shadowOf(find(dialogWindow, WebView.class)).getLastLoadDataWithBaseURL().data);
                    find(dialogWindow, TextView.class).performClick();
                }
                screen.performClick();
            } else if (disclaimer != null && disclaimer.isShowing()) {
                print("disclaimer: " + texts(disclaimer.getWindow().getDecorView()));
                disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else if ((sms = smsNetwork.takeSmsAppMessage()) != null) {
                // The SMS app covers the activity until the user comes back.
                activity.pause();
                print("SMS sent from the SMS app to " + sms[0] + ": " + sms[1]);
                shadowOf(Looper.getMainLooper()).idle();
                activity.resume();
            } else if ((sms = smsNetwork.takeSentSms(Activity.RESULT_OK)) != null) {
                print("SMS sent by the library to " + sms[0] + ": " + sms[1]);
            } else {
                // Nothing to do yet; a short pause keeps the loop from spinning.
                Thread.sleep(10);
            }
        }
        // Torn down whether the payment ended or the time ran out.
        activity.pause().stop().destroy();
    }

    /**
     * Ids are tried in the given order, so earlier ids take priority. Returns null when none is
     * present and shown.
     */
    private static View firstShown(View window, int... ids) {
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
        // A hidden view is skipped with its whole subtree.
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

    /**
     * Overwrites the shared result with the verify answer.
     */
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
        // Throws ClassCastException if verification reported an AsyncError.
        VerifyPaymentResponse response = (VerifyPaymentResponse) waitFor(result);
        print("VerifyPaymentResponse: session " + response.getSessionId() + ", product "
                + response.getProductId() + ", status " + response.getStatus());
    }

    private static void print(Object line) {
        System.out.println(line);
    }
}
