/*
 * Gives dialogs a common frame. A subclass supplies its layout, fills it and wires its listeners
 * through three hooks, which onCreate runs in a fixed order: createView, populateViews,
 * initListeners. The result is placed in a transparent FrameLayout with no title, and the dialog
 * does not close on outside taps. Helper methods turn string style values into rectangle or oval
 * backgrounds and load an icon into an ImageView.
 */
package ch.nth.payment.internal.flows.layout;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ch.nth.payment.internal.util.DisplayUtils;
import ch.nth.payment.internal.util.ImageDownloader;

/**
 * Base dialog
 */
public abstract class BaseDialog extends Dialog {

    private Context mContext;
    private FrameLayout mDialogContainer;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogContainer = new FrameLayout(mContext);
        mDialogContainer.setBackgroundColor(Color.TRANSPARENT);
        mDialogContainer.addView(createView());
        // populateViews and initListeners run before the container becomes the dialog's content,
        // so subclasses should work on the views they kept from createView.
        populateViews();
        initListeners();
        setContentView(mDialogContainer);
        setCanceledOnTouchOutside(false);
        // Clearing the window background leaves only the subclass's own drawables visible, such as
        // those built by getShape.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

    /** Creates the dialog layout */
    protected abstract View createView();

    /** Populates dialog with data */
    protected abstract void populateViews();

    /** Initializes dialog listeners */
    protected abstract void initListeners();

    /**
     * Gets the background shape
     * @param corner border corner
     * @param backgroundColor background color
     * @return a shape
     */
    public Drawable getShape(String corner, String backgroundColor, String borderWidth, String borderColor) {
        // Every colour starts as 0, which is fully transparent, so an empty backgroundColor gives
        // no fill and an empty borderColor gives an invisible border. Non-empty colours go through
        // Color.parseColor, which throws IllegalArgumentException on unknown text.
        int topColor = 0, bottomColor = 0, color = 0, colorBorder = 0;

        if (!TextUtils.isEmpty(backgroundColor)) {
            color = Color.parseColor(backgroundColor);
            topColor = color;
            bottomColor = color;
        }
        if (!TextUtils.isEmpty(borderColor)) {
            colorBorder = Color.parseColor(borderColor);
        }

        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[] { bottomColor, topColor });
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(color);
        if (!TextUtils.isEmpty(borderWidth)) {
            // The width must be a whole number such as "2"; a value like "1.5" makes
            // Integer.valueOf throw NumberFormatException.
            int borderWidthInt = DisplayUtils.getDimenPx(getContext(), Integer.valueOf(borderWidth));
            shape.setStroke(borderWidthInt, colorBorder);
        }
        if (!TextUtils.isEmpty(corner)) {
            // The corner accepts decimals, for example "8.5"; leaving it empty keeps the corners
            // square.
            float radius = DisplayUtils.convertDpToPixel(Float.valueOf(corner), getContext());
            shape.setCornerRadius(radius);
        }
        return shape;
    }

    /**
     * Gets the dismiss button shape
     * @param corner border corner
     * @param backgroundColor background color
     * @return a shape
     */
    public GradientDrawable getDismissShape(String corner, String backgroundColor,
                                                   String borderWidth, String borderColor) {
        int topColor = 0, bottomColor = 0, color = 0, colorBorder = 0;

        if (!TextUtils.isEmpty(backgroundColor)) {
            color = Color.parseColor(backgroundColor);
            topColor = color;
            bottomColor = color;
        }
        if (!TextUtils.isEmpty(borderColor)) {
            colorBorder = Color.parseColor(borderColor);
        }

        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[] { bottomColor, topColor });
        // Follows the same steps as getShape except for the oval shape, on which GradientDrawable
        // does not apply the corner radius set below.
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(color);
        if (!TextUtils.isEmpty(borderWidth)) {
            int borderWidthInt = DisplayUtils.getDimenPx(getContext(), Integer.valueOf(borderWidth));
            shape.setStroke(borderWidthInt, colorBorder);
        }
        if (!TextUtils.isEmpty(corner)) {
            float radius = DisplayUtils.convertDpToPixel(Float.valueOf(corner), getContext());
            shape.setCornerRadius(radius);
        }
        return shape;
    }

    /** Download icon and set the image into the view */
    public static void getImage(ImageView icon, String url) {
        // Static and independent of any dialog state; all loading is left to ImageDownloader.
        ImageDownloader.load(url, icon);
    }
}
