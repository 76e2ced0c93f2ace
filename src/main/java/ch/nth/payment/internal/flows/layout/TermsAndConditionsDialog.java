/*
 * Shows a dialog that presents terms-and-conditions HTML in a WebView. The WebView sits between a
 * header with back and close buttons and a footer with an info button and a logo. The constructor
 * captures the shared payment params and resolves the content item. createView builds the view
 * tree and styles it through customizeDialog. populateViews then fills text, HTML and the logo
 * into the same fields, so it relies on createView having run first. initListeners sends clicks to
 * onClick, which closes the dialog or passes the info tag to the registered DialogClickListener.
 * Links tapped inside the HTML go to the inner WebViewClient, which opens mail or dialer apps
 * instead of navigating.
 */
package ch.nth.payment.internal.flows.layout;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.nth.payment.internal.flows.nativeflow.data.InfoDataCollection;
import ch.nth.payment.internal.flows.nativeflow.data.InfoDataItem;
import ch.nth.payment.internal.flows.nativeflow.dms.MediaParser;
import ch.nth.payment.internal.flows.nativeflow.dms.Options;
import ch.nth.payment.internal.flows.nativeflow.dms.Size;
import ch.nth.payment.internal.flows.nativeflow.listener.DialogClickListener;
import ch.nth.payment.internal.flows.nativeflow.style.PaymentParams;
import ch.nth.payment.internal.request.PaymentParamsManager;
import ch.nth.payment.internal.util.DisplayUtils;
import ch.nth.payment.internal.util.PLog;

