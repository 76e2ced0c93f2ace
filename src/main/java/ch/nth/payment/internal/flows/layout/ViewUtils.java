package ch.nth.payment.internal.flows.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.nth.payment.PaymentInfo;
import ch.nth.payment.internal.flows.nativeflow.dms.Options;
import ch.nth.payment.internal.flows.nativeflow.dms.Size;
import ch.nth.payment.internal.flows.nativeflow.dms.SizeStep;
import ch.nth.payment.internal.flows.nativeflow.style.BaseButtonConfig;
import ch.nth.payment.internal.flows.nativeflow.style.ButtonSpec;
import ch.nth.payment.internal.util.DisplayUtils;
import ch.nth.payment.internal.util.ImageDownloader;

/**
 * Supporting methods for layout.
 */
public class ViewUtils {

	/**
	 * Android platform SDK version.
	 */
	static final int SDK = Build.VERSION.SDK_INT;

	/**
	 * Utility to set text to TextView. If text is empty - hides {@link TextView}.
	 * @param textView target {@link android.widget.TextView}.
	 * @param text text to set.
	 * @return true if setting successful.
	 */
	static boolean setTextOrSetGone(TextView textView, String text) {
		// Passing null payment info means the placeholders are left in the text as written.
		return setTextOrSetGone(textView, text, null);
	}

	/**
	 * Utility to set text to TextView. If text is empty - hides {@link TextView}.
	 * @param textView target {@link android.widget.TextView}.
	 * @param text text to set.
	 * @param paymentInfo {@link ch.nth.payment.PaymentInfo} to get values for text replacement.
	 * @return true if setting successful.
	 */
	static boolean setTextOrSetGone(TextView textView, String text, PaymentInfo paymentInfo) {
		return setTextOrHide(textView, text, paymentInfo, View.GONE);
	}

	/**
	 * Utility to set text to TextView. If text is empty - sets visibility to the given value.
	 * @param textView target {@link android.widget.TextView}.
	 * @param text text to set.
	 * @param paymentInfo {@link ch.nth.payment.PaymentInfo} to get values for text replacement.
	 * @param onExceptionVisibility visibility for case when text is empty.
	 * @return true if setting successful.
	 */
	static boolean setTextOrHide(TextView textView, String text, PaymentInfo paymentInfo, int onExceptionVisibility) {
		if (textView != null) {
			// Empty or null text hides the view and returns false; a null view also returns false
			// without touching anything.
			if (!TextUtils.isEmpty(text)) {
				textView.setText(ValueInjector.inject(text, paymentInfo));
				textView.setVisibility(View.VISIBLE);
				return true;
			} else {
				textView.setVisibility(onExceptionVisibility);
			}
		}
		return false;
	}

	/**
	 * Utility to set color to TextView. If color is 0 - leaves as is.
	 * @param textView target {@link android.widget.TextView}.
	 * @param color color to set. If it is 0 - method does nothing.
	 * @return true if color is set successfully.
	 */
	static boolean setTextColorIfValid(TextView textView, @ColorInt int color) {
		if (textView != null) {
			// Zero is taken as "no color configured", so a fully transparent black can never be
			// applied through this path.
			if (isColorValid(color)) {
				// color is valid
				textView.setTextColor(color);
				return true;
			} else {
				// color is not set - do nothing
				return false;
			}
		}
		return false;
	}

	/**
	 * Starts image loading or sets invisible if url is empty.
	 * @param url url to load image.
	 * @param imageView {@link android.widget.ImageView} where image will be displayed.
	 * @return true if loading started, false if hid image view.
	 */
	static boolean loadImageSetInvisible(String url, ImageView imageView) {
		return loadImageOrHide(url, imageView, View.INVISIBLE);
	}

	/**
	 * Starts image loading or sets particular visibility if url is empty.
	 * @param url url to load image.
	 * @param imageView {@link android.widget.ImageView} where image will be displayed.
	 * @param visibilityOnUrlEmpty visibility for case when url is empty.
	 * @return true if loading started, false if hid image view.
	 */
	static boolean loadImageOrHide(String url, ImageView imageView, int visibilityOnUrlEmpty) {
		if (imageView != null) {
			if (!TextUtils.isEmpty(url)) {
				// Visibility is set right after the download starts, so the view shows its current
				// drawable until the image arrives.
				ImageDownloader.load(url, imageView);
				imageView.setVisibility(View.VISIBLE);
				return true;
			} else {
				imageView.setVisibility(visibilityOnUrlEmpty);
				return false;
			}
		}
		return false;
	}
	/**
	 * Starts image loading or sets local resource.
	 *
	 * @param url url to load image.
	 * @param imageResourceId local resource.
	 * @param imageView {@link android.widget.ImageView} where image will be displayed.
	 * @return true if loading started, false if hid image view.
	 */
	static boolean loadImageOrSetGone(String url, int imageResourceId, ImageView imageView) {
		return loadImageOrHide(url, imageResourceId, imageView, View.GONE);
	}

