/*
 * Builds the view for each native payment screen from a context, payment info and per-screen data.
 * The start and confirmation screens are view subclasses that the factory constructs, styles and
 * fills itself. The finish, number-entry, info and terms screens each come from a separate maker
 * object's getLayout. Only the flow screens receive an ActionListener; the info and terms screens
 * take an InfoDataItem and no listener. The web screen is a WebLayoutMaker instance returned
 * directly as the view.
 */
package ch.nth.payment.internal.flows.layout;

import android.content.Context;
import android.view.View;

import ch.nth.payment.PaymentInfo;
import ch.nth.payment.internal.flows.nativeflow.data.FlowDataItem;
import ch.nth.payment.internal.flows.nativeflow.data.InfoDataItem;

/**
 * Factory providing method to get certain layout types.
 */
public class LayoutFactory {

    public static View getStartLayout(Context context, PaymentInfo paymentInfo, FlowDataItem layoutData,
                                      ActionListener actionListener) {
        StartLayout layout = new StartLayout(context);
        // Style runs before content so that views hidden as GONE for missing data are not switched
        // back to INVISIBLE afterwards by the style step, which hides a separator with no valid
        // color.
        layout.setupStyle(context);
        layout.setupContent(context, paymentInfo, layoutData, actionListener);
        return layout;
    }

    public static View getConfirmationLayout(Context context, PaymentInfo paymentInfo, FlowDataItem layoutData,
                                      ActionListener actionListener) {
        ConfirmLayout layout = new ConfirmLayout(context);
        // Same order as the start screen: construct, style, then fill content.
        layout.setupStyle(context);
        layout.setupContent(context, paymentInfo, layoutData, actionListener);
        return layout;
    }

    public static View getFinishLayout(Context context, PaymentInfo paymentInfo, FlowDataItem layoutData,
                                             ActionListener actionListener) {
        FinishLayoutMaker layout = new FinishLayoutMaker();
        return layout.getLayout(context, paymentInfo, layoutData, actionListener);
    }

    public static View getEnterNumberLayout(Context context, PaymentInfo paymentInfo, FlowDataItem layoutData,
                                             ActionListener actionListener) {
        EnterNumberLayoutMaker layout = new EnterNumberLayoutMaker();
        return layout.getLayout(context, paymentInfo, layoutData, actionListener);
    }

    public static View getInfoLayout(Context context, PaymentInfo paymentInfo, InfoDataItem layoutData) {
        InfoLayoutMaker layout = new InfoLayoutMaker();
        return layout.getLayout(context, paymentInfo, layoutData);
    }

    public static View getTermsAndConditionsLayout(Context context, PaymentInfo paymentInfo,
                                                   InfoDataItem layoutData) {
        TermsAndConditionsLayoutMaker layout = new TermsAndConditionsLayoutMaker();
        return layout.getLayout(context, paymentInfo, layoutData);
    }

    public static View getWebLayout(Context context, PaymentInfo paymentInfo) {
        return new WebLayoutMaker(context);
    }
}
