// Stand-in for the mobile device emulator library, which can't be had here.
package com.pingidsdk.mobile.core;

import java.util.UUID;

public class DeviceHelper {

	public static String generateDeviceFingerPrint() {
		return UUID.randomUUID().toString();
	}
}
