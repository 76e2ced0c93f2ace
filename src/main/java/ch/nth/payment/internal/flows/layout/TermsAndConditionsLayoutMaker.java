/*
 * Builds the terms-and-conditions panel as a standalone view tree instead of a dialog. The tree
 * has a header with back and close buttons, a WebView for the HTML, and a footer with an info
 * button and a logo. getLayout creates all views and gives the three buttons resource IDs. It then
 * runs setupStyle with the shared LayoutStyle and setupContent with the item's texts, HTML and
 * logo before returning the root. The view fields are overwritten on every call, so they always
 * refer to the tree built last. No click listeners are attached here; callers reach the buttons
 * through their IDs.
 */
package ch.nth.payment.internal.flows.layout;

import android.content.Context;
import android.graphics.Color;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.nth.payment.PaymentInfo;
import ch.nth.payment.R;
import ch.nth.payment.internal.flows.nativeflow.data.InfoDataItem;
import ch.nth.payment.internal.flows.nativeflow.dms.MediaParser;
import ch.nth.payment.internal.flows.nativeflow.dms.Options;
import ch.nth.payment.internal.flows.nativeflow.style.DialogSpec;
import ch.nth.payment.internal.flows.nativeflow.style.LayoutStyle;
import ch.nth.payment.internal.flows.nativeflow.style.PaymentParams;
import ch.nth.payment.internal.request.PaymentParamsManager;
import ch.nth.payment.internal.util.DisplayUtils;

public class TermsAndConditionsLayoutMaker {

    private final static String WEB_TEXT_COLOR_REPLACEMENT = "%COLOR%";
    private final static String CONTENT_REPLACEMENT = "%CONTENT%";
    private final static String DISCLAIMER_WEBTEXT = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /><style type=\"text/css\"> body {width:97%;margin:0 0.4em;padding:0;color:%COLOR%;font-size:12px; }</style></head><body>%CONTENT%</body></html>";

    private LinearLayout mMainContainer;
    private LinearLayout mHeaderContainer;
    private LinearLayout mFooterContainer;
    private View mHeaderSeparator;
    private View mFooterSeparator;
    private WebView mWebView;
    private TextView mBtnBack;
    private TextView mBtnDismiss;
    private TextView mBtnNeutral;
    private ImageView mLogo;


    /**
     * Each call builds a new tree. Styling must come before content, because setupContent hides
     * views that setupStyle has only coloured.
     */
    View getLayout(Context context, PaymentInfo paymentInfo, InfoDataItem infoItem) {

        int smallPadding = DisplayUtils.getDimenPx(context, Dimensions.DIMEN_MEDIUM);
        int bigPadding = DisplayUtils.getDimenPx(context, Dimensions.DIMEN_LARGE);

        mMainContainer = new LinearLayout(context);
        mHeaderContainer = new LinearLayout(context);
        mFooterContainer = new LinearLayout(context);

        // Logo frame goes into the footer, dismiss button frame into the header
        FrameLayout logoFrame = new FrameLayout(context);
        FrameLayout dismissButtonFrame = new FrameLayout(context);

        mFooterSeparator = new View(context);
        mHeaderSeparator = new View(context);

        mBtnBack = new TextView(context);
        mBtnNeutral = new TextView(context);
        mBtnDismiss = new TextView(context);
        mWebView = new WebView(context);
        mLogo = new ImageView(context);

        mMainContainer.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer.setOrientation(LinearLayout.HORIZONTAL);
        mFooterContainer.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams paramsHeaderContainer = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams mainContainerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        LinearLayout.LayoutParams paramLogoFrame = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        FrameLayout.LayoutParams paramBtnDismiss = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramBtnDismiss.gravity = Gravity.RIGHT;
        paramBtnDismiss.leftMargin = bigPadding;
        paramBtnDismiss.rightMargin = bigPadding;
        paramBtnDismiss.bottomMargin = bigPadding;
        paramBtnDismiss.topMargin = bigPadding;

        LinearLayout.LayoutParams paramBtnNeutral = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramBtnNeutral.gravity = Gravity.CENTER_VERTICAL;
        paramBtnNeutral.setMargins(bigPadding, bigPadding, bigPadding, 0);

        int logoSize = DisplayUtils.getDimenPx(context, Dimensions.DIMEN_LOGO_IMAGE);
        FrameLayout.LayoutParams paramLogoImg = new FrameLayout.LayoutParams(logoSize, logoSize);

        paramLogoImg.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        LinearLayout.LayoutParams paramSeparators = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 2);

        mMainContainer.setLayoutParams(mainContainerParams);
        mHeaderContainer.setLayoutParams(paramsHeaderContainer);
        mFooterContainer.setLayoutParams(paramsHeaderContainer);
        logoFrame.setLayoutParams(paramLogoFrame);
        // Full width and height for the dismiss frame let it take whatever header space the back
        // button leaves, so the right-aligned "x" sits at the far edge.
        dismissButtonFrame.setLayoutParams(mainContainerParams);

        mHeaderSeparator.setLayoutParams(paramSeparators);
        mHeaderSeparator.setBackgroundColor(Color.GRAY);

        mFooterSeparator.setLayoutParams(paramSeparators);
        mFooterSeparator.setBackgroundColor(Color.GRAY);

