/*
 * Bound service the payment object connects to: its binder hands back the service instance itself,
 * and the object then calls the service's methods directly. Each request method builds one call
 * object from the config plus a request or an id, runs it asynchronously and hands the caller's
 * listener to it. It also keeps one PaymentListenerInternal, which PaymentInternal sets before
 * starting PaymentActivity and clears on dispose.
 */
package ch.nth.payment;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import ch.nth.payment.internal.request.CancelPaymentCall;
import ch.nth.payment.internal.request.CancelPaymentResponse;
import ch.nth.payment.internal.request.ClosePaymentCall;
import ch.nth.payment.internal.request.ClosePaymentResponse;
import ch.nth.payment.internal.request.InitPaymentCall;
import ch.nth.payment.internal.request.InitPaymentResponse;
import ch.nth.payment.internal.request.RequestInfoCall;
import ch.nth.payment.internal.request.RequestInfoResponse;
import ch.nth.payment.internal.request.VerifyPaymentCall;
import ch.nth.payment.internal.util.PLog;

public class PaymentService extends Service {

    private final IBinder mBinder = new PaymentServiceBinder();

    /**
     * Single slot: each putListener replaces the previous value, and onDestroy drops it.
     */
    private PaymentListenerInternal mListener;

    @Override
    public void onCreate() {
        super.onCreate();
        PLog.d("Service Created");
    }

    @Override
    public void onDestroy() {
        PLog.d("Service Destroyed");
        super.onDestroy();
        mListener = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public PaymentListenerInternal getListener() {
        return mListener;
    }

    public void putListener(PaymentListenerInternal listener) {
        mListener = listener;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: if the system kills the started service, it is not recreated until
        // another start or bind.
        return START_NOT_STICKY;
    }

    /**
     * Returns the service object itself, which works only for clients in the same process.
     */
    class PaymentServiceBinder extends Binder {

        public PaymentService getService() {
            return PaymentService.this;
        }

    }

    void initPayment(PaymentConfig paymentConfig, PaymentRequest paymentRequest, AsyncListener<InitPaymentResponse> callback) {
        PLog.v("initPayment called");
        // The request's fields become the call's parameters through injectParams.
        InitPaymentCall call = new InitPaymentCall.Builder(paymentConfig)
                .injectParams(paymentRequest)
                .build();
        call.executeAsync(callback);
    }

    void requestInfo(PaymentConfig paymentConfig, String requestId, AsyncListener<RequestInfoResponse> callback) {
        PLog.v("requestInfo called for requestId %s", requestId);
        RequestInfoCall call = new RequestInfoCall.Builder(paymentConfig)
                .withRequestId(requestId)
                .build();
        call.executeAsync(callback);
    }

    /**
     * Same as requestInfo, but identifies the session by session id instead of request id.
     */
    @SuppressWarnings("unused")
    void requestInfoWithSessionId(PaymentConfig paymentConfig, String sessionId, AsyncListener<RequestInfoResponse> callback) {
        PLog.v("requestInfo called for sessionId %s", sessionId);
        RequestInfoCall call = new RequestInfoCall.Builder(paymentConfig)
                .withSessionId(sessionId)
                .build();
        call.executeAsync(callback);
    }

    void verifyPayment(PaymentConfig paymentConfig, String sessionId, AsyncListener<VerifyPaymentResponse> callback) {
        PLog.v("verifyPayment called for sessionId %s", sessionId);
        VerifyPaymentCall call = new VerifyPaymentCall.Builder(paymentConfig)
                .withSessionId(sessionId)
                .build();
        call.executeAsync(callback);
    }

    void cancelPayment(PaymentConfig paymentConfig, String sessionId, AsyncListener<CancelPaymentResponse> callback) {
        PLog.v("cancelPayment called for sessionId %s", sessionId);
        // Here the session id is a builder argument, while verifyPayment sets it with
        // withSessionId.
        CancelPaymentCall call = new CancelPaymentCall.Builder(paymentConfig, sessionId)
                .build();
        call.executeAsync(callback);
    }

    void closePayment(PaymentConfig paymentConfig, String sessionId, AsyncListener<ClosePaymentResponse> callback) {
        PLog.v("closePayment called for sessionId %s", sessionId);
        ClosePaymentCall call = new ClosePaymentCall.Builder(paymentConfig, sessionId)
                .build();
        call.executeAsync(callback);
    }

}