	/**
	 * Starts image loading or sets local resource.
	 * @param url url to load image.
	 * @param imageResourceId local resource.
	 * @param imageView {@link android.widget.ImageView} where image will be displayed.
	 * @param visibilityOnUrlEmpty visibility for case when url is empty.
	 * @return true if loading started, false if hid image view.
	 */
	static boolean loadImageOrHide(String url, int imageResourceId, ImageView imageView, int visibilityOnUrlEmpty) {
		if (imageView != null) {
			if (!TextUtils.isEmpty(url)) {
				ImageDownloader.load(url, imageView);
				imageView.setVisibility(View.VISIBLE);
				return true;
			} else if (imageResourceId != 0 && imageResourceId != -1) {
				imageView.setImageResource(imageResourceId);
				return true;
			} else {
				imageView.setVisibility(visibilityOnUrlEmpty);
				return false;
			}
		}
		return false;
	}

	/**
	 * Utility to set background to {@link android.view.View}.
	 * @param view target {@link android.view.View}.
	 * @param drawable {@link android.graphics.drawable.Drawable} to set.
	 * @return true if setting successful.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	static boolean setBackground(View view, Drawable drawable) {
		return setBackground(view, drawable, false);
	}

	/**
	 * Utility to set background to {@link android.view.View}.
	 * @param view target {@link android.view.View}.
	 * @param drawable {@link android.graphics.drawable.Drawable} to set.
	 * @param setIfDrawableNull whether to set object if it is null.
	 * @return true if drawable is set to target view.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	static boolean setBackground(View view, Drawable drawable, boolean setIfDrawableNull) {
		if (view != null) {
			// setBackground needs API 16; older releases only have setBackgroundDrawable.
			if (SDK < Build.VERSION_CODES.JELLY_BEAN) {
				if (drawable != null) {
					view.setBackgroundDrawable(drawable);
					return true;
				} else if (setIfDrawableNull) {
					view.setBackgroundDrawable(drawable);
				}
			} else {
				if (drawable != null) {
					view.setBackground(drawable);
					return true;
				} else if (setIfDrawableNull) {
					view.setBackground(drawable);
				}
			}
		}
		return false;
	}

	/**
	 * Utility to set background to {@link android.view.View}.
	 * @param view target {@link android.view.View}.
	 * @param color {@link @ColorInt} to set. If it is 0 - method does nothing.
	 * @return true if color is set successfully.
	 */
	static boolean setBackgroundColor(View view, @ColorInt int color) {
		return setBackgroundColor(view, color, false);
	}

	/**
	 * Utility to set background to {@link android.view.View}.
	 * @param view target {@link android.view.View}.
	 * @param color {@link @ColorInt} to set.
	 * @param setIfColorZero if it is true, this method will set color even if it is zero.
	 * @return true if color is set successfully.
	 */
	static boolean setBackgroundColor(View view, @ColorInt int color, boolean setIfColorZero) {
		if (view != null) {
			if (isColorValid(color)) {
				view.setBackgroundColor(color);
				return true;
			} else if (setIfColorZero) {
				view.setBackgroundColor(color);
			}
		}
		return false;
	}

	/**
	 * Utility to set background color to {@link android.view.View}. If color is 0 - sets view to GONE.
	 * @param view target {@link android.view.View}.
	 * @param color {@link @ColorInt} to set.
	 * @return true if color is set successfully.
	 */
	static boolean setBackgroundColorOrSetGone(View view, @ColorInt int color) {
		return setBackgroundColorOrHide(view, color, View.GONE);
	}

	/**
	 * Utility to set background color to {@link android.view.View}. If color is 0 - sets view to the given visibility.
	 * @param view target {@link android.view.View}.
	 * @param color {@link @ColorInt} to set.
	 * @param visibilityOnColorInvalid visibility for case when color is 0.
	 * @return true if color is set successfully.
	 */
	static boolean setBackgroundColorOrHide(View view, @ColorInt int color, int visibilityOnColorInvalid) {
		if (view != null) {
			if (isColorValid(color)) {
				view.setBackgroundColor(color);
				return true;
			} else {
				// Only visibility changes here; the previous background stays on the view.
				view.setVisibility(visibilityOnColorInvalid);
			}
		}
		return false;
	}

