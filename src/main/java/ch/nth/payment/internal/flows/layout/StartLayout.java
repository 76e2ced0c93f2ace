/*
 * Builds the start dialog of the native payment flow entirely in code as a vertical stack: a
 * header with title and dismiss button, a separator, a content row with an image beside a title
 * and text column, and the positive button with a progress bar stacked over it. A second separator
 * follows, then a footer with the info button and logo. The constructor creates every view with
 * default spacing and gray separators; setupStyle then applies the shared LayoutStyle, and
 * setupContent fills in texts, listeners and images. Parts with no data are hidden, and the footer
 * collapses when neither the info button nor the logo is shown.
 */
package ch.nth.payment.internal.flows.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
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

final class StartLayout extends LinearLayout implements ProgressLayout {

    //
    // Basic group view containing header, content, subContent and footer
    //
    private LinearLayout mHeaderContainer;
    private LinearLayout mContentContainer;
    private LinearLayout mSubContentContainer;
    private LinearLayout mFooterContainer;
    private FrameLayout mLogoFrame;
    private FrameLayout mDismissButtonFrame;
    private View mFooterSeparator, mHeaderSeparator;

    //
    // Containing the three basic areas' content (header, content, subContent)
    //
    private TextView mDialogTitle;
    private TextView mContentTitle;
    private TextView mContentText;
    private Button mBtnPositive;
    private TextView mBtnNeutral, mBtnDismiss;
    private ImageView mContentImage;
    private ImageView mLogo;
    private ProgressBar mProgressBar;
    private FrameLayout mButtonAndProgressContainer;

    /**
     * The button and progress bar share one FrameLayout slot, so toggling swaps which one is seen.
     * INVISIBLE rather than GONE keeps the slot's height steady while loading.
     */
    @Override
    public void setShowProgress(boolean showProgressBar) {
        ViewUtils.setViewVisible(mProgressBar, showProgressBar ? VISIBLE : INVISIBLE, true);
        ViewUtils.setViewVisible(mBtnPositive, showProgressBar ? INVISIBLE : VISIBLE, true);
    }

