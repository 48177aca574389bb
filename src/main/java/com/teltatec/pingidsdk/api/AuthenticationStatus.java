package com.teltatec.pingidsdk.api;

/**
 * IN_PROGRESS until the authentication reaches one of the final statuses.
 */
public enum AuthenticationStatus {
	/**
	 * Read and written by constant name, so renaming a constant breaks the JSON mapping.
	 */
	IN_PROGRESS,
	APPROVED,
	REJECTED
}
