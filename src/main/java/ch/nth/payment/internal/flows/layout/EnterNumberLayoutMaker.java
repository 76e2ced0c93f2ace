/*
 * Builds on demand a vertical dialog for entering a value. It has a header with a title and an "x"
 * dismiss control, a content block with a text input above a full-width positive button, and a
 * footer with an info button and a logo. Each getLayout call creates fresh views into the fields,
 * nests them, runs setupStyle and then setupContent on that new tree, and returns its root. The
 * fields therefore always refer to the tree built by the latest call. Styling comes from the
 * shared LayoutStyle, while texts, listeners and the logo come from a FlowDataItem, with empty
 * parts hidden.
 */
package ch.nth.payment.internal.flows.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.nth.payment.PaymentInfo;
import ch.nth.payment.R;
import ch.nth.payment.internal.flows.nativeflow.data.FlowDataItem;
import ch.nth.payment.internal.flows.nativeflow.dms.MediaParser;
import ch.nth.payment.internal.flows.nativeflow.dms.Options;
import ch.nth.payment.internal.flows.nativeflow.style.DialogSpec;
import ch.nth.payment.internal.flows.nativeflow.style.LayoutStyle;
import ch.nth.payment.internal.request.PaymentParamsManager;

/**
 * This class is not itself a view: it keeps the built views in fields and hands back
 * mMainContainer as the dialog root.
 */
public class EnterNumberLayoutMaker
{
    /**
     * This is the root of the built tree and the view that getLayout returns; setupStyle draws the
     * dialog background on it.
     */
    private LinearLayout mMainContainer;
    private LinearLayout mHeaderContainer;
    private LinearLayout mContentContainer;
    private LinearLayout mFooterContainer;

    private TextView mDialogTitle;
    private TextView mContentText;
    private EditText mEditBox;
    private TextView mBtnDismiss;
    private TextView mBtnNeutral;
    private Button mBtnPositive;

    private ImageView mLogo;
    private View mHeaderSeparator;
    private View mFooterSeparator;

    /**
     * Every call replaces all fields with new views, so the private setup methods only ever touch
     * the tree from the latest call.
     */
    View getLayout(Context context, PaymentInfo paymentInfo, FlowDataItem data,
                   final ActionListener callback)
    {
        FrameLayout logoContainer;
        FrameLayout btnDismissContainer;
        mMainContainer = new LinearLayout(context);
        mHeaderContainer = new LinearLayout(context);
        mContentContainer = new LinearLayout(context);
        mFooterContainer = new LinearLayout(context);

        logoContainer = new FrameLayout(context);
        btnDismissContainer = new FrameLayout(context);

        mFooterSeparator = new View(context);
        mHeaderSeparator = new View(context);

        mDialogTitle = new TextView(context);
        mContentText = new TextView(context);
        mEditBox = new EditText(context);
        mBtnPositive = new Button(context);
        mBtnNeutral = new TextView(context);
        mBtnDismiss = new TextView(context);
        mLogo = new ImageView(context);

        mMainContainer.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer.setOrientation(LinearLayout.HORIZONTAL);
        mContentContainer.setOrientation(LinearLayout.VERTICAL);
        mFooterContainer.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams paramMatch = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout.LayoutParams paramWrapAll = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams paramWrapWidth = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams paramWrapLine = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        FrameLayout.LayoutParams paramBtnDismiss = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramBtnDismiss.gravity = Gravity.RIGHT;
        // Dimensions values go in here without conversion, so margins and paddings are raw pixel
        // counts. For example, DIMEN_LARGE gives 16 px around the dismiss control whatever the
        // screen density.
        paramBtnDismiss.leftMargin = Dimensions.DIMEN_LARGE;
        paramBtnDismiss.rightMargin = Dimensions.DIMEN_LARGE;
        paramBtnDismiss.bottomMargin = Dimensions.DIMEN_LARGE;
        paramBtnDismiss.topMargin = Dimensions.DIMEN_LARGE;

        // The positive button fills the content width minus 32 px on each side and has no weight,
        // because it sits alone on its own line in the vertical content block.
        LinearLayout.LayoutParams paramBtnPositive = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramBtnPositive.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        paramBtnPositive.leftMargin = Dimensions.DIMEN_X_LARGE;
        paramBtnPositive.rightMargin = Dimensions.DIMEN_X_LARGE;
        paramBtnPositive.bottomMargin = Dimensions.DIMEN_LARGE;
        paramBtnPositive.topMargin = Dimensions.DIMEN_LARGE;

        LinearLayout.LayoutParams paramBtnNeutral = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramBtnNeutral.gravity = Gravity.CENTER_VERTICAL;
        paramBtnNeutral.setMargins(Dimensions.DIMEN_LARGE, Dimensions.DIMEN_LARGE, Dimensions.DIMEN_LARGE, 0);

        LinearLayout.LayoutParams paramTextInput = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The input box gets the same 32 px horizontal margins as the positive button, so their
        // edges line up.
        paramTextInput.leftMargin = Dimensions.DIMEN_X_LARGE;
        paramTextInput.rightMargin = Dimensions.DIMEN_X_LARGE;
        paramTextInput.bottomMargin = Dimensions.DIMEN_LARGE;
        paramTextInput.topMargin = Dimensions.DIMEN_LARGE;

        // The logo is a fixed 120 by 120 pixel square, pinned to the bottom right of its
        // full-width footer container.
        FrameLayout.LayoutParams paramLogoImg = new FrameLayout.LayoutParams(
                120, 120);
        paramLogoImg.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        LinearLayout.LayoutParams paramSeparators = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 2);

