package ch.nth.payment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static stub.HostStub.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ch.nth.payment.internal.request.Answers;
import ch.nth.payment.internal.request.InitPaymentResponse;
import ch.nth.payment.internal.request.AsyncResponse;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.HostStub;
import stub.PaymentServerStub;
import stub.SmsNetworkStub;

/**
 * The public operations of {@link Payment}, against the payment server and SMS network stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Result mResult = new Result();
    private PaymentServerStub mServer;
    private PaymentService mService;
    private PaymentConfig mConfig;
    private Payment mPayment;

    @Before
    public void setUp() throws Exception {
        Answers.forgetNativeData();
        // Port 0 lets the server pick a free port, and getBaseUrl carries it.
        mServer = new PaymentServerStub(0);
        mService = Robolectric.setupService(PaymentService.class);
        HostStub.bindPaymentService(mApp, mService);
        mConfig = new PaymentConfig.Builder(mServer.getBaseUrl(), PaymentServerStub.API_KEY,
                PaymentServerStub.API_SECRET).build();
        mPayment = new Payment(mApp, mConfig);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void setupFinishesOnceTheServiceIsBound() {
        try {
            mPayment.verifyPayment("S1", null);
            fail("an operation before setup must throw");
        } catch (IllegalStateException expected) {
        }
        try {
            // The builder constructor rejects an empty base URL before build is reached.
            new PaymentConfig.Builder("", "key", "secret");
            fail("a config without base URL must throw");
        } catch (IllegalArgumentException expected) {
        }
        mPayment.startSetup(() -> mResult.set("setup finished"));
        assertEquals("setup finished", waitFor(mResult));
        // toString must not expose the API secret.
        assertFalse("the secret stays out of logs", mConfig.toString().contains(PaymentServerStub.API_SECRET));
    }

    @Test
    public void disposeEndsEveryOperation() {
        setup();
        mPayment.dispose();
        // A second dispose is harmless and must not unbind the service again, so exactly one
        // connection is unbound.
        mPayment.dispose();
        assertEquals(1, shadowOf(mApp).getUnboundServiceConnections().size());
        try {
            // After dispose every operation throws, even with a null listener.
            mPayment.startPayment(new PaymentRequest.Builder("web").build(), null, DisplayType.WEB);
            fail("startPayment after dispose must throw");
        } catch (IllegalStateException expected) {
        }
        try {
            mPayment.startSetup(null);
            fail("startSetup after dispose must throw");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void verifyPaymentParsesTheAnswerAndReportsErrors() {
        setup();
        String sessionId = newSession("native-double");
        VerifyPaymentResponse response = verify(sessionId);
        assertEquals(sessionId, response.getSessionId());
        assertEquals("native-double", response.getProductId());
        assertEquals("EUR", response.getCurrencyCode());
        assertEquals(PaymentSessionStatus.INITIALIZED, PaymentSessionStatus.from(response));
        Locale locale = Locale.getDefault();
        // In the Turkish locale, case conversion of "i" differs, so parsing the status must not
        // depend on the default locale. The finally block restores it for the other tests.
        Locale.setDefault(new Locale("tr"));
        try {
            assertEquals(PaymentSessionStatus.INITIALIZED, PaymentSessionStatus.from("initialized"));
        } finally {
            Locale.setDefault(locale);
        }

        mPayment.verifyPayment("S-unknown", mResult);
        // An unknown session comes back as an AsyncError carrying the HTTP status.
        assertEquals(404, ((AsyncError) waitFor(mResult)).getStatusCode());
    }

    @Test
    public void cancelPaymentClosesTheSession() {
        setup();
        String sessionId = newSession("web");
        mPayment.cancelPayment(sessionId, mResult);
        assertEquals("succeeded", waitFor(mResult));
        assertEquals("CLOSED", verify(sessionId).getStatus());
    }

    @Test
    public void closePaymentClosesTheSession() {
        setup();
        String sessionId = newSession("web");
        mPayment.closePayment(sessionId, mResult);
        assertEquals("succeeded", waitFor(mResult));
        assertEquals("CLOSED", verify(sessionId).getStatus());
    }

    @Test
    public void webPaymentEndsAtTheCallbackUrl() throws Exception {
        ActivityController<PaymentActivity> activity = startPayment("web", DisplayType.WEB);
        String[] page = HostStub.followPaymentPageLink(activity);
        WebView webView = HostStub.find(activity.get().getWindow().getDecorView(), WebView.class);
        // The web view fills the activity's height.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().height);
        PaymentData paymentData = (PaymentData) waitFor(mResult);
        // The page link names the session that the result reports.
        assertTrue(page[0].endsWith("/page/" + paymentData.getSessionId()));
        assertEquals("web", paymentData.getProductId());
        // Following the page link reaches the callback URL, which ends the payment as
        // USER_ABORTED.
        assertEquals(PaymentError.USER_ABORTED, paymentData.getPaymentError().getErrorCode());
    }

    @Test
    public void singleSmsPaymentGoesThroughTheSmsApp() throws Exception {
        ActivityController<PaymentActivity> activity = startPayment("native-single", DisplayType.NATIVE);
        SmsNetworkStub smsNetwork = new SmsNetworkStub(mApp);
        tap(activity, R.id.start_dialog_btn_positive);
        // The number and text that the SMS app was handed.
        assertArrayEquals(new String[]{"5000", "PAY 1042"}, smsNetwork.takeSmsAppMessage());
        // The first return from the SMS app shows the next screen.
        activity.pause().resume();
        waitFor(() -> activity.get().findViewById(R.id.payment_flow_positive_btn) != null);
        // A second pause and resume must not move the flow on.
        activity.pause().resume();
        assertNull("only the return from the SMS app moves the flow on", mResult.get());
        tap(activity, R.id.payment_flow_positive_btn);
        PaymentData paymentData = (PaymentData) waitFor(mResult);
        assertEquals("native-single", paymentData.getProductId());
        assertNull(paymentData.getPaymentError());
    }

    @Test
    public void doubleSmsPaymentSendsAfterTheDisclaimerAndTheConfirmation() throws Exception {
        ActivityController<PaymentActivity> activity = startPayment("native-double", DisplayType.NATIVE);
        SmsNetworkStub smsNetwork = new SmsNetworkStub(mApp);
        tap(activity, R.id.start_dialog_btn_positive);
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the disclaimer click posted, so the SMS has been sent before it is
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{"6000", "PAY 2042"}, smsNetwork.takeSentSms(Activity.RESULT_OK));
        tap(activity, R.id.confirm_dialog_yes);
        // After the confirmation a second SMS with the same text goes to another number.
        assertArrayEquals(new String[]{"6002", "PAY 2042"}, smsNetwork.takeSentSms(Activity.RESULT_OK));
        tap(activity, R.id.payment_flow_positive_btn);
        PaymentData paymentData = (PaymentData) waitFor(mResult);
        assertEquals("native-double", paymentData.getProductId());
        assertNull(paymentData.getPaymentError());
    }

    @Test
    public void negativeTapEndsWithUserAborted() {
        ActivityController<PaymentActivity> activity = startPayment("native-double", DisplayType.NATIVE);
        tap(activity, R.id.start_dialog_btn_dismiss);
        PaymentData paymentData = (PaymentData) waitFor(mResult);
        assertEquals(PaymentError.USER_ABORTED, paymentData.getPaymentError().getErrorCode());
    }

    private void setup() {
        mPayment.startSetup(() -> mResult.set("setup finished"));
        waitFor(mResult);
    }

    private ActivityController<PaymentActivity> startPayment(String productId, DisplayType displayType) {
        setup();
        mPayment.startPayment(new PaymentRequest.Builder(productId).build(), mResult, displayType);
        return HostStub.startRequestedActivity(mApp);
    }

    private static void tap(ActivityController<PaymentActivity> activity, int viewId) {
        // Screens appear asynchronously, so this waits until the view both exists and is shown.
        waitFor(() -> activity.get().findViewById(viewId) != null && activity.get().findViewById(viewId).isShown());
        View view = activity.get().findViewById(viewId);
        view.performClick();
    }

    /** A session of the stand-in, opened with the library's own initPayment call. */
    private String newSession(String productId) {
        // The callback fills this reference. An error also sets it, so waitFor returns rather than
        // waiting on a failed call.
        final AtomicReference<String> sessionId = new AtomicReference<>();
        mService.initPayment(mConfig, new PaymentRequest.Builder(productId).build(), new AsyncListener<InitPaymentResponse>() {
            @Override
            public void onSuccess(AsyncResponse<InitPaymentResponse> response) {
                sessionId.set(response.getData().getSessionId());
            }

            @Override
            public void onError(AsyncError error) {
                sessionId.set("initPayment failed: " + error);
            }
        });
        return waitFor(sessionId);
    }

    private VerifyPaymentResponse verify(String sessionId) {
        mPayment.verifyPayment(sessionId, mResult);
        return (VerifyPaymentResponse) waitFor(mResult);
    }
}
