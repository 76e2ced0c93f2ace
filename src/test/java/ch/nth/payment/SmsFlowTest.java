package ch.nth.payment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ch.nth.payment.FlowStep.ACTION_SHOULD_SEND_FIRST_MO_SMS;
import static ch.nth.payment.FlowStep.ACTION_SHOULD_SEND_SECOND_MO_SMS;
import static ch.nth.payment.FlowStep.FINISH;
import static ch.nth.payment.FlowStep.INFO_CONFIRM_PENDING;
import static ch.nth.payment.FlowStep.INFO_FINISH;
import static ch.nth.payment.FlowStep.INFO_START;
import static ch.nth.payment.FlowStep.INTERNAL_CHECK_FLOW_END_CONDITION;
import static ch.nth.payment.FlowStep.INTERNAL_CHECK_OPTIN_CONDITION;
import static ch.nth.payment.FlowStep.INTERNAL_CHECK_SENT_FIRST_MO_SMS;
import static ch.nth.payment.FlowStep.INTERNAL_CHECK_SENT_SECOND_MO_SMS;
import static ch.nth.payment.FlowStep.INTERNAL_SEND_FIRST_MO_SMS;
import static ch.nth.payment.FlowStep.INTERNAL_SEND_SECOND_MO_SMS;

import android.app.Application;
import android.os.Looper;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.SmsNetworkStub;

