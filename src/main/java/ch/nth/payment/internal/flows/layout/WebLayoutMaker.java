/*
 * Builds a full-size LinearLayout holding one transparent WebView and uses that WebView's
 * visibility in place of a progress indicator: while progress is shown the WebView is invisible,
 * otherwise visible.
 */
package ch.nth.payment.internal.flows.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * Simple layout containing WebView with no margins. Supposed to show a web dialog.
 */
public class WebLayoutMaker extends LinearLayout implements ProgressLayout {

    private WebView mWebView;

    public WebLayoutMaker(Context context) {
        super(context);

        ViewUtils.setIdIfNotNull(this, ViewIds.flowRootLayout);

        mWebView = new WebView(context);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // Starts hidden, so no page content shows until setShowProgress(false) is called.
        mWebView.setVisibility(View.INVISIBLE);

        LayoutParams fillParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(fillParams);

        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ViewUtils.setIdIfNotNull(mWebView, ViewIds.contentWebViewId);
    }

    @Override
    public void setShowProgress(boolean showProgress) {
        // INVISIBLE rather than GONE keeps the WebView measured and laid out, and setViewVisible
        // does nothing if the view is already in the requested state.
        ViewUtils.setViewVisible(mWebView, showProgress ? View.INVISIBLE : View.VISIBLE, false);
    }

}
