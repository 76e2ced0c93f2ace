package ch.nth.payment.internal.flows.layout;

/**
 * Layout that can show a progress indicator instead of its positive button.
 */
public interface ProgressLayout {

    /**
     * True shows the progress indicator in place of the positive button; false restores the
     * button.
     */
    void setShowProgress(boolean showProgressBar);
}
