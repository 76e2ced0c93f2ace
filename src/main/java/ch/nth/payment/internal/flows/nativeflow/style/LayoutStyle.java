/*
 * Collects dialog styling: background, text, separator and title colours and a corner radius as
 * strings, plus five button configurations. It is filled either from a property list through the
 * Property and Dictionary annotations or by fromJson. getDialogSpec turns the strings into a
 * cached DialogSpec. Each button getter creates an empty config on demand, so none of them ever
 * returns null, while the colour getters return the stored value unchanged.
 */
package ch.nth.payment.internal.flows.nativeflow.style;

import android.content.Context;

import ch.nth.simpleplist.annotation.Dictionary;
import ch.nth.simpleplist.annotation.Property;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Styling Attributes for Payment and Default Dialog Behaviour.
 */
public class LayoutStyle {

    /**
     * Each annotation name is the property-list key and matches the key fromJson reads.
     */
    @Property(name = "layout_bg_color_HEX", required = false)
    private String mLayoutBgColor;
    @Property(name = "layout_text_color_HEX", required = false)
    private String mLayoutTextColor;
    @Property(name = "layout_separators_color_HEX", required = false)
    private String mLayoutSeparatorColor;
    @Property(name = "layout_title_color_HEX", required = false)
    private String mLayoutTitleColor;
    @Property(name = "layout_radius", required = false)
    private String mLayoutRadius;
    /**
     * Nested button dictionaries; any that stay null are replaced by an empty config when first
     * read.
     */
    @Dictionary(name = "positive_button", required = false)
    private PositiveButton mPositiveButtonConfig;
    @Dictionary(name = "negative_button", required = false)
    private NegativeButton mNegativeButtonConfig;
    @Dictionary(name = "dismiss_button", required = false)
    private DismissButton mDismissButtonConfig;
    @Dictionary(name = "back_button", required = false)
    private BackButton mBackButtonConfig;
    @Dictionary(name = "neutral_button", required = false)
    private NeutralButton mNeutralButtonConfig;
    /**
     * Cached result of getDialogSpec, marked transient so it is not part of the serialized state.
     */
    private transient DialogSpec mDialogSpec;

    public LayoutStyle(){
        // default constructor
    }

    /**
     * Unlike getLayoutRadius, the colour getters can return null when the style was made with the
     * default constructor and never filled; DialogSpec then keeps 0 for that colour.
     */
    public String getLayoutBgColor() {
        return mLayoutBgColor;
    }

    public String getLayoutTextColor() {
        return mLayoutTextColor;
    }

    public String getLayoutSeparatorColor() {
        return mLayoutSeparatorColor;
    }

    public String getLayoutTitleColor() {
        return mLayoutTitleColor;
    }

    public PositiveButton getPositiveButtonConfig(){
        // Created lazily, so a style without this dictionary still gives a config whose getters
        // return empty strings; the new instance is stored and reused.
        if (mPositiveButtonConfig == null){
            mPositiveButtonConfig = new PositiveButton();
        }
        return mPositiveButtonConfig;
    }

    public NegativeButton getNegativeButtonConfig(){
        if (mNegativeButtonConfig == null){
            mNegativeButtonConfig = new NegativeButton();
        }
        return mNegativeButtonConfig;
    }

    public NeutralButton getNeutralButtonConfig(){
        if (mNeutralButtonConfig == null){
            mNeutralButtonConfig = new NeutralButton();
        }
        return mNeutralButtonConfig;
    }

    public DismissButton getDismissButtonConfig(){
        if (mDismissButtonConfig == null){
            mDismissButtonConfig = new DismissButton();
        }
        return mDismissButtonConfig;
    }

    public BackButton getBackButtonConfig(){
        if (mBackButtonConfig == null){
            mBackButtonConfig = new BackButton();
        }
        return mBackButtonConfig;
    }

    public String getLayoutRadius() {
        // The only layout string mapped from null to empty, so DialogSpec gets a radius of "" and
        // falls back to 0.
        return mLayoutRadius == null ? "" : mLayoutRadius;
    }

    public DialogSpec getDialogSpec(Context context){
        // Built once, with the Context of the first call; later calls return the cached spec even
        // if the strings have changed since then.
        if (mDialogSpec == null){
            mDialogSpec = new DialogSpec(context, getLayoutBgColor(), getLayoutTitleColor(), getLayoutTextColor(),
                    getLayoutSeparatorColor(), getLayoutRadius());
        }
        return mDialogSpec;
    }

    public static LayoutStyle fromJson(JSONObject json) throws JSONException {
        LayoutStyle layoutStyle = new LayoutStyle();
        // A null json returns a style with every field null; otherwise each missing colour or
        // radius key becomes an empty string.
        if(json != null) {
            String layoutBgColor = json.optString("layout_bg_color_HEX", "");
            String layoutTextColor = json.optString("layout_text_color_HEX", "");
            String layoutSeparatorColor = json.optString("layout_separators_color_HEX", "");
            String layoutTitleColor = json.optString("layout_title_color_HEX", "");
            String layoutRadius = json.optString("layout_radius", "");
            // optJSONObject returns null for a missing or non-object key; each button fromJson
            // accepts null and returns a config with unset fields, so all five buttons are
            // non-null after this path.
            JSONObject positiveButton = json.optJSONObject("positive_button");
            JSONObject negativeButton = json.optJSONObject("negative_button");
            JSONObject dismissButton = json.optJSONObject("dismiss_button");
            JSONObject backButton = json.optJSONObject("back_button");
            JSONObject neutralButton = json.optJSONObject("neutral_button");

            layoutStyle.mLayoutBgColor = layoutBgColor;
            layoutStyle.mLayoutTextColor = layoutTextColor;
            layoutStyle.mLayoutSeparatorColor = layoutSeparatorColor;
            layoutStyle.mLayoutTitleColor = layoutTitleColor;
            layoutStyle.mLayoutRadius = layoutRadius;

            layoutStyle.mPositiveButtonConfig = PositiveButton.fromJson(positiveButton);
            layoutStyle.mNegativeButtonConfig = NegativeButton.fromJson(negativeButton);
            layoutStyle.mDismissButtonConfig = DismissButton.fromJson(dismissButton);
            layoutStyle.mBackButtonConfig = BackButton.fromJson(backButton);
            layoutStyle.mNeutralButtonConfig = NeutralButton.fromJson(neutralButton);

        }
        return layoutStyle;
    }

}
