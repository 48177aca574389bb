/*
 * Jackson bean for a user as the service sends and receives it, with unknown fields ignored. The
 * tests show a newly created user coming back NOT_ACTIVE and turning ACTIVE after a device is
 * paired with a registration token.
 */
package com.teltatec.pingidsdk.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Represents the information from PingID for a user
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User extends BaseResource {

	private static final long serialVersionUID = 1L;

	private String username;

	private String firstName;

	private String lastName;

	private UserStatus status;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public UserStatus getStatus() {
		return status;
	}

	public void setStatus(UserStatus status) {
		this.status = status;
	}
}
