package ch.nth.payment.internal.request;

import org.json.JSONException;

/**
 * Interface to define JSON content deserializers.
 */
public interface JsonParser<T> {
    /**
     * May throw on bad input; the task turns a throw or a null result into onError.
     */
    T parse(String data) throws JSONException;
}