        mContentContainer.setPadding(Dimensions.DIMEN_MEDIUM, Dimensions.DIMEN_MEDIUM,
                Dimensions.DIMEN_MEDIUM, Dimensions.DIMEN_MEDIUM);

        mMainContainer.setLayoutParams(paramMatch);
        mHeaderContainer.setLayoutParams(paramWrapLine);
        mContentContainer.setLayoutParams(paramWrapLine);
        mFooterContainer.setLayoutParams(paramWrapLine);
        logoContainer.setLayoutParams(paramWrapWidth);
        // With MATCH_PARENT width, the dismiss container takes the header width left after the
        // title, and RIGHT gravity pushes "x" to the far edge.
        btnDismissContainer.setLayoutParams(paramMatch);

        mHeaderSeparator.setLayoutParams(paramSeparators);
        mHeaderSeparator.setBackgroundColor(Color.GRAY);
        mFooterSeparator.setLayoutParams(paramSeparators);
        mFooterSeparator.setBackgroundColor(Color.GRAY);

        mDialogTitle.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        mDialogTitle.setTypeface(mDialogTitle.getTypeface(), Typeface.BOLD);
        mDialogTitle.setPadding(Dimensions.DIMEN_LARGE, Dimensions.DIMEN_LARGE,
                Dimensions.DIMEN_LARGE, Dimensions.DIMEN_LARGE);
        mDialogTitle.setLayoutParams(paramWrapAll);
        mContentText.setLayoutParams(paramWrapAll);
        mEditBox.setLayoutParams(paramTextInput);

        mBtnNeutral.setGravity(Gravity.CENTER);
        mBtnNeutral.setLayoutParams(paramBtnNeutral);
        mBtnNeutral.setPadding(Dimensions.DIMEN_MEDIUM, Dimensions.DIMEN_MEDIUM,
                Dimensions.DIMEN_MEDIUM, Dimensions.DIMEN_MEDIUM);
        mBtnNeutral.setMinimumWidth(Dimensions.DIMEN_NEUTRAL_BTN_MIN_WIDTH);

        mBtnDismiss.setLayoutParams(paramBtnDismiss);
        mBtnDismiss.setPadding(Dimensions.DIMEN_MEDIUM, 0, Dimensions.DIMEN_MEDIUM, 0);
        mBtnDismiss.setGravity(Gravity.TOP);

        mBtnPositive.setLayoutParams(paramBtnPositive);
        mLogo.setLayoutParams(paramLogoImg);

        btnDismissContainer.addView(mBtnDismiss);
        mHeaderContainer.addView(mDialogTitle);
        mHeaderContainer.addView(btnDismissContainer);
        mMainContainer.addView(mHeaderContainer);
        mMainContainer.addView(mHeaderSeparator);
        // The input box is added before the positive button, so it appears above the button in the
        // content block.
        mContentContainer.addView(mEditBox);
        mContentContainer.addView(mBtnPositive);
        mMainContainer.addView(mContentContainer);
        mMainContainer.addView(mFooterSeparator);

        mFooterContainer.addView(mBtnNeutral);
        logoContainer.addView(mLogo);
        mFooterContainer.addView(logoContainer);
        mMainContainer.addView(mFooterContainer);

