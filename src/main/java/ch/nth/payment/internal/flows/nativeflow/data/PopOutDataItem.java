/*
 * One pop-out dialog's title, description and button texts, plus the optional MCC/MNC regex and
 * priority that PopOutDataCollection uses to choose between items.
 */
package ch.nth.payment.internal.flows.nativeflow.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PopOutDataItem {

    private String mTitle;
    private String mDescription;
    private String mPositiveButtonText;
    private String mNegativeButtonText;
    private String mMccMncRegex;
    private int mMccMncPriority;

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPositiveButtonText() {
        return mPositiveButtonText;
    }

    public String getNegativeButtonText() {
        return mNegativeButtonText;
    }

    public String getMccMncRegex() {
        return mMccMncRegex;
    }

    public int getMccMncPriority() {
        return mMccMncPriority;
    }

    /**
     * getString throws JSONException if title, description or either button text is missing, which
     * aborts the whole collection parse. The regex defaults to an empty string, which makes the
     * item a fallback for every operator, and the priority defaults to 0.
     */
    public static PopOutDataItem fromJson(JSONObject jsonObject) throws JSONException {
        PopOutDataItem data = new PopOutDataItem();
        data.mTitle = jsonObject.getString("title");
        data.mDescription = jsonObject.getString("description");
        data.mPositiveButtonText = jsonObject.getString("positive_button_text");
        data.mNegativeButtonText = jsonObject.getString("negative_button_text");
        data.mMccMncRegex = jsonObject.optString("mccmnc_regex");
        data.mMccMncPriority = jsonObject.optInt("mccmnc_priority");
        return data;
    }
}
