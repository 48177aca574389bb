// Stand-in for the mobile device emulator library, which can't be had here.
package com.pingidsdk.mobile.api;

public class MobileAutomationApiParams {
	private final String dbUrl;
	private final String dbUsername;
	private final String dbPassword;

	public MobileAutomationApiParams(String dbUrl, String dbUsername, String dbPassword) {
		this.dbUrl = dbUrl;
		this.dbUsername = dbUsername;
		this.dbPassword = dbPassword;
	}

	public String getDbUrl() {
		return dbUrl;
	}

	public String getDbUsername() {
		return dbUsername;
	}

	public String getDbPassword() {
		return dbPassword;
	}
}
