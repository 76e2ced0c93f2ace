/*
 * Holds a button's background, text and stroke colours, stroke width and radius as raw strings,
 * filled either from a property list through the Property annotations or from JSON. getButtonSpec
 * later turns these strings into a ButtonSpec of resolved ints. Each getter replaces null with an
 * empty string, so ButtonSpec never receives null text.
 */
package ch.nth.payment.internal.flows.nativeflow.style;

import android.content.Context;

import ch.nth.simpleplist.annotation.Property;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base Button Config.
 */
public class BaseButtonConfig {

    /**
     * Each annotation name is the property-list key, and the constructor below reads the same key
     * from JSON.
     */
    @Property(name = "bg_color_HEX", required = false)
    private String mBgColorHEX;
    @Property(name = "text_color_HEX", required = false)
    private String mTextColorHEX;
    @Property(name = "stroke_width", required = false)
    private String mStrokeWidth;
    @Property(name = "stroke_color_HEX", required = false)
    private String mStrokeColorHEX;
    @Property(name = "radius", required = false)
    private String mRadius;
    /**
     * The transient field marks the cached spec as not part of the serialized state; it is built
     * on the first getButtonSpec call.
     */
    private transient ButtonSpec mButtonSpec;

    public BaseButtonConfig(){}

    protected BaseButtonConfig(JSONObject json) throws JSONException {
        // A null json leaves every field null, while a present json stores an empty string for
        // each missing key; both read as empty through the getters.
        if (json != null){
            String bgColorHEX = json.optString("bg_color_HEX", "");
            String textColorHEX = json.optString("text_color_HEX", "");
            String strokeWidth = json.optString("stroke_width", "");
            String strokeColorHEX = json.optString("stroke_color_HEX", "");
            String radius = json.optString("radius", "");

            this.mBgColorHEX = bgColorHEX;
            this.mTextColorHEX = textColorHEX;
            this.mStrokeWidth = strokeWidth;
            this.mStrokeColorHEX = strokeColorHEX;
            this.mRadius = radius;
        }
    }


    public String getBgColorHEX(){
        return mBgColorHEX == null ? "" : mBgColorHEX;
    }

    public String getTextColorHEX(){
        return mTextColorHEX == null ? "" : mTextColorHEX;
    }

    public String getStrokeWidth(){
        return mStrokeWidth == null ? "" : mStrokeWidth;
    }

    public String getStrokeColorHEX() {
        return mStrokeColorHEX == null ? "" : mStrokeColorHEX;
    }

    public String getRadius(){
        return mRadius == null ? "" : mRadius;
    }

    public ButtonSpec getButtonSpec(Context context){
        // The spec is built once, with the Context of the first call; later calls ignore their
        // context and return the cached instance, so string changes made after that are not picked
        // up.
        if (mButtonSpec == null){
            mButtonSpec = new ButtonSpec(context, getBgColorHEX(), getTextColorHEX(), getStrokeColorHEX(),
                    getStrokeWidth(), getRadius());
        }
        return mButtonSpec;
    }

}
