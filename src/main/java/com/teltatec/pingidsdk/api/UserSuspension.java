/*
 * Carries PingID's suspension flag for a user. The JSON key "isSuspended" is bound to the
 * suspended field, so Jackson reads and writes it under that exact name rather than one taken from
 * the accessors.
 */
package com.teltatec.pingidsdk.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 *
 * Represents the information from PingID for suspending a user
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSuspension extends BaseResource {

	private static final long serialVersionUID = 1L;

	@JsonProperty("isSuspended")
	private boolean suspended;

	public boolean isSuspended() {
		return suspended;
	}

	public void setSuspended(boolean isSuspended) {
		suspended = isSuspended;
	}

}
