/*
 * Two user states, matched to JSON by their exact constant names.
 */
package com.teltatec.pingidsdk.api;

public enum UserStatus {
	ACTIVE,
	NOT_ACTIVE
}
