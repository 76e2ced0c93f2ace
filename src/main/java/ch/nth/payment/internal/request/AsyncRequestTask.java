package ch.nth.payment.internal.request;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import ch.nth.payment.AsyncError;
import ch.nth.payment.AsyncListener;
import ch.nth.payment.PaymentConfig;
import ch.nth.payment.internal.util.PLog;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Task implementation to perform asynchronous request to the Nth payment API. It is responsible for orchestrating
 * the execution of the API call and the dispatching of the callbacks to its listener.
 */
public class AsyncRequestTask<T> extends AsyncTask<Void, Void, Void> {

    /**
     * Raw type; the typed parser is taken separately so parse results keep their type T.
     */
    private final AsyncCall mAsyncCall;
    private final AsyncListener<T> mListener;
    private final JsonParser<T> mParser;

    private T mData = null;
    int mStatusCode;
    private String mRawResponse;
    private String mUriString;
    private Exception mException;

    public AsyncRequestTask(final AsyncCall<T> asyncCall, final AsyncListener<T> listener) {
        if (asyncCall == null) {
            throw new IllegalArgumentException("asyncRequest == null");
        }
        mParser = asyncCall.getParser();
        mAsyncCall = asyncCall;
        // The listener may be null; the request still runs, but no callback is made.
        mListener = listener;
    }

    /**
     * This is just a shortcut to executing this task asynchronously. It handles the difference between SDK versions
     * in terms of task serialization.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void executeAsync() {
        // From API 11 execute() runs tasks one at a time, so the thread pool is chosen to let
        // calls run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            execute((Void[]) null);
        }
    }

    @Override
    protected Void doInBackground(final Void... voids) {

        final PaymentConfig paymentConfig = mAsyncCall.getPaymentConfig();

        // Create the HttpClient and specify the call's timeout: 10 seconds unless the payment
        // config or withTimeout set another. The cast to int truncates values above
        // Integer.MAX_VALUE.
        HttpClient httpClient;
        {
            final HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, (int) mAsyncCall.getTimeoutMillis());
            HttpConnectionParams.setSoTimeout(httpParameters, (int) mAsyncCall.getTimeoutMillis());

            httpClient = new DefaultHttpClient(httpParameters);
        }

        try {
            // Build the URL with the params.
            {
                final Uri.Builder uriBuilder = Uri.parse(mAsyncCall.getUrl()).buildUpon();
                final Map<String, String> params = mAsyncCall.getParams();
                // HashMap order, so the query parameters appear in no fixed order.
                for (Map.Entry<String, String> param : params.entrySet()) {
                    final String key = param.getKey();
                    final String value = param.getValue();
                    uriBuilder.appendQueryParameter(key, value);
                }

                final Uri uri = uriBuilder.build();
                mUriString = uri.toString();
            }

            PLog.v("AsyncRequest URL=%s", mUriString);

            // Create the corresponding Request type with the built url from above.
            final HttpRequestBase request;
            switch (mAsyncCall.getMethod()) {
                case POST:
                    request = new HttpPost(mUriString);
                    break;

                case PUT:
                    request = new HttpPut(mUriString);
                    break;

                default:
                    request = new HttpGet(mUriString);
                    break;
            }

            // The signature is computed over the full URL including the query, so the params have
            // to be added before this step.
            if (paymentConfig != null) {
                // Add the Authorization header using the Nth credentials.
                final String authHeader = SecurityUtils.getAuthHeaderValue(mUriString, paymentConfig.getApiKey(), paymentConfig.getApiSecret());
                request.addHeader("Authorization", authHeader);
            }

            // Iterates over the headers and add to the HTTP Request.
            {
                final Map<String, String> headers = mAsyncCall.getHeaders();
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    final String key = header.getKey();
                    final String value = header.getValue();
                    // addHeader does not replace headers, so a custom "Authorization" header gets
                    // sent next to the signed one.
                    request.addHeader(key, value);
                }
            }

            // Perform the API call to the NTH payment API and and store the status code and raw response.
            final HttpResponse response = httpClient.execute(request);
            mStatusCode = response.getStatusLine().getStatusCode();
            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                // Read for every status so error responses can report the body.
                mRawResponse = EntityUtils.toString(entity);
            }

            // OK response from the API
            if (mStatusCode >= 200 && mStatusCode < 300) {
                mData = mParser.parse(mRawResponse);
            }
        } catch (Exception e) {
            PLog.d(e, "error while executing request");
            // This also catches parser failures, so a malformed 2xx body is reported as an error
            // with the raw response.
            mException = e;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(final Void aVoid) {
        if (mListener != null) {
            // Success depends on non-null data, not on the status code, so a parser that returns
            // null makes a 2xx response count as an error.
            if (mData != null) {
                final AsyncResponse<T> asyncResponse = new AsyncResponse.Builder<T>()
                        .withData(mData)
                        .withStatusCode(mStatusCode)
                        .build();

                mListener.onSuccess(asyncResponse);
            } else {
                final AsyncError asyncError = new AsyncError.Builder()
                        .withUri(mUriString)
                        .withStatusCode(mStatusCode)
                        .withRawResponse(mRawResponse)
                        .withException(mException)
                        .build();

                mListener.onError(asyncError);
            }
        }
    }
}
