/*
 * Builds a standalone view tree with the same header, web view and footer arrangement as
 * InfoDialog, and returns it instead of showing a dialog. getLayout creates and nests the views,
 * gives the buttons resource ids, then calls setupStyle and setupContent in that order. Styling
 * reads the LayoutStyle and PaymentParams from PaymentParamsManager and goes through the ViewUtils
 * and ShapeSculptor helpers. The view fields hold the tree from the latest getLayout call, and
 * each call replaces them.
 */
package ch.nth.payment.internal.flows.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import ch.nth.payment.internal.flows.nativeflow.style.ButtonSpec;
import ch.nth.payment.internal.flows.nativeflow.style.DialogSpec;
import ch.nth.payment.internal.flows.nativeflow.style.LayoutStyle;
import ch.nth.payment.internal.flows.nativeflow.style.PaymentParams;
import ch.nth.payment.internal.request.PaymentParamsManager;
import ch.nth.payment.internal.util.DisplayUtils;

public class InfoLayoutMaker {

    /**
     * Placeholder in the HTML template that is replaced by the layout text colour.
     */
    private static final String WEB_TEXT_COLOR_REPLACEMENT = "%COLOR%";
    /**
     * Placeholder for the item HTML. It is also the whole template when no text colour is set.
     */
    private static final String CONTENT_REPLACEMENT = "%CONTENT%";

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
     * Package-private entry point. Each call builds a fresh tree, so one instance can be reused
     * but keeps only the last tree in its fields.
     */
    View getLayout(Context context, PaymentInfo paymentInfo, InfoDataItem dialogContent) {
        int normalPadding = DisplayUtils.getDimenPx(context, Dimensions.DIMEN_MEDIUM);
        int largePadding = DisplayUtils.getDimenPx(context, Dimensions.DIMEN_LARGE);

        mMainContainer = new LinearLayout(context);
        mHeaderContainer = new LinearLayout(context);
        mFooterContainer = new LinearLayout(context);

        LinearLayout.LayoutParams paramBtnNeutral;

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

        LinearLayout.LayoutParams wrapHeight = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams matchParentAll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout.LayoutParams logoFrameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Shared by the close and back buttons, so both get right gravity and large margins.
        FrameLayout.LayoutParams paramBtnDismiss = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        paramBtnDismiss.leftMargin = largePadding;
        paramBtnDismiss.rightMargin = largePadding;
        paramBtnDismiss.bottomMargin = largePadding;
        paramBtnDismiss.topMargin = largePadding;

        paramBtnNeutral = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramBtnNeutral.gravity = Gravity.CENTER_VERTICAL;
        paramBtnNeutral.setMargins(largePadding, largePadding, largePadding, 0);

        int logoViewSize = DisplayUtils.getDimenPx(context, Dimensions.DIMEN_LOGO_IMAGE);
        FrameLayout.LayoutParams paramLogoImg = new FrameLayout.LayoutParams(logoViewSize, logoViewSize, Gravity.BOTTOM | Gravity.RIGHT);

        // Separators are a fixed 2 px tall.
        LinearLayout.LayoutParams paramSeparators = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        mMainContainer.setLayoutParams(matchParentAll);
        mHeaderContainer.setLayoutParams(wrapHeight);
        mFooterContainer.setLayoutParams(wrapHeight);

        logoFrame.setLayoutParams(logoFrameParams);
        // The close button frame fills the header width left after the back button, pushing the
        // close button to the right edge.
        dismissButtonFrame.setLayoutParams(matchParentAll);

        mHeaderSeparator.setLayoutParams(paramSeparators);
        mHeaderSeparator.setBackgroundColor(Color.GRAY);
        mFooterSeparator.setLayoutParams(paramSeparators);
        mFooterSeparator.setBackgroundColor(Color.GRAY);

        // MATCH_PARENT height lets the web view take the vertical space between the separators.
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webParams.setMargins(normalPadding, normalPadding, normalPadding, normalPadding);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new InfoWebViewClient());
        mWebView.setLayoutParams(webParams);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // setLayerType exists only from API 11, hence the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mBtnNeutral.setGravity(Gravity.CENTER);
        mBtnNeutral.setLayoutParams(paramBtnNeutral);
        mBtnNeutral.setPadding(normalPadding, normalPadding, normalPadding, normalPadding);
        mBtnNeutral.setMinimumWidth(DisplayUtils.getDimenPx(context, Dimensions.DIMEN_NEUTRAL_BTN_MIN_WIDTH));

        mBtnDismiss.setLayoutParams(paramBtnDismiss);
        mBtnDismiss.setPadding(normalPadding, 0, normalPadding, 0);
        mBtnDismiss.setGravity(Gravity.TOP);

        mBtnBack.setPadding(largePadding, largePadding, largePadding, largePadding);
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

