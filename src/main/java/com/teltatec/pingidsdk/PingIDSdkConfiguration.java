/*
 * Immutable holder of five connection settings, fixed by the constructor and returned as given by
 * the getters, with no checks, so any of them may be null; a file without a url, for example,
 * yields a null url.
 */
package com.teltatec.pingidsdk;

/**
 * The settings of a PingID SDK properties file, as read by APIUtils.readPingIDSdkConfigurationFromFile.
 */
public class PingIDSdkConfiguration {
	private final String url;
	private final String accountId;
	private final String appId;
	private final String token;
	private final String apiKey;

	public PingIDSdkConfiguration(String url, String accountId, String appId, String token, String apiKey) {
		this.url = url;
		this.accountId = accountId;
		this.appId = appId;
		this.token = token;
		this.apiKey = apiKey;
	}

	public String getUrl() {
		return url;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getAppId() {
		return appId;
	}

	public String getToken() {
		return token;
	}

	public String getApiKey() {
		return apiKey;
	}
}
