/*
 * A checked exception that carries only a message string, with no cause.
 */
package ch.nth.simpleplist.util;

public class InstantiationException extends Exception {
	
	private static final long serialVersionUID = 4299644255494729867L;

	public InstantiationException(String message) {
		super(message);
	}

}
