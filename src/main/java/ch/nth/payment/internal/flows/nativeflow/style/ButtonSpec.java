/*
 * Adds text colour, stroke colour and stroke width, parsed from strings, to the background and
 * radius that ShapeSpec resolves.
 */
package ch.nth.payment.internal.flows.nativeflow.style;

import android.content.Context;
import android.graphics.Color;

import ch.nth.payment.internal.util.DisplayUtils;

public class ButtonSpec extends ShapeSpec {

    private int mTextColor;
    private int mStrokeColor;
    private int mStrokeWidth;

    public ButtonSpec(Context context, String bgColor, String textColor, String strokeColor, String strokeWidth, String radius) {
        super(context, bgColor, radius);

        // Each value is parsed on its own, and any exception, for instance from an empty colour
        // string, leaves that field at 0 without stopping the others.
        try {
            mTextColor = Color.parseColor(textColor);
        } catch (Exception ignored) {

        }

        try {
            mStrokeColor = Color.parseColor(strokeColor);
        } catch (Exception ignored) {

        }

        try {
            // The stroke width must be an integer string; it is converted to pixels by
            // DisplayUtils.getDimenPx, and an empty or non-numeric string leaves it at 0.
            mStrokeWidth = DisplayUtils.getDimenPx(context, Integer.valueOf(strokeWidth));
        } catch (Exception ignored) {

        }
    }

    public int getTextColor() {
        return mTextColor;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public int getStrokeWidth() {
        return mStrokeWidth;
    }
}
