/*
 * User extended with the devices and seenDevices lists that a user query returns when its expand
 * value asks for them; unknown fields are ignored, and a list missing from the reply stays null.
 */
package com.teltatec.pingidsdk.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Represents the information from PingID for a user together with its devices and seen devices
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserWithDevices extends User {

	private static final long serialVersionUID = 1L;

	private List<Device> devices;

	private List<SeenDevice> seenDevices;

	public List<Device> getDevices() {
		return devices;
	}

	public void setDevices(List<Device> devices) {
		this.devices = devices;
	}

	public List<SeenDevice> getSeenDevices() {
		return seenDevices;
	}

	public void setSeenDevices(List<SeenDevice> seenDevices) {
		this.seenDevices = seenDevices;
	}

	@Override
	public String toString() {
		// Shows only the username among the User fields, and a null list prints as null.
		return "UserWithDevices {username='" + getUsername() + "', devices=" + devices + ", seenDevices=" + seenDevices + '}';
	}
}
