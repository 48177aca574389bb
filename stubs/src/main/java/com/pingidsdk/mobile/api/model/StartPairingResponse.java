// Stand-in for the mobile device emulator library, which can't be had here.
package com.pingidsdk.mobile.api.model;

public class StartPairingResponse {
	private final long errorId;

	public StartPairingResponse(long errorId) {
		this.errorId = errorId;
	}

	public long getErrorId() {
		return errorId;
	}
}
