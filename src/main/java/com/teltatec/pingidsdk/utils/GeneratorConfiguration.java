/*
 * Mutable bean that Jackson fills from a generator's JSON settings, matching each property by name
 * through its setter.
 */
package com.teltatec.pingidsdk.utils;

import java.util.List;

/**
 * The JSON form of a user generator's settings, read by APIUtils.getGeneratorConfiguration; the
 * fields are those of {@link Configuration}.
 */
public class GeneratorConfiguration {
	/**
	 * The int fields default to 0 when their key is absent, so {"numberOfUsers":3} leaves
	 * numberOfThreads and every other count at 0.
	 */
	private int numberOfUsers;
	private int numberOfThreads;
	private String usernamePattern;
	private int numberOfActiveDevicesPerUser;
	/**
	 * Stays null when the JSON omits it, and the setter keeps the given list itself rather than a
	 * copy.
	 */
	private List<String> applicationIdsPerDevice;
	private int numberOfUsersPerDevice;

	public int getNumberOfUsers() {
		return numberOfUsers;
	}

	public void setNumberOfUsers(int numberOfUsers) {
		this.numberOfUsers = numberOfUsers;
	}

	public int getNumberOfThreads() {
		return numberOfThreads;
	}

	public void setNumberOfThreads(int numberOfThreads) {
		this.numberOfThreads = numberOfThreads;
	}

	public String getUsernamePattern() {
		return usernamePattern;
	}

	public void setUsernamePattern(String usernamePattern) {
		this.usernamePattern = usernamePattern;
	}

	public int getNumberOfActiveDevicesPerUser() {
		return numberOfActiveDevicesPerUser;
	}

	public void setNumberOfActiveDevicesPerUser(int numberOfActiveDevicesPerUser) {
		this.numberOfActiveDevicesPerUser = numberOfActiveDevicesPerUser;
	}

	public List<String> getApplicationIdsPerDevice() {
		return applicationIdsPerDevice;
	}

	public void setApplicationIdsPerDevice(List<String> applicationIdsPerDevice) {
		this.applicationIdsPerDevice = applicationIdsPerDevice;
	}

	public int getNumberOfUsersPerDevice() {
		return numberOfUsersPerDevice;
	}

	public void setNumberOfUsersPerDevice(int numberOfUsersPerDevice) {
		this.numberOfUsersPerDevice = numberOfUsersPerDevice;
	}
}
