/*
 * Carries the integrator's DMS API key, secret and URL together with the layout style. It is read
 * either from a property list through the annotations or from JSON by fromJson. Its getters turn
 * null strings into empty ones and create an empty LayoutStyle when none was set.
 */
package ch.nth.payment.internal.flows.nativeflow.style;

import ch.nth.simpleplist.annotation.Dictionary;
import ch.nth.simpleplist.annotation.Property;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment Params from the integrator
 */
public class PaymentParams {

    @Property(name = "payment_dms_api_key", required = false)
    private String mDmsKey;
    @Property(name = "payment_dms_api_secret", required = false)
    private String mDmsSecret;
    @Property(name = "payment_dms_url", required = false)
    private String mDmsUrl;
    /**
     * This dictionary has no required flag, unlike the three optional string properties above.
     */
    @Dictionary(name = "layout_style")
    private LayoutStyle mLayoutStyle;

    public String getDmsKey() {
        return mDmsKey == null ? "" : mDmsKey;
    }

    public String getDmsSecret() {
        return mDmsSecret == null ? "" : mDmsSecret;
    }

    public String getDmsUrl() {
        return mDmsUrl == null ? "" : mDmsUrl;
    }

    public LayoutStyle getLayoutStyle() {
        // Lazily created and stored, so callers always get a LayoutStyle even when none was
        // parsed.
        if (mLayoutStyle == null){
            mLayoutStyle = new LayoutStyle();
        }
        return mLayoutStyle;
    }

    public static PaymentParams fromJson(JSONObject json) throws JSONException {
        // getString throws JSONException when any of the three keys is missing, so JSON input must
        // carry all three, although the property-list annotations mark them optional.
        String dmsKey = json.getString("payment_dms_api_key");
        String dmsSecret = json.getString("payment_dms_api_secret");
        String dmsUrl = json.getString("payment_dms_url");
        // layout_style may be absent or not an object; LayoutStyle.fromJson then receives null and
        // returns a style with unset fields.
        JSONObject dialogStyle = json.optJSONObject("layout_style");

        PaymentParams paymentParams = new PaymentParams();
        paymentParams.mDmsKey = dmsKey;
        paymentParams.mDmsSecret = dmsSecret;
        paymentParams.mDmsUrl = dmsUrl;
        paymentParams.mLayoutStyle = LayoutStyle.fromJson(dialogStyle);
        return paymentParams;
    }

}
