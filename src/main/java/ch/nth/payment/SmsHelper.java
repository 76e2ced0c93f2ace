package ch.nth.payment;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

/**
 * Sends an MO SMS, either through the user's SMS app or directly through the SmsManager.
 */
final class SmsHelper {

    private SmsHelper() {
    }

    static Intent getLaunchSmsAppIntent(String to, String body) {
        // ACTION_SENDTO with an smsto: URI targets SMS apps. The "sms_body" extra pre-fills the
        // text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
        intent.putExtra("sms_body", body);
        return intent;
    }

    static void launchSmsApp(Context context, String to, String body) {
        // Throws ActivityNotFoundException when no app handles smsto.
        context.startActivity(getLaunchSmsAppIntent(to, body));
    }

    /**
     * The sent intent is fired with the radio's result once the SMS has left, or failed to.
     */
    static void sendSms(String to, String body, PendingIntent sentIntent) {
        // A null service center uses the default. With no delivery intent, only the sent result is
        // reported.
        SmsManager.getDefault().sendTextMessage(to, null, body, sentIntent, null);
    }
}
