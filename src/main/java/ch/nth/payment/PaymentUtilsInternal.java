package ch.nth.payment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * Device lookups used by the layouts: the SIM operator and the permission to place calls.
 */
public final class PaymentUtilsInternal {

    private PaymentUtilsInternal() {
    }

    /**
     * The SIM operator's MCC followed by its MNC, e.g. "22801"; null when there is no telephony.
     */
    public static String getMCCMNCTuple(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Null only when the telephony service is missing.
        return telephonyManager == null ? null : telephonyManager.getSimOperator();
    }

    /**
     * True only when CALL_PHONE is granted to this app or to the process calling into it.
     */
    public static boolean hasPhonePermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
