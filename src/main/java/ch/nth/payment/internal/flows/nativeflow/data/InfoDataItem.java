package ch.nth.payment.internal.flows.nativeflow.data;

import ch.nth.payment.internal.flows.nativeflow.dms.DmsMedia;

import org.json.JSONObject;

/**
 * Available data of info dialog. Info dialog content is HTML.
 */
public class InfoDataItem {

    private String mTag;
    private String mTitle;
    private String mContentHtml;
    private String mBackButtonText;
    private String mInfoTag;
    private String mInfoButtonText;
    private DmsMedia mLogoImage;
    private String mMccMncRegex;
    private int mMccMncPriority;

    /**
     * Indicates flow to which info block is related. Filter it using {@link ch.nth.payment.internal.flows.layout.NativeLayoutType}
     * @return tag of particular info item.
     */
    public String getTag() {
        // Compared against NativeLayoutType.name() during lookup.
        return mTag;
    }

    /**
     * Dialog title.
     * @return title of dialog
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Html content of information dialog.
     * @return html content.
     */
    public String getContentHtml() {
        return mContentHtml;
    }

    /**
     * Text on button that returns user to flows.
     * @return back button text.
     */
    public String getBackButtonText() {
        return mBackButtonText;
    }

    /**
     * Tag of the dialog opened by the info button.
     * @return next dialog tag.
     */
    public String getInfoTag() {
        return mInfoTag;
    }

    /**
     * Info button text if it is presented in current flow, otherwise empty.
     * @return info button text or empty string.
     */
    public String getInfoButtonText() {
        return mInfoButtonText;
    }

    /**
     * Media data for logo image.
     * @return media data.
     */
    public DmsMedia getLogoImage() {
        return mLogoImage;
    }

    /**
     * Regular expression for current operator's MCC and MNC tuple.
     * Regex trying to match this tuple. If no regex specified
     * it is matched by all operators.
     * @return operator mccmnc pattern
     */
    public String getMccMncRegex() {
        return mMccMncRegex;
    }

    /**
     * Layout priority number. Higher number means higher priority.
     * If for two layouts priority is equal, have more specific regex overcomes
     * the one with no regex. Two specific regex with the same priority number are
     * not comparable.
     * @return dialog priority.
     */
    public int getMccMncPriority() {
        // Missing or non-numeric priority reads as 0.
        return mMccMncPriority;
    }

    public static InfoDataItem fromJson(JSONObject jsonObject) {
        InfoDataItem data = new InfoDataItem();
        data.mTag = jsonObject.optString("tag");
        data.mTitle = jsonObject.optString("title");
        data.mContentHtml = jsonObject.optString("content_html");
        data.mBackButtonText = jsonObject.optString("back_button_text");
        data.mInfoTag = jsonObject.optString("info_tag");
        data.mInfoButtonText = jsonObject.optString("info_button_text");
        data.mLogoImage = DmsMedia.fromJson(jsonObject.optJSONObject("logo_image"));
        // A missing regex reads as "", which the lookup treats as matching every operator.
        data.mMccMncRegex = jsonObject.optString("mccmnc_regex");
        data.mMccMncPriority = jsonObject.optInt("mccmnc_priority");
        return data;
    }
}
