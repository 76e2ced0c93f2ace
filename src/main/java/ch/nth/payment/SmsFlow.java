package ch.nth.payment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import ch.nth.payment.internal.util.PLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the MO SMS flows: runs the steps of {@link #getFlowSteps()} in order. INFO and ACTION
 * steps hand an event to the listener and wait for the user; the internal steps send the SMS, check
 * that it went out and wait for the operator's answer SMS.
 */
abstract class SmsFlow extends Flow {

    private static final String ACTION_SMS_SENT = "ch.nth.payment.SMS_SENT";
    private static final String EXTRA_SMS_INDEX = "smsIndex";

    protected final PaymentInfo mPaymentInfo;
    protected final SmsSendType mFirstSmsSendType;
    protected final SmsSendType mSecondSmsSendType;

    private final Context mContext;
    private final PaymentListenerInternal mListener;
    private List<FlowStep> mSteps;
    private int mCurrentStepIndex;
    private long mFlowStartTime;
    /**
     * Index 0 is the first SMS and index 1 the second. The sent receiver sets a flag, or advance()
     * does for APP.
     */
    private final boolean[] mSmsSent = new boolean[2];
    /**
     * Senders of every SMS received since the receivers were registered; checkAnswer consumes
     * them.
     */
    private final List<String> mAnswerSenders = new ArrayList<>();
    private boolean mReceiversRegistered;

    SmsFlow(Context context, PaymentInfo paymentInfo, PaymentListenerInternal listener, Bundle continuationInfo) {
        // The application context keeps the receivers independent of any activity.
        mContext = context.getApplicationContext();
        mPaymentInfo = paymentInfo;
        mListener = listener;

        // The flow type names the send type of each SMS, e.g. "pop_out/silent"; a single token
        // stands for both.
        String flowType = paymentInfo.getFlowType();
        // An empty flow type gives "" and therefore APP for both SMS. Tokens after the second are
        // ignored.
        String[] sendTypes = TextUtils.isEmpty(flowType) ? new String[]{""} : flowType.split("/");
        mFirstSmsSendType = SmsSendType.from(sendTypes[0]);
        mSecondSmsSendType = SmsSendType.from(sendTypes[sendTypes.length > 1 ? 1 : 0]);

        // Only the step index and the start time are restored. The sent flags and the received
        // senders start empty.
        if (continuationInfo != null) {
            mCurrentStepIndex = continuationInfo.getInt(BUNDLE_CURRENT_STEP_INDEX);
            mFlowStartTime = continuationInfo.getLong(BUNDLE_FLOW_START_TIME);
        }
    }

    abstract List<FlowStep> getFlowSteps();

    abstract boolean checkFlowDataAvailable();

    @Override
    void start() {
        // Fails before the receivers are registered, so dispose() has nothing to unregister.
        if (!checkFlowDataAvailable()) {
            fail(PaymentError.FLOW_PRECONDITIONS_CHECK_FAILED);
            return;
        }
        mSteps = getFlowSteps();
        // 0 means a fresh start; a restored start time is kept.
        if (mFlowStartTime == 0) {
            mFlowStartTime = System.currentTimeMillis();
        }
        // Registered before the first step runs, so no sent or received broadcast is missed.
        registerReceivers();
        runCurrentStep();
    }

    /**
     * The user's go-ahead: leaves an INFO step, or an ACTION step once the user is back from the
     * SMS app. Ignored while the flow waits on an internal step.
     */
    @Override
    void advance() {
        FlowStep step = getCurrentStep();
        if (isInfoStep(step)) {
            moveOn();
        } else if (isActionStep(step)) {
            int index = step == FlowStep.ACTION_SHOULD_SEND_FIRST_MO_SMS ? 0 : 1;
            // With APP the user sent the SMS from the SMS app, so it counts as sent without a
            // radio result. Other types re-send the action event.
            if (getSmsSendType(index) == SmsSendType.APP) {
                mSmsSent[index] = true;
                moveOn();
            } else {
                runCurrentStep();
            }
        }
    }

    /**
     * The user accepted the disclaimer of an ACTION step.
     */
    @Override
    public void resume() {
        if (isActionStep(getCurrentStep())) {
            moveOn();
        }
    }

    @Override
    public void abort() {
        // A cancelled flow runs no further steps.
        setCancelled(true);
    }

    @Override
    void dispose() {
        abort();
        // The flag keeps a second dispose from unregistering twice; unregisterReceiver throws for
        // an unknown receiver.
        if (mReceiversRegistered) {
            mReceiversRegistered = false;
            mContext.unregisterReceiver(mSmsSentReceiver);
            mContext.unregisterReceiver(mSmsReceivedReceiver);
        }
    }

    @Override
    public Bundle getContinuationBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_CURRENT_STEP_INDEX, mCurrentStepIndex);
        bundle.putLong(BUNDLE_FLOW_START_TIME, mFlowStartTime);
        return bundle;
    }

    @Override
    public DisplayTypeInternal getDisplayType() {
        return DisplayTypeInternal.from(mPaymentInfo);
    }

    private void runCurrentStep() {
        FlowStep step = getCurrentStep();
        // The step is null before start() or past the last step.
        if (isCancelled() || step == null) {
            return;
        }
        PLog.d("flow step %s", step);
        switch (step) {
            case INFO_START:
                notifyEvent(FlowEvent.Type.INFO_FLOW_START, null);
                break;
            case INFO_CONFIRM_PENDING:
                notifyEvent(FlowEvent.Type.INFO_FLOW_CONFIRM, null);
                break;
            case INFO_FINISH:
                notifyEvent(FlowEvent.Type.INFO_FLOW_FINISH, null);
                break;
            case ACTION_SHOULD_SEND_FIRST_MO_SMS:
            case ACTION_SHOULD_SEND_SECOND_MO_SMS:
                int index = step == FlowStep.ACTION_SHOULD_SEND_FIRST_MO_SMS ? 0 : 1;
                FlowEventData data = new FlowEventData.Builder()
                        .withAddressTo(getSmsAddress(index))
                        .withMessageBody(mPaymentInfo.getSmsContent())
                        .build();
                notifyEvent(FlowEvent.Type.getActionFromSmsSendType(getSmsSendType(index)), data);
                break;
            case INTERNAL_SEND_FIRST_MO_SMS:
                // This only starts the send. The flow moves on from mSmsSentReceiver.
                sendSms(0, PaymentError.MO_FIRST_SMS_SENDING_ERROR);
                break;
            case INTERNAL_SEND_SECOND_MO_SMS:
                sendSms(1, PaymentError.MO_SECOND_SMS_SENDING_ERROR);
                break;
            case INTERNAL_CHECK_SENT_FIRST_MO_SMS:
                checkSent(0, PaymentError.FIRST_MO_SMS_NOT_SENT);
                break;
            case INTERNAL_CHECK_SENT_SECOND_MO_SMS:
                checkSent(1, PaymentError.SECOND_MO_SMS_NOT_SENT);
                break;
            case INTERNAL_CHECK_OPTIN_CONDITION:
                checkAnswer(mPaymentInfo.getSmsServiceResponse());
                break;
            case INTERNAL_CHECK_FLOW_END_CONDITION:
                // A double MO ends on an answer from the confirmation number, a single MO on one
                // from the service number.
                checkAnswer(getFlowType() == FlowType.DOUBLE_MO
                        ? mPaymentInfo.getSmsConfirmationResponse()
                        : mPaymentInfo.getSmsServiceResponse());
                break;
            case FINISH:
                // Disposed before onSuccess, so no later broadcast touches a finished flow.
                dispose();
                mListener.onSuccess(new PaymentData.Builder(mPaymentInfo.getSessionId())
                        .withPaymentInfo(mPaymentInfo)
                        .build());
                break;
        }
    }

    private void moveOn() {
        // No bound check. Past the end, getCurrentStep() is null and nothing runs.
        mCurrentStepIndex++;
        runCurrentStep();
    }

    private FlowStep getCurrentStep() {
        if (mSteps == null || mCurrentStepIndex >= mSteps.size()) {
            return null;
        }
        return mSteps.get(mCurrentStepIndex);
    }

    private void notifyEvent(FlowEvent.Type type, FlowEventData data) {
        mListener.onFlowEvent(this, new FlowEvent(true, type, data));
    }

    private void fail(int errorCode) {
        // Disposed first, so a late broadcast cannot advance a failed flow.
        dispose();
        mListener.onError(PaymentError.of(errorCode, mPaymentInfo));
    }

    private void sendSms(int index, int errorCode) {
        Intent sent = new Intent(ACTION_SMS_SENT)
                .setPackage(mContext.getPackageName())
                .putExtra(EXTRA_SMS_INDEX, index);
        // The request code is the SMS index, so the two sends get separate PendingIntents.
        // FLAG_UPDATE_CURRENT refreshes the extras of a reused one. FLAG_IMMUTABLE is required
        // from API 31.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        try {
            PendingIntent sentIntent = PendingIntent.getBroadcast(mContext, index, sent, flags);
            SmsHelper.sendSms(getSmsAddress(index), mPaymentInfo.getSmsContent(), sentIntent);
        } catch (Exception e) {
            PLog.d(e, "sending MO SMS %d failed", index + 1);
            fail(errorCode);
        }
    }

    private void checkSent(int index, int errorCode) {
        if (mSmsSent[index]) {
            moveOn();
        } else {
            fail(errorCode);
        }
    }

    /**
     * Moves on once an SMS from the given number has come in since the flow started; each answer
     * counts once.
     */
    private void checkAnswer(String number) {
        // A matched sender is removed, so one answer advances one check only. An opt-in check and
        // an end check each need their own SMS.
        for (Iterator<String> iterator = mAnswerSenders.iterator(); iterator.hasNext(); ) {
            // The loose comparison tolerates formatting differences such as a country prefix.
            if (PhoneNumberUtils.compare(iterator.next(), number)) {
                iterator.remove();
                moveOn();
                return;
            }
        }
        // The flow stays on this step; mSmsReceivedReceiver re-runs it when an SMS arrives.
        PLog.d("waiting for an SMS from %s", number);
    }

    private String getSmsAddress(int index) {
        return index == 0 ? mPaymentInfo.getSmsServiceUri() : mPaymentInfo.getSmsConfirmationUri();
    }

    private SmsSendType getSmsSendType(int index) {
        return index == 0 ? mFirstSmsSendType : mSecondSmsSendType;
    }

    private static boolean isInfoStep(FlowStep step) {
        return step == FlowStep.INFO_START || step == FlowStep.INFO_CONFIRM_PENDING || step == FlowStep.INFO_FINISH;
    }

    private static boolean isActionStep(FlowStep step) {
        return step == FlowStep.ACTION_SHOULD_SEND_FIRST_MO_SMS || step == FlowStep.ACTION_SHOULD_SEND_SECOND_MO_SMS;
    }

    private void registerReceivers() {
        IntentFilter sentFilter = new IntentFilter(ACTION_SMS_SENT);
        IntentFilter receivedFilter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // From API 33 an export flag is required. The sent action is internal to the app, while
        // SMS_RECEIVED comes from the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mSmsSentReceiver, sentFilter, Context.RECEIVER_NOT_EXPORTED);
            mContext.registerReceiver(mSmsReceivedReceiver, receivedFilter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mSmsSentReceiver, sentFilter);
            mContext.registerReceiver(mSmsReceivedReceiver, receivedFilter);
        }
        mReceiversRegistered = true;
    }

    private final BroadcastReceiver mSmsSentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as the first SMS.
            int index = intent.getIntExtra(EXTRA_SMS_INDEX, 0);
            // Any result other than RESULT_OK marks the SMS unsent, and checkSent then fails the
            // flow.
            mSmsSent[index] = getResultCode() == Activity.RESULT_OK;
            FlowStep sendStep = index == 0 ? FlowStep.INTERNAL_SEND_FIRST_MO_SMS : FlowStep.INTERNAL_SEND_SECOND_MO_SMS;
            // A result that arrives outside its send step is only recorded.
            if (getCurrentStep() == sendStep) {
                moveOn();
            }
        }
    };

    private final BroadcastReceiver mSmsReceivedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            if (messages == null) {
                return;
            }
            for (SmsMessage message : messages) {
                if (message != null) {
                    // Every sender is kept, including unrelated ones. Matching happens in
                    // checkAnswer.
                    mAnswerSenders.add(message.getOriginatingAddress());
                }
            }
            FlowStep step = getCurrentStep();
            // Outside the answer steps, senders stay queued for a later check.
            if (step == FlowStep.INTERNAL_CHECK_OPTIN_CONDITION || step == FlowStep.INTERNAL_CHECK_FLOW_END_CONDITION) {
                runCurrentStep();
            }
        }
    };
}
