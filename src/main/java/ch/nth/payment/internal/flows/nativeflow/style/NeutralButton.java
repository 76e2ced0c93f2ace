/*
 * Neutral-button subtype of BaseButtonConfig with no fields of its own.
 */
package ch.nth.payment.internal.flows.nativeflow.style;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Neutral Button Config.
 */
public class NeutralButton  extends BaseButtonConfig {

    public NeutralButton(){
        super();
    }

    protected NeutralButton(JSONObject json) throws JSONException {
        super(json);
    }

    /**
     * A null json yields a config whose properties are unset and read back as empty strings.
     */
    public static NeutralButton fromJson(JSONObject json) throws JSONException {
        return new NeutralButton(json);
    }

}
