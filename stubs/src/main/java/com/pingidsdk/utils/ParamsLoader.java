// Stand-in for the mobile device emulator library, which can't be had here.
package com.pingidsdk.utils;

import com.pingidsdk.mobile.api.MobileAutomationApiParams;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class ParamsLoader {

	/** Reads db_url, db_username and db_password; a missing file throws. */
	public static MobileAutomationApiParams load(String path) throws IOException {
		Properties props = new Properties();
		try (FileInputStream stream = new FileInputStream(path)) {
			props.load(stream);
		}
		return new MobileAutomationApiParams(props.getProperty("db_url"), props.getProperty("db_username"),
				props.getProperty("db_password"));
	}
}
