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

    public static void initPayment(AsyncListener<InitPaymentResponse> listener, String json) {
        answer(listener, json, new InitPaymentParser());
    }

    public static void requestInfo(AsyncListener<RequestInfoResponse> listener, String json) {
        answer(listener, json, new RequestInfoParser());
    }

    private static <T> void answer(AsyncListener<T> listener, String json, JsonParser<T> parser) {
        if (json == null) {
            // Null JSON stands for a failed server call, answered with status 500 through onError.
            listener.onError(new AsyncError.Builder().withStatusCode(500).build());
            return;
        }
        try {
            listener.onSuccess(new AsyncResponse.Builder<T>().withData(parser.parse(json)).withStatusCode(200).build());
        } catch (JSONException e) {
            // Bad JSON here is a fault of the test, so it fails the test instead of reaching
            // onError.
            throw new AssertionError(e);
        }
    }

    /** The managers keep what they fetched for the whole JVM; a test that serves other data starts afresh. */
    public static void forgetNativeData() throws ReflectiveOperationException {
        for (Class<?> manager : new Class<?>[]{PaymentParamsManager.class, PaymentLayoutDataManager.class}) {
            // The field is found by name, so renaming sInstance breaks this only when the tests
            // run.
            Field instance = manager.getDeclaredField("sInstance");
            instance.setAccessible(true);
            // The field is static, hence the null receiver.
            instance.set(null, null);
        }
    }
}
