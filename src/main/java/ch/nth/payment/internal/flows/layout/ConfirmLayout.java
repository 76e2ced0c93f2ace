/*
 * Builds in code a vertical confirmation dialog view with four sections. The header row holds a
 * title and an "x" dismiss control. The content block holds a bold title and body text. A row of
 * positive and negative buttons shares a frame with a centered progress bar, and the footer holds
 * an info button and a logo. The constructor creates and nests every view with fixed geometry but
 * no text. setupStyle then applies colors, background and button configs from the shared
 * LayoutStyle, and setupContent fills in texts, listeners and the logo from a FlowDataItem, hiding
 * parts left empty. Call setupStyle before setupContent: setupStyle may set a separator INVISIBLE,
 * so running it afterwards could replace a GONE set by setupContent and bring the separator's 2
 * pixel line back.
 */
package ch.nth.payment.internal.flows.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.nth.payment.PaymentInfo;
import ch.nth.payment.R;
import ch.nth.payment.internal.flows.nativeflow.data.FlowDataItem;
import ch.nth.payment.internal.flows.nativeflow.dms.MediaParser;
import ch.nth.payment.internal.flows.nativeflow.dms.Options;
import ch.nth.payment.internal.flows.nativeflow.style.DialogSpec;
import ch.nth.payment.internal.flows.nativeflow.style.LayoutStyle;
import ch.nth.payment.internal.request.PaymentParamsManager;
import ch.nth.payment.internal.util.DisplayUtils;

/**
 * As a ProgressLayout it exposes setShowProgress, while all other setup goes through the
 * package-private setupStyle and setupContent.
 */
