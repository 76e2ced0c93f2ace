/*
 * Negative-button subtype of BaseButtonConfig with no fields of its own.
 */
package ch.nth.payment.internal.flows.nativeflow.style;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Negative Button Config.
 */
public class NegativeButton extends BaseButtonConfig {

    public NegativeButton(){
        super();
    }

    protected NegativeButton(JSONObject json) throws JSONException {
        super(json);
    }

    /**
     * A null json yields a config whose properties are unset and read back as empty strings.
     */
    public static NegativeButton fromJson(JSONObject json) throws JSONException {
        return new NegativeButton(json);
    }

}
