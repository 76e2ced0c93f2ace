/*
 * Back-button subtype of BaseButtonConfig with no fields of its own.
 */
package ch.nth.payment.internal.flows.nativeflow.style;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back Button Config.
 */
public class BackButton extends BaseButtonConfig {

    public BackButton(){
        super();
    }

    protected BackButton(JSONObject json) throws JSONException {
        super(json);
    }

    /**
     * A null json yields a config whose properties are unset and read back as empty strings.
     */
    public static BackButton fromJson(JSONObject json) throws JSONException {
        return new BackButton(json);
    }

}
