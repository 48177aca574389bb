/*
 * Checked exception that carries a message and no cause.
 */
package com.teltatec.pingidsdk;

public class PingIdSdkException extends Exception {

	private static final long serialVersionUID = 1L;

	public PingIdSdkException(String message) {
		super(message);
	}
}