final class ConfirmLayout extends LinearLayout
        implements ProgressLayout
{
    private LinearLayout mHeaderContainer;
    private LinearLayout mContentContainer;
    /**
     * This row holds the positive and negative buttons inside mButtonAndProgressContainer, and it
     * is the view that setShowProgress hides while the spinner shows.
     */
    private LinearLayout mButtonContainer;
    private LinearLayout mFooterContainer;

    private TextView mDialogTitle;
    private TextView mContentTitle;
    private TextView mContentText;
    private TextView mBtnDismiss;
    private TextView mBtnNeutral;

    private Button mBtnNegative;
    private Button mBtnPositive;

    private ImageView mLogo;
    private View mHeaderSeparator;
    private View mFooterSeparator;

    private ProgressBar mProgressBar;

    /**
     * This FrameLayout stacks mButtonContainer and mProgressBar in the same area, so
     * setShowProgress can show one in place of the other.
     */
    private FrameLayout mButtonAndProgressContainer;

    @Override
    public void setShowProgress(boolean show)
    {
        // Both views switch between VISIBLE and INVISIBLE, never GONE, so the button row keeps its
        // measured height and the wrap-content frame does not shrink while the spinner shows.
        // show=true gives the progress bar VISIBLE and the buttons INVISIBLE; show=false gives the
        // reverse.
        ViewUtils.setViewVisible(mProgressBar, show ? VISIBLE : INVISIBLE, true);
        ViewUtils.setViewVisible(mButtonContainer, show ? INVISIBLE : VISIBLE, true);
    }

    public ConfirmLayout(Context context)
    {
        super(context);

        ViewUtils.setIdIfNotNull(this, ViewIds.flowRootLayout);

        // Spacing values are converted to pixels once here from 8, 16, 32 and 48 dp, and every
        // margin and padding below uses these converted values.
        int dimenM = DisplayUtils.getDimenPx(context, Dimensions.DIMEN_MEDIUM);
        int dimenL = DisplayUtils.getDimenPx(context, Dimensions.DIMEN_LARGE);
        int dimenX = DisplayUtils.getDimenPx(context, Dimensions.DIMEN_X_LARGE);
        int dimenXX = DisplayUtils.getDimenPx(context, Dimensions.DIMEN_XX_LARGE);

        mHeaderContainer = new LinearLayout(context);
        mContentContainer = new LinearLayout(context);
        mButtonContainer = new LinearLayout(context);
        mFooterContainer = new LinearLayout(context);

        FrameLayout logoContainer = new FrameLayout(context);
        FrameLayout btnDismissContainer = new FrameLayout(context);

        mFooterSeparator = new View(context);
        mHeaderSeparator = new View(context);

        mDialogTitle = new TextView(context);
        mContentTitle = new TextView(context);
        mContentText = new TextView(context);
        mBtnPositive = new Button(context);
        mBtnNegative = new Button(context);
        mBtnNeutral = new TextView(context);
        mBtnDismiss = new TextView(context);
        mLogo = new ImageView(context);
        mProgressBar= ViewUtils.getStyledProgressBar(context);
        // The progress bar starts INVISIBLE, so a new layout shows its buttons until
        // setShowProgress(true) is called.
        mProgressBar.setVisibility(INVISIBLE);

        mButtonAndProgressContainer = new FrameLayout(context);

        setOrientation(VERTICAL);
        mHeaderContainer.setOrientation(HORIZONTAL);
        mContentContainer.setOrientation(VERTICAL);
        mButtonContainer.setOrientation(HORIZONTAL);
        mFooterContainer.setOrientation(HORIZONTAL);

        // Several views share each of these LayoutParams objects by reference, for example
        // paramWrapLine is used by all four section containers. Changing a field of one later
        // therefore changes every view that holds it.
        LinearLayout.LayoutParams paramMatch = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        LinearLayout.LayoutParams paramWrapAll = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams paramWrapWidth = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams paramWrapLine = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        FrameLayout.LayoutParams paramBtnDismiss = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramBtnDismiss.gravity = Gravity.RIGHT;
        paramBtnDismiss.leftMargin = dimenL;
        paramBtnDismiss.rightMargin = dimenL;
        paramBtnDismiss.bottomMargin = dimenL;
        paramBtnDismiss.topMargin = dimenL;

        LinearLayout.LayoutParams paramBtnPosHorizontal = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both buttons use MATCH_PARENT width with weight 1. The spare width is then minus one row
        // width, and each button gets the full width minus half of that, which is half the row.
        // Margins of 32 dp on the outer sides and 8 dp on the inner sides leave a 16 dp gap
        // between the two buttons.
        paramBtnPosHorizontal.weight = 1.0f;
        paramBtnPosHorizontal.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        paramBtnPosHorizontal.leftMargin = dimenX;
        paramBtnPosHorizontal.rightMargin = dimenM;
        paramBtnPosHorizontal.bottomMargin = dimenL;
        paramBtnPosHorizontal.topMargin = dimenL;

        LinearLayout.LayoutParams paramBtnNegHorizontal = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramBtnNegHorizontal.weight = 1.0f;
        paramBtnNegHorizontal.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        paramBtnNegHorizontal.leftMargin = dimenM;
        paramBtnNegHorizontal.rightMargin = dimenX;
        paramBtnNegHorizontal.bottomMargin = dimenL;
        paramBtnNegHorizontal.topMargin = dimenL;

        LinearLayout.LayoutParams paramBtnNeutral = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramBtnNeutral.gravity = Gravity.CENTER_VERTICAL;
        paramBtnNeutral.setMargins(dimenL, dimenL, dimenL, 0);

        // The logo is a square of DIMEN_LOGO_IMAGE (92 dp) pinned to the bottom right corner of
        // its full-width container in the footer.
        int logoSize = DisplayUtils.getDimenPx(context, Dimensions.DIMEN_LOGO_IMAGE);
        FrameLayout.LayoutParams paramLogoImg = new FrameLayout.LayoutParams(
                logoSize, logoSize);
        paramLogoImg.gravity = Gravity.BOTTOM | Gravity.RIGHT;


        LinearLayout.LayoutParams paramSeparators = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 2);

        LinearLayout.LayoutParams paramButtonAndProgressContainer = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The progress bar is 48 dp square and centered in the frame, over the same area as the
        // button row.
        FrameLayout.LayoutParams paramProgressBar = new FrameLayout.LayoutParams(
                dimenXX, dimenXX);
        paramProgressBar.gravity = Gravity.CENTER;

        mContentContainer.setPadding(dimenM, dimenM, dimenM, dimenM);
        mButtonContainer.setPadding(dimenM, dimenM, dimenM, dimenM);

        setLayoutParams(paramMatch);
        mHeaderContainer.setLayoutParams(paramWrapLine);
        mContentContainer.setLayoutParams(paramWrapLine);
        mButtonContainer.setLayoutParams(paramWrapLine);
        mFooterContainer.setLayoutParams(paramWrapLine);
        logoContainer.setLayoutParams(paramWrapWidth);
        // The dismiss container has MATCH_PARENT width, so in the horizontal header it takes the
        // width left after the title. Its RIGHT gravity then pushes the dismiss text to the far
        // edge.
        btnDismissContainer.setLayoutParams(paramMatch);

        mHeaderSeparator.setLayoutParams(paramSeparators);
        // Gray is the fallback separator color, which setupStyle replaces when the style supplies
        // a separator color.
        mHeaderSeparator.setBackgroundColor(Color.GRAY);
        mFooterSeparator.setLayoutParams(paramSeparators);
        mFooterSeparator.setBackgroundColor(Color.GRAY);

        mDialogTitle.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        mDialogTitle.setTypeface(mDialogTitle.getTypeface(), Typeface.BOLD);
        mDialogTitle.setPadding(dimenL, dimenL, dimenL, dimenL);
        mDialogTitle.setLayoutParams(paramWrapAll);
        mContentTitle.setTypeface(mContentTitle.getTypeface(), Typeface.BOLD);
        mContentTitle.setLayoutParams(paramWrapAll);
        mContentText.setLayoutParams(paramWrapAll);

        mBtnNeutral.setGravity(Gravity.CENTER);
        mBtnNeutral.setLayoutParams(paramBtnNeutral);
        mBtnNeutral.setPadding(dimenM, dimenM, dimenM, dimenM);
        mBtnNeutral.setMinimumWidth(DisplayUtils.getDimenPx(context, Dimensions.DIMEN_NEUTRAL_BTN_MIN_WIDTH));

        mBtnDismiss.setLayoutParams(paramBtnDismiss);
        mBtnDismiss.setPadding(dimenM, 0, dimenM, 0);
        mBtnDismiss.setGravity(Gravity.TOP);

        mBtnPositive.setLayoutParams(paramBtnPosHorizontal);
        mBtnNegative.setLayoutParams(paramBtnNegHorizontal);

        mButtonAndProgressContainer.setLayoutParams(paramButtonAndProgressContainer);
        mLogo.setLayoutParams(paramLogoImg);

        // Sections are added in display order: header, header separator, content, button and
        // progress frame, footer separator, footer.
        btnDismissContainer.addView(mBtnDismiss);
        mHeaderContainer.addView(mDialogTitle);
        mHeaderContainer.addView(btnDismissContainer);
        addView(mHeaderContainer);
        addView(mHeaderSeparator);

        mContentContainer.addView(mContentTitle);
        mContentContainer.addView(mContentText);
        addView(mContentContainer);

        mButtonContainer.addView(mBtnPositive);
        mButtonContainer.addView(mBtnNegative);

        mButtonAndProgressContainer.addView(mButtonContainer);
        // The progress bar is added after the button container, so the frame draws it above the
        // buttons.
        mButtonAndProgressContainer.addView(mProgressBar, paramProgressBar);
        addView(mButtonAndProgressContainer);
        addView(mFooterSeparator);

        mFooterContainer.addView(mBtnNeutral);
        logoContainer.addView(mLogo);
        mFooterContainer.addView(logoContainer);
        addView(mFooterContainer);

        // These fixed resource ids let each button and the button row be found with findViewById.
        ViewUtils.setIdIfNotNull(mBtnPositive, R.id.confirm_dialog_yes);
        ViewUtils.setIdIfNotNull(mBtnNeutral, R.id.confirm_dialog_info);
        ViewUtils.setIdIfNotNull(mBtnDismiss, R.id.confirm_dialog_cancel);
        ViewUtils.setIdIfNotNull(mBtnNegative, R.id.confirm_dialog_no);
        ViewUtils.setIdIfNotNull(mButtonContainer, R.id.confirm_dialog_button_container);
    }

    void setupStyle(final Context context)
    {
        LayoutStyle style = PaymentParamsManager.getInstance().getLayoutStyle();
        // Without a LayoutStyle the method returns at once, and the views keep the constructor
        // defaults, including the gray separators.
        if (style == null)
        {
            return;
        }

        DialogSpec ds = style.getDialogSpec(context);

        ViewUtils.setTextColorIfValid(mDialogTitle, ds.getTitleColor());
        // The content title and the body both use the dialog text color; only the dialog title
        // uses the title color.
        ViewUtils.setTextColorIfValid(mContentTitle, ds.getTextColor());
        ViewUtils.setTextColorIfValid(mContentText, ds.getTextColor());

        ViewUtils.setBackground(this, ShapeSculptor.getShape(context, ds));

        // When setBackgroundColor reports that the separator color could not be applied, the
        // separator becomes INVISIBLE rather than GONE, so its 2 pixel line still spaces the
        // sections.
        if (!ViewUtils.setBackgroundColor(mHeaderSeparator, ds.getSeparatorColor()))
        {
            mHeaderSeparator.setVisibility(INVISIBLE);
        }

        if (!ViewUtils.setBackgroundColor(mFooterSeparator, ds.getSeparatorColor()))
        {
            mFooterSeparator.setVisibility(INVISIBLE);
        }

        ViewUtils.setupButton(context, mBtnPositive, style.getPositiveButtonConfig());
        ViewUtils.setupButton(context, mBtnNeutral, style.getNeutralButtonConfig());
        ViewUtils.setupButton(context, mBtnNegative, style.getNegativeButtonConfig());
        ViewUtils.setupButton(context, mBtnDismiss, style.getDismissButtonConfig());
    }

    void setupContent(Context context, PaymentInfo paymentInfo, FlowDataItem data,
                      final ActionListener callback)
    {
        // With no data the method returns before any text or listener is set, so none of the
        // buttons gets a listener.
        if (data == null)
        {
            return;
        }

        // separators by default are set to be visible
        boolean isHeaderPresent = ViewUtils.setTextOrSetGone(mDialogTitle, data.getTitle(), paymentInfo);
        // Without a title, the header separator is removed from the layout, while the header row
        // stays in place with the dismiss control.
        if (!isHeaderPresent)
        {
            mHeaderSeparator.setVisibility(View.GONE);
        }

        ViewUtils.setTextOrSetGone(mContentTitle, data.getContentTitle(), paymentInfo);
        ViewUtils.setTextOrSetGone(mContentText, data.getContentDescription(), paymentInfo);

        ViewUtils.setTextOrSetGone(mBtnPositive, data.getPositiveButtonText(), paymentInfo);
        ViewUtils.setTextOrSetGone(mBtnNegative, data.getNegativeButtonText(), paymentInfo);
        // The info button is hidden as INVISIBLE instead of GONE, so it keeps its minimum width in
        // the footer. Its result, isNeutralSet, is used by the footer check below.
        boolean isNeutralSet = ViewUtils.setTextOrHide(mBtnNeutral, data.getInfoButtonText(), paymentInfo, INVISIBLE);
        mBtnDismiss.setText("x");

        ViewUtils.setPositiveListener(mBtnPositive, callback);
        ViewUtils.setNegativeListener(mBtnNegative, callback);
        // Dismiss gets the same negative listener as the negative button, so the callback sees
        // tapping "x" as the same action.
        ViewUtils.setNegativeListener(mBtnDismiss, callback);
        ViewUtils.setInfoListener(mBtnNeutral, callback, data.getInfoTag());

        Options options = ViewUtils.getLogoMediaOptions(context);
        String urlLogo = MediaParser.getBestMediaUrl(data.getLogoImage(), options);
        // MediaParser picks the logo URL from the item's logo images using the logo media options.
        // The boolean result, loadingImage, feeds the footer check below.
        boolean loadingImage = ViewUtils.loadImageSetInvisible(urlLogo, mLogo);

        // The footer and its separator are removed only when both the info button and the logo are
        // absent. With no info text but a logo URL, the footer stays, showing the logo beside an
        // invisible info button.
        if (!isNeutralSet && !loadingImage)
        {
            mFooterSeparator.setVisibility(View.GONE);
            mFooterContainer.setVisibility(View.GONE);
        }
    }
}