        // Unlike the dialog version, the WebView here fills its parent's height rather than
        // wrapping its content.
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        scrollParams.setMargins(smallPadding, smallPadding, smallPadding, smallPadding);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new InfoWebViewClient());
        mWebView.setLayoutParams(scrollParams);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // setLayerType is only available from API 11, so the software layer is skipped before
        // that.
        if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
            mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        mBtnNeutral.setGravity(Gravity.CENTER);
        mBtnNeutral.setLayoutParams(paramBtnNeutral);
        mBtnNeutral.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        mBtnNeutral.setMinimumWidth(DisplayUtils.getDimenPx(context, Dimensions.DIMEN_NEUTRAL_BTN_MIN_WIDTH));

        mBtnDismiss.setLayoutParams(paramBtnDismiss);
        mBtnDismiss.setPadding(smallPadding, 0, smallPadding, 0);
        mBtnDismiss.setGravity(Gravity.TOP);

        mBtnBack.setPadding(bigPadding, bigPadding, bigPadding, bigPadding);
        mBtnBack.setLayoutParams(paramBtnDismiss);

        mLogo.setLayoutParams(paramLogoImg);
        dismissButtonFrame.addView(mBtnDismiss);

        mHeaderContainer.addView(mBtnBack);
        mHeaderContainer.addView(dismissButtonFrame);

        mMainContainer.addView(mHeaderContainer);
        mMainContainer.addView(mHeaderSeparator);
        mMainContainer.addView(mWebView);
        mMainContainer.addView(mFooterSeparator);
        mFooterContainer.addView(mBtnNeutral);

        logoFrame.addView(mLogo);
        mFooterContainer.addView(logoFrame);
        mMainContainer.addView(mFooterContainer);

        // Fixed IDs let code holding the returned root find the info, dismiss and back buttons
        // with findViewById.
        ViewUtils.setIdIfNotNull(mBtnNeutral, R.id.disclaimer_info_btn);
        ViewUtils.setIdIfNotNull(mBtnDismiss, R.id.disclaimer_dismiss_btn);
        ViewUtils.setIdIfNotNull(mBtnBack, R.id.disclaimer_back_btn);

        setupStyle(context);
        setupContent(context, paymentInfo, infoItem);

        return mMainContainer;
    }


    /**
     * A missing LayoutStyle leaves every view with its default look, including the gray
     * separators.
     */
    private void setupStyle(Context context) {
        LayoutStyle layoutStyle = PaymentParamsManager.getInstance().getLayoutStyle();
        if (layoutStyle == null)
            return;


        // The DialogSpec supplies both the container's background shape and the separator colour
        // used below.
        DialogSpec dialogSpec = layoutStyle.getDialogSpec(context);

        // Shape
        ViewUtils.setBackground(mMainContainer, ShapeSculptor.getShape(context, dialogSpec));

        // Header text color
        int titleColor = layoutStyle.getBackButtonConfig().getButtonSpec(context).getTextColor();
        ViewUtils.setTextColorIfValid(mBtnBack, titleColor);

        // Separator
        int separatorColor = dialogSpec.getSeparatorColor();
        // The same colour goes to both separators, so they are styled or removed together.
        ViewUtils.setBackgroundColorOrSetGone(mHeaderSeparator, separatorColor);
        ViewUtils.setBackgroundColorOrSetGone(mFooterSeparator, separatorColor);

        // Buttons
        ViewUtils.setupButton(context, mBtnNeutral, layoutStyle.getNeutralButtonConfig());
        ViewUtils.setupButton(context, mBtnDismiss, layoutStyle.getDismissButtonConfig());
    }

    /**
     * Needs a non-null infoItem, and reads PaymentParams again from the singleton rather than the
     * LayoutStyle used in setupStyle.
     */
    private void setupContent(Context context, PaymentInfo paymentInfo, InfoDataItem infoItem) {
        // Back button
        ViewUtils.setTextOrSetGone(mBtnBack, infoItem.getBackButtonText(), paymentInfo);

        // Neutral button
        boolean useNeutralButton = ViewUtils.setTextOrHide(mBtnNeutral, infoItem.getInfoButtonText(),
                paymentInfo, View.INVISIBLE);

        // Dismiss text
        mBtnDismiss.setText("x");

        // WebView
        PaymentParams paymentParams = PaymentParamsManager.getInstance()
                .getPaymentParams();

        LayoutStyle layoutStyle = paymentParams.getLayoutStyle();

        // Get web text color (if provided)
        String dialogTextColor = layoutStyle.getLayoutTextColor();

        // Build web text
        // Without a text colour the content is loaded as it is.
        String webTextBase = CONTENT_REPLACEMENT;

        // Without a text colour the template is just "%CONTENT%", so the item's HTML is loaded
        // unwrapped. With colour #222222 it is wrapped in the styled page.
        if (!TextUtils.isEmpty(dialogTextColor)) {
            webTextBase = DISCLAIMER_WEBTEXT.replace(WEB_TEXT_COLOR_REPLACEMENT, dialogTextColor);
        }

        // Set WebView content
        if (!TextUtils.isEmpty(infoItem.getContentHtml())) {
            // The content is inserted after the colour, so a "%COLOR%" inside the item's HTML
            // stays as literal text.
            String webDisclaimerText = webTextBase.replace(CONTENT_REPLACEMENT, infoItem.getContentHtml());
            mWebView.loadDataWithBaseURL(null, webDisclaimerText, "text/html", "utf-8", null);
        } else {
            mWebView.setVisibility(View.GONE);
        }

        // Get best logo
        Options options = ViewUtils.getLogoMediaOptions(context);

        // Options from ViewUtils set the size used to choose among the item's logo images.
        String selectedLogoImageUrl =
                MediaParser.getBestMediaUrl(infoItem.getLogoImage(), options);

        // Load logo (and set invisible if not found)
        boolean logoImageSet = ViewUtils.loadImageSetInvisible(selectedLogoImageUrl, mLogo);

        // The footer and its separator are removed only when neither the info button nor the logo
        // was set, avoiding an empty strip at the bottom.
        if (!useNeutralButton && !logoImageSet) {
            mFooterSeparator.setVisibility(View.GONE);
            mFooterContainer.setVisibility(View.GONE);
        }
    }
}
