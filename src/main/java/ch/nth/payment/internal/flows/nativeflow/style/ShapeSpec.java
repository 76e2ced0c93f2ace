/*
 * Resolves a background colour string and an integer radius string, converted to pixels by
 * DisplayUtils.getDimenPx, for the button and dialog specs that extend it.
 */
package ch.nth.payment.internal.flows.nativeflow.style;

import android.content.Context;
import android.graphics.Color;

import ch.nth.payment.internal.util.DisplayUtils;

public class ShapeSpec {

    private int mBgColor;
    private int mRadius;

    public ShapeSpec(Context context, String bgColor, String radius) {
        // Failures are swallowed and leave the field at 0; for example, an empty radius string
        // throws NumberFormatException and gives a radius of 0.
        try {
            mBgColor = Color.parseColor(bgColor);
        } catch (Exception ignored) {

        }

        try {
            mRadius = DisplayUtils.getDimenPx(context, Integer.valueOf(radius));
        } catch (Exception ignored) {

        }
    }

    public int getBgColor() {
        return mBgColor;
    }


    public int getRadius() {
        return mRadius;
    }
}
