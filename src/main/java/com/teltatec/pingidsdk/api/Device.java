/*
 * Jackson bean for one paired device, holding its application id and fingerprint; unknown JSON
 * fields are ignored.
 */
package com.teltatec.pingidsdk.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Represents the information from PingID for a paired device
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Device extends BaseResource {

	private static final long serialVersionUID = 1L;

	private String applicationId;

	private String deviceFingerprint;

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getDeviceFingerprint() {
		return deviceFingerprint;
	}

	public void setDeviceFingerprint(String deviceFingerprint) {
		this.deviceFingerprint = deviceFingerprint;
	}

	@Override
	public String toString() {
		// Wraps each field in single quotes, so a null field prints as 'null';
		// UserWithDevices.toString shows its devices through this.
		return "Device {applicationId='" + applicationId + "', deviceFingerprint='" + deviceFingerprint + "'}";
	}
}
