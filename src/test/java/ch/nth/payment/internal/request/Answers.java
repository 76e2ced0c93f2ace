package ch.nth.payment.internal.request;

import ch.nth.payment.AsyncError;
import ch.nth.payment.AsyncListener;

import java.lang.reflect.Field;

import org.json.JSONException;

/**
 * Test helper: answers a call's listener with JSON read by the call's own parser, or fails it
 * when the JSON is null; and forgets what the native managers fetched.
 */
public final class Answers {

    private Answers() {
    }

    public static void initPayment(AsyncListener<InitPaymentResponse> listener, String json) throws JSONException {
        answer(listener, json == null ? null : new InitPaymentParser().parse(json));
    }

    public static void requestInfo(AsyncListener<RequestInfoResponse> listener, String json) throws JSONException {
        answer(listener, json == null ? null : new RequestInfoParser().parse(json));
    }

    private static <T> void answer(AsyncListener<T> listener, T data) {
        if (data == null) {
            listener.onError(new AsyncError.Builder().withStatusCode(500).build());
        } else {
            listener.onSuccess(new AsyncResponse.Builder<T>().withData(data).withStatusCode(200).build());
        }
    }

    /** The managers keep what they fetched for the whole JVM; a test that serves other data starts afresh. */
    public static void forgetNativeData() throws ReflectiveOperationException {
        for (Class<?> manager : new Class<?>[]{PaymentParamsManager.class, PaymentLayoutDataManager.class}) {
            Field instance = manager.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
