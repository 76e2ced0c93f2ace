package ch.nth.payment.internal.flows.nativeflow.dms;

/**
 * A ParseStep can mark further steps / actions depending on the implementation
 */
public interface ParseStep {

}
