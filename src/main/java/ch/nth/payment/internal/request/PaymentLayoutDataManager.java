/*
 * Keeps one shared instance that fetches layout data once and then serves it from memory. getData
 * answers from the cache when it holds data. Otherwise it needs PaymentParams to build
 * DmsCallParams from the URL, key and secret, runs a PaymentLayoutDataCall asynchronously, stores
 * the result on success and forwards success or error to the optional listener. Errors are not
 * cached, so a later getData call tries the fetch again.
 */
package ch.nth.payment.internal.request;

import ch.nth.payment.AsyncError;
import ch.nth.payment.AsyncListener;
import ch.nth.payment.PaymentError;
import ch.nth.payment.internal.flows.nativeflow.data.PaymentLayoutData;
import ch.nth.payment.internal.flows.nativeflow.style.PaymentParams;
import ch.nth.payment.internal.util.PLog;

public class PaymentLayoutDataManager {

    /**
     * Created on the first getInstance call; the synchronized getter makes sure racing first calls
     * still produce a single instance.
     */
    private static PaymentLayoutDataManager sInstance;

    /**
     * Result of the last successful fetch; once non-null, every later getData call returns it
     * regardless of the params passed.
     */
    private PaymentLayoutData mPaymentLayoutData;

    public static synchronized PaymentLayoutDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new PaymentLayoutDataManager();
        }
        return sInstance;
    }

    //______________________________________________________________________________________________

    private PaymentLayoutDataManager() {
    }

    //______________________________________________________________________________________________

    public void getData(PaymentParams paymentParams, final AsyncListener<PaymentLayoutData> listener) {
        // Cache hit: paymentParams is not looked at, and the listener is called synchronously on
        // the caller's thread before getData returns.
        if (mPaymentLayoutData != null) {
            if (listener != null) {
                AsyncResponse<PaymentLayoutData> response = new AsyncResponse.Builder<PaymentLayoutData>()
                        .withData(mPaymentLayoutData)
                        .build();
                listener.onSuccess(response);
            }
            return;
        }
        // Without params there is no endpoint or credentials to call, so the listener gets
        // CONFIG_INVALID and no request is made.
        if (paymentParams == null) {
            PLog.w("tried to fetch native data without paymentParams");
            if (listener != null) {
                AsyncError error = new AsyncError.Builder()
                        .withStatusCode(PaymentError.CONFIG_INVALID)
                        .build();
                listener.onError(error);
            }
            return;
        }
        String url = paymentParams.getDmsUrl();
        String apiKey = paymentParams.getDmsKey();
        String apiSecret = paymentParams.getDmsSecret();

        DmsCallParams params = new DmsCallParams.Builder(url, apiKey, apiSecret)
                .build();

        PaymentLayoutDataCall call = new PaymentLayoutDataCall.Builder(params)
                .build();
        call.executeAsync(new AsyncListener<PaymentLayoutData>() {
            @Override
            public void onSuccess(AsyncResponse<PaymentLayoutData> response) {
                // Stored even when the data is null, in which case the next getData call fetches
                // again.
                PaymentLayoutDataManager.this.mPaymentLayoutData = response.getData();
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onError(AsyncError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

}
