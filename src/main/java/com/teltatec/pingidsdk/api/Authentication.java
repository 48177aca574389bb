/*
 * Jackson bean used both as the body posted to start an authentication and as the reply read back,
 * in which the server fills in id and status. Unknown JSON fields are ignored, so extra fields in
 * a reply do not fail the read.
 */
package com.teltatec.pingidsdk.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Represents the information from PingID for an authentication
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Authentication extends BaseResource {

	private static final long serialVersionUID = 1L;

	private String id;

	/**
	 * Null on a request built locally; replies carry IN_PROGRESS, APPROVED or REJECTED, and a
	 * status name outside the enum fails the read.
	 */
	private AuthenticationStatus status;

	private String deviceId;

	/**
	 * JSON text kept as a string, which callers parse again, for example to read deviceFingerprint
	 * or otp.
	 */
	private String payload;

	private String pushMessageTitle;

	private String pushMessageBody;

	private String clientContext;

	/**
	 * Written and read as the constant name AUTHENTICATE.
	 */
	private AuthenticationType authenticationType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public AuthenticationStatus getStatus() {
		return status;
	}

	public void setStatus(AuthenticationStatus status) {
		this.status = status;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public String getPushMessageTitle() {
		return pushMessageTitle;
	}

	public void setPushMessageTitle(String pushMessageTitle) {
		this.pushMessageTitle = pushMessageTitle;
	}

	public String getPushMessageBody() {
		return pushMessageBody;
	}

	public void setPushMessageBody(String pushMessageBody) {
		this.pushMessageBody = pushMessageBody;
	}

	public String getClientContext() {
		return clientContext;
	}

	public void setClientContext(String clientContext) {
		this.clientContext = clientContext;
	}

	public AuthenticationType getAuthenticationType() {
		return authenticationType;
	}

	public void setAuthenticationType(AuthenticationType authenticationType) {
		this.authenticationType = authenticationType;
	}
}
