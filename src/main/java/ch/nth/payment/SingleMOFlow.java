package ch.nth.payment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One outgoing SMS payment: the SMS is sent, then the operator's answer ends the flow.
 */
class SingleMOFlow extends SmsFlow {

    SingleMOFlow(Context context,
                 PaymentInfo paymentInfo,
                 PaymentListenerInternal listener,
                 Bundle continuationInfo) {
        super(context, paymentInfo, listener, continuationInfo);
    }

    @Override
    List<FlowStep> getFlowSteps() {
        // The order is the run order. The continuation bundle stores only the index into this
        // list, so the list must come out the same when the flow is restored.
        List<FlowStep> steps = new ArrayList<>();
        steps.add(FlowStep.INFO_START);
        // As in DoubleMOFlow: SILENT skips the user prompt, APP skips the internal send.
        if (mFirstSmsSendType != SmsSendType.SILENT) {
            steps.add(FlowStep.ACTION_SHOULD_SEND_FIRST_MO_SMS);
        }
        // POP_OUT gets both the ACTION step and the internal send.
        if (mFirstSmsSendType != SmsSendType.APP) {
            steps.add(FlowStep.INTERNAL_SEND_FIRST_MO_SMS);
        }
        // For APP, advance() sets the sent flag. The other types rely on the radio's result.
        steps.add(FlowStep.INTERNAL_CHECK_SENT_FIRST_MO_SMS);
        steps.add(FlowStep.INTERNAL_CHECK_FLOW_END_CONDITION);
        steps.add(FlowStep.INFO_FINISH);
        steps.add(FlowStep.FINISH);
        return steps;
    }

    @Override
    boolean checkFlowDataAvailable() {
        // A single MO needs only the service number.
        return !TextUtils.isEmpty(mPaymentInfo.getSmsServiceUri());
    }

    @Override
    public FlowType getFlowType() {
        return FlowType.SINGLE_MO;
    }
}
