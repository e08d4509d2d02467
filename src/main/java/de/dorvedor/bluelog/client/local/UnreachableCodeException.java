/*
 * Checked exception carrying a fixed message equal to its class name.
 */
package de.dorvedor.bluelog.client.local;

public class UnreachableCodeException extends Exception {
	private static final long serialVersionUID = 1L;
	public UnreachableCodeException() {
		super("UnreachableCodeException");
	};
}
