/*
 * Dismiss-button subtype of BaseButtonConfig with no fields of its own.
 */
package ch.nth.payment.internal.flows.nativeflow.style;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dismiss Button Config.
 */
public class DismissButton extends BaseButtonConfig {

    public DismissButton(){
        super();
    }

    protected DismissButton(JSONObject json) throws JSONException {
        super(json);
    }

    /**
     * A null json yields a config whose properties are unset and read back as empty strings.
     */
    public static DismissButton fromJson(JSONObject json) throws JSONException {
        return new DismissButton(json);
    }

}
