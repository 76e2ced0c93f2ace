package ch.nth.payment.internal.flows.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import ch.nth.payment.internal.flows.nativeflow.style.ButtonSpec;
import ch.nth.payment.internal.flows.nativeflow.style.DialogSpec;
import ch.nth.payment.internal.flows.nativeflow.style.ShapeSpec;

/**
 * Helper class creating the large variety of possible shapes and colors used in themed layouts.
 */
class ShapeSculptor {

    /**
     * Return a GradientDrawable based on the shape spec information.
     *
     * @param context for generic information needed
     * @param buttonSpec for shape and color related information
     * @return shape
     */
    static Drawable getShape(Context context, ButtonSpec buttonSpec) {
        // Only button shapes get a stroke; dialog and dismiss shapes have fill and corner radius
        // only.
        GradientDrawable drawable = getShapeInternal(context, buttonSpec, GradientDrawable.RECTANGLE);
        if (drawable != null) {
            // A null button spec yields a null drawable, so the stroke is skipped and null is
            // returned.
            drawable.setStroke(buttonSpec.getStrokeWidth(), buttonSpec.getStrokeColor());
        }
        return drawable;
    }

    /**
     * Return a GradientDrawable based on the shape spec information.
     *
     * @param context for generic information needed
     * @param dialogSpec for shape and color related information
     * @return shape
     */
    static Drawable getShape(Context context, DialogSpec dialogSpec) {
        return getShapeInternal(context, dialogSpec, GradientDrawable.RECTANGLE);
    }

    /**
     * The dismiss button is drawn as an oval, not a rectangle.
     */
    static Drawable getDismissShape(Context context, ButtonSpec dismiss) {
        return getShapeInternal(context, dismiss, GradientDrawable.OVAL);
    }

    /**
     * Return a GradientDrawable based on the shape spec information.
     *
     * @param context for generic information needed
     * @param shape for shape and color related information
     * @param shapeType base shape provided by GradientDrawable
     * @return shape
     */
    static GradientDrawable getShapeInternal(Context context, ShapeSpec shape, int shapeType) {
        // A null spec gives null rather than a default shape, so callers must handle a missing
        // background.
        if (shape == null) {
            return null;
        }
        int bottomColor = shape.getBgColor();
        int topColor =  shape.getBgColor();

        // Both gradient colors are the background color, and setColor below replaces the gradient
        // with that solid fill, so the result is one flat color.
        int[] colors = {bottomColor, topColor};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        drawable.setShape(shapeType);
        drawable.setColor(shape.getBgColor());
        drawable.setCornerRadius(shape.getRadius());
        return drawable;
    }
}
