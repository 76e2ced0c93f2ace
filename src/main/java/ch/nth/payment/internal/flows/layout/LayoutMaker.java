/*
 * Shared base type whose getLayout returns null; both setup methods are private and empty, so
 * subclasses can neither override nor call them.
 */
package ch.nth.payment.internal.flows.layout;

import android.content.Context;
import android.view.View;

import ch.nth.payment.PaymentInfo;
import ch.nth.payment.internal.flows.nativeflow.data.FlowDataItem;

/**
 * Common dummy superclass of specific layouts.
 */
public class LayoutMaker {

    View getLayout(Context context, PaymentInfo paymentInfo, FlowDataItem layoutData) {
        return null;
    }

    private void setupStyle(Context context) {
    }

    private void setupContent(PaymentInfo paymentInfo, FlowDataItem layoutData) {
    }
}
