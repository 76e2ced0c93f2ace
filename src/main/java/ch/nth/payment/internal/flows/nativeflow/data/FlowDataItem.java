/*
 * Holds the button texts, tags, titles, description and logo media of one flow dialog. Its fields
 * are set only by fromJson, from a single JSON object.
 */
package ch.nth.payment.internal.flows.nativeflow.data;

import ch.nth.payment.internal.flows.nativeflow.dms.DmsMedia;

import org.json.JSONObject;

/**
 * Available data of flow dialog.
 */
public class FlowDataItem{

    private String mPositiveButtonText;
    private String mNegativeButtonText;
    private String mInfoButtonText;
    private String mTag;
    private String mInfoTag;
    private String mTitle;
    private String mContentTitle;
    private String mContentDescription;
    private DmsMedia mLogoImage;

    public String getPositiveButtonText() {
        return mPositiveButtonText;
    }

    public String getNegativeButtonText() {
        return mNegativeButtonText;
    }

    public String getInfoButtonText() {
        return mInfoButtonText;
    }

    public String getTag() {
        return mTag;
    }

    public String getInfoTag() {
        return mInfoTag;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContentTitle() {
        return mContentTitle;
    }

    public String getContentDescription() {
        return mContentDescription;
    }

    public DmsMedia getLogoImage() {
        return mLogoImage;
    }

    /**
     * jsonObject must not be null. optString returns an empty string for a missing key, so each
     * text field is non-null but may be empty. Parts of the view code treat an empty text as a cue
     * to hide that view.
     */
    public static FlowDataItem fromJson(JSONObject jsonObject) {
        FlowDataItem data = new FlowDataItem();
        data.mPositiveButtonText = jsonObject.optString("positive_button_text");
        data.mNegativeButtonText = jsonObject.optString("negative_button_text");
        data.mInfoButtonText = jsonObject.optString("info_button_text");
        data.mTag = jsonObject.optString("tag");
        data.mInfoTag = jsonObject.optString("info_tag");
        data.mTitle = jsonObject.optString("title");
        data.mContentTitle = jsonObject.optString("content_title");
        data.mContentDescription = jsonObject.optString("content_description");
        // optJSONObject gives null when logo_image is missing or is not an object, and that null
        // is passed on to DmsMedia.fromJson.
        data.mLogoImage = DmsMedia.fromJson(jsonObject.optJSONObject("logo_image"));
        return data;
    }

}