        // Only three ids are set here, because this layout has no negative button or button row.
        ViewUtils.setIdIfNotNull(mBtnPositive, R.id.confirm_dialog_yes);
        ViewUtils.setIdIfNotNull(mBtnNeutral, R.id.confirm_dialog_info);
        ViewUtils.setIdIfNotNull(mBtnDismiss, R.id.confirm_dialog_cancel);

        // setupStyle runs first because it may mark a separator INVISIBLE. setupContent can then
        // still make that separator GONE when the title or footer is absent; swapping the calls
        // would let INVISIBLE undo GONE.
        setupStyle(context);
        setupContent(context, paymentInfo, data, callback);

        return mMainContainer;
    }

    private void setupStyle(final Context context)
    {
        LayoutStyle style = PaymentParamsManager.getInstance().getLayoutStyle();
        // Without a LayoutStyle the method returns, and the views keep the defaults set in
        // getLayout, including the gray separators.
        if (style == null)
        {
            return;
        }

        DialogSpec ds = style.getDialogSpec(context);

        ViewUtils.setTextColorIfValid(mDialogTitle, ds.getTitleColor());
        ViewUtils.setTextColorIfValid(mContentText, ds.getTextColor());

        ViewUtils.setBackground(mMainContainer, ShapeSculptor.getShape(context, ds));

        // When the separator color cannot be applied, the separator becomes INVISIBLE, so its 2
        // pixel height still spaces the sections.
        if (!ViewUtils.setBackgroundColor(mHeaderSeparator, ds.getSeparatorColor()))
        {
            mHeaderSeparator.setVisibility(View.INVISIBLE);
        }

        if (!ViewUtils.setBackgroundColor(mFooterSeparator, ds.getSeparatorColor()))
        {
            mFooterSeparator.setVisibility(View.INVISIBLE);
        }

        ViewUtils.setupButton(context, mBtnPositive, style.getPositiveButtonConfig());
        ViewUtils.setupButton(context, mBtnNeutral, style.getNeutralButtonConfig());
        ViewUtils.setupButton(context, mBtnDismiss, style.getDismissButtonConfig());
        // The input text takes the dialog text color, the same as the content text.
        ViewUtils.setTextColorIfValid(mEditBox, ds.getTextColor());
    }

    private void setupContent(Context context, PaymentInfo paymentInfo, FlowDataItem data,
                              final ActionListener callback)
    {
        // With no data the method returns before any text or listener is set, so the positive,
        // info and dismiss controls get no listeners.
        if (data == null)
        {
            return;
        }

        // separators by default are set to be visible
        boolean isHeaderPresent = ViewUtils.setTextOrSetGone(mDialogTitle, data.getTitle(), paymentInfo);
        // Without a title, the header separator is removed, while the header row keeps its dismiss
        // control.
        if (!isHeaderPresent)
        {
            mHeaderSeparator.setVisibility(View.GONE);
        }

        ViewUtils.setTextOrSetGone(mContentText, data.getContentDescription(), paymentInfo);

        ViewUtils.setTextOrSetGone(mBtnPositive, data.getPositiveButtonText(), paymentInfo);
        // Unlike the confirm dialog, this uses setTextOrSetGone for the info button, so it is not
        // held as an invisible placeholder. Its result still feeds the footer check below.
        boolean isNeutralSet = ViewUtils.setTextOrSetGone(mBtnNeutral, data.getInfoButtonText(), paymentInfo);
        mBtnDismiss.setText("x");

        ViewUtils.setPositiveListener(mBtnPositive, callback);
        // Dismiss uses the negative listener, so tapping "x" reaches the callback as a negative
        // action.
        ViewUtils.setNegativeListener(mBtnDismiss, callback);
        ViewUtils.setInfoListener(mBtnNeutral, callback, data.getInfoTag());

        Options options = ViewUtils.getLogoMediaOptions(context);
        String urlLogo = MediaParser.getBestMediaUrl(data.getLogoImage(), options);
        // The logo URL comes from MediaParser using the logo media options, and loadingImage
        // carries the result into the footer check.
        boolean loadingImage = ViewUtils.loadImageSetInvisible(urlLogo, mLogo);

        // The footer and its separator are removed only when there is neither info text nor a
        // logo; if either is present, the footer stays.
        if (!isNeutralSet && !loadingImage)
        {
            mFooterSeparator.setVisibility(View.GONE);
            mFooterContainer.setVisibility(View.GONE);
        }
    }
}
