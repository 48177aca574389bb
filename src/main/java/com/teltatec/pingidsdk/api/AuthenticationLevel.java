/*
 * Lists the four authentication levels as enum constants, from NONE to PUSH.
 */
package com.teltatec.pingidsdk.api;

public enum AuthenticationLevel {
	NONE,
	MOBILE_PAYLOAD,
	OTP,
	PUSH
}
