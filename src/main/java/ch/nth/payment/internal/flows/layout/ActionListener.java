package ch.nth.payment.internal.flows.layout;

/**
 * Callbacks from a payment dialog back to the code that shows it.
 */
public interface ActionListener {

    /**
     * User clicked on positive action
     */
    void onPositiveClick();

    /**
     * User clicked on negative action
     */
    void onNegativeClick();

    /**
     * User clicked on information icon
     *
     * @param url the information url
     */
    void onInfoClick(String url);
}
