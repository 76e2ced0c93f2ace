/*
 * Runs one payment session in a dimmed, translucent window. onCreate builds a centred content
 * frame with a main progress bar and binds PaymentService. Once connected, the activity reads the
 * request and config from the launch intent and runs initPayment, then requestInfo, unless the
 * bundle marks them done. It then checks the session state and display type: native display first
 * fetches config and layout data, web display loads a redirect URL into a WebView, and custom and
 * native start a Flow whose events drive layouts, dialogs and SMS launches. Every ending goes
 * through notifyFlowEnd, which reports once to the service's listener and finishes; async
 * callbacks check mDisposed to drop results that arrive after destroy.
 */
package ch.nth.payment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import ch.nth.payment.internal.flows.layout.ActionListener;
import ch.nth.payment.internal.flows.layout.InfoDialog;
import ch.nth.payment.internal.flows.layout.LayoutFactory;
import ch.nth.payment.internal.flows.layout.NativeLayoutType;
import ch.nth.payment.internal.flows.layout.ProgressLayout;
import ch.nth.payment.internal.flows.layout.TermsAndConditionsDialog;
import ch.nth.payment.internal.flows.layout.ViewIds;
import ch.nth.payment.internal.flows.layout.ViewUtils;
import ch.nth.payment.internal.flows.nativeflow.data.FlowDataCollection;
import ch.nth.payment.internal.flows.nativeflow.data.FlowDataItem;
import ch.nth.payment.internal.flows.nativeflow.data.InfoDataCollection;
import ch.nth.payment.internal.flows.nativeflow.data.PaymentLayoutData;
import ch.nth.payment.internal.flows.nativeflow.data.PopOutDataCollection;
import ch.nth.payment.internal.flows.nativeflow.data.PopOutDataItem;
import ch.nth.payment.internal.flows.nativeflow.listener.DialogClickListener;
import ch.nth.payment.internal.flows.nativeflow.style.PaymentParams;
import ch.nth.payment.internal.request.AsyncResponse;
import ch.nth.payment.internal.request.InitPaymentResponse;
import ch.nth.payment.internal.request.PaymentLayoutDataManager;
import ch.nth.payment.internal.request.PaymentParamsManager;
import ch.nth.payment.internal.request.RequestInfoResponse;
import ch.nth.payment.internal.util.DisplayUtils;
import ch.nth.payment.internal.util.PLog;

public class PaymentActivity extends Activity {

    /**
     * Extras key for the packed payment bundle; initiatePayment and initiateFlow both read it back
     * from the launch intent.
     */
    public static final String BUNDLE_PAYMENT = "paymentBundle";
    /**
     * Stored inside the packed payment bundle, not directly in the intent extras, so it travels
     * together with the payment data.
     */
    public static final String BUNDLE_INIT_CALLS_COMPLETED = "initCallsCompleted";

    /**
     * Starts empty and is filled step by step through injectValues from the request and the two
     * responses; initiateFlow(true) replaces it with the packed copy.
     */
    private PaymentInfo mPaymentInfo = new PaymentInfo();
    private PaymentConfig mPaymentConfig;
    private PaymentListenerInternal mListener;
    /**
     * Set by startFlow only for the SINGLE_MO and DOUBLE_MO flow types; it stays null for the web
     * display type.
     */
    private Flow mActiveFlow;
    /**
     * Set right before the SMS app is launched, so onResume can tell a return from that app apart
     * from any other resume.
     */
    private boolean mOpenedSmsApp;
    /**
     * Error to attach to the final report; null means no error so far, and onDestroy fills in
     * USER_ABORTED if it is still null.
     */
    private PaymentError mTransientError;
    private PaymentParams mPaymentParams;
    private FlowDataCollection mFlowData;
    private InfoDataCollection mInfoData;
    private PopOutDataCollection mPopOutData;

    /**
     * True only from service connection until onDestroy; initiatePayment and initiateFlow do
     * nothing while it is false.
     */
    private boolean mSetupDone;
    /**
     * Set once in onDestroy; success callbacks of pending requests check it and return without
     * touching the finished activity.
     */
    private boolean mDisposed;

    private ServiceConnection mServiceConnection;
    private PaymentService mService;

    /**
     * Holds the current step layout as its only child; setLayout swaps it.
     */
    private FrameLayout mLayout;
    private ProgressBar mMainProgressBar;

    // //////////////////////////////////////////////////////////////////////
    //
    // region LIFECYCLE
    //
    // //////////////////////////////////////////////////////////////////////

