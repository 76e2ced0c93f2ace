package ch.nth.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static stub.HostStub.waitFor;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import ch.nth.payment.internal.flows.layout.ViewIds;

import ch.nth.payment.internal.request.Answers;
import ch.nth.payment.internal.request.InitPaymentResponse;
import ch.nth.payment.internal.request.PaymentParamsManager;
import ch.nth.payment.internal.request.RequestInfoResponse;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.HostStub;

/**
 * The branches that PaymentActivity takes before the page or the native screens, with the
 * payment server's answers given by each test.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    /**
     * The default initPayment answer. Tests replace it to drop fields or, with null, to fail the
     * call.
     */
    private static final String INIT = "{\"requestId\":\"R1\",\"sessionId\":\"S1\",\"redirectUrl\":\"http://localhost/pay\"}";
    /**
     * The text stops inside the open androidConfigurationUrl string. Each test appends a URL and
     * the closing quote and brace, and appending only those gives an empty URL.
     */
    private static final String NATIVE_INFO = "{\"sessionId\":\"S1\",\"sessionStatus\":\"INITIALIZED\","
            + "\"androidDisplayType\":\"native\",\"flowAuthorizationType\":\"SingleMO\",\"flowType\":\"pop_out\","
            + "\"smsServiceUri\":\"5000\",\"smsContent\":\"PAY\",\"androidConfigurationUrl\":\"";

    /**
     * The single %s is the DMS URL that the configuration points to.
     */
    private static final String CONFIG = "{\"payment_params\":{\"payment_dms_url\":\"%s\","
            + "\"payment_dms_api_key\":\"k\",\"payment_dms_api_secret\":\"s\"}}";

    /**
     * A PaymentService whose initPayment and requestInfo answer with the test's JSON; null fails.
     * With mHoldInit, initPayment keeps its listener for the test to answer.
     */
    static class AnsweringService extends PaymentService {
        String mInitPayment = INIT;
        String mRequestInfo;
        boolean mHoldInit;
        AsyncListener<InitPaymentResponse> mHeldInit;

        @Override
        void initPayment(PaymentConfig config, PaymentRequest request, AsyncListener<InitPaymentResponse> callback) {
            if (mHoldInit) {
                // The listener stays unanswered until the test passes it to Answers.initPayment
                // itself.
                mHeldInit = callback;
            } else {
                Answers.initPayment(callback, mInitPayment);
            }
        }

        @Override
        void requestInfo(PaymentConfig config, String requestId, AsyncListener<RequestInfoResponse> callback) {
            Answers.requestInfo(callback, mRequestInfo);
        }
    }

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Map<String, String> mFiles = new HashMap<>();
    /**
     * The server's handler thread adds to this list while the test thread reads it.
     */
    private final List<String> mRequested = new CopyOnWriteArrayList<>();
    /**
     * A count of 0 lets every request through. A test swaps in a count of 1 to hold all file
     * responses until countDown.
     */
    private CountDownLatch mHoldFiles = new CountDownLatch(0);
    private AnsweringService mService;
    private HttpServer mFileServer;

    @Before
    public void setUp() throws Exception {
        // Drops native data kept from an earlier payment, so each payment fetches its own
        // configuration and layout data.
        Answers.forgetNativeData();
        mService = Robolectric.setupService(AnsweringService.class);
        HostStub.bindPaymentService(mApp, mService);
        // Port 0 picks a free port on loopback, and url() reads the port actually bound.
        mFileServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mFileServer.createContext("/", exchange -> {
            mRequested.add(exchange.getRequestURI().getPath());
            try {
                // The timeout bounds how long a held request can block a handler thread.
                mHoldFiles.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            String file = mFiles.get(exchange.getRequestURI().getPath());
            byte[] body = file == null ? new byte[0] : file.getBytes(StandardCharsets.UTF_8);
            // A length of -1 means no body, which is what an unknown path gets with its 404.
            exchange.sendResponseHeaders(file == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mFileServer.start();
    }

    @After
    public void tearDown() {
        // Releases any request still held before the server is stopped.
        mHoldFiles.countDown();
        mFileServer.stop(0);
    }

    @Test
    public void sessionStatusDecidesBeforeAnyPage() {
        // A finished session ends the payment with its data and no error, and no page is shown.
        mService.mRequestInfo = "{\"sessionId\":\"S1\",\"sessionStatus\":\"PAYMENTCOMPLETE\"}";
        PaymentData paymentData = (PaymentData) pay(DisplayType.WEB);
        assertEquals("S1", paymentData.getSessionId());
        assertNull(paymentData.getPaymentError());

        mService.mRequestInfo = "{\"sessionId\":\"S1\",\"sessionStatus\":\"AUTHORIZEREJECTED\"}";
        assertEquals(PaymentError.PAYMENT_IN_ERROR, errorCode(pay(DisplayType.WEB)));
    }

    @Test
    public void failedServerCallsEndThePayment() {
        mService.mInitPayment = null;
        assertEquals(PaymentError.INIT_PAYMENT_FAILED, errorCode(pay(DisplayType.WEB)));

        mService.mInitPayment = INIT;
        mService.mRequestInfo = null;
        assertEquals(PaymentError.REQUEST_INFO_FAILED, errorCode(pay(DisplayType.WEB)));
    }

    @Test
    public void webPaymentNeedsASessionAndARedirectUrl() {
        // The session is present but no redirectUrl is given.
        mService.mInitPayment = "{\"requestId\":\"R1\",\"sessionId\":\"S1\"}";
        mService.mRequestInfo = "{\"sessionId\":\"S1\",\"sessionStatus\":\"INITIALIZED\",\"androidDisplayType\":\"webview\"}";
        assertEquals(PaymentError.REDIRECT_URL_MISSING, errorCode(pay(DisplayType.WEB)));

        mService.mInitPayment = "{\"requestId\":\"R1\",\"redirectUrl\":\"http://localhost/pay\"}";
        mService.mRequestInfo = "{\"sessionStatus\":\"INITIALIZED\",\"androidDisplayType\":\"webview\"}";
        // The activity is started by hand so the test can inspect its window after the result
        // arrives.
        Result result = startPayment(DisplayType.WEB);
        ActivityController<PaymentActivity> activity = HostStub.startRequestedActivity(mApp);
        // With no session id the error arrives on its own, not inside PaymentData.
        assertEquals(PaymentError.SESSION_ID_MISSING, errorCode(waitFor(result)));
        assertNull("no page without a session", HostStub.find(activity.get().getWindow().getDecorView(), WebView.class));
    }

    @Test
    public void aCustomStartHandsItsSessionToThePage() {
        mService.mRequestInfo = "{\"sessionId\":\"S1\",\"sessionStatus\":\"INITIALIZED\"}";
        mService.mHoldInit = true;
        // initPayment is held so its answer can be given before the activity starts.
        startCustomPayment();
        Answers.initPayment(mService.mHeldInit, INIT);
        // After clearing this, any further initPayment call would set it again and end the wait.
        mService.mHeldInit = null;
        View window = HostStub.startRequestedActivity(mApp).get().getWindow().getDecorView();
        waitFor(() -> mService.mHeldInit != null || HostStub.find(window, WebView.class) != null);
        assertNull("the activity calls initPayment again", mService.mHeldInit);
        assertEquals("http://localhost/pay", shadowOf(HostStub.find(window, WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void disposeStopsAPendingCustomStart() {
        mService.mRequestInfo = "{\"sessionId\":\"S1\",\"sessionStatus\":\"INITIALIZED\"}";
        mService.mHoldInit = true;
        // Disposing before the held answer arrives means that answering afterwards must start no
        // activity.
        startCustomPayment().dispose();
        Answers.initPayment(mService.mHeldInit, INIT);
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void nativePaymentNeedsItsConfigurationAndLayoutData() throws IOException {
        mService.mRequestInfo = NATIVE_INFO + "\"}";
        // The configuration URL is empty.
        assertEquals(PaymentError.CONFIG_URL_EMPTY, errorCode(pay(DisplayType.NATIVE)));

        mService.mRequestInfo = NATIVE_INFO + url("/config") + "\"}";
        // The configuration URL answers 404.
        assertEquals(PaymentError.NATIVE_CONFIG_FAILED, errorCode(pay(DisplayType.NATIVE)));

        mFiles.put("/config", String.format(CONFIG, url("/dms")));
        // The configuration loads, but its DMS URL answers 404.
        assertEquals(PaymentError.NATIVE_DATA_FAILED, errorCode(pay(DisplayType.NATIVE)));
    }

    @Test
    public void aDestroyedActivityFetchesNoLayoutData() throws InterruptedException {
        mService.mRequestInfo = NATIVE_INFO + url("/config") + "\"}";
        mFiles.put("/config", String.format(CONFIG, url("/dms")));
        // Holds every file response so the activity can be destroyed while the configuration
        // request is pending.
        mHoldFiles = new CountDownLatch(1);
        startPayment(DisplayType.NATIVE);
        ActivityController<PaymentActivity> activity = HostStub.startRequestedActivity(mApp);
        waitFor(() -> mRequested.contains("/config"));
        activity.pause().stop().destroy();
        mHoldFiles.countDown();
        // The configuration has been applied once the DMS URL is set. The sleep gives a late DMS
        // request time to reach the server.
        waitFor(() -> !PaymentParamsManager.getInstance().getPaymentParams().getDmsUrl().isEmpty());
        Thread.sleep(500);
        assertFalse(mRequested.contains("/dms"));
    }

    @Test
    public void nativeScreensNeedTheirLayoutData() throws ReflectiveOperationException {
        mService.mRequestInfo = NATIVE_INFO + url("/config") + "\"}";
        mFiles.put("/config", String.format(CONFIG, url("/dms")));
        // With no flow entries there is no start screen to show.
        mFiles.put("/dms", "{\"data\":[{\"flow_data\":[],\"info_data\":[],\"popout_data\":[]}]}");
        Result result = startPayment(DisplayType.NATIVE);
        PaymentActivity activity = HostStub.startRequestedActivity(mApp).get();
        assertEquals(PaymentError.LAYOUT_DATA_MISSING, errorCode(waitFor(result)));
        assertNull("no start screen without its data", activity.findViewById(ViewIds.flowRootLayout));

        Answers.forgetNativeData();
        // A start screen exists now, but popout_data is empty, so tapping Pay fails.
        mFiles.put("/dms", "{\"data\":[{\"flow_data\":[{\"tag\":\"PAYMENT_START\",\"positive_button_text\":\"Pay\"}],"
                + "\"info_data\":[],\"popout_data\":[]}]}");
        result = startPayment(DisplayType.NATIVE);
        PaymentActivity nextActivity = HostStub.startRequestedActivity(mApp).get();
        waitFor(() -> nextActivity.findViewById(R.id.start_dialog_btn_positive) != null);
        nextActivity.findViewById(R.id.start_dialog_btn_positive).performClick();
        assertEquals(PaymentError.POPOUT_DATA_MISSING, errorCode(waitFor(result)));
    }

    @Test
    public void infoAndTermsShowTheirContentWithoutTextColourOrMailAndPhoneApps() {
        mService.mRequestInfo = NATIVE_INFO + url("/config") + "\"}";
        mFiles.put("/config", String.format(CONFIG, url("/dms")));
        mFiles.put("/dms", "{\"data\":[{\"flow_data\":[{\"tag\":\"PAYMENT_START\",\"info_button_text\":\"Info\","
                + "\"info_tag\":\"PAYMENT_INFO\"}],\"info_data\":[{\"tag\":\"PAYMENT_INFO\",\"content_html\":\"<p>#1</p>\","
                + "\"info_button_text\":\"Terms\",\"info_tag\":\"PAYMENT_TERMS_AND_CONDITIONS\"},"
                + "{\"tag\":\"PAYMENT_TERMS_AND_CONDITIONS\",\"content_html\":\"<p>100%</p>\"}],\"popout_data\":[]}]}");
        startPayment(DisplayType.NATIVE);
        PaymentActivity activity = HostStub.startRequestedActivity(mApp).get();
        // Starting an activity that nothing resolves now throws. This makes the mail and phone
        // links prove they need no such app.
        shadowOf(mApp).checkActivities(true);
        // Granted so the tel link is not stopped by a permission check.
        shadowOf(mApp).grantPermissions(Manifest.permission.CALL_PHONE);
        waitFor(() -> activity.findViewById(R.id.start_dialog_btn_info) != null);
        activity.findViewById(R.id.start_dialog_btn_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        // The # and % in the content must reach the web view unchanged.
        assertEquals("<p>#1</p>", shownHtmlAfterTappingLinks(info));

        ArrayList<View> termsButton = new ArrayList<>();
        info.getWindow().getDecorView().findViewsWithText(termsButton, "Terms", View.FIND_VIEWS_WITH_TEXT);
        termsButton.get(0).performClick();
        assertEquals("<p>100%</p>", shownHtmlAfterTappingLinks(ShadowDialog.getLatestDialog()));
    }

    /** The HTML that a dialog's web view shows, after its mail and phone links were tapped. */
    private static String shownHtmlAfterTappingLinks(Dialog dialog) {
        WebView webView = HostStub.find(dialog.getWindow().getDecorView(), WebView.class);
        // A mailto link with a cc part, followed by a tel link. Handling either must not replace
        // the shown content.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:help@example.com?cc=desk@example.com");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:0800");
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + mFileServer.getAddress().getPort() + path;
    }

    private PaymentInternal startCustomPayment() {
        Result result = new Result();
        // PaymentInternal is used because the CUSTOM display type is only reachable there. The
        // instance is returned so a test can dispose it.
        PaymentInternal payment = new PaymentInternal(mApp, new PaymentConfig.Builder("http://localhost/", "key", "secret").build());
        payment.startSetup(() -> result.set("setup finished"));
        waitFor(result);
        payment.startPayment(new PaymentRequest.Builder("product").build(), result, DisplayTypeInternal.CUSTOM);
        return payment;
    }

    private Object pay(DisplayType displayType) {
        Result result = startPayment(displayType);
        // The payment only completes once its requested activity is started.
        HostStub.startRequestedActivity(mApp);
        return waitFor(result);
    }

    private Result startPayment(DisplayType displayType) {
        Result result = new Result();
        Payment payment = new Payment(mApp, new PaymentConfig.Builder("http://localhost/", "key", "secret").build());
        payment.startSetup(() -> result.set("setup finished"));
        waitFor(result);
        payment.startPayment(new PaymentRequest.Builder("product").build(), result, displayType);
        return result;
    }

    /** With a session id the error comes inside PaymentData, without one on its own. */
    private static int errorCode(Object result) {
        // Casts blindly, so any other result type fails the test with a ClassCastException.
        return result instanceof PaymentData
                ? ((PaymentData) result).getPaymentError().getErrorCode()
                : ((PaymentError) result).getErrorCode();
    }
}
