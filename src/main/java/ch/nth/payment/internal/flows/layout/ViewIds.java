/*
 * Fixed integer view IDs that the layout classes assign with setId so views built in code can be
 * found again; for example, WebLayoutMaker tags itself with flowRootLayout and its WebView with
 * contentWebViewId. Each group (layout containers, buttons, text views, media, other views) shares
 * its upper 16 bits and counts up in the lower bits, so a new ID in a group takes that group's
 * next free lower value.
 */
package ch.nth.payment.internal.flows.layout;

/**
 * Views identification IDs.
 */
public class ViewIds {

    // layout
    public static final int mainContainerId = 0x7F010000;
    public static final int headerContainerId = 0x7F010001;
    public static final int contentContainerId = 0x7F010002;
    public static final int footerContainerId = 0x7F010003;
    public static final int buttonContainerId = 0x7F010004;
    // buttons
    public static final int positiveButtonId = 0x7F020000;
    public static final int negativeButtonId = 0x7F020001;
    public static final int dismissButtonId = 0x7F020002;
    public static final int backButtonId = 0x7F020003;
    public static final int neutralButtonId = 0x7F020004;
    // text views
    public static final int dialogTitleTextViewId = 0x7F030000;
    public static final int contentTitleTextViewId = 0x7F030001;
    public static final int contentDescriptionTextViewId = 0x7F030002;
    // media
    public static final int contentImageViewId = 0x7F040000;
    public static final int logoImageViewId = 0x7F040001;
    // other views
    public static final int contentWebViewId = 0x7F050000;
    public static final int progressBar = 0x7F060000;
    public static final int flowRootLayout = 0x7F0F0000; // used for root layouts
}
