/*
 * Runs one payment session: it binds to PaymentService, then either opens PaymentActivity or, when
 * CUSTOM is the first preferred display type, runs initPayment and requestInfo itself and picks a
 * flow from the returned data. The shared PaymentInfo gathers values from the request, both server
 * responses or a restored bundle, and startFlow reads its session status, display type and flow
 * type to choose the next step. startSetup must finish, through the service connection callback,
 * before any payment operation is called, and dispose ends the object for good. Results reach the
 * caller through a ListenerProxy wrapped around its PaymentListener.
 */
package ch.nth.payment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import ch.nth.payment.internal.request.AsyncResponse;
import ch.nth.payment.internal.request.CancelPaymentResponse;
import ch.nth.payment.internal.request.ClosePaymentResponse;
import ch.nth.payment.internal.request.InitPaymentResponse;
import ch.nth.payment.internal.request.RequestInfoResponse;
import ch.nth.payment.internal.util.PLog;

final class PaymentInternal {

    private final Context mContext;
    private final PaymentConfig mPaymentConfig;
    /**
     * Filled step by step by startPayment, the initPayment and requestInfo responses or
     * resumePayment, and read by startFlow, notifyListener and toBundle; being final, the same
     * instance lasts for the object's whole life.
     */
    private final PaymentInfo mPaymentInfo = new PaymentInfo();

    private PaymentListenerInternal mListener;
    /**
     * Set only in onServiceConnected and cleared by dispose; checkSetupDone tests it before each
     * payment operation.
     */
    private boolean mSetupDone;
    /**
     * Once true it stays true: checkNotDisposed rejects a new setup, and the connection and
     * success callbacks return early.
     */
    private boolean mDisposed;
    private ServiceConnection mServiceConnection;
    private PaymentService mService;
    private PaymentRequest mPaymentRequest;
    /**
     * Kept so dispose can stop the flow that startFlowInternal created.
     */
    private Flow mActiveFlow;
    /**
     * Last error handed to notifyError; it is only overwritten, never reset, so a later success
     * notification still carries it in PaymentData.
     */
    private PaymentError mTransientError;

