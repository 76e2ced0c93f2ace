/*
 * Broadcast receiver whose onReceive takes no action for any intent it receives.
 */
package ch.nth.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PaymentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }


}
