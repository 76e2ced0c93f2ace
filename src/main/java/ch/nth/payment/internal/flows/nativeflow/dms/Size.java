/*
 * Stores a width and height in pixels, set directly or computed from dp values scaled by the
 * display density. Static helpers compare a candidate size with a target: whether it is valid,
 * whether its width or height lies within a relative distance factor, and the summed absolute
 * pixel difference of both sides.
 */
package ch.nth.payment.internal.flows.nativeflow.dms;

import android.content.Context;

public class Size {
    /**
     * Package-private so the static helpers read the fields of both sizes directly.
     */
    int widthPx;
    int heightPx;

    /**
     * Creates a size from dimensions given in dp.
     */
    public Size(Context context, int defaultXdp, int defaultYdp) {
        calculateTargetSize(context, defaultXdp, defaultYdp);
    }

    public Size(int width, int height) {
        this.widthPx = width;
        this.heightPx = height;
    }

    /**
     * Width and Height is defined in dp. We have to convert the size to pixel
     */
    void calculateTargetSize(Context context, int defaultXdp, int defaultYdp) {
        // The cast truncates: 100 dp at density 1.5 gives 150 px, while 33 dp at 1.5 gives 49.5
        // and stores 49.
        float scale = context.getResources().getDisplayMetrics().density;
        this.widthPx = (int) (defaultXdp * scale);
        this.heightPx = (int) (defaultYdp * scale);
    }

    /**
     * Checks that the size is non-null and has positive width and height.
     */
    public static boolean isValidSize(Size dims) {
        boolean result = false;
        if (dims != null) {
            if (dims.heightPx > 0 && dims.widthPx > 0) {
                result = true;
            }
        }
        return result;
    }


    public static boolean isOfAcceptableWidth(Size targetSize, Size testSize, double distanceFactor) {
        // A negative factor turns the check off, which is what the -1 defaults in SizeStep mean.
        if (distanceFactor < 0) {
            return true;
        }
        double widthDiff = Math.abs(targetSize.widthPx - testSize.widthPx);
        // The distance is relative to the target width: target 500 and test 750 give 250 / 500 =
        // 0.5, accepted by factor 1.0, while test 2100 gives 3.2 and fails even factor 3.0.
        widthDiff = widthDiff / targetSize.widthPx;
        if (widthDiff <= distanceFactor) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isOfAcceptableHeight(Size targetSize, Size testSize, double distanceFactor) {
        // Same rule as the width check, measured against the target height.
        if (distanceFactor < 0) {
            return true;
        }
        double heightDiff = Math.abs(targetSize.heightPx - testSize.heightPx);
        heightDiff = heightDiff / targetSize.heightPx;
        if (heightDiff <= distanceFactor) {
            return true;
        } else {
            return false;
        }
    }

    public static double getTotalSizeDiff(Size targetSize, Size testSize){
        // Target 500x300 and test 750x200 give 250 + 100 = 350; both sides count equally,
        // whichever is larger.
        return Math.abs(testSize.widthPx - targetSize.widthPx) + Math.abs(testSize.heightPx - targetSize.heightPx);
    }

}
