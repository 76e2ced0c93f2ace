package ch.nth.payment.internal.flows.layout;

/**
 * Base sizes in dp; the layouts turn them into pixels through DisplayUtils, while
 * EnterNumberLayoutMaker uses them as raw pixels.
 */
class Dimensions
{
    static final int DIMEN_MEDIUM = 8;
    /**
     * 3 * 8 / 2 = 12; multiplying first keeps integer division exact.
     */
    static final int DIMEN_X_MEDIUM = 3 * DIMEN_MEDIUM / 2;
    static final int DIMEN_LARGE = 16;
    static final int DIMEN_X_LARGE = 32;
    static final int DIMEN_XX_LARGE = 48;

    static final int DIMEN_WEBVIEW_MIN_HEIGHT = 100;
    static final int DIMEN_LOGO_IMAGE = 92;
    static final int DIMEN_CONTENT_IMAGE = DIMEN_LOGO_IMAGE;
    static final int DIMEN_NEUTRAL_BTN_MIN_WIDTH = 120;

}