@RunWith(RobolectricTestRunner.class)
public class SmsFlowTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /** What the flow reported: event types, error codes and payment data. */
    private final List<Object> mReports = new ArrayList<>();
    private final PaymentListenerInternal mListener = new PaymentListenerInternal() {
        @Override
        public void onFlowEvent(Flow flow, FlowEvent event) {
            mReports.add(event.getType());
        }

        @Override
        public void onSuccess(PaymentData paymentData) {
            mReports.add(paymentData);
        }

        @Override
        public void onError(PaymentError paymentError) {
            mReports.add(paymentError.getErrorCode());
        }
    };

    @Test
    public void stepsFollowTheSendTypeOfEachSms() {
        // With flow type "app" the first SMS is left to the user as an action step and is not sent
        // by the library.
        assertEquals(asList(INFO_START, ACTION_SHOULD_SEND_FIRST_MO_SMS, INTERNAL_CHECK_SENT_FIRST_MO_SMS,
                INTERNAL_CHECK_FLOW_END_CONDITION, INFO_FINISH, FINISH), singleMO("app").getFlowSteps());
        // "Silent" sends the SMS inside the library; the capital letter does not change the
        // outcome.
        assertEquals(asList(INFO_START, INTERNAL_SEND_FIRST_MO_SMS, INTERNAL_CHECK_SENT_FIRST_MO_SMS,
                INTERNAL_CHECK_FLOW_END_CONDITION, INFO_FINISH, FINISH), singleMO("Silent").getFlowSteps());
        // An unknown flow type gives the same steps as "app".
        assertEquals(singleMO("app").getFlowSteps(), singleMO("unknown").getFlowSteps());
        // The part before the slash governs the first SMS, the part after it the second; pop_out
        // shows an action step and still sends internally.
        assertEquals(asList(INFO_START, ACTION_SHOULD_SEND_FIRST_MO_SMS, INTERNAL_SEND_FIRST_MO_SMS,
                INTERNAL_CHECK_SENT_FIRST_MO_SMS, INTERNAL_CHECK_OPTIN_CONDITION, INFO_CONFIRM_PENDING,
                INTERNAL_SEND_SECOND_MO_SMS, INTERNAL_CHECK_SENT_SECOND_MO_SMS,
                INTERNAL_CHECK_FLOW_END_CONDITION, INFO_FINISH, FINISH), doubleMO("pop_out/silent").getFlowSteps());
        // A type without a slash applies to both SMS of the double flow.
        assertEquals(asList(INFO_START, ACTION_SHOULD_SEND_FIRST_MO_SMS, INTERNAL_CHECK_SENT_FIRST_MO_SMS,
                INTERNAL_CHECK_OPTIN_CONDITION, INFO_CONFIRM_PENDING, ACTION_SHOULD_SEND_SECOND_MO_SMS,
                INTERNAL_CHECK_SENT_SECOND_MO_SMS, INTERNAL_CHECK_FLOW_END_CONDITION, INFO_FINISH, FINISH),
                doubleMO("app").getFlowSteps());
    }

    @Test
    public void missingSmsNumberFailsThePreconditions() {
        // With only the service number given, start reports the precondition error alone, with no
        // flow start event before it.
        new DoubleMOFlow(mApp, PaymentInfos.of(PaymentInfo.BUNDLE_SMS_SERVICE_URI, "6000"), mListener, null).start();
        assertEquals(asList((Object) PaymentError.FLOW_PRECONDITIONS_CHECK_FAILED), mReports);
    }

    @Test
    public void smsThatCannotBeSentFails() {
        // This info has no session id, content or response number; start still reports the flow
        // start, and only the send step fails.
        SmsFlow flow = new SingleMOFlow(mApp, PaymentInfos.of(PaymentInfo.BUNDLE_FLOW_TYPE, "silent",
                PaymentInfo.BUNDLE_SMS_SERVICE_URI, "5000"), mListener, null);
        flow.start();
        flow.advance();
        assertEquals(asList(FlowEvent.Type.INFO_FLOW_START, PaymentError.MO_FIRST_SMS_SENDING_ERROR), mReports);
    }

    @Test
    public void failedSentReportFails() throws Exception {
        SmsFlow flow = singleMO("silent");
        flow.start();
        flow.advance();
        // The stub's sent report carries a failure result, and the main looper must run before the
        // flow sees that broadcast.
        new SmsNetworkStub(mApp).takeSentSms(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList(FlowEvent.Type.INFO_FLOW_START, PaymentError.FIRST_MO_SMS_NOT_SENT), mReports);
    }

    @Test
    public void flowEndWaitsForTheOperatorsAnswer() throws Exception {
        SmsFlow flow = singleMO("app");
        SmsNetworkStub smsNetwork = new SmsNetworkStub(mApp);
        flow.start();
        flow.advance();
        flow.advance();
        // An SMS from any number but the service response number (5001) leaves the flow waiting,
        // so only the two first events are reported.
        smsNetwork.deliver("5999", "not the operator");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList(FlowEvent.Type.INFO_FLOW_START, FlowEvent.Type.ACTION_OPEN_SMS_APP), mReports);

        // After the answer from 5001, the next advance reports the finish and then the payment
        // data with the session id from smsInfo.
        smsNetwork.deliver("5001", "OK");
        shadowOf(Looper.getMainLooper()).idle();
        flow.advance();
        assertEquals(FlowEvent.Type.INFO_FLOW_FINISH, mReports.get(2));
        PaymentData paymentData = (PaymentData) mReports.get(3);
        assertEquals("S1", paymentData.getSessionId());
        assertEquals(null, paymentData.getPaymentError());
    }

    private SmsFlow singleMO(String flowType) {
        return new SingleMOFlow(mApp, smsInfo(flowType), mListener, null);
    }

    private SmsFlow doubleMO(String flowType) {
        return new DoubleMOFlow(mApp, smsInfo(flowType), mListener, null);
    }

    private static PaymentInfo smsInfo(String flowType) {
        // Each number differs (5000 to 5003), so a flow that listens to or sends to the wrong one
        // fails these tests.
        return PaymentInfos.of(PaymentInfo.BUNDLE_SESSION_ID, "S1", PaymentInfo.BUNDLE_FLOW_TYPE, flowType,
                PaymentInfo.BUNDLE_SMS_SERVICE_URI, "5000", PaymentInfo.BUNDLE_SMS_SERVICE_RESPONSE, "5001",
                PaymentInfo.BUNDLE_SMS_CONFIRMATION_URI, "5002", PaymentInfo.BUNDLE_SMS_CONFIRMATION_RESPONSE, "5003",
                PaymentInfo.BUNDLE_SMS_CONTENT, "PAY");
    }
}
