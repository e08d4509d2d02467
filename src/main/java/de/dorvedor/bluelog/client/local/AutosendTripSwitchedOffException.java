/*
 * Checked exception whose message is always fixed to its own class name.
 */
package de.dorvedor.bluelog.client.local;

public class AutosendTripSwitchedOffException extends Exception {
	private static final long serialVersionUID = 1L;
	public AutosendTripSwitchedOffException() {
		super("AutosendTripSwitchedOffException");
	};
}