public class TermsAndConditionsDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Placeholder inside DISCLAIMER_WEBTEXT that is replaced by the layout style's text colour
     * string, which is inserted into the body CSS as it is.
     */
    private final static String WEB_TEXT_COLOR_REPLACEMENT = "%COLOR%";
    /**
     * Placeholder replaced by the item's HTML. On its own it also serves as the whole template
     * when no colour is set, so the content then passes through unchanged.
     */
    private final static String CONTENT_REPLACEMENT = "%CONTENT%";
    /**
     * Wraps the content in a page whose body CSS sets a 97% width, small side margins, a 12px font
     * and the text colour. For colour #333333 and content <p>Hi</p>, the result is the page with
     * color:#333333 and a body of <p>Hi</p>.
     */
    private final static String DISCLAIMER_WEBTEXT = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /><style type=\"text/css\"> body {width:97%;margin:0 0.4em;padding:0;color:%COLOR%;font-size:12px; }</style></head><body>%CONTENT%</body></html>";

    /**
     * Used to create every view and to start the mail and dialer activities from the WebView
     * client.
     */
    private Context mContext;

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
     * Optional receiver for the info button; while it is null, tapping that button does nothing.
     */
    private DialogClickListener mDialogClickListener;

    /**
     * Resolved once in the constructor; it is null when the constructor was given a null
     * collection.
     */
    private InfoDataItem mDialogContent;
    /**
     * Read once from the PaymentParamsManager singleton. When it is null, customizeDialog applies
     * no styling and populateViews loads no HTML.
     */
    private PaymentParams mPaymentParams;

    public void setDialogClickListener(DialogClickListener dialogClickListener) {
        this.mDialogClickListener = dialogClickListener;
    }

    /**
     * getDialogContent runs after super(context) because it reads getContext() from the base
     * dialog.
     */
    public TermsAndConditionsDialog(Context context, InfoDataCollection infoDataCollection) {
        super(context);
        this.mContext = context;
        this.mPaymentParams = PaymentParamsManager.getInstance().getPaymentParams();
        this.mDialogContent = getDialogContent(infoDataCollection);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected View createView() {
        // Medium spacing pads the WebView and the buttons' text; large spacing sets button margins
        // and the back button's padding.
        int smallPadding = DisplayUtils.getDimenPx(getContext(), Dimensions.DIMEN_MEDIUM);
        int bigPadding = DisplayUtils.getDimenPx(getContext(), Dimensions.DIMEN_LARGE);

        mMainContainer = new LinearLayout(mContext);
        mHeaderContainer = new LinearLayout(mContext);
        mFooterContainer = new LinearLayout(mContext);

        // Logo frame goes into the footer, dismiss button frame into the header
        FrameLayout logoFrame = new FrameLayout(mContext);
        FrameLayout dismissButtonFrame = new FrameLayout(mContext);

        mFooterSeparator = new View(mContext);
        mHeaderSeparator = new View(mContext);

        mBtnBack = new TextView(mContext);
        mBtnNeutral = new TextView(mContext);
        mBtnDismiss = new TextView(mContext);
        mWebView = new WebView(mContext);

        mLogo = new ImageView(mContext);

        mMainContainer.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer.setOrientation(LinearLayout.HORIZONTAL);
        mFooterContainer.setOrientation(LinearLayout.HORIZONTAL);

        // One params object serves both the header and the footer: full width, wrapping their
        // height.
        LinearLayout.LayoutParams paramsHeaderContainer = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams mainContainerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        LinearLayout.LayoutParams paramLogoFrame = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // This single instance is given to both the dismiss and the back button, so changing a
        // margin here moves both.
        FrameLayout.LayoutParams paramBtnDismiss = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Right gravity takes effect inside dismissButtonFrame, which fills the header space left
        // after the back button, so the close button ends up at the far right.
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

        // The logo is a square of the DIMEN_LOGO_IMAGE size, anchored to the bottom-right corner
        // of its frame.
        int logoSize = DisplayUtils.getDimenPx(getContext(), Dimensions.DIMEN_LOGO_IMAGE);
        FrameLayout.LayoutParams paramLogoImg = new FrameLayout.LayoutParams(logoSize, logoSize);

        paramLogoImg.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        // Separators are 2 pixels high and full width. Gray is only the starting colour, until
        // customizeDialog recolours or hides them.
        LinearLayout.LayoutParams paramSeparators = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                2);

        mMainContainer.setLayoutParams(mainContainerParams);
        mHeaderContainer.setLayoutParams(paramsHeaderContainer);
        mFooterContainer.setLayoutParams(paramsHeaderContainer);
        logoFrame.setLayoutParams(paramLogoFrame);
        dismissButtonFrame.setLayoutParams(mainContainerParams);

        mHeaderSeparator.setLayoutParams(paramSeparators);
        mHeaderSeparator.setBackgroundColor(Color.GRAY);

        mFooterSeparator.setLayoutParams(paramSeparators);
        mFooterSeparator.setBackgroundColor(Color.GRAY);

        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        scrollParams.setMargins(smallPadding, smallPadding, smallPadding, smallPadding);

        // JavaScript runs in the loaded HTML, and link taps are routed through MyWebViewClient.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setLayoutParams(scrollParams);
        // A transparent WebView background lets the container's background shape show through
        // behind the text.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // setLayerType exists only from API 11, so older devices keep the default layer type.
        if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
            mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        mBtnNeutral.setGravity(Gravity.CENTER);
        mBtnNeutral.setLayoutParams(paramBtnNeutral);
        mBtnNeutral.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        // The minimum width keeps the info button from shrinking to its text width when the text
        // is short.
        mBtnNeutral.setMinimumWidth(DisplayUtils.getDimenPx(getContext(), Dimensions.DIMEN_NEUTRAL_BTN_MIN_WIDTH));

        mBtnDismiss.setLayoutParams(paramBtnDismiss);
        // No vertical padding plus top gravity keeps the "x" glyph near the top edge of the close
        // button.
        mBtnDismiss.setPadding(smallPadding, 0, smallPadding, 0);
        mBtnDismiss.setGravity(Gravity.TOP);

        mBtnBack.setPadding(bigPadding, bigPadding, bigPadding, bigPadding);
        mBtnBack.setLayoutParams(paramBtnDismiss);

        mLogo.setLayoutParams(paramLogoImg);

        dismissButtonFrame.addView(mBtnDismiss);

        mHeaderContainer.addView(mBtnBack);
        mHeaderContainer.addView(dismissButtonFrame);

        // Vertical order of the finished tree: header, header separator, WebView, footer
        // separator, footer. The footer gets its button and logo frame before it is appended last.
        mMainContainer.addView(mHeaderContainer);
        mMainContainer.addView(mHeaderSeparator);
        mMainContainer.addView(mWebView);
        mMainContainer.addView(mFooterSeparator);
        mFooterContainer.addView(mBtnNeutral);

        logoFrame.addView(mLogo);
        mFooterContainer.addView(logoFrame);
        mMainContainer.addView(mFooterContainer);

        // Styling runs only after every view exists, because customizeDialog sets colours and
        // backgrounds on these fields.
        customizeDialog();
        return mMainContainer;
    }


    @Override
    protected void populateViews() {
        // GONE removes the back button from the header entirely, so the dismiss frame takes the
        // full width.
        if (!TextUtils.isEmpty(mDialogContent.getBackButtonText())) {
            mBtnBack.setText(mDialogContent.getBackButtonText());
        } else {
            mBtnBack.setVisibility(View.GONE);
        }

        // The template is chosen first and the content is inserted second. Inserting the HTML last
        // means a "%COLOR%" inside the content is never replaced.
        if (mPaymentParams != null) {
            // Without a text colour the content is loaded as it is, without the styled template.
            String sourceText = CONTENT_REPLACEMENT;
            // Color.parseColor is not applied here; the colour string goes into the CSS unchecked,
            // unlike the colours in customizeDialog.
            if (!TextUtils.isEmpty(mPaymentParams.getLayoutStyle().getLayoutTextColor())) {
                sourceText = DISCLAIMER_WEBTEXT;
                sourceText = sourceText.replace(WEB_TEXT_COLOR_REPLACEMENT, mPaymentParams.getLayoutStyle().getLayoutTextColor());
            }

            if (!TextUtils.isEmpty(mDialogContent.getContentHtml())) {
                sourceText = sourceText.replace(CONTENT_REPLACEMENT, mDialogContent.getContentHtml());
                // Loaded as it is: a data URL would cut the page at the colour's '#'.
                mWebView.loadDataWithBaseURL(null, sourceText, "text/html", "utf-8", null);
            } else {
                // Empty HTML removes the WebView so the separators sit next to each other.
                mWebView.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(mDialogContent.getInfoButtonText())) {
            mBtnNeutral.setText(mDialogContent.getInfoButtonText());
        } else {
            // INVISIBLE keeps the button's space, so the logo frame next to it does not shift.
            mBtnNeutral.setVisibility(View.INVISIBLE);
        }

        // The close button's label is fixed and is not taken from the content item.
        mBtnDismiss.setText("x");

        // Asks MediaParser for a logo URL against a 192 by 192 target size; an empty result hides
        // the logo below.
        Options options = new Options.Builder(new Size(192, 192))
                .withReturnOriginalIfNotFound(true)
                .build();

        String selectedLogoImageUrl =
                MediaParser.getBestMediaUrl(mDialogContent.getLogoImage(), options);
        if (!TextUtils.isEmpty(selectedLogoImageUrl)) {
            getImage(mLogo, selectedLogoImageUrl);
        } else {
            mLogo.setVisibility(View.INVISIBLE);
        }

        // When there is neither a logo URL nor info-button text, the whole footer and its
        // separator are removed instead of leaving an empty strip.
        if (TextUtils.isEmpty(selectedLogoImageUrl) && TextUtils.isEmpty(mDialogContent.getInfoButtonText())) {
            mFooterSeparator.setVisibility(View.GONE);
            mFooterContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        mBtnBack.setOnClickListener(this);
        mBtnDismiss.setOnClickListener(this);
        mBtnNeutral.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Back and close both just dismiss. The info button leaves the dialog open and only
        // forwards the item's info tag.
        if (view == mBtnBack) {
            this.dismiss();
        } else if (view == mBtnNeutral) {
            if (mDialogClickListener != null)
                mDialogClickListener.onInfoClick(mDialogContent.getInfoTag());
        } else if (view == mBtnDismiss) {
            this.dismiss();
        }
    }

    /**
     * Intercepts every link tapped in the loaded HTML, so the dialog's page is never replaced by
     * another one.
     */
    final class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every URL returns true, so the WebView never navigates. Only mailto and tel links
            // start an external activity, and all other links, or one that no app handles, are
            // ignored.
            if (url.startsWith("mailto:")) {

                // Reload after handing off the mail intent restores the page state.
                MailTo mt = MailTo.parse(url);
                // Any MailTo field missing from the link comes back null and is passed into the
                // intent as it is.
                Intent i = newEmailIntent(mContext, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                try {
                    mContext.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    PLog.w("No app handles %s", url);
                }
                // The reload runs whether or not an app accepted the intent.
                view.reload();
                return true;

            } else if (url.startsWith("tel:")) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    PLog.w("No app handles %s", url);
                }
            } else {
                return true;
            }

            return true;
        }
    }

    /**
     * Builds an ACTION_SEND intent with the rfc822 type, so mail apps are the intended targets.
     * The address is wrapped in a one-element array as EXTRA_EMAIL expects, and so is the CC
     * address.
     */
    public static Intent newEmailIntent(Context context, String address, String subject, String body, String carbonCopy) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, carbonCopy == null ? null : new String[]{carbonCopy});
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * Technique to apply custom style to dialog (based on integration settings)
     */
    @SuppressLint("NewApi")
    private void customizeDialog() {
        // Every style field is optional: an empty value keeps the default look. The exception is
        // the separators, which are hidden when they have no colour.
        if (mPaymentParams != null) {
            int sdkVersion = VERSION.SDK_INT;

            if (!TextUtils.isEmpty(mPaymentParams.getLayoutStyle().getLayoutBgColor())) {
                String layoutBgColor = mPaymentParams.getLayoutStyle().getLayoutBgColor();
                String dialogRadius = mPaymentParams.getLayoutStyle().getLayoutRadius();

                // setBackground exists only from API 16 (JELLY_BEAN), so older devices use the
                // deprecated setBackgroundDrawable with the same shape.
                if (sdkVersion < VERSION_CODES.JELLY_BEAN) {
                    mMainContainer.setBackgroundDrawable(getShape(dialogRadius, layoutBgColor, null, null));
                } else {
                    mMainContainer.setBackground(getShape(dialogRadius, layoutBgColor, null, null));
                }
            }

            if (!TextUtils.isEmpty(mPaymentParams.getLayoutStyle().getLayoutTitleColor())) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // such as a colour without its leading "#".
                mBtnBack.setTextColor(Color.parseColor(mPaymentParams.getLayoutStyle().getLayoutTitleColor()));
            }

            if (!TextUtils.isEmpty(mPaymentParams.getLayoutStyle().getLayoutSeparatorColor())) {
                mHeaderSeparator.setBackgroundColor(Color.parseColor(mPaymentParams.getLayoutStyle().getLayoutSeparatorColor()));
            } else {
                mHeaderSeparator.setVisibility(View.GONE);
            }

            // Both separators share one colour setting, so they are always both coloured or both
            // hidden.
            if (!TextUtils.isEmpty(mPaymentParams.getLayoutStyle().getLayoutSeparatorColor())) {
                mFooterSeparator.setBackgroundColor(Color.parseColor(mPaymentParams.getLayoutStyle().getLayoutSeparatorColor()));
            } else {
                mFooterSeparator.setVisibility(View.GONE);
            }

            if (mPaymentParams.getLayoutStyle().getNeutralButtonConfig() != null) {
                // Text color
                if (!TextUtils.isEmpty(mPaymentParams.getLayoutStyle().getNeutralButtonConfig().getTextColorHEX())) {
                    mBtnNeutral.setTextColor(Color.parseColor(mPaymentParams.getLayoutStyle().getNeutralButtonConfig().getTextColorHEX()));
                }

                // These four strings go to getShape unchecked and may be empty or null.
                String bgColor = mPaymentParams.getLayoutStyle().getNeutralButtonConfig().getBgColorHEX();
                String strokeColor = mPaymentParams.getLayoutStyle().getNeutralButtonConfig().getStrokeColorHEX();
                String strokeWidth = mPaymentParams.getLayoutStyle().getNeutralButtonConfig().getStrokeWidth();
                String radius = mPaymentParams.getLayoutStyle().getNeutralButtonConfig().getRadius();

                // Background color
                if (sdkVersion < VERSION_CODES.JELLY_BEAN) {
                    mBtnNeutral.setBackgroundDrawable(getShape(radius, bgColor, strokeWidth, strokeColor));
                } else {
                    mBtnNeutral.setBackground(getShape(radius, bgColor, strokeWidth, strokeColor));
                }
            }

            if (mPaymentParams.getLayoutStyle().getDismissButtonConfig() != null) {
                // Text color
                if (!TextUtils.isEmpty(mPaymentParams.getLayoutStyle().getDismissButtonConfig().getTextColorHEX())) {
                    mBtnDismiss.setTextColor(Color.parseColor(mPaymentParams.getLayoutStyle().getDismissButtonConfig().getTextColorHEX()));
                }

                String bgColor = mPaymentParams.getLayoutStyle().getDismissButtonConfig().getBgColorHEX();
                String strokeColor = mPaymentParams.getLayoutStyle().getDismissButtonConfig().getStrokeColorHEX();
                String strokeWidth = mPaymentParams.getLayoutStyle().getDismissButtonConfig().getStrokeWidth();
                String radius = mPaymentParams.getLayoutStyle().getDismissButtonConfig().getRadius();

                // Background color
                if (sdkVersion < VERSION_CODES.JELLY_BEAN) {
                    // The close button's background comes from getDismissShape instead of
                    // getShape, with the same four inputs.
                    mBtnDismiss.setBackgroundDrawable(getDismissShape(radius, bgColor, strokeWidth, strokeColor));
                } else {
                    mBtnDismiss.setBackground(getDismissShape(radius, bgColor, strokeWidth, strokeColor));
                }
            }
        }
    }

    /**
     * Picks the item for PAYMENT_TERMS_AND_CONDITIONS out of the collection through the
     * NativeLayoutType constant; a null collection gives null.
     */
    private InfoDataItem getDialogContent(InfoDataCollection infoDataCollection) {
        if (infoDataCollection == null)
            return null;

        return NativeLayoutType.PAYMENT_TERMS_AND_CONDITIONS.getInfoData(getContext(), infoDataCollection);

    }
}
