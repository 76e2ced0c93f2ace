package ch.nth.payment.internal.util;

import android.util.Log;

/**
 * Logging for the payment library: every message goes to android.util.Log under one tag, and the
 * format is applied only when arguments are given.
 */
public final class PLog {

    private static final String TAG = "Payment";

    private PLog() {
    }

    public static void v(String format, Object... args) {
        Log.v(TAG, format(format, args));
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    /**
     * The throwable comes first so the format arguments can stay varargs. Log.d then appends its
     * stack trace.
     */
    public static void d(Throwable throwable, String format, Object... args) {
        Log.d(TAG, format(format, args), throwable);
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    private static String format(String format, Object... args) {
        // With no arguments the text is logged as is, so a literal % needs no escaping. With
        // arguments, String.format applies and a malformed pattern throws.
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
