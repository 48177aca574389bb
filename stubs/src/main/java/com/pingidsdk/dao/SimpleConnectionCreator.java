// Stand-in for the mobile device emulator library, which can't be had here.
// It keeps the database settings only: nothing connects to a database.
package com.pingidsdk.dao;

public class SimpleConnectionCreator implements ConnectionCreator {
	private final String url;
	private final String username;
	private final String password;

	public SimpleConnectionCreator(String url, String username, String password) {
		this.url = url;
		this.username = username;
		this.password = password;
	}
}
