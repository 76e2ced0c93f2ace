/*
 * Callback with one method that receives a message string on an info click.
 */
package ch.nth.payment.internal.flows.nativeflow.listener;

public interface DialogClickListener {

    void onInfoClick(String message);

}
