/*
 * Holds the generator's run settings. They can only be filled through the nested Builder, because
 * the constructor is private. Builder creates one Configuration up front; each setter writes one
 * of its fields and returns the builder for chaining. build then hands back that same object, not
 * a copy.
 */
package com.teltatec.pingidsdk.utils;

import java.util.ArrayList;
import java.util.List;

public class Configuration {
	private int numberOfUsers;
	private int numberOfThreads;
	private String usernamePattern;
	private int numberOfActiveDevicesPerUser;
	private List<String> applicationIdsPerDevice;
	private int numberOfUsersPerDevice;

	/**
	 * Defaults for anything left unset: zero users, one thread, no pattern, no active devices, an
	 * empty id list and zero users per device.
	 */
	private Configuration() {
		this.numberOfUsers = 0;
		this.numberOfThreads = 1;
		this.usernamePattern = null;
		this.numberOfActiveDevicesPerUser = 0;
		this.applicationIdsPerDevice = new ArrayList<>();
		this.numberOfUsersPerDevice = 0;
	}

	public int getNumberOfUsers() {
		return numberOfUsers;
	}

	public int getNumberOfThreads() {
		return numberOfThreads;
	}

	public String getUsernamePattern() {
		return usernamePattern;
	}

	/**
	 * Only a positive count gives true; zero and negative values both give false.
	 */
	public boolean needToGenerateActiveUsers() {
		return numberOfActiveDevicesPerUser > 0;
	}

	public int getNumberOfActiveDevicesPerUser() {
		return numberOfActiveDevicesPerUser;
	}

	public List<String> getApplicationIdsPerDevice() {
		return applicationIdsPerDevice;
	}

	public int getNumberOfUsersPerDevice() {
		return numberOfUsersPerDevice;
	}

	public static class Builder {
		private Configuration configuration = new Configuration();

		private Builder() {
		}

		public static Builder createConfigurationBuilder() {
			return new Builder();
		}

		public Builder setNumberOfUsers(int numberOfUsers) {
			configuration.numberOfUsers = numberOfUsers;
			return this;
		}

		public Builder setNumberOfThreads(int numberOfThreads) {
			configuration.numberOfThreads = numberOfThreads;
			return this;
		}

		public Builder setUsernamePattern(String usernamePattern) {
			configuration.usernamePattern = usernamePattern;
			return this;
		}

		public Builder setActiveDevicesPerUser(int numberOfActiveDevicesPerUser) {
			configuration.numberOfActiveDevicesPerUser = numberOfActiveDevicesPerUser;
			return this;
		}

		/**
		 * Stores the caller's list itself, so later changes to it show through
		 * getApplicationIdsPerDevice, and a null argument replaces the default empty list.
		 */
		public Builder setSharedDeviceBetweenApps(List<String> applicationIds) {
			configuration.applicationIdsPerDevice = applicationIds;
			return this;
		}

		public Builder setNumberOfUsersPerDevice(int numberOfUsersPerDevice) {
			configuration.numberOfUsersPerDevice = numberOfUsersPerDevice;
			return this;
		}

		/**
		 * Setters called after build still change the returned Configuration, because the builder
		 * keeps writing to the same instance.
		 */
		public Configuration build() {
			return configuration;
		}
	}
}
