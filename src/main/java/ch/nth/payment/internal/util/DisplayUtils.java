package ch.nth.payment.internal.util;

import android.content.Context;

/**
 * Converts dp values to pixels with the display density of the given context.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int getDimenPx(Context context, int dp) {
        // The cast truncates toward zero. 3 dp at density 1.5 is 4.5 and becomes 4, while 10 dp at
        // 1.5 gives 15.
        return (int) convertDpToPixel(dp, context);
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
