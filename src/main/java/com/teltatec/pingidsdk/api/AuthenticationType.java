/*
 * A single constant, matched to JSON by its exact name AUTHENTICATE.
 */
package com.teltatec.pingidsdk.api;

public enum AuthenticationType {
	AUTHENTICATE
}
