/*
 * Jackson bean for a registration token, holding the server's id and a payload string that itself
 * contains JSON, which callers parse to read deviceFingerprint. Unknown JSON fields are ignored.
 */
package com.teltatec.pingidsdk.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Represents the information from PingID for a registration token
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegistrationToken extends BaseResource {

	private static final long serialVersionUID = 1L;

	private String id;

	private String payload;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}
}
