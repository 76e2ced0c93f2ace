/*
 * Positive-button subtype of BaseButtonConfig with no fields of its own.
 */
package ch.nth.payment.internal.flows.nativeflow.style;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Positive Button Config.
 */
public class PositiveButton  extends BaseButtonConfig {

    public PositiveButton(){
        super();
    }

    protected PositiveButton(JSONObject json) throws JSONException {
        super(json);
    }

    /**
     * A null json yields a config whose properties are unset and read back as empty strings.
     */
    public static PositiveButton fromJson(JSONObject json) throws JSONException {
        return new PositiveButton(json);
    }

}
