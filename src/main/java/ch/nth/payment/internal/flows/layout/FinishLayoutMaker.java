/*
 * Builds the view tree for the finishing dialog of a payment flow in code: a header with a title,
 * a content row with an image beside a title and text, a positive button, and a footer with an
 * info button and a logo. getLayout creates and nests the views in the instance fields, then calls
 * setupStyle and setupContent in that order. Those two read and change the same fields, so they
 * must run after the tree is built. Each call to getLayout replaces every field, so the instance
 * only describes the most recently built layout.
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

public class FinishLayoutMaker {

    /**
     * These view references are assigned in getLayout and read again by setupStyle and
     * setupContent, which is how the three steps share state.
     */
    private View mHeaderSeparator;
    private TextView mDialogTitle;
    private TextView mContentTitle;
    private TextView mContentText;
    private ImageView mContentImage;
    private Button mBtnPositive;
    private TextView mBtnNeutral;
    private View mFooterSeparator;
    private ImageView mLogo;
    private LinearLayout mMainContainer;
    private LinearLayout mHeaderContainer;
    private LinearLayout mContentContainer;
    private LinearLayout mSubContentContainer;
    private LinearLayout mFooterContainer;

    /**
     * Returns mMainContainer, the root of a freshly built tree, with ids set, style applied and
     * text, images and listeners bound.
     */
    View getLayout(Context context, PaymentInfo paymentInfo,
                                FlowDataItem flowDataItem, ActionListener actionListener ) {
        // The dimension keys are resolved to pixels here once, so every margin and padding below
        // is in pixels.
        int dimenSpace = DisplayUtils.getDimenPx(context, Dimensions.DIMEN_MEDIUM);
        int dimenLogo = DisplayUtils.getDimenPx(context, Dimensions.DIMEN_LOGO_IMAGE);
        int dimenInfoText = DisplayUtils.getDimenPx(context, Dimensions.DIMEN_X_MEDIUM);
        int dimenDialogPadding = DisplayUtils.getDimenPx(context, Dimensions.DIMEN_LARGE);
        int dimenBtnPadding = DisplayUtils.getDimenPx(context, Dimensions.DIMEN_X_LARGE);
        int dimenStrut = DisplayUtils.getDimenPx(context, Dimensions.DIMEN_NEUTRAL_BTN_MIN_WIDTH);

        mMainContainer = new LinearLayout(context);
        mHeaderContainer = new LinearLayout(context);
        mContentContainer = new LinearLayout(context);
        mSubContentContainer = new LinearLayout(context);
        mFooterContainer = new LinearLayout(context);
        FrameLayout logoFrame = new FrameLayout(context);
        FrameLayout dismissButtonFrame = new FrameLayout(context);
        mFooterSeparator = new View(context);
        mHeaderSeparator = new View(context);
        mDialogTitle = new TextView(context);
        mContentTitle = new TextView(context);
        mContentText = new TextView(context);
        mBtnPositive = new Button(context);
        mBtnNeutral = new TextView(context);
        mContentImage = new ImageView(context);
        mLogo = new ImageView(context);

        mMainContainer.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer.setOrientation(LinearLayout.HORIZONTAL);
        mContentContainer.setOrientation(LinearLayout.HORIZONTAL);
        mSubContentContainer.setOrientation(LinearLayout.VERTICAL);
        mFooterContainer.setOrientation(LinearLayout.HORIZONTAL);

        // Some params objects are shared. paramLinearHorizontal serves four containers and
        // paramSep serves both separators, so changing one of these instances changes every view
        // that uses it.
        LinearLayout.LayoutParams paramHeaderText = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams paramLinearHorizontal = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams paramFillParent = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams paramLogoFrame = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams paramBtnPositive = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        paramBtnPositive.gravity = Gravity.CENTER;
        paramBtnPositive.leftMargin = dimenBtnPadding;
        paramBtnPositive.rightMargin = dimenBtnPadding;
        paramBtnPositive.bottomMargin = dimenDialogPadding;
        // The positive button fills the width but is inset by dimenBtnPadding on both sides and
        // dimenDialogPadding above and below.
        paramBtnPositive.topMargin = dimenDialogPadding;

        LinearLayout.LayoutParams paramBtnNeutral = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        paramBtnNeutral.gravity = Gravity.CENTER_VERTICAL;
        // The bottom margin is 0, so the info button sits at the bottom of the footer and has
        // padding on its other sides.
        paramBtnNeutral.setMargins(dimenDialogPadding, dimenDialogPadding, dimenDialogPadding, 0);

        FrameLayout.LayoutParams paramLogoImg = new FrameLayout.LayoutParams(
                dimenLogo, dimenLogo
        );
        // The logo has a fixed dimenLogo square and is pinned to the bottom right of its
        // full-width frame, opposite the info button.
        paramLogoImg.gravity = Gravity.RIGHT | Gravity.BOTTOM;

        LinearLayout.LayoutParams paramContentImg = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The separator height is a raw 2 pixels, because LayoutParams sizes are not scaled by
        // density.
        LinearLayout.LayoutParams paramSep = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 2);
        mContentContainer.setPadding(dimenSpace, dimenSpace,
                dimenSpace, dimenSpace);
        mSubContentContainer.setPadding(dimenSpace, dimenSpace,
                dimenSpace, dimenSpace);

        mMainContainer.setLayoutParams(paramFillParent);
        mHeaderContainer.setLayoutParams(paramLinearHorizontal);
        mContentContainer.setLayoutParams(paramLinearHorizontal);
        mSubContentContainer.setLayoutParams(paramLinearHorizontal);
        mFooterContainer.setLayoutParams(paramLinearHorizontal);
        logoFrame.setLayoutParams(paramLogoFrame);
        // Inside the horizontal header, this MATCH_PARENT frame follows the wrap-content title and
        // takes the width that remains.
        dismissButtonFrame.setLayoutParams(paramFillParent);
        mHeaderSeparator.setLayoutParams(paramSep);
        // Gray is the fallback colour. If a style is found, setupStyle may recolour or hide the
        // separators.
        mHeaderSeparator.setBackgroundColor(Color.GRAY);
        mFooterSeparator.setLayoutParams(paramSep);
        mFooterSeparator.setBackgroundColor(Color.GRAY);

        mDialogTitle.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        mDialogTitle.setTypeface(mDialogTitle.getTypeface(), Typeface.BOLD);
        mDialogTitle.setPadding(dimenDialogPadding, dimenDialogPadding,
                dimenDialogPadding, dimenDialogPadding);
        mDialogTitle.setLayoutParams(paramHeaderText);
        mContentTitle.setTypeface(mContentTitle.getTypeface(), Typeface.BOLD);
        mContentText.setGravity(Gravity.CENTER);
        mContentTitle.setGravity(Gravity.CENTER);
        mBtnNeutral.setGravity(Gravity.CENTER);
        mBtnNeutral.setLayoutParams(paramBtnNeutral);
        mBtnNeutral.setPadding(dimenInfoText, dimenInfoText, dimenInfoText, dimenInfoText);
        mBtnNeutral.setMinimumWidth(dimenStrut);
        mBtnPositive.setLayoutParams(paramBtnPositive);
        mContentImage.setLayoutParams(paramContentImg);
        mLogo.setLayoutParams(paramLogoImg);

        // The order of the addView calls sets the vertical order: header, separator, content row,
        // positive button, separator, footer.
        mHeaderContainer.addView(mDialogTitle);
        mHeaderContainer.addView(dismissButtonFrame);
        mMainContainer.addView(mHeaderContainer);
        mMainContainer.addView(mHeaderSeparator);
        mContentContainer.addView(mContentImage);
        mSubContentContainer.addView(mContentTitle);
        mSubContentContainer.addView(mContentText);
        mContentContainer.addView(mSubContentContainer);
        mMainContainer.addView(mContentContainer);
        mMainContainer.addView(mBtnPositive);
        mMainContainer.addView(mFooterSeparator);
        mFooterContainer.addView(mBtnNeutral);
        logoFrame.addView(mLogo);
        mFooterContainer.addView(logoFrame);
        mMainContainer.addView(mFooterContainer);

        // Fixed resource ids let these two buttons be found by id once the tree is attached.
        ViewUtils.setIdIfNotNull(mBtnPositive, R.id.payment_flow_positive_btn);
        ViewUtils.setIdIfNotNull(mBtnNeutral, R.id.payment_flow_dialog_info_btn);


        // Style must run before content. setupContent may then set a view to GONE, which replaces
        // the INVISIBLE state that setupStyle sets on separators, so a missing title removes the
        // header separator entirely.
        setupStyle(context);
        setupContent(context, paymentInfo, flowDataItem, actionListener);

        return mMainContainer;
    }

    private void setupStyle(Context context) {
        // With no layout style configured, this method returns early and the default gray
        // separators and platform text colours stay.
        LayoutStyle style = PaymentParamsManager.getInstance().getLayoutStyle();
        if (style == null) {
            return;
        }
        DialogSpec spec = style.getDialogSpec(context);
        ViewUtils.setTextColorIfValid(mDialogTitle, spec.getTitleColor());
        ViewUtils.setTextColorIfValid(mContentTitle, spec.getTextColor());
        ViewUtils.setTextColorIfValid(mContentText, spec.getTextColor());
        ViewUtils.setBackground(mMainContainer, ShapeSculptor.getShape(context, spec) );
        // A false return from setBackgroundColor is treated as "no colour applied". The separator
        // then becomes INVISIBLE, which keeps its 2 pixels of space but draws nothing.
        if (!ViewUtils.setBackgroundColor(mHeaderSeparator, spec.getSeparatorColor())) {
            mHeaderSeparator.setVisibility(View.INVISIBLE);
        }
        if (!ViewUtils.setBackgroundColor(mFooterSeparator, spec.getSeparatorColor())) {
            mFooterSeparator.setVisibility(View.INVISIBLE);
        }

        ViewUtils.setupButton(context, mBtnPositive, style.getPositiveButtonConfig());
        ViewUtils.setupButton(context, mBtnNeutral, style.getNeutralButtonConfig());
    }

    private void setupContent( Context context, PaymentInfo paymentInfo,
                               FlowDataItem flowDataItem, ActionListener actionListener) {
        // A null item leaves every view empty but visible and attaches no listeners.
        if (flowDataItem == null) {
            return;
        }

        // The boolean result is used as "title shown". Without a title, the separator under the
        // header is removed as well.
        boolean isHeaderPresent = ViewUtils.setTextOrSetGone(mDialogTitle, flowDataItem.getTitle(), paymentInfo);
        if(!isHeaderPresent){
            mHeaderSeparator.setVisibility(View.GONE);
        }

        ViewUtils.setTextOrSetGone(mContentTitle, flowDataItem.getContentTitle(), paymentInfo);
        ViewUtils.setTextOrSetGone( mContentText,
                flowDataItem.getContentDescription(), paymentInfo);
        ViewUtils.setTextOrSetGone(mBtnPositive, flowDataItem.getPositiveButtonText(), paymentInfo);

        // An unset info button is made INVISIBLE, not GONE, so it keeps its place in the footer.
        // The returned flag is needed later to decide whether the footer is shown.
        boolean isNeutralSet = ViewUtils.setTextOrHide( mBtnNeutral,
                flowDataItem.getInfoButtonText(), paymentInfo, View.INVISIBLE);

        ViewUtils.setPositiveListener(mBtnPositive, actionListener);
        // The info tag from the item is passed with the listener, so the action can tell which
        // info entry was tapped.
        ViewUtils.setInfoListener(mBtnNeutral, actionListener, flowDataItem.getInfoTag());

        // Without paymentInfo, the image source falls back to a null url and resource 0, which is
        // passed on to loadImageOrSetGone unchanged.
        String url = null;
        int resId = 0;
        if(paymentInfo != null) {
            url = paymentInfo.getImageUrl();
            resId = paymentInfo.getImageResource();
        }
        ViewUtils.loadImageOrSetGone(url, resId, mContentImage);

        Options options = ViewUtils.getLogoMediaOptions(context);
        // The logo url is chosen from the item's logo media according to the options derived from
        // the context. It is separate from the payment image above.
        url = MediaParser.getBestMediaUrl(flowDataItem.getLogoImage(), options);
        boolean loadingImage = ViewUtils.loadImageSetInvisible(url, mLogo);
        // hide the whole footer when it has neither an info button nor a logo
        if(!isNeutralSet && !loadingImage ){
            // The separator is hidden together with the footer, so no line is left dangling under
            // the positive button.
            mFooterSeparator.setVisibility(View.GONE);
            mFooterContainer.setVisibility(View.GONE);
        }
    }

}