	/**
	 * Stylizes button view.
	 * @param context context to access resources.
	 * @param button target button to stylize.
	 * @param buttonConfig config stylizing button by DMS.
	 */
	static void setupButton(Context context, TextView button, BaseButtonConfig buttonConfig) {
		if (button != null && buttonConfig != null) {
			// buttonSpec is not checked for null, so getButtonSpec must return a value for any
			// non-null config.
			ButtonSpec buttonSpec = buttonConfig.getButtonSpec(context);
			setTextColorIfValid(button, buttonSpec.getTextColor());
			setBackground(button, ShapeSculptor.getShape(context, buttonSpec));
		}
	}

	/**
	 * Whether color can be set.
	 * @param color color to check.
	 * @return true if this color is set.
	 */
	static boolean isColorValid(@ColorInt int color) {
		// Zero is the only rejected value; any other int, including one with zero alpha, counts as
		// set.
		return color != 0;
	}

	/**
	 * Sets id to view if it is not null.
	 * @param view view to set.
	 * @param id id to set.
	 */
	static void setIdIfNotNull(View view, int id) {
		if (view != null) {
			view.setId(id);
		}
	}

	/**
	 * Sets positive button listener.
	 * @param view view to set listener.
	 * @param listener listener to set.
	 */
	static void setPositiveListener(View view, final ActionListener listener) {
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onPositiveClick();
					}
				}
			});
		}
	}

	/**
	 * Sets negative button listener.
	 * @param view view to set listener.
	 * @param listener listener to set.
	 */
	static void setNegativeListener(View view, final ActionListener listener) {
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onNegativeClick();
					}
				}
			});
		}
	}

	/**
	 * Sets info button listener.
	 * @param view view to set listener.
	 * @param listener listener to set.
	 * @param tag info payload.
	 */
	static void setInfoListener(View view, final ActionListener listener, final String tag) {
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onInfoClick(tag);
					}
				}
			});
		}
	}

	/**
	 * Returns {@link ch.nth.payment.internal.flows.nativeflow.dms.Options} for logo media.
	 * @param context context to get resource.
	 * @return options to load media.
	 */
	static Options getLogoMediaOptions(Context context) {
		// The 48 is passed to the conversion as dp, so the logo is capped at 48 dp square in
		// pixels.
		int maxLogoSizeDp = 48;
		int maxLogoSize = DisplayUtils.getDimenPx(context, maxLogoSizeDp);
		// The 3x step is tried after the 1x step; the original is returned if neither size is
		// found.
		return new Options.Builder(new Size(maxLogoSize, maxLogoSize))
				.withReturnOriginalIfNotFound(true)
				.addStep(new SizeStep(1f, 1f))
				.addStep(new SizeStep(3f, 3f))
				.build();
	}

    /**
     * Shows/hides view.
     * @param view view to work.
     * @param visibility {@link android.view.View#VISIBLE} or
     * {@link android.view.View#INVISIBLE} or {@link android.view.View#GONE}.
     * @param animate show/hide view with fade animation.
     */
    public static void setViewVisible(View view, int visibility, boolean animate) {
        if (view == null) {
            return;
        }

        if (visibility == View.VISIBLE) {
            // Skipping a view that is already visible keeps the fade from restarting on repeated
            // calls.
            if (view.getVisibility() == View.VISIBLE) {
                return;
            }

            if (animate) {
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));
            } else {
                // Without animation any running fade is cleared, so a pending fade-out cannot end
                // after the view is shown.
                view.clearAnimation();
            }
            view.setVisibility(View.VISIBLE);
        } else {
            // Hiding compares the exact state, so going from INVISIBLE to GONE still changes the
            // view.
            if (visibility == view.getVisibility()) {
                return;
            }

            if (animate) {
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_out));
            } else {
                view.clearAnimation();
            }
            view.setVisibility(visibility);
        }
    }

    /**
     * Creates platform "infinite" progress bar.
     * @param context context to load resources.
     * @return instance of {@link android.widget.ProgressBar} for infinite progress.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static ProgressBar getStyledProgressBar(Context context) {
        return new ProgressBar(context);
    }
}