    PaymentInternal(Context context, PaymentConfig paymentConfig) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        if (paymentConfig == null) {
            throw new IllegalArgumentException("config == null");
        }
        // The application context is kept so binding the service and starting the activity do not
        // hold on to a caller's activity.
        mContext = context.getApplicationContext();
        mPaymentConfig = paymentConfig;
    }

    void startSetup(final OnSetupFinishedListener listener) {
        checkNotDisposed();
        if (mSetupDone) {
            throw new IllegalStateException("Payment object is already set up.");
        }

        // Setup is reported as finished only when the service is actually bound, so the listener
        // is called later from the connection callback, not from within startSetup.
        mServiceConnection = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                PLog.d("PaymentService disconnected. [PaymentObject]");
                mService = null;
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                // dispose may run before the binding completes; returning here keeps a disposed
                // object from being marked as set up.
                if (mDisposed) {
                    return;
                }

                PLog.d("PaymentService connected. [PaymentObject]");
                // The cast works only for a binder from the same process, which PaymentService
                // returns as its local PaymentServiceBinder.
                PaymentService.PaymentServiceBinder binder = (PaymentService.PaymentServiceBinder) service;
                mService = binder.getService();

                mSetupDone = true;
                if (listener != null) {
                    listener.onSetupFinished();
                }
            }
        };

        PLog.v("Connecting to PaymentService... [PaymentObject]");
        Intent serviceIntent = new Intent(mContext, PaymentService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, so no separate startService
        // call is needed.
        mContext.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Guard for every payment operation; operation only names the caller in the logged and thrown
     * message.
     */
    void checkSetupDone(String operation) {
        if (!mSetupDone) {
            final String message =
                    String.format("Payment was not setup while trying to perform operation: %s",
                            operation);
            PLog.e(message);
            throw new IllegalStateException(message);
        }
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("Payment object was already disposed.");
        }
    }

    /**
     * Releases the listener and the active flow and unbinds from the payment service.
     */
    void dispose() {
        PLog.v("Dispose called [PaymentObject]");
        // mDisposed is set first so an initPayment or requestInfo success, or a service
        // connection, arriving later returns early.
        mSetupDone = false;
        mDisposed = true;
        // The service can outlive this object, so its listener is cleared to stop it forwarding
        // events for this session.
        if (mService != null) {
            mService.putListener(null);
        }
        mListener = null;
        if (mActiveFlow != null) mActiveFlow.dispose();

        // A second dispose finds the connection already null and does not unbind again.
        if (mServiceConnection != null) {
            PLog.v("Unbinding from service. [PaymentObject]");
            if (mContext != null) mContext.unbindService(mServiceConnection);
            mServiceConnection = null;
        }
    }

    /**
     * PaymentRequest.putIntoPacked calls toBundle on the request, so startPayment must have set
     * mPaymentRequest before this runs.
     */
    Bundle toBundle() {
        Bundle bundle = new Bundle();

        PaymentConfig.putIntoPacked(bundle, mPaymentConfig);
        PaymentInfo.putIntoPacked(bundle, mPaymentInfo);
        PaymentRequest.putIntoPacked(bundle, mPaymentRequest);

        return bundle;
    }

    PaymentConfig getConfig() {
        return mPaymentConfig;
    }

    void startPayment(
            final PaymentRequest request,
            final PaymentListener listener,
            DisplayTypeInternal... preferredDisplayTypes) {

        checkSetupDone("startPayment");

        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }

        // With no preference given, WEB is tried before NATIVE; the order matters because only the
        // first entry decides the custom path below.
        if (preferredDisplayTypes == null || preferredDisplayTypes.length == 0) {
            preferredDisplayTypes = new DisplayTypeInternal[]{
                    DisplayTypeInternal.WEB,
                    DisplayTypeInternal.NATIVE
            };
        }

        // Request values go into the shared info before any server call, so later responses add to
        // them.
        mPaymentInfo.injectValues(request);

        final String preferredDisplayTypesString = DisplayTypeInternal.joinArrayToString(preferredDisplayTypes);

        mPaymentInfo.setPreferredDisplayTypes(preferredDisplayTypesString);
        // The joined string is stored on both objects so it travels with the info and with the
        // packed request bundle.
        request.setPreferredDisplayTypes(preferredDisplayTypesString);

        // Each start replaces the listener, so only the latest caller is notified.
        mListener = new ListenerProxy(listener);
        mPaymentRequest = request;

        // Example: {CUSTOM, WEB} calls initPayment here, while {WEB, CUSTOM} opens PaymentActivity
        // at once with initCallsCompleted false and makes no server call from this method.
        final boolean tryCustomLayout = preferredDisplayTypes[0] == DisplayTypeInternal.CUSTOM;
        if (tryCustomLayout) {
            PLog.v("Trying Custom DisplayType - delaying PaymentActivity start until initPayment and requestInfo have returned");
            mService.initPayment(mPaymentConfig, request, mInitPaymentListener);
        } else {
            startPaymentActivity(false);
        }
    }

    void resumePayment(final PaymentListener listener, final Bundle bundle) {
        checkSetupDone("resumePayment");

        if (bundle == null) {
            throw new IllegalArgumentException("bundle must not be null");
        }

        mListener = new ListenerProxy(listener);

        /* fill mPaymentInfo from bundle */
        final Bundle paymentInfoBundle = PaymentInfo.getPaymentInfoBundle(bundle);
        // The info is restored first because startFlow decides everything from it; the whole
        // bundle is then handed on to the flow constructors.
        mPaymentInfo.applyBundle(paymentInfoBundle);

        startFlow(bundle);
    }

    /**
     * First step of the custom path: merges the response into the info, then uses its request id
     * for requestInfo.
     */
    private final AsyncListener<InitPaymentResponse> mInitPaymentListener =
            new AsyncListener<InitPaymentResponse>() {
                @Override
                public void onSuccess(AsyncResponse<InitPaymentResponse> response) {
                    // A disposed object starts no further request.
                    if (mDisposed) {
                        return;
                    }
                    final InitPaymentResponse data = response.getData();
                    mPaymentInfo.injectValues(data);
                    PLog.d("initPayment success %s", data);
                    mService.requestInfo(mPaymentConfig, data.getRequestId(), mRequestInfoListener);
                }

                @Override
                public void onError(AsyncError error) {
                    PLog.d("initPayment failed %s", error);
                    // Not guarded by mDisposed, but after dispose mListener is null, so
                    // notifyListener does nothing.
                    notifyError(PaymentError.of(PaymentError.INIT_PAYMENT_FAILED, mPaymentInfo));
                }
            };

    /**
     * Second step of the custom path: after merging its data, startFlow runs with a null bundle
     * since nothing is being restored.
     */
    private final AsyncListener<RequestInfoResponse> mRequestInfoListener =
            new AsyncListener<RequestInfoResponse>() {
                @Override
                public void onSuccess(AsyncResponse<RequestInfoResponse> response) {
                    if (mDisposed) {
                        return;
                    }
                    final RequestInfoResponse data = response.getData();
                    mPaymentInfo.injectValues(data);
                    PLog.d("requestInfo success %s", data);
                    startFlow(null);
                }

                @Override
                public void onError(AsyncError error) {
                    PLog.d("requestInfo failed %s", error);
                    notifyError(PaymentError.of(PaymentError.REQUEST_INFO_FAILED, mPaymentInfo));
                }
            };


    /**
     * Success is checked before error, and only a status in neither set leads on to a display
     * type; for example, status "PAYMENTCOMPLETE" notifies success without starting any UI.
     */
    private void startFlow(final Bundle bundle) {
        final boolean successState = PaymentSessionStatus.isSuccessState(mPaymentInfo);
        if (successState) {
            notifySuccess();
            return;
        }

        final boolean errorState = PaymentSessionStatus.isErrorState(mPaymentInfo);
        if (errorState) {
            notifyError(PaymentError.of(PaymentError.PAYMENT_IN_ERROR, mPaymentInfo));
            return;
        }

        DisplayTypeInternal displayType = DisplayTypeInternal.from(mPaymentInfo);
        // The switch has no default, so a display type other than these three starts nothing.
        switch (displayType) {
            case NATIVE:
            case WEB:
                // true tells PaymentActivity that initPayment and requestInfo have already run on
                // this path.
                startPaymentActivity(true);
                break;
            case CUSTOM:
                startFlowInternal(bundle);
                break;
        }
    }

    private void startPaymentActivity(boolean initCallsCompleted) {

        // The listener is placed on the service before the activity starts, so it is already set
        // when read back through getListener.
        mService.putListener(mListener);

        PLog.v("Starting PaymentActivity");
        Intent i = PaymentActivity.getLaunchIntent(mContext, this, initCallsCompleted);
        // FLAG_ACTIVITY_NEW_TASK is needed because the application context, not an activity,
        // starts it.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    private void startFlowInternal(Bundle bundle) {
        // Both flows get the same info, listener and bundle; the bundle is null on the requestInfo
        // path and the saved one on resumePayment.
        switch (FlowType.from(mPaymentInfo)) {
            case SINGLE_MO:
                mActiveFlow = new SingleMOFlow(mContext, mPaymentInfo, mListener, bundle);
                break;
            case DOUBLE_MO:
                mActiveFlow = new DoubleMOFlow(mContext, mPaymentInfo, mListener, bundle);
                break;
            default:
                mActiveFlow = null;

        }
        // Reached for any flow type other than SINGLE_MO and DOUBLE_MO.
        if (mActiveFlow == null) {
            PLog.d("could not determine which flow to start!");
            notifyError(PaymentError.of(
                    PaymentError.FLOW_TYPE_UNKNOWN,
                    mPaymentInfo));
            return;
        }

        PLog.d("starting flow: %s", mActiveFlow);
        mActiveFlow.start();
    }

    private void notifySuccess() {
        notifyListener();
    }

    private void notifyError(PaymentError error) {
        if (error != null) {
            mTransientError = error;
        }
        notifyListener();
    }

    /**
     * The outcome depends on whether a session id exists, not on whether an error occurred: with
     * session id "s1" and an INIT_PAYMENT_FAILED error, onSuccess fires with PaymentData carrying
     * the error; with no session id, onError gets the stored error, which may be null.
     */
    private void notifyListener() {
        if (mListener != null) {
            final String sessionId = mPaymentInfo.getSessionId();

            if (!TextUtils.isEmpty(sessionId)) {
                final PaymentData paymentData = new PaymentData.Builder(sessionId)
                        .withPaymentInfo(mPaymentInfo)
                        .withPaymentError(mTransientError)
                        .build();
                mListener.onSuccess(paymentData);
            } else {
                mListener.onError(mTransientError);
            }
        }
    }

    /**
     * A null listener is allowed and the result is then dropped; the session id is passed on
     * unchecked.
     */
    void verifyPayment(String sessionId, final VerifyPaymentListener listener) {
        checkSetupDone("verifyPayment");

        mService.verifyPayment(mPaymentConfig, sessionId, new AsyncListener<VerifyPaymentResponse>() {
            @Override
            public void onSuccess(AsyncResponse<VerifyPaymentResponse> response) {
                if (listener != null) {
                    listener.onSuccess(response.getData());
                }
            }

            @Override
            public void onError(AsyncError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * Same pattern as verifyPayment, but success carries no data.
     */
    void cancelPayment(String sessionId, final CancelPaymentListener listener) {
        checkSetupDone("cancelPayment");

        mService.cancelPayment(mPaymentConfig, sessionId, new AsyncListener<CancelPaymentResponse>() {
            @Override
            public void onSuccess(AsyncResponse<CancelPaymentResponse> response) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(AsyncError error) {
                if (listener != null) {
                    listener.onError(error);
                }

            }
        });
    }

    /**
     * Same pattern as cancelPayment, using the close call.
     */
    void closePayment(String sessionId, final ClosePaymentListener listener) {
        checkSetupDone("closePayment");

        mService.closePayment(mPaymentConfig, sessionId, new AsyncListener<ClosePaymentResponse>() {
            @Override
            public void onSuccess(AsyncResponse<ClosePaymentResponse> response) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(AsyncError error) {
                if (listener != null) {
                    listener.onError(error);
                }

            }
        });
    }

}
