/*
 * Builds a dialog that shows an HTML fragment in a WebView. The fragment sits between a header
 * holding back and close buttons and a footer holding an info button and a logo. The constructor
 * takes the content item and the shared payment params once. createView then builds the view tree
 * and styles it through customizeDialog. populateViews fills in text, HTML and logo, and
 * initListeners routes clicks to onClick. createView must run before populateViews and
 * initListeners, because they read the view fields it assigns. Links in the page go through
 * MyWebViewClient, and the info button passes the item's info tag to an optional
 * DialogClickListener.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.nth.payment.PaymentUtilsInternal;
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

public class InfoDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Placeholder in the HTML template that is replaced by the layout text colour string.
     */
    private static final String WEB_TEXT_COLOR_REPLACEMENT = "%COLOR%";

    /**
     * Placeholder for the item's HTML. When no text colour is set, this string alone is the
     * template, so replacing it yields the content unchanged.
     */
    private static final String CONTENT_REPLACEMENT = "%CONTENT%";
    /**
     * Optional callback. While it is null, clicks on the info button do nothing.
     */
    private DialogClickListener mDialogClickListener;

    /**
     * The listener is read when a click happens, so it can be set at any point before the user
     * taps.
     */
    public void setDialogClickListener(DialogClickListener listener) {
        this.mDialogClickListener = listener;
    }

    private TextView mBtnBack;
    private TextView mBtnDismiss;
    private TextView mBtnNeutral;
    private WebView mWebView;
    private ImageView mLogo;
    private LinearLayout mMainContainer;
    private LinearLayout mHeaderContainer;
    private LinearLayout mFooterContainer;
    private View mHeaderSeparator;
    private View mFooterSeparator;
    /**
     * Resolved in the constructor through NativeLayoutType.PAYMENT_INFO, and null when the
     * constructor got no collection.
     */
    private InfoDataItem mDialogContent;
    /**
     * Snapshot taken at construction. When it is null, customizeDialog skips all styling and
     * populateViews loads no HTML.
     */
    private PaymentParams mPaymentParams;
    /**
     * Used to build every view and to start the mail and call intents from the web view client.
     */
    private Context mContext;

    public InfoDialog(Context context, InfoDataCollection infoData) {
        super(context);
        mContext = context;
        // Read once here, so later changes in PaymentParamsManager do not reach an already built
        // dialog.
        mPaymentParams = PaymentParamsManager.getInstance().getPaymentParams();
        mDialogContent = getDialogContent(infoData);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected View createView() {
        // Pixel sizes from the Dimensions constants. Medium is used for inner padding, large for
        // button margins and back button padding.
        int normalPadding = DisplayUtils.getDimenPx(getContext(), Dimensions.DIMEN_MEDIUM);
        int largePadding = DisplayUtils.getDimenPx(getContext(), Dimensions.DIMEN_LARGE);

        mMainContainer = new LinearLayout(mContext);
        mHeaderContainer = new LinearLayout(mContext);
        mFooterContainer = new LinearLayout(mContext);

        LinearLayout.LayoutParams paramBtnNeutral;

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

        // wrapHeight is shared by header and footer, and matchParentAll by the main container and
        // the close button frame. Changing one of these objects changes every view that holds it.
        LinearLayout.LayoutParams wrapHeight = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams matchParentAll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout.LayoutParams logoFrameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Right gravity with equal large margins. mBtnBack reuses this same object, so editing it
        // moves both buttons.
        FrameLayout.LayoutParams paramBtnDismiss = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        paramBtnDismiss.leftMargin = largePadding;
        paramBtnDismiss.rightMargin = largePadding;
        paramBtnDismiss.bottomMargin = largePadding;
        paramBtnDismiss.topMargin = largePadding;

        paramBtnNeutral = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramBtnNeutral.gravity = Gravity.CENTER_VERTICAL;
        // No bottom margin, so the info button sits flush with the footer's bottom edge.
        paramBtnNeutral.setMargins(largePadding, largePadding, largePadding, 0);

        int logoViewSize = DisplayUtils.getDimenPx(getContext(), Dimensions.DIMEN_LOGO_IMAGE);
        FrameLayout.LayoutParams paramLogoImg = new FrameLayout.LayoutParams(logoViewSize, logoViewSize, Gravity.BOTTOM | Gravity.RIGHT);

        // Separators are a fixed 2 px tall, not scaled by density.
        LinearLayout.LayoutParams paramSeparators = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        mMainContainer.setLayoutParams(matchParentAll);
        mHeaderContainer.setLayoutParams(wrapHeight);
        mFooterContainer.setLayoutParams(wrapHeight);

        logoFrame.setLayoutParams(logoFrameParams);
        // The frame takes the header width left after the back button, which lets the right
        // gravity put the close button at the far edge.
        dismissButtonFrame.setLayoutParams(matchParentAll);

        mHeaderSeparator.setLayoutParams(paramSeparators);
        mHeaderSeparator.setBackgroundColor(Color.GRAY);
        mFooterSeparator.setLayoutParams(paramSeparators);
        mFooterSeparator.setBackgroundColor(Color.GRAY);

        // Wraps its content in both directions here. InfoLayoutMaker gives its web view
        // MATCH_PARENT height instead.
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        webParams.setMargins(normalPadding, normalPadding, normalPadding, normalPadding);
        // JavaScript is on, so scripts inside the supplied HTML run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setLayoutParams(webParams);
        // Transparent, so the container background drawn by customizeDialog shows behind the text.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setLayerType exists only from API 11, hence the version check.
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mBtnNeutral.setGravity(Gravity.CENTER);
        mBtnNeutral.setLayoutParams(paramBtnNeutral);
        mBtnNeutral.setPadding(normalPadding, normalPadding, normalPadding, normalPadding);
        mBtnNeutral.setMinimumWidth(DisplayUtils.getDimenPx(getContext(), Dimensions.DIMEN_NEUTRAL_BTN_MIN_WIDTH));

        mBtnDismiss.setLayoutParams(paramBtnDismiss);
        mBtnDismiss.setPadding(normalPadding, 0, normalPadding, 0);
        mBtnDismiss.setGravity(Gravity.TOP);

        mBtnBack.setPadding(largePadding, largePadding, largePadding, largePadding);
        mBtnBack.setLayoutParams(paramBtnDismiss);

        mLogo.setLayoutParams(paramLogoImg);

        // Order of the addView calls sets the layout: the header (back, then close frame), header
        // separator, web view, footer separator, and the footer (info button, then logo frame).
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

        // Runs after the tree is built and overrides the gray separators and default button looks
        // set above.
        customizeDialog();

        return mMainContainer;
    }


    @Override
    protected void populateViews() {
        // set data
        if (!TextUtils.isEmpty(mDialogContent.getBackButtonText())) {
            mBtnBack.setText(mDialogContent.getBackButtonText());
        } else {
            mBtnBack.setVisibility(View.GONE);
        }


        // Without payment params the web view stays visible but never gets content.
        if (mPaymentParams != null) {
            // Without a text colour the content is loaded as it is, without the styled template.
            String template = CONTENT_REPLACEMENT;
            // With a text colour of "#333333", the template body style becomes color:#333333 with
            // a 12px font.
            if (!TextUtils.isEmpty(mPaymentParams.getLayoutStyle().getLayoutTextColor())) {
                String rawTemplate = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /><style type=\"text/css\"> body {width:97%;margin:0 0.4em;padding:0;color:%COLOR%;font-size:12px; }</style></head><body>%CONTENT%</body></html>";
                template = rawTemplate.replace(WEB_TEXT_COLOR_REPLACEMENT, mPaymentParams.getLayoutStyle().getLayoutTextColor());
            }
            if (!TextUtils.isEmpty(mDialogContent.getContentHtml())) {
                // When the template is just "%CONTENT%", this replace returns the HTML as given.
                String htmlContent = template.replace(CONTENT_REPLACEMENT, mDialogContent.getContentHtml());
                // Loaded as it is: a data URL would cut the page at the colour's '#'.
                mWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
            } else {
                // An empty item HTML removes the web view, so the separators close up around the
                // gap.
                mWebView.setVisibility(View.GONE);
            }
        }


        if (!TextUtils.isEmpty(mDialogContent.getInfoButtonText())) {
            mBtnNeutral.setText(mDialogContent.getInfoButtonText());
        } else {
            // INVISIBLE, not GONE, keeps the button's space so the logo stays in place.
            mBtnNeutral.setVisibility(View.INVISIBLE);
        }
        // The close button is a plain text "x". Its look comes from the dismiss button config in
        // customizeDialog.
        mBtnDismiss.setText("x");

        // Asks MediaParser for the media entry best fitting a 192x192 target, with the
        // return-original flag set.
        Size logoSize = new Size(192, 192);
        Options options = new Options.Builder(logoSize).withReturnOriginalIfNotFound(true).build();
        String logoUrl = MediaParser.getBestMediaUrl(mDialogContent.getLogoImage(), options);
        if (!TextUtils.isEmpty(logoUrl)) {
            // An empty URL hides the logo but keeps its space. Otherwise getImage loads it into
            // mLogo.
            getImage(mLogo, logoUrl);
        } else {
            mLogo.setVisibility(View.INVISIBLE);
        }

        // With neither a logo URL nor info text, the footer has nothing to show, so it and its
        // separator are removed.
        if (TextUtils.isEmpty(logoUrl) && TextUtils.isEmpty(mDialogContent.getInfoButtonText())) {
            mFooterSeparator.setVisibility(View.GONE);
            mFooterContainer.setVisibility(View.GONE);
        }
    }

    /**
     * All three buttons share this dialog as their listener, and onClick tells them apart by
     * identity.
     */
    @Override
    protected void initListeners() {
        mBtnBack.setOnClickListener(this);
        mBtnDismiss.setOnClickListener(this);
        mBtnNeutral.setOnClickListener(this);
    }

    /**
     * Back and close both dismiss. The info button only notifies the listener and leaves the
     * dialog open.
     */
    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            dismiss();
        } else if (v == mBtnNeutral) {
            if (mDialogClickListener != null) {
                mDialogClickListener.onInfoClick(mDialogContent.getInfoTag());
            }
        } else if (v == mBtnDismiss) {
            dismiss();
        }
    }

    /**
     * Inner class so it can use the dialog's mContext to start the mail and call activities.
     */
    final class MyWebViewClient extends WebViewClient {
        /**
         * Every URL returns true, so the WebView never navigates itself. mailto opens an email
         * chooser intent and reloads the page. tel places a call only when phone permission is
         * held, and otherwise is silently ignored. Any other link, or one that no app handles,
         * does nothing.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("mailto:")) {
                // MailTo.parse splits the URL into to, subject, body and cc, and each can be null
                // when the URL lacks that field.
                MailTo mt = MailTo.parse(url);
                Intent i = newEmailIntent(mContext, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                try {
                    mContext.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    PLog.w("No app handles %s", url);
                }
                view.reload();
                return true;
            } else if (url.startsWith("tel:")) {
                // ACTION_CALL dials without asking the user and needs the call permission, so it
                // is only sent when hasPhonePermission allows it.
                if (PaymentUtilsInternal.hasPhonePermission(mContext)) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse(url));
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        PLog.w("No app handles %s", url);
                    }
                }
                return true;
            } else {
                return true;
            }
        }
    }

    /**
     * Builds an ACTION_SEND intent with type message/rfc822. The single address is wrapped in an
     * array as EXTRA_EMAIL expects, and so is a CC address.
     */
    public static Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A null cc stores a null extra rather than an array that holds null.
        intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * Applies layout style colours and shapes. Colours go through Color.parseColor, which throws
     * IllegalArgumentException on a string it cannot parse, such as "red1".
     */
    @SuppressLint("NewApi")
    private void customizeDialog() {
        if (mPaymentParams != null) {
            int androidAPI = Build.VERSION.SDK_INT;

            if (!TextUtils.isEmpty(mPaymentParams.getLayoutStyle().getLayoutBgColor())) {
                String layoutBgColor = mPaymentParams.getLayoutStyle().getLayoutBgColor();
                String radius = mPaymentParams.getLayoutStyle().getLayoutRadius();
                // setBackground exists only from API 16 (Jelly Bean). Older devices use the
                // deprecated setBackgroundDrawable, which has the same effect.
                if (androidAPI < Build.VERSION_CODES.JELLY_BEAN) {
                    // The dialog background has no stroke, so width and stroke colour are passed
                    // as null.
                    mMainContainer.setBackgroundDrawable(getShape(radius, layoutBgColor, null, null));
                } else {
                    mMainContainer.setBackground(getShape(radius, layoutBgColor, null, null));
                }
            }

            if (!TextUtils.isEmpty(mPaymentParams.getLayoutStyle().getLayoutTitleColor())) {
                // The layout title colour is applied to the back button text.
                mBtnBack.setTextColor(Color.parseColor(mPaymentParams.getLayoutStyle().getLayoutTitleColor()));
            }

            // Header and footer separators share the same separator colour. When it is empty, both
            // are removed.
            if (!TextUtils.isEmpty(mPaymentParams.getLayoutStyle().getLayoutSeparatorColor())) {
                mHeaderSeparator.setBackgroundColor(Color.parseColor(mPaymentParams.getLayoutStyle().getLayoutSeparatorColor()));
            } else {
                mHeaderSeparator.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mPaymentParams.getLayoutStyle().getLayoutSeparatorColor())) {
                mFooterSeparator.setBackgroundColor(Color.parseColor(mPaymentParams.getLayoutStyle().getLayoutSeparatorColor()));
            } else {
                mFooterSeparator.setVisibility(View.GONE);
            }

            if (mPaymentParams.getLayoutStyle().getNeutralButtonConfig() != null) {
                if (!TextUtils.isEmpty(mPaymentParams.getLayoutStyle().getNeutralButtonConfig().getTextColorHEX())) {
                    mBtnNeutral.setTextColor(Color.parseColor(mPaymentParams.getLayoutStyle().getNeutralButtonConfig().getTextColorHEX()));
                }


                // These values are passed to getShape unchecked, so any of them may be null or
                // empty there.
                String bgColor = mPaymentParams.getLayoutStyle().getNeutralButtonConfig().getBgColorHEX();
                String strokeColor = mPaymentParams.getLayoutStyle().getNeutralButtonConfig().getStrokeColorHEX();
                String strokeWidth = mPaymentParams.getLayoutStyle().getNeutralButtonConfig().getStrokeWidth();
                String radius = mPaymentParams.getLayoutStyle().getNeutralButtonConfig().getRadius();
                if (androidAPI < Build.VERSION_CODES.JELLY_BEAN) {
                    mBtnNeutral.setBackgroundDrawable(getShape(radius, bgColor, strokeWidth, strokeColor));
                } else {
                    mBtnNeutral.setBackground(getShape(radius, bgColor, strokeWidth, strokeColor));
                }
            }
            // Without a dismiss config, the close button keeps the default TextView look.
            if (mPaymentParams.getLayoutStyle().getDismissButtonConfig() != null) {
                if (!TextUtils.isEmpty(mPaymentParams.getLayoutStyle().getDismissButtonConfig().getTextColorHEX())) {
                    mBtnDismiss.setTextColor(Color.parseColor(mPaymentParams.getLayoutStyle().getDismissButtonConfig().getTextColorHEX()));
                }

                // The same as the neutral button, but passed to getDismissShape instead of
                // getShape.
                String bgColor = mPaymentParams.getLayoutStyle().getDismissButtonConfig().getBgColorHEX();
                String strokeColor = mPaymentParams.getLayoutStyle().getDismissButtonConfig().getStrokeColorHEX();
                String strokeWidth = mPaymentParams.getLayoutStyle().getDismissButtonConfig().getStrokeWidth();
                String radius = mPaymentParams.getLayoutStyle().getDismissButtonConfig().getRadius();
                if (androidAPI < Build.VERSION_CODES.JELLY_BEAN) {
                    mBtnDismiss.setBackgroundDrawable(getDismissShape(radius, bgColor, strokeWidth, strokeColor));
                } else {
                    mBtnDismiss.setBackground(getDismissShape(radius, bgColor, strokeWidth, strokeColor));
                }
            }


        }

    }

    /**
     * Picks one InfoDataItem out of the collection through the PAYMENT_INFO layout type, using the
     * dialog context.
     */
    private InfoDataItem getDialogContent(InfoDataCollection infoData) {
        if (infoData == null)
            return null;

        return NativeLayoutType.PAYMENT_INFO.getInfoData(getContext(), infoData);
    }


}
