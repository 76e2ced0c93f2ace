package ch.nth.payment;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Watches the payment page: a navigation to the request's callback URL ends the web payment and is
 * not loaded; page-finished and received-error are passed on; every other URL loads.
 */
class PaymentWebViewClient extends WebViewClient {

    interface Listener {

        void onCallbackUrlDetected(String url);

        void onWebViewReceivedError(int errorCode, String description, String failingUrl);

        void onPageFinished(WebView view, String url);
    }

    private final PaymentInfo mPaymentInfo;
    private final Listener mListener;

    PaymentWebViewClient(PaymentInfo paymentInfo, Listener listener) {
        mPaymentInfo = paymentInfo;
        mListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String callbackUrl = mPaymentInfo.getCallbackUrl();
        // Prefix match, so a callback URL with added query parameters is detected. With an empty
        // callback URL, every URL loads.
        if (!TextUtils.isEmpty(callbackUrl) && url != null && url.startsWith(callbackUrl)) {
            mListener.onCallbackUrlDetected(url);
            // Returning true keeps the web view from loading the callback page.
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mListener.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        mListener.onWebViewReceivedError(errorCode, description, failingUrl);
    }
}
