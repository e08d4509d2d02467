/*
 * Checked exception carrying a fixed message equal to its class name.
 */
package de.dorvedor.bluelog.client.local;

public class TripWithoutGPSException extends Exception {
	private static final long serialVersionUID = 1L;
	public TripWithoutGPSException() {
		super("TripWithoutGPSException");
	};
}
