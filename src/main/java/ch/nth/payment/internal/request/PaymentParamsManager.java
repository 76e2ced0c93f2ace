/*
 * Holds one shared PaymentParams configuration, fetched from a URL and afterwards served from
 * memory. getConfigAsync returns the stored params only after a fetch has succeeded; otherwise it
 * runs a BasicCall parsed by PaymentParamsParser, records the success and the data, and forwards
 * the result to the optional listener. getPaymentParams and getLayoutStyle can be called before
 * any fetch: they create and keep a default PaymentParams so callers never get null from
 * getPaymentParams.
 */
package ch.nth.payment.internal.request;

import ch.nth.payment.AsyncError;
import ch.nth.payment.AsyncListener;
import ch.nth.payment.internal.flows.nativeflow.style.LayoutStyle;
import ch.nth.payment.internal.flows.nativeflow.style.PaymentParams;
import ch.nth.payment.internal.flows.nativeflow.style.PaymentParamsParser;

public class PaymentParamsManager {

    /**
     * Created lazily on the first getInstance call.
     */
    private static PaymentParamsManager sInstance;

    /**
     * Needed besides mPaymentParams because getPaymentParams may fill that field with a default
     * object; without this flag a default would pass for fetched configuration and getConfigAsync
     * would skip the network.
     */
    private boolean mCallbackSuccess;

    private PaymentParams mPaymentParams;

    public static PaymentParamsManager getInstance() {
        if (sInstance == null) {
            sInstance = new PaymentParamsManager();
        }
        return sInstance;
    }

    //______________________________________________________________________________________________

    private PaymentParamsManager() {
    }

    //______________________________________________________________________________________________

    public PaymentParams getPaymentParams() {
        if (mPaymentParams == null) {
            mPaymentParams = new PaymentParams();
        }
        return mPaymentParams;
    }

    public LayoutStyle getLayoutStyle() {
        return getPaymentParams().getLayoutStyle();
    }

    //______________________________________________________________________________________________

    public void getConfigAsync(String url, final AsyncListener<PaymentParams> listener) {
        // Both conditions must hold, so default params created by getPaymentParams alone do not
        // count as loaded.
        if (mPaymentParams != null && mCallbackSuccess) {
            if (listener != null) {
                AsyncResponse<PaymentParams> response = new AsyncResponse.Builder<PaymentParams>()
                        .withData(getPaymentParams())
                        .build();
                listener.onSuccess(response);
            }
            return;
        }
        // A new call is built for every fetch; the url is passed through unchanged.
        AsyncCall<PaymentParams> call = new BasicCall.Builder<>(url, new PaymentParamsParser())
                .build();

        call.executeAsync(new AsyncListener<PaymentParams>() {
            @Override
            public void onSuccess(AsyncResponse<PaymentParams> response) {
                PaymentParamsManager.this.mCallbackSuccess = true;
                PaymentParamsManager.this.mPaymentParams = response.getData();
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onError(AsyncError error) {
                // mCallbackSuccess stays false and any default params stay in place, so the next
                // getConfigAsync retries the fetch.
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

}
