// Stand-in for the mobile device emulator library, which can't be had here.
package com.pingidsdk.exceptions;

public class PIDCAssertionException extends Exception {
	private static final long serialVersionUID = 1L;

	public PIDCAssertionException(String message) {
		super(message);
	}
}
