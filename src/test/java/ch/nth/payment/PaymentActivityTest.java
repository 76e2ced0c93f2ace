package ch.nth.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static stub.HostStub.waitFor;

import android.app.Application;

import ch.nth.payment.internal.request.Answers;
import ch.nth.payment.internal.request.InitPaymentResponse;
import ch.nth.payment.internal.request.RequestInfoResponse;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.HostStub;

/**
 * The branches that PaymentActivity takes before the page or the native screens, with the
 * payment server's answers given by each test.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    private static final String INIT = "{\"requestId\":\"R1\",\"sessionId\":\"S1\",\"redirectUrl\":\"http://localhost/pay\"}";
    private static final String NATIVE_INFO = "{\"sessionId\":\"S1\",\"sessionStatus\":\"INITIALIZED\","
            + "\"androidDisplayType\":\"native\",\"flowAuthorizationType\":\"SingleMO\",\"flowType\":\"pop_out\","
            + "\"smsServiceUri\":\"5000\",\"smsContent\":\"PAY\",\"androidConfigurationUrl\":\"";

    /** A PaymentService whose initPayment and requestInfo answer with the test's JSON; null fails. */
    static class AnsweringService extends PaymentService {
        String mInitPayment = INIT;
        String mRequestInfo;

        @Override
        void initPayment(PaymentConfig config, PaymentRequest request, AsyncListener<InitPaymentResponse> callback) {
            Answers.initPayment(callback, mInitPayment);
        }

        @Override
        void requestInfo(PaymentConfig config, String requestId, AsyncListener<RequestInfoResponse> callback) {
            Answers.requestInfo(callback, mRequestInfo);
        }
    }

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Map<String, String> mFiles = new HashMap<>();
    private AnsweringService mService;
    private HttpServer mFileServer;

    @Before
    public void setUp() throws Exception {
        Answers.forgetNativeData();
        mService = Robolectric.setupService(AnsweringService.class);
        HostStub.bindPaymentService(mApp, mService);
        mFileServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mFileServer.createContext("/", exchange -> {
            String file = mFiles.get(exchange.getRequestURI().getPath());
            byte[] body = file == null ? new byte[0] : file.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(file == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mFileServer.start();
    }

    @After
    public void tearDown() {
        mFileServer.stop(0);
    }

    @Test
    public void sessionStatusDecidesBeforeAnyPage() {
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
    public void webPaymentNeedsARedirectUrl() {
        mService.mInitPayment = "{\"requestId\":\"R1\",\"sessionId\":\"S1\"}";
        mService.mRequestInfo = "{\"sessionId\":\"S1\",\"sessionStatus\":\"INITIALIZED\",\"androidDisplayType\":\"webview\"}";
        assertEquals(PaymentError.REDIRECT_URL_MISSING, errorCode(pay(DisplayType.WEB)));
    }

    @Test
    public void nativePaymentNeedsItsConfigurationAndLayoutData() throws IOException {
        mService.mRequestInfo = NATIVE_INFO + "\"}";
        assertEquals(PaymentError.CONFIG_URL_EMPTY, errorCode(pay(DisplayType.NATIVE)));

        mService.mRequestInfo = NATIVE_INFO + url("/config") + "\"}";
        assertEquals(PaymentError.NATIVE_CONFIG_FAILED, errorCode(pay(DisplayType.NATIVE)));

        mFiles.put("/config", "{\"payment_params\":{\"payment_dms_url\":\"" + url("/dms")
                + "\",\"payment_dms_api_key\":\"k\",\"payment_dms_api_secret\":\"s\"}}");
        assertEquals(PaymentError.NATIVE_DATA_FAILED, errorCode(pay(DisplayType.NATIVE)));
    }

    @Test
    public void disclaimerNeedsPopOutData() {
        mService.mRequestInfo = NATIVE_INFO + url("/config") + "\"}";
        mFiles.put("/config", "{\"payment_params\":{\"payment_dms_url\":\"" + url("/dms")
                + "\",\"payment_dms_api_key\":\"k\",\"payment_dms_api_secret\":\"s\"}}");
        mFiles.put("/dms", "{\"data\":[{\"flow_data\":[{\"tag\":\"PAYMENT_START\",\"positive_button_text\":\"Pay\"}],"
                + "\"info_data\":[],\"popout_data\":[]}]}");
        Result result = startPayment(DisplayType.NATIVE);
        PaymentActivity activity = HostStub.startRequestedActivity(mApp).get();
        waitFor(() -> activity.findViewById(R.id.start_dialog_btn_positive) != null);
        activity.findViewById(R.id.start_dialog_btn_positive).performClick();
        assertEquals(PaymentError.POPOUT_DATA_MISSING, errorCode(waitFor(result)));
    }

    private String url(String path) {
        return "http://127.0.0.1:" + mFileServer.getAddress().getPort() + path;
    }

    private Object pay(DisplayType displayType) {
        Result result = startPayment(displayType);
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
        return result instanceof PaymentData
                ? ((PaymentData) result).getPaymentError().getErrorCode()
                : ((PaymentError) result).getErrorCode();
    }
}
