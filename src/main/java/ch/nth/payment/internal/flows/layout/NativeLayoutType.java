/*
 * Names the native screens and finds the data for each one. A config name maps to a constant, flow
 * data is matched by tag against the constant's name, and info data is chosen per the device's
 * network tuple.
 */
package ch.nth.payment.internal.flows.layout;

import android.content.Context;

import ch.nth.payment.PaymentUtilsInternal;
import ch.nth.payment.internal.flows.nativeflow.data.FlowDataCollection;
import ch.nth.payment.internal.flows.nativeflow.data.FlowDataItem;
import ch.nth.payment.internal.flows.nativeflow.data.InfoDataCollection;
import ch.nth.payment.internal.flows.nativeflow.data.InfoDataItem;

public enum NativeLayoutType {
    PAYMENT_START,
    PAYMENT_CONFIRMATION,
    PAYMENT_ENTER_NUMBER,
    PAYMENT_FINISH,
    PAYMENT_INFO,
    PAYMENT_TERMS_AND_CONDITIONS;

    public static NativeLayoutType valueOfOrNull(String nativeConfigName) {
        NativeLayoutType result = null;
        try {
            // valueOf throws for a null or unknown name; both cases are caught here, so callers
            // get null instead.
            result = NativeLayoutType.valueOf(nativeConfigName);
        } catch (Exception e) {
            // unknown layout type, just go on
        }
        return result;
    }

    public FlowDataItem getFlowData(FlowDataCollection flowData) {
        if (flowData == null) {
            return null;
        }
        for (FlowDataItem item : flowData.getData()) {
            // Returns the first item whose tag equals this constant's exact name, for example tag
            // PAYMENT_FINISH for PAYMENT_FINISH.
            if (this.name().equals(item.getTag())) {
                return item;
            }
        }
        return null;
    }

    public InfoDataItem getInfoData(Context context, InfoDataCollection infoData) {
        if (context == null || infoData == null) {
            return null;
        }
        // The MCC/MNC tuple is read from the context, so the same collection can yield different
        // items on different networks.
        String mccMnc = PaymentUtilsInternal.getMCCMNCTuple(context);
        return infoData.getDataForMccMnc(this, mccMnc);
    }
}
