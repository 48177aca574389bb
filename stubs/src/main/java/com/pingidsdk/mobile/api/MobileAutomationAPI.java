// Stand-in for the mobile device emulator library, which can't be had here.
package com.pingidsdk.mobile.api;

import com.pingidsdk.dao.ConnectionCreator;

public class MobileAutomationAPI {
	private final MobileAutomationApiParams params;
	private final ConnectionCreator connectionCreator;

	public MobileAutomationAPI(MobileAutomationApiParams params, ConnectionCreator connectionCreator) {
		this.params = params;
		this.connectionCreator = connectionCreator;
	}
}
