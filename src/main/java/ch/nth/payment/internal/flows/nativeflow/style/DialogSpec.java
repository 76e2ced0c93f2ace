/*
 * Adds title, text and separator colours, parsed from strings, to the background and radius that
 * ShapeSpec resolves.
 */
package ch.nth.payment.internal.flows.nativeflow.style;

import android.content.Context;
import android.graphics.Color;

public class DialogSpec extends ShapeSpec {

    private int mTitleColor;
    private int mTextColor;
    private int mSeparatorColor;

    public DialogSpec(Context context, String bgColor, String titleColor, String textColor, String separatorColor, String radius) {
        super(context, bgColor, radius);

        // Each colour is parsed separately, and any failure, including a null or empty string
        // coming from LayoutStyle, leaves that field at 0, which as a colour int is fully
        // transparent.
        try {
            mTitleColor = Color.parseColor(titleColor);
        } catch (Exception ignored) {

        }

        try {
            mTextColor = Color.parseColor(textColor);
        } catch (Exception ignored) {

        }

        try {
            mSeparatorColor = Color.parseColor(separatorColor);
        } catch (Exception ignored) {

        }
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public int getSeparatorColor() {
        return mSeparatorColor;
    }
}