    public StartLayout(Context context) {
        super(context);
        ViewUtils.setIdIfNotNull(this, ViewIds.flowRootLayout);

        // Set up some values needed in configuration and creating views
        int spaceS = DisplayUtils.getDimenPx(context, Dimensions.DIMEN_MEDIUM);
        // These spacing values are read as pixels from Dimensions, and their names shift by one:
        // spaceS is the medium dimension, and spaceXL is the extra-extra-large one used as the
        // progress bar's size.
        int spaceM = DisplayUtils.getDimenPx(context, Dimensions.DIMEN_LARGE);
        int spaceL = DisplayUtils.getDimenPx(context, Dimensions.DIMEN_X_LARGE);
        int spaceXL = DisplayUtils.getDimenPx(context, Dimensions.DIMEN_XX_LARGE);
        mHeaderContainer = new LinearLayout(context);
        mContentContainer = new LinearLayout(context);
        mSubContentContainer = new LinearLayout(context);
        mFooterContainer = new LinearLayout(context);
        mLogoFrame = new FrameLayout(context);
        mDismissButtonFrame = new FrameLayout(context);
        mFooterSeparator = new View(context);
        mHeaderSeparator = new View(context);

        mDialogTitle = new TextView(context);
        mContentTitle = new TextView(context);
        mContentText = new TextView(context);
        mBtnPositive = new Button(context);
        mBtnNeutral = new TextView(context);
        mBtnDismiss = new TextView(context);
        mContentImage = new ImageView(context);
        mContentImage.setId(R.id.start_dialog_image);
        mLogo = new ImageView(context);
        mProgressBar = ViewUtils.getStyledProgressBar(context);
        // Starts hidden, so the positive button shows until setShowProgress(true) is called.
        mProgressBar.setVisibility(INVISIBLE);
        mButtonAndProgressContainer = new FrameLayout(context);

        // This is where we set all the layout params
        this.setOrientation(VERTICAL);
        mHeaderContainer.setOrientation(HORIZONTAL);
        mContentContainer.setOrientation(HORIZONTAL);
        mSubContentContainer.setOrientation(VERTICAL);
        mFooterContainer.setOrientation(HORIZONTAL);

        // These param objects are shared: wrapHeight is set on all four containers, and
        // matchParentAll on both the root and the dismiss frame. Mutating one therefore changes
        // every view that uses it.
        LinearLayout.LayoutParams wrapContentAll =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams wrapHeight =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams matchParentAll =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams paramLogoFrame =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams paramBtnDismiss = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Right gravity inside a frame that fills the rest of the header pins the dismiss button
        // to the right edge, whatever the title's width.
        paramBtnDismiss.gravity = Gravity.RIGHT;
        paramBtnDismiss.leftMargin = spaceM;
        paramBtnDismiss.rightMargin = spaceM;
        paramBtnDismiss.bottomMargin = spaceM;
        paramBtnDismiss.topMargin = spaceM;
        LinearLayout.LayoutParams paramButtonAndProgressContainer =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramButtonAndProgressContainer.gravity = Gravity.CENTER;
        // The container spans the width minus spaceL on each side, and the positive button inside
        // matches that width.
        paramButtonAndProgressContainer.leftMargin = spaceL;
        paramButtonAndProgressContainer.rightMargin = spaceL;
        paramButtonAndProgressContainer.bottomMargin = spaceM;
        paramButtonAndProgressContainer.topMargin = spaceM;
        FrameLayout.LayoutParams paramProgressBar =
                new FrameLayout.LayoutParams(spaceXL, spaceXL);
        paramProgressBar.gravity = Gravity.CENTER;
        FrameLayout.LayoutParams paramBtnPositive =
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramBtnPositive.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams paramBtnNeutral =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramBtnNeutral.gravity = Gravity.CENTER_VERTICAL;
        // No bottom margin is set, so the footer's height is the button's height plus its top
        // margin.
        paramBtnNeutral.setMargins(spaceM, spaceM, spaceM, 0);
        int logoSize = DisplayUtils.getDimenPx(context, Dimensions.DIMEN_LOGO_IMAGE);
        FrameLayout.LayoutParams paramLogoImg = new FrameLayout.LayoutParams(logoSize, logoSize);
        // The logo sits at the bottom right of a full-width frame that takes the footer's
        // remaining width after the neutral button.
        paramLogoImg.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        int sizeContentImg = DisplayUtils.getDimenPx(context, Dimensions.DIMEN_CONTENT_IMAGE);
        LinearLayout.LayoutParams paramContentImg =
                new LinearLayout.LayoutParams(sizeContentImg, LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams paramSeparators =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
        mContentContainer.setPadding(spaceS, spaceS, spaceS, spaceS);
        mSubContentContainer.setPadding(spaceS, spaceS, spaceS, spaceS);

        this.setLayoutParams(matchParentAll);
        mHeaderContainer.setLayoutParams(wrapHeight);
        mContentContainer.setLayoutParams(wrapHeight);
        mSubContentContainer.setLayoutParams(wrapHeight);
        mFooterContainer.setLayoutParams(wrapHeight);
        mLogoFrame.setLayoutParams(paramLogoFrame);
        mDismissButtonFrame.setLayoutParams(matchParentAll);
        mButtonAndProgressContainer.setLayoutParams(paramButtonAndProgressContainer);
        mHeaderSeparator.setLayoutParams(paramSeparators);
        // Gray is the default separator color; setupStyle may replace it or hide the separators.
        mHeaderSeparator.setBackgroundColor(Color.GRAY);
        mFooterSeparator.setLayoutParams(paramSeparators);
        mFooterSeparator.setBackgroundColor(Color.GRAY);

        mDialogTitle.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        mDialogTitle.setTypeface(mDialogTitle.getTypeface(), Typeface.BOLD);
        mDialogTitle.setPadding(spaceM, spaceM, spaceM, spaceM);
        mDialogTitle.setLayoutParams(wrapContentAll);
        mContentTitle.setTypeface(mContentTitle.getTypeface(), Typeface.BOLD);
        mContentTitle.setLayoutParams(wrapContentAll);
        mContentText.setLayoutParams(wrapContentAll);
        mBtnNeutral.setGravity(Gravity.CENTER);
        mBtnNeutral.setLayoutParams(paramBtnNeutral);
        mBtnNeutral.setPadding(spaceS, spaceS, spaceS, spaceS);
        mBtnNeutral.setMinimumWidth(DisplayUtils.getDimenPx(context, Dimensions.DIMEN_NEUTRAL_BTN_MIN_WIDTH));
        mBtnDismiss.setLayoutParams(paramBtnDismiss);
        mBtnDismiss.setPadding(spaceS, 0, spaceS, 0);
        mBtnDismiss.setGravity(Gravity.TOP);
        mBtnPositive.setLayoutParams(paramBtnPositive);
        mContentImage.setLayoutParams(paramContentImg);
        mLogo.setLayoutParams(paramLogoImg);

        // Put together the main layout
        mButtonAndProgressContainer.addView(mBtnPositive);
        // Added after the button so the frame draws the progress bar above it, centered in the
        // same slot.
        mButtonAndProgressContainer.addView(mProgressBar, paramProgressBar);
        mDismissButtonFrame.addView(mBtnDismiss);
        mHeaderContainer.addView(mDialogTitle);
        // Added after the title, this frame takes the header's remaining width through its
        // match-parent params.
        mHeaderContainer.addView(mDismissButtonFrame);
        // The order of these addView calls sets the on-screen order: header, separator, content,
        // button slot, separator, footer.
        this.addView(mHeaderContainer);
        this.addView(mHeaderSeparator);
        mContentContainer.addView(mContentImage);
        mSubContentContainer.addView(mContentTitle);
        mSubContentContainer.addView(mContentText);
        mContentContainer.addView(mSubContentContainer);
        this.addView(mContentContainer);
        this.addView(mButtonAndProgressContainer);
        this.addView(mFooterSeparator);
        mFooterContainer.addView(mBtnNeutral);
        mLogoFrame.addView(mLogo);
        mFooterContainer.addView(mLogoFrame);
        this.addView(mFooterContainer);

        // Now set ids to each view we are interested in handling further
        ViewUtils.setIdIfNotNull(mBtnPositive, R.id.start_dialog_btn_positive);
        // Resource ids make these views reachable through findViewById from outside this class.
        ViewUtils.setIdIfNotNull(mBtnNeutral, R.id.start_dialog_btn_info);
        ViewUtils.setIdIfNotNull(mBtnDismiss, R.id.start_dialog_btn_dismiss);
        ViewUtils.setIdIfNotNull(mProgressBar, R.id.start_dialog_progress);
    }

    void setupStyle(Context context) {
        // The style comes from the PaymentParamsManager singleton, not from the arguments, so
        // every start dialog built afterwards reflects its current style.
        LayoutStyle layoutStyle = PaymentParamsManager.getInstance().getLayoutStyle();
        if (layoutStyle == null) {
            return; // no style just defaults from above
        }

        DialogSpec dialogSpec = layoutStyle.getDialogSpec(context);
        // Colors are applied only when setTextColorIfValid accepts them; otherwise the default
        // text colors stay.
        ViewUtils.setTextColorIfValid(mDialogTitle, dialogSpec.getTitleColor());
        ViewUtils.setTextColorIfValid(mContentTitle, dialogSpec.getTextColor());
        ViewUtils.setTextColorIfValid(mContentText, dialogSpec.getTextColor());

        ViewUtils.setBackground(this, ShapeSculptor.getShape(context, dialogSpec));
        // setBackgroundColor reports whether a color was applied. If it was not, the separator
        // turns INVISIBLE, so the gray default is not shown but its 2 px of space remain.
        boolean headerSeparatorSet = ViewUtils.setBackgroundColor(mHeaderSeparator, dialogSpec.getSeparatorColor());
        if (!headerSeparatorSet) {
            mHeaderSeparator.setVisibility(INVISIBLE);
        }
        boolean footerSeparatorSet = ViewUtils.setBackgroundColor(mFooterSeparator, dialogSpec.getSeparatorColor());
        if (!footerSeparatorSet) {
            mFooterSeparator.setVisibility(INVISIBLE);
        }

        // Each button takes its own config; the dismiss button is styled here, but its text is set
        // only in setupContent.
        ViewUtils.setupButton(context, mBtnPositive, layoutStyle.getPositiveButtonConfig());
        ViewUtils.setupButton(context, mBtnNeutral, layoutStyle.getNeutralButtonConfig());
        ViewUtils.setupButton(context, mBtnDismiss, layoutStyle.getDismissButtonConfig());

    }

    void setupContent(Context context, PaymentInfo paymentInfo, FlowDataItem layoutData, ActionListener actionListener) {
        // Without data, the views keep what the constructor and style gave them, with empty texts.
        if (layoutData == null) {
            return; // nothing to do here
        }

        // A missing title removes both the title and the separator below it, so the header shrinks
        // to the dismiss button.
        boolean titleSet = ViewUtils.setTextOrSetGone(mDialogTitle, layoutData.getTitle(), paymentInfo);
        if (!titleSet) {
            mHeaderSeparator.setVisibility(GONE);
        }

        ViewUtils.setTextOrSetGone(mContentTitle, layoutData.getContentTitle(), paymentInfo);
        ViewUtils.setTextOrSetGone(mContentText, layoutData.getContentDescription(), paymentInfo);
        ViewUtils.setTextOrSetGone(mBtnPositive, layoutData.getPositiveButtonText(), paymentInfo);
        // The info button is hidden with INVISIBLE, so it keeps its slot and top margin in the
        // footer. The returned flag is used below to decide whether the footer shows.
        boolean infoSet = ViewUtils.setTextOrHide(mBtnNeutral, layoutData.getInfoButtonText(), paymentInfo, INVISIBLE);
        mBtnDismiss.setText("x");

        ViewUtils.setPositiveListener(mBtnPositive, actionListener);
        // Dismiss is wired as the negative action, and the info button passes the item's info tag
        // along to the listener.
        ViewUtils.setNegativeListener(mBtnDismiss, actionListener);
        ViewUtils.setInfoListener(mBtnNeutral, actionListener, layoutData.getInfoTag());

        String imgUrl = null;
        int imgDrawable = 0;
        // With no payment info, a null URL and resource 0 are passed, leaving it to
        // loadImageOrSetGone whether the image is hidden.
        if (paymentInfo != null) {
            imgUrl = paymentInfo.getImageUrl();
            imgDrawable = paymentInfo.getImageResource();
        }
        ViewUtils.loadImageOrSetGone(imgUrl, imgDrawable, mContentImage);

        Options options = ViewUtils.getLogoMediaOptions(context);
        // MediaParser picks one URL from the logo media using options derived from the context;
        // loadImageSetInvisible reports whether a logo was set.
        String logoUrl = MediaParser.getBestMediaUrl(layoutData.getLogoImage(), options);
        boolean imageSet = ViewUtils.loadImageSetInvisible(logoUrl, mLogo);
        // The footer and its separator disappear only when both are absent. For example, info text
        // with no logo keeps the footer, with the logo invisible.
        if (!infoSet && !imageSet) {
            mFooterSeparator.setVisibility(GONE);
            mFooterContainer.setVisibility(GONE);
        }
    }
}
