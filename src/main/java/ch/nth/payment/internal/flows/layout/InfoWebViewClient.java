package ch.nth.payment.internal.flows.layout;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.nth.payment.PaymentUtilsInternal;
import ch.nth.payment.internal.util.PLog;

/**
 * Link handling of the info and terms layouts: the web view never navigates away. A mailto link
 * opens an email chooser, a tel link places a call when the permission is held.
 */
class InfoWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Context context = view.getContext();
        if (url.startsWith("mailto:")) {
            MailTo mailTo = MailTo.parse(url);
            Intent email = InfoDialog.newEmailIntent(context, mailTo.getTo(), mailTo.getSubject(),
                    mailTo.getBody(), mailTo.getCc());
            // The chooser has no title.
            context.startActivity(Intent.createChooser(email, null));
            view.reload();
        } else if (url.startsWith("tel:") && PaymentUtilsInternal.hasPhonePermission(context)) {
            try {
                context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                PLog.w("No app handles %s", url);
            }
        }
        // True for every URL, so no link ever loads in the view.
        return true;
    }
}