    /**
     * @param paymentInternal the {@link PaymentInternal} object to pack into the launch intent
     * @param initCallsCompleted true, if both api calls 'initPayment' and 'requestInfo' have successfully finished and have delivered a valid result. False if only the 'initPayment' request was made or not even done.
     * @return the launch intent for the {@link PaymentActivity}
     */
    public static Intent getLaunchIntent(Context context,
           PaymentInternal paymentInternal,
           boolean initCallsCompleted) {

        // The flag is put into the packed bundle after toBundle, so it sits next to the payment
        // data that initiatePayment later reads.
        Intent intent = new Intent(context, PaymentActivity.class);
        Bundle packedBundle = paymentInternal.toBundle();
        packedBundle.putBoolean(BUNDLE_INIT_CALLS_COMPLETED, initCallsCompleted);
        intent.putExtra(BUNDLE_PAYMENT, packedBundle);
        return intent;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A dim amount of 0.5 darkens what lies behind the window by half; it only applies because
        // FLAG_DIM_BEHIND is added next.
        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        winParams.dimAmount = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        FrameLayout wrapperLayout = new FrameLayout(this);
        FrameLayout.LayoutParams wrapperLayoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // An 8-unit margin, converted to pixels by DisplayUtils, is set on all four sides of the
        // outer wrapper.
        int mainPadding = DisplayUtils.getDimenPx(this, 8);
        wrapperLayoutParams.setMargins(mainPadding, mainPadding, mainPadding, mainPadding);

        mLayout = new FrameLayout(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mLayout.setFitsSystemWindows(true);
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The same centred, wrap-content params are reused for the progress bar below, so both
        // children sit in the centre and the bar, added later, draws on top.
        wrapperLayout.addView(mLayout, layoutParams);

        mMainProgressBar = ViewUtils.getStyledProgressBar(this);
        wrapperLayout.addView(mMainProgressBar, layoutParams);

        setContentView(wrapperLayout, wrapperLayoutParams);

        // Binding is the last step; the payment starts only from onServiceConnected, not from
        // onCreate.
        setupService();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only true after ACTION_OPEN_SMS_APP; it is cleared first, so later resumes do not
        // advance the flow a second time.
        if (mOpenedSmsApp) {
            mOpenedSmsApp = false;
            if (mActiveFlow != null) {
                mActiveFlow.advance();
            } else {
                // The SMS flag can only be set from a flow event, so a missing flow here is
                // reported as an internal error.
                notifyErrorAndFinish(PaymentError.of(PaymentError.INTERNAL_ERROR_NO_FLOW_ON_RESUME, mPaymentInfo));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing mSetupDone and setting mDisposed turns late service and network callbacks into
        // no-ops.
        mSetupDone = false;
        mDisposed = true;

        if (mActiveFlow != null) {
            mActiveFlow.dispose();
        }

        if (mServiceConnection != null) {
            PLog.v("Unbinding from service. [PaymentActivity]");
            // mServiceConnection is set in setupService, which onCreate always calls, so the bind
            // is undone here.
            unbindService(mServiceConnection);
        }

        // Any exit without a recorded error, such as the user pressing back, is reported as
        // USER_ABORTED; if a result was already reported, the once flag in mInternalListener drops
        // this second call.
        if (mTransientError == null) {
            mTransientError = PaymentError.of(PaymentError.USER_ABORTED, mPaymentInfo);
        }

        notifyFlowEnd();

        // Cleared only after notifyFlowEnd, which still needs it for the last report.
        mListener = null;
    }

    private void setupService() {

        // setupService is only called from onCreate; the guard throws if it ever runs after setup
        // has completed.
        if (mSetupDone) {
            throw new IllegalStateException("Payment object is already set up. [PaymentActivity]");
        }

        mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                PLog.d("PaymentService disconnected. [PaymentActivity]");
                // Only the service reference is cleared; mSetupDone keeps its value.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder binder) {
                // A connection that arrives after onDestroy is ignored, so no payment starts for a
                // dead activity.
                if (mDisposed) {
                    return;
                }
                PLog.d("PaymentService connected. [PaymentActivity]");
                PaymentService.PaymentServiceBinder paymentBinder = (PaymentService.PaymentServiceBinder) binder;
                mService = paymentBinder.getService();
                // Must be set before initiatePayment, which returns at once while mSetupDone is
                // false.
                mSetupDone = true;

                initiatePayment();
            }
        };
        PLog.v("Connecting to PaymentService... [PaymentActivity]");
        Intent serviceIntent = new Intent(this, PaymentService.class);
        // BIND_AUTO_CREATE creates the service if it is not yet running; onServiceConnected fires
        // asynchronously later.
        bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initiatePayment() {

        if (!mSetupDone) {
            // skip method
            return;
        }

        // check input bundle
        Bundle startIntentExtras = getIntent().getExtras();
        // Finishing here reports nothing directly; onDestroy later reports USER_ABORTED, through
        // onError since no session id is known yet.
        if (startIntentExtras == null) {
            PLog.w("PaymentActivity Extras NULL!");
            finish();
            return;
        }

        Bundle bundlePayment = startIntentExtras.getBundle(BUNDLE_PAYMENT);
        if (bundlePayment == null) {
            PLog.w("PaymentActivity bundlePayment NULL!");
            finish();
            return;
        }

        // setup internal callback interface to notify user of flow results:
        mListener = mService.getListener();

        // unpack the payment request and config from the bundle
        PaymentRequest paymentRequest = PaymentRequest.getFromPacked(bundlePayment);
        // The config is read from the same packed bundle as the request and read again in
        // initiateFlow.
        mPaymentConfig = PaymentConfig.getFromPacked(bundlePayment);

        // Seeds the payment info with the request values before any server response is merged in.
        mPaymentInfo.injectValues(paymentRequest);

        // The init calls are skipped only when the flag in the payment bundle is true and the
        // packed payment info has a session id. Otherwise initPayment and requestInfo are run again
        // from the start.
        boolean initCallsAlreadyCompleted = bundlePayment.getBoolean(BUNDLE_INIT_CALLS_COMPLETED)
                && !TextUtils.isEmpty(PaymentInfo.getFromPacked(bundlePayment).getSessionId());

        // Example: flag true but an empty packed session id gives false, and the full initPayment
        // then requestInfo chain runs.
        if (initCallsAlreadyCompleted) {
            // true makes initiateFlow replace mPaymentInfo with the packed info, because no
            // responses were merged in this run.
            initiateFlow(true);
        } else {
            // FIRST CALL - INIT
            mService.initPayment(mPaymentConfig, paymentRequest, mInitPaymentListener);
        }
    }

    /**
     * First step of the init chain; on success the response's request id is fed into requestInfo.
     */
    private final AsyncListener<InitPaymentResponse> mInitPaymentListener = new AsyncListener<InitPaymentResponse>() {
        @Override
        public void onSuccess(AsyncResponse<InitPaymentResponse> initPaymentResponseAsyncResponse) {
            // Results arriving after onDestroy are dropped before they can start a second request.
            if (mDisposed) {
                return;
            }

            final InitPaymentResponse response = initPaymentResponseAsyncResponse.getData();
            // update object with newly received values
            mPaymentInfo.injectValues(response);

            PLog.d("initPayment success %s", response);

            // proceed with SECOND CALL - REQUEST INFO
            mService.requestInfo(mPaymentConfig, response.getRequestId(), mRequestInfoListener);
        }

        @Override
        public void onError(AsyncError error) {
            // No disposed check is needed for reporting: after onDestroy the once flag is already
            // set, so this error report is dropped.
            PLog.d("initPayment failed %s", error);

            // any error occurred calling INIT
            notifyErrorAndFinish(PaymentError.of(PaymentError.INIT_PAYMENT_FAILED, mPaymentInfo));
        }
    };

    /**
     * Second step of the init chain; on success the flow starts with repackParams false, keeping
     * the values merged from the request and both responses.
     */
    private final AsyncListener<RequestInfoResponse> mRequestInfoListener = new AsyncListener<RequestInfoResponse>() {

        @Override
        public void onSuccess(AsyncResponse<RequestInfoResponse> requestInfoResponseAsyncResponse) {
            // Same late-result guard as in the initPayment listener.
            if (mDisposed) {
                return;
            }

            final RequestInfoResponse response = requestInfoResponseAsyncResponse.getData();
            // update object with missing info to correctly start the flow!
            mPaymentInfo.injectValues(response);

            PLog.d("requestInfo success %s", response);

            initiateFlow(false);
        }

        @Override
        public void onError(AsyncError error) {
            PLog.d("requestInfo failed %s", error);

            // any error occurred calling REQUEST INFO
            notifyErrorAndFinish(PaymentError.of(PaymentError.REQUEST_INFO_FAILED, mPaymentInfo));
        }
    };

    /**
     * Checks the merged session state in order: confirmed ends with success, error state ends with
     * PAYMENT_IN_ERROR, and a missing session id ends with SESSION_ID_MISSING. Only then does it
     * branch on the display type. repackParams is true only on the path that skipped the init
     * calls.
     */
    private void initiateFlow(boolean repackParams) {

        if (!mSetupDone) {
            // skip method
            return;
        }

        Bundle startIntentExtras = getIntent().getExtras();
        if (startIntentExtras == null) {
            PLog.w("PaymentActivity Extras NULL!");
            finish();
            return;
        }

        Bundle bundlePayment = startIntentExtras.getBundle(BUNDLE_PAYMENT);
        if (bundlePayment == null) {
            PLog.w("PaymentActivity bundlePayment NULL!");
            finish();
            return;
        }

        if (repackParams) {
            mPaymentInfo = PaymentInfo.getFromPacked(bundlePayment);
        }
        // The config is read again from the bundle on both paths, so it never depends on which
        // path led here.
        mPaymentConfig = PaymentConfig.getFromPacked(bundlePayment);

        // 1. check if this session is already in a success state -> notify SUCCESS and finish
        boolean isAlreadyConfirmed = PaymentSessionStatus.isSuccessState(mPaymentInfo);
        // The success check comes before the error check, so a session counted as confirmed is
        // never reported as failed.
        if (isAlreadyConfirmed) {
            notifySuccessAndFinish();
            return;
        }

        // 2. check if this session is already in an error state -> notify ERROR and finish
        boolean isAlreadyFailed = PaymentSessionStatus.isErrorState(mPaymentInfo);
        if (isAlreadyFailed) {
            notifyErrorAndFinish(PaymentError.of(PaymentError.PAYMENT_IN_ERROR, mPaymentInfo));
            return;
        }

        // 3. check if init and request info calls returned OK
        String sessionId = mPaymentInfo.getSessionId();
        // From here on the session id is non-empty, so every later report goes through onSuccess
        // in notifyFlowEnd.
        if (TextUtils.isEmpty(sessionId)) {
            notifyErrorAndFinish(PaymentError.of(PaymentError.SESSION_ID_MISSING, mPaymentInfo));
            return;
        }

        // 4. start prepare phase
        DisplayTypeInternal displayType = DisplayTypeInternal.from(mPaymentInfo);
        // Native display needs remote config and layout data before a flow can drive its screens;
        // web and custom go straight to startFlow.
        switch (displayType) {
            case NATIVE:
                fetchNativeConfig();
                break;
            case WEB:
            case CUSTOM:
                startFlow();
                break;
            default:
                notifyErrorAndFinish(PaymentError.of(PaymentError.DISPLAY_TYPE_UNKNOWN, mPaymentInfo));
                break;
        }
    }

    /**
     * Native prepare chain: fetch PaymentParams from the config URL, then fetchNativeData, then
     * startFlow.
     */
    private void fetchNativeConfig() {
        // for native flow fetch config first
        String configurationUrl = mPaymentInfo.getAndroidConfigurationUrl();
        if (TextUtils.isEmpty(configurationUrl)) {
            notifyErrorAndFinish(PaymentError.of(PaymentError.CONFIG_URL_EMPTY, mPaymentInfo));
            return;
        }

        PLog.v("fetching configuration from url: %s", configurationUrl);
        PaymentParamsManager.getInstance().getConfigAsync(configurationUrl, new AsyncListener<PaymentParams>() {
            @Override
            public void onSuccess(AsyncResponse<PaymentParams> paymentParamsAsyncResponse) {
                if (mDisposed) {
                    return;
                }
                PLog.v("fetchNativeConfig success");
                // Stored for startNativeDisplayType, which requires it to be non-null.
                mPaymentParams = paymentParamsAsyncResponse.getData();
                fetchNativeData();
            }

            @Override
            public void onError(AsyncError error) {
                PLog.v("fetchNativeConfig failed %s", error);
                notifyErrorAndFinish(PaymentError.of(PaymentError.NATIVE_CONFIG_FAILED, mPaymentInfo));
            }
        });
    }

    /**
     * Reads the params from the PaymentParamsManager singleton rather than mPaymentParams; a null
     * there means the fetched config was not usable.
     */
    private void fetchNativeData() {
        // now we have the config we can call getData
        PaymentParams paymentParams = PaymentParamsManager.getInstance().getPaymentParams(); // in order to check whether config is valid
        if (paymentParams == null) {
            PLog.w("an error occurred trying to get native flow paymentParams");
            notifyErrorAndFinish(PaymentError.of(PaymentError.CONFIG_MISSING_LAYOUT_PARAMS, mPaymentInfo));
            return;
        }
        PaymentLayoutDataManager.getInstance().getData(paymentParams, new AsyncListener<PaymentLayoutData>() {
            @Override
            public void onSuccess(AsyncResponse<PaymentLayoutData> paymentLayoutDataAsyncResponse) {
                if (mDisposed) {
                    return;
                }
                PLog.v("fetchNativeData success");
                PaymentLayoutData layoutData = paymentLayoutDataAsyncResponse.getData();
                // A null layout leaves the three collections null; startFlow still runs, and
                // startNativeDisplayType then ends the session with
                // CONFIG_MISSING_STARTING_NATIVE_DISPLAY after the flow has started.
                if (layoutData != null) {
                    mFlowData = layoutData.getFlowData();
                    mInfoData = layoutData.getInfoData();
                    mPopOutData = layoutData.getPopOutData();
                }
                startFlow();
            }

            @Override
            public void onError(AsyncError error) {
                PLog.v("fetchNativeData error %s", error);
                notifyErrorAndFinish(PaymentError.of(PaymentError.NATIVE_DATA_FAILED, mPaymentInfo));
            }
        });
    }

    /**
     * For web display it only loads the page. Otherwise it builds the Flow matching the flow type
     * with mInternalListener as its callback and starts it; for native display it then checks the
     * fetched data.
     */
    private void startFlow() {
        final FlowType flowType = FlowType.from(mPaymentInfo);
        final DisplayTypeInternal displayType = DisplayTypeInternal.from(mPaymentInfo);

        PLog.d("Starting Flow... FT[%s], DT[%s], PC[%s], PI[%s]", flowType, displayType, mPaymentConfig, mPaymentInfo);

        // The web branch returns before any Flow exists, so mActiveFlow stays null on this path.
        if (displayType == DisplayTypeInternal.WEB) {
            startWebDisplayType();
            return; // return, we don't need a Flow in this case
        }

        switch (flowType) {
            case SINGLE_MO:
                // mInternalListener lets the flow report events and results back into
                // handleFlowEvent and the once-only reporting.
                mActiveFlow = new SingleMOFlow(this, mPaymentInfo, mInternalListener, null);
                break;
            case DOUBLE_MO:
                mActiveFlow = new DoubleMOFlow(this, mPaymentInfo, mInternalListener, null);
                break;
            default:
                mActiveFlow = null;
                break;
        }

        if (mActiveFlow == null) {
            PLog.d("could not determine which flow to start!");
            notifyErrorAndFinish(PaymentError.of(PaymentError.FLOW_TYPE_UNKNOWN, mPaymentInfo));
            return;
        }

        PLog.d("starting flow: %s", mActiveFlow);
        // The flow starts before the native data check, so flow events can already arrive while
        // that check runs.
        mActiveFlow.start();

        // Custom display starts the flow but adds no activity-side UI here.
        if (displayType == DisplayTypeInternal.NATIVE) {
            startNativeDisplayType();
        }
    }

    // //////////////////////////////////////////////////////////////////////
    //
    // region DISPLAY_TYPE
    //
    // //////////////////////////////////////////////////////////////////////

    private void startNativeDisplayType() {
        // Pop-out data is not required here; showPopOutDisclaimer checks it only when the
        // disclaimer is requested.
        if (mPaymentParams == null || mFlowData == null || mInfoData == null) {
            notifyErrorAndFinish(PaymentError.of(PaymentError.CONFIG_MISSING_STARTING_NATIVE_DISPLAY, mPaymentInfo));
            return;
        }

        // The main spinner is hidden here; the step layouts arrive later through INFO_FLOW_*
        // events.
        setShowMainProgress(false);
        PLog.d("[NATIVE DisplayType] Starting... Waiting for ping from the flow instance on what to do next");
        // the logic is now in onFlowEvent
    }

    // //////////////////////////////////////////////////////////////////////
    //
    // region NATIVE LAYOUTS
    //
    // //////////////////////////////////////////////////////////////////////

    private void showStartLayout() {
        // A missing start or confirmation layout ends the session with LAYOUT_DATA_MISSING.
        FlowDataItem flowData = NativeLayoutType.PAYMENT_START.getFlowData(mFlowData);
        if (flowData == null) {
            notifyErrorAndFinish(PaymentError.of(PaymentError.LAYOUT_DATA_MISSING, mPaymentInfo));
            return;
        }

        View startLayout = LayoutFactory.getStartLayout(this, mPaymentInfo, flowData, mActionListener);
        setLayout(startLayout);

        // Each new step layout comes up with its own progress hidden, undoing the progress shown
        // by onPositiveClick.
        setShowLayoutProgress(false);
    }

    private void showConfirmationLayout() {
        FlowDataItem flowData = NativeLayoutType.PAYMENT_CONFIRMATION.getFlowData(mFlowData);
        if (flowData == null) {
            notifyErrorAndFinish(PaymentError.of(PaymentError.LAYOUT_DATA_MISSING, mPaymentInfo));
            return;
        }

        View confirmationLayout = LayoutFactory.getConfirmationLayout(this, mPaymentInfo, flowData, mActionListener);
        setLayout(confirmationLayout);

        setShowLayoutProgress(false);
    }

    private void showFinishLayout() {
        FlowDataItem flowData = NativeLayoutType.PAYMENT_FINISH.getFlowData(mFlowData);

        // Unlike start and confirmation, a missing finish layout is not an error: the session ends
        // as a success.
        if (flowData == null) {
            notifySuccessAndFinish();
            return;
        }

        View finishLayout = LayoutFactory.getFinishLayout(this, mPaymentInfo, flowData, mActionListener);
        setLayout(finishLayout);

        setShowLayoutProgress(false);
    }

    /**
     * Buttons on the native step layouts; positive moves the flow forward, negative aborts, and
     * info opens a dialog by layout type name.
     */
    private ActionListener mActionListener = new ActionListener() {

        // mActiveFlow is set whenever native layouts are shown, because those layouts come from
        // flow events.
        @Override
        public void onPositiveClick() {
            // advance flow
            mActiveFlow.advance();
            // show progress
            setShowLayoutProgress(true);
        }

        @Override
        public void onNegativeClick() {
            // Even a user abort ends through notifyFlowEnd and is reported through onSuccess,
            // since the session id is set at this point.
            notifyErrorAndFinish(PaymentError.of(PaymentError.USER_ABORTED, mPaymentInfo));
        }

        @Override
        public void onInfoClick(String contentLayoutType) {
            showInfoDialog(contentLayoutType);
        }
    };

    /**
     * Passed to both info dialogs so links inside a dialog can open the other dialog type.
     */
    private DialogClickListener mDialogClickListener = new DialogClickListener() {

        @Override
        public void onInfoClick(String contentLayoutType) {
            showInfoDialog(contentLayoutType);
        }
    };

    /**
     * Strings that do not name a NativeLayoutType, and types other than the two dialog types, are
     * ignored without error.
     */
    private void showInfoDialog(String contentLayoutType) {
        NativeLayoutType layoutType = NativeLayoutType.valueOfOrNull(contentLayoutType);
        if (layoutType == null) {
            return;
        }
        switch (layoutType) {
            case PAYMENT_INFO:
                InfoDialog infoDialog = new InfoDialog(this, mInfoData);
                infoDialog.setDialogClickListener(mDialogClickListener);
                infoDialog.show();
                break;
            case PAYMENT_TERMS_AND_CONDITIONS:
                TermsAndConditionsDialog termsDialog = new TermsAndConditionsDialog(this, mInfoData);
                termsDialog.setDialogClickListener(mDialogClickListener);
                termsDialog.show();
                break;
            default:
                break;
        }
    }

    // //////////////////////////////////////////////////////////////////////
    //
    // region WEB
    //
    // //////////////////////////////////////////////////////////////////////

    private void startWebDisplayType() {
        // The web layout is set before the URL check so that mLayout holds the WebView looked up
        // below.
        showWebLayout();

        // get redirect url
        String redirectUrl = mPaymentInfo.getRedirectUrl();
        if (TextUtils.isEmpty(redirectUrl)) {
            notifyErrorAndFinish(PaymentError.of(PaymentError.REDIRECT_URL_MISSING, mPaymentInfo));
            return;
        }

        // set up the web view of the web layout
        WebView payWebView = mLayout.findViewById(ViewIds.contentWebViewId);
        // The lookup searches only the current step layout inside mLayout.
        if (payWebView != null) {
            // The client receives the payment info and mWebViewClientListener, which handles
            // callback URL detection and page-finished events.
            payWebView.setWebViewClient(new PaymentWebViewClient(mPaymentInfo, mWebViewClientListener));

            initWebViewAttributes(payWebView);
            PLog.d("[WEB DisplayType] Starting... Loading url into webView: %s", redirectUrl);

            // The main progress bar stays visible until onPageFinished hides it.
            payWebView.loadUrl(redirectUrl);

        } else {
            notifyErrorAndFinish(PaymentError.of(PaymentError.LAYOUT_WEBVIEW_MISSING, mPaymentInfo));
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private static void initWebViewAttributes(WebView webView) {
        // Any exception is logged and the WebView keeps whatever settings were applied before it.
        try {
            if (webView != null) {
                WebSettings webSettings = webView.getSettings();
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
                // History and form data are cleared before the first load.
                webView.clearHistory();
                webView.clearFormData();
            }
        } catch (Exception e) {
            PLog.d(e, "WebView configuration exception");
        }
    }

    /**
     * Builds the WebView layout and shows it through setLayout.
     */
    private void showWebLayout() {
        View startLayout = LayoutFactory.getWebLayout(this, mPaymentInfo);
        setLayout(startLayout);
    }

    // //////////////////////////////////////////////////////////////////////
    //
    // region NOTIFICATIONS
    //
    // //////////////////////////////////////////////////////////////////////

    private void notifySuccessAndFinish() {
        // Reports with the current mTransientError, which is null on the usual success paths.
        notifyFlowEnd();
    }

    private void notifyErrorAndFinish(PaymentError paymentError) {
        // A null argument keeps any error recorded earlier.
        if (paymentError != null) {
            mTransientError = paymentError;
        }
        notifyFlowEnd();
    }

    private void notifyFlowEnd() {
        // The channel depends only on the session id. Example: a LAYOUT_DATA_MISSING error occurs
        // after initiateFlow checked the session id, so it arrives through onSuccess inside
        // PaymentData. With an empty id, the same error goes to onError.
        String sessionId = mPaymentInfo.getSessionId();
        if (!TextUtils.isEmpty(sessionId)) {
            PaymentData paymentData = new PaymentData.Builder(sessionId)
                    .withPaymentInfo(mPaymentInfo)
                    .withPaymentError(mTransientError)
                    .build();
            mInternalListener.onSuccess(paymentData);
        } else {
            mInternalListener.onError(mTransientError);
        }
    }

    private PaymentListenerInternal mInternalListener = new PaymentListenerInternal() {
        // Shared by both callbacks, so across success, error and the extra call from onDestroy,
        // only the first report reaches mListener.
        private boolean mExternalListenerNotified = false;

        @Override
        public void onSuccess(PaymentData paymentData) {
            // notify only once
            if (!mExternalListenerNotified) {
                mExternalListenerNotified = true;

                if (mListener != null) {
                    mListener.onSuccess(paymentData);
                }

                // Skips finish when the activity is already finishing, such as when onDestroy
                // triggers the report.
                if (!isFinishing()) {
                    finish();
                }
            }
        }

        @Override
        public void onError(PaymentError error) {
            // notify only once
            if (!mExternalListenerNotified) {
                mExternalListenerNotified = true;

                if (mListener != null) {
                    mListener.onError(error);
                }

                if (!isFinishing()) {
                    finish();
                }
            }
        }

        @Override
        public void onFlowEvent(Flow flow, FlowEvent flowEvent) {
            handleFlowEvent(flow, flowEvent);
        }
    };

    /**
     * Maps flow events to UI steps: the three INFO_FLOW_* types show layouts,
     * ACTION_SHOW_DISCLAIMER shows the pop-out dialog, and ACTION_OPEN_SMS_APP launches SMS. Event
     * types not listed are ignored.
     */
    private void handleFlowEvent(Flow flow, FlowEvent flowEvent) {
        if (flow == null || flowEvent == null || flowEvent.getType() == null) {
            PLog.w("Invalid FlowEvent: %s, %s", flow, flowEvent);
            notifyErrorAndFinish(PaymentError.of(PaymentError.INVALID_FLOW_EVENT, mPaymentInfo));
            return;
        }
        FlowEventData data = flowEvent.getFlowEventData();

        switch (flowEvent.getType()) {
            case INFO_FLOW_START:
                showStartLayout();
                break;
            case INFO_FLOW_CONFIRM:
                showConfirmationLayout();
                break;
            case INFO_FLOW_FINISH:
                showFinishLayout();
                break;
            case ACTION_SHOW_DISCLAIMER:
                showPopOutDisclaimer(flow);
                break;
            case ACTION_OPEN_SMS_APP:
                // Only the SMS event needs event data; the other handled types ignore it.
                if (data == null) {
                    PLog.w("Invalid FlowEvent: FlowEventData is null for event: %s", flowEvent.getType());
                    notifyErrorAndFinish(PaymentError.of(PaymentError.INVALID_FLOW_EVENT_DATA, mPaymentInfo));
                    return;
                }
                // Set before launching, so the onResume that follows the return from the SMS app
                // advances the flow once.
                mOpenedSmsApp = true;
                SmsHelper.launchSmsApp(this, data.getSmsAddressTo(), data.getSmsMessageBody());
                break;
            default:
                break;
        }
    }

    // //////////////////////////////////////////////////////////////////////
    //
    // region PROGRESS
    //
    // //////////////////////////////////////////////////////////////////////

    private void setShowMainProgress(boolean visible) {
        ViewUtils.setViewVisible(mMainProgressBar, visible ? View.VISIBLE : View.GONE, false);
    }

    private void setShowLayoutProgress(boolean visible) {
        // The progress view belongs to the current step layout. If that layout has none, the call
        // does nothing.
        View progressLayout = mLayout.findViewById(ViewIds.flowRootLayout); // a flow step layout, not the activity layout
        // Only a ProgressLayout root can show progress; any other view type is left alone.
        if (progressLayout instanceof ProgressLayout) {
            ((ProgressLayout) progressLayout).setShowProgress(visible);
        }
    }

    // //////////////////////////////////////////////////////////////////////
    //
    // region HELPERS
    //
    // //////////////////////////////////////////////////////////////////////

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showPopOutDisclaimer(final Flow flow) {
        // Pop-out data is looked up with this activity as context; a missing collection or item
        // ends the session with POPOUT_DATA_MISSING.
        PopOutDataItem popOutData = null;
        if (mPopOutData != null) {
            popOutData = mPopOutData.getPopOutData(this);
        }

        if (popOutData == null) {
            notifyErrorAndFinish(PaymentError.of(PaymentError.POPOUT_DATA_MISSING, mPaymentInfo));
            return;
        }

        // dialog theme resource ids depending on the platform version
        int theme = android.R.style.Theme_Dialog;
        // Picks the newest built-in dialog theme for the running version: Material from Lollipop
        // on, Holo from Ice Cream Sandwich on, the plain dialog theme below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            theme = android.R.style.Theme_Material_Dialog_Alert;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            theme = android.R.style.Theme_Holo_Dialog;
        }

        // Wrapping the activity applies the chosen theme to the dialog alone, not to the activity.
        Context ctxThemeWrapper = new ContextThemeWrapper(this, theme);
        new AlertDialog.Builder(ctxThemeWrapper)
                .setTitle(popOutData.getTitle())
                .setMessage(popOutData.getDescription())
                .setPositiveButton(popOutData.getPositiveButtonText(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flow is resumed only on the positive button; the negative button
                        // leaves the flow where it is.
                        flow.resume();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(popOutData.getNegativeButtonText(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Hides the step progress that onPositiveClick showed, so the user can act
                        // on the layout again.
                        setShowLayoutProgress(false); // undo action status
                    }
                })
                .show();
    }

    /**
     * Swaps in a new step layout: it is added hidden, the old view is removed, then it is revealed
     * through ViewUtils with the last argument set to true. A null view leaves the current layout
     * in place.
     */
    void setLayout(View view) {
        if (view != null) {
            view.setVisibility(View.GONE); // for animation purpose
            mLayout.removeAllViews();
            mLayout.addView(view);

            ViewUtils.setViewVisible(view, View.VISIBLE, true);
        }
    }

    // //////////////////////////////////////////////////////////////////////
    //
    // region LISTENERS
    //
    // //////////////////////////////////////////////////////////////////////

    private PaymentWebViewClient.Listener mWebViewClientListener = new PaymentWebViewClient.Listener() {

        // Finishing here sends no report itself; the report comes from onDestroy.
        @Override
        public void onCallbackUrlDetected(String url) {
            // finish activity
            PaymentActivity.this.finish();
        }

        // Load errors are not reported and do not hide the progress indicators.
        @Override
        public void onWebViewReceivedError(int errorCode, String description, String failingUrl) {
            // NOOP
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // page loaded, hide progress indicators
            setShowLayoutProgress(false);
            // Both spinners are hidden because the web path never hides the main progress bar
            // anywhere else.
            setShowMainProgress(false);
        }
    };

    // endregion
}
