/*
 * Holds what PingID reports about a device it has seen for an application: identity strings,
 * first-seen and access times, and the ignore, block and denial state. Jackson fills it from JSON
 * and skips unknown properties. The denied state has no field of its own and is worked out from
 * deniedTime. toString prints the identity fields and the timestamps.
 */
package com.teltatec.pingidsdk.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * Represents the information from PingID for a seen device
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SeenDevice extends BaseResource {

	private static final long serialVersionUID = 1L;

	private String applicationId;

	private String deviceFingerprint;

	private String deviceType;

	private String deviceName;

	private Date firstSeenAt;

	private Date accessTime;

	/**
	 * Kept apart from ignoreStartTime and ignoreEndTime; no setter keeps the flag and the dates in
	 * step.
	 */
	private boolean ignored;

	private boolean blocked;

	private Date ignoreStartTime;

	private Date ignoreEndTime;

	private Date blockStartTime;

	/**
	 * Also serves as the denial flag: a non-null time means the device is denied.
	 */
	private Date deniedTime;

	/**
	 * Kept as the raw string from the response and not parsed into a duration.
	 */
	private String ignoreInterval;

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

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public Date getFirstSeenAt() {
		return firstSeenAt;
	}

	public void setFirstSeenAt(Date firstSeenAt) {
		this.firstSeenAt = firstSeenAt;
	}

	public Date getAccessTime() {
		return accessTime;
	}

	public void setAccessTime(Date accessTime) {
		this.accessTime = accessTime;
	}

	public Date getIgnoreStartTime() {
		return ignoreStartTime;
	}

	public void setIgnoreStartTime(Date ignoreStartTime) {
		this.ignoreStartTime = ignoreStartTime;
	}

	public Date getIgnoreEndTime() {
		return ignoreEndTime;
	}

	public void setIgnoreEndTime(Date ignoreEndTime) {
		this.ignoreEndTime = ignoreEndTime;
	}

	public Date getBlockStartTime() {
		return blockStartTime;
	}

	public void setBlockStartTime(Date blockStartTime) {
		this.blockStartTime = blockStartTime;
	}

	public boolean isIgnored() {
		return ignored;
	}

	public void setIgnored(boolean ignored) {
		this.ignored = ignored;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	/**
	 * Worked out on each call, so setDeniedTime(null) clears the denied state. Jackson also writes
	 * this getter out as a "denied" property, but there is no setter to read it back.
	 */
	public boolean isDenied() {
		return deniedTime != null;
	}

	public Date getDeniedTime() {
		return deniedTime;
	}

	public void setDeniedTime(Date deniedTime) {
		this.deniedTime = deniedTime;
	}

	public String getIgnoreInterval() {
		return ignoreInterval;
	}

	public void setIgnoreInterval(String ignoreInterval) {
		this.ignoreInterval = ignoreInterval;
	}

	@Override
	public String toString() {
		// Leaves out ignored, blocked and ignoreInterval. Each value is wrapped in quotes, and a
		// null field prints as 'null'.
		final StringBuilder sb = new StringBuilder("SeenDevice {");
		sb.append(", deviceFingerprint='").append(deviceFingerprint).append('\'');
		sb.append(", applicationId='").append(applicationId).append('\'');
		sb.append(", deviceType='").append(deviceType).append('\'');
		sb.append(", deviceName='").append(deviceName).append('\'');
		sb.append(", firstSeenAt='").append(firstSeenAt).append('\'');
		sb.append(", accessTime='").append(accessTime).append('\'');
		sb.append(", ignoreStartTime='").append(ignoreStartTime).append('\'');
		sb.append(", ignoreEndTime='").append(ignoreEndTime).append('\'');
		sb.append(", blockStartTime='").append(blockStartTime).append('\'');
		sb.append(", deniedTime='").append(deniedTime).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