        // Resource ids make the three buttons findable in the returned tree by R.id values.
        ViewUtils.setIdIfNotNull(mBtnNeutral, R.id.sslPaymentBtnInfo);
        ViewUtils.setIdIfNotNull(mBtnDismiss, R.id.sslPaymentBtnDismiss);
        ViewUtils.setIdIfNotNull(mBtnBack, R.id.sslPaymentBtnBack);

        // Style is applied first. setupContent then decides what is hidden, so content visibility
        // has the last word.
        setupStyle(context);

        setupContent(context, paymentInfo, dialogContent);

        return mMainContainer;
    }

    private void setupStyle(Context context) {
        LayoutStyle layoutStyle = PaymentParamsManager.getInstance().getLayoutStyle();
        // Without a layout style, the separators keep their gray defaults and the buttons stay
        // unstyled.
        if (layoutStyle == null)
            return;

        DialogSpec dialogSpec = layoutStyle.getDialogSpec(context);
        // ShapeSculptor builds the container background from the dialog spec, and ViewUtils
        // applies it.
        Drawable dialogBackground = ShapeSculptor.getShape(context, dialogSpec);
        ViewUtils.setBackground(mMainContainer, dialogBackground);

        // Back Button
        ButtonSpec backBtnSpec = layoutStyle.getBackButtonConfig().getButtonSpec(context);
        // The back button text colour comes from the back button config's spec, passed through
        // setTextColorIfValid.
        int backTxtColor = backBtnSpec.getTextColor();
        ViewUtils.setTextColorIfValid(mBtnBack, backTxtColor);

        // Separator
        int separatorColor = dialogSpec.getSeparatorColor();
        // Header and footer separators both get the dialog spec's separator colour through the
        // same helper.
        ViewUtils.setBackgroundColorOrSetGone(mHeaderSeparator, separatorColor);
        ViewUtils.setBackgroundColorOrSetGone(mFooterSeparator, separatorColor);

        // Neutral button
        ViewUtils.setupButton(context, mBtnNeutral, layoutStyle.getNeutralButtonConfig());

        // Dismiss button
        ViewUtils.setupButton(context, mBtnDismiss, layoutStyle.getDismissButtonConfig());
    }

    /**
     * Fills in texts, HTML and logo, then hides the footer when it would be empty.
     */
    private void setupContent(Context context, PaymentInfo paymentInfo, InfoDataItem dialogContent) {
        // set data
        ViewUtils.setTextOrSetGone(mBtnBack, dialogContent.getBackButtonText(), paymentInfo);

        // The returned flag records whether the info button got text. It is used below to decide
        // if the footer stays.
        boolean otherButtonSet = ViewUtils.setTextOrHide(mBtnNeutral, dialogContent.getInfoButtonText(), paymentInfo, View.INVISIBLE);

        mBtnDismiss.setText("x");

        // The template logic matches InfoDialog, but the style comes from the PaymentParams here,
        // not from the LayoutStyle used in setupStyle.
        PaymentParams paymentParams = PaymentParamsManager.getInstance().getPaymentParams();
        LayoutStyle layoutStyle = paymentParams.getLayoutStyle();

        // Without a text colour the content is loaded as it is, the same as in InfoDialog.
        String template = CONTENT_REPLACEMENT;
        String textColor = layoutStyle.getLayoutTextColor();
        if (!TextUtils.isEmpty(textColor)) {
            // With a text colour of "#333333", the body style becomes color:#333333 with a 12px
            // font.
            String rawTemplate = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /><style type=\"text/css\"> body {width:97%;margin:0 0.4em;padding:0;color:%COLOR%;font-size:12px; }</style></head><body>%CONTENT%</body></html>";
            template = rawTemplate.replace(WEB_TEXT_COLOR_REPLACEMENT, textColor);
        }

        // Empty item HTML removes the web view. Otherwise the filled template loads with no base
        // URL.
        if (!TextUtils.isEmpty(dialogContent.getContentHtml())) {
            String htmlContent = template.replace(CONTENT_REPLACEMENT, dialogContent.getContentHtml());
            mWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
        } else {
            mWebView.setVisibility(View.GONE);
        }

        // Logo size options come from ViewUtils for this context, not from a fixed 192x192 target
        // as in InfoDialog.
        Options options = ViewUtils.getLogoMediaOptions(context);
        String logoUrl = MediaParser.getBestMediaUrl(dialogContent.getLogoImage(), options);
        // The result records whether a logo load was started for a URL. Together with
        // otherButtonSet, it decides the footer.
        boolean logoImageSet = ViewUtils.loadImageSetInvisible(logoUrl, mLogo);


        // With no info text and no logo, the footer and its separator are removed.
        if (!otherButtonSet && !logoImageSet) {
            mFooterSeparator.setVisibility(View.GONE);
            mFooterContainer.setVisibility(View.GONE);
        }
    }
}
