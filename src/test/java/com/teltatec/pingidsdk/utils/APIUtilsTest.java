/*
 * Checks APIUtils' folder-based file pickers, its PingID properties reader and its generator JSON
 * reader, each test working in a new temporary folder.
 */
package com.teltatec.pingidsdk.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.teltatec.pingidsdk.PingIDSdkConfiguration;
import com.teltatec.pingidsdk.PingIdSdkException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class APIUtilsTest {
	@TempDir
	Path dir;

	@Test
	void picksRestAndMobilePropertiesFilesInAFolder() throws Exception {
		// An empty folder yields null.
		assertNull(APIUtils.getRestPropFileName(dir.toString()));
		Files.writeString(dir.resolve("notes.txt"), "");
		Files.writeString(dir.resolve("pingidsdk.properties"), "");
		Files.writeString(dir.resolve("mobile.properties"), "");
		// Among three files, each picker returns the file name that matches its own kind.
		assertEquals("pingidsdk.properties", APIUtils.getRestPropFileName(dir.toString()));
		assertEquals("mobile.properties", APIUtils.getMobilePropFileName(dir.toString()));
		// A path that points to a plain file rather than a folder yields null.
		assertNull(APIUtils.getMobilePropFileName(dir.resolve("notes.txt").toString()));
	}

	PingIdSdkException readFails(String properties) throws Exception {
		Path file = Files.writeString(dir.resolve("sdk.properties"), properties);
		// Each call overwrites sdk.properties, so the reader sees only the text given.
		return assertThrows(PingIdSdkException.class, () -> APIUtils.readPingIDSdkConfigurationFromFile(file.toString()));
	}

	@Test
	void configurationReaderErrorPaths() throws Exception {
		// A null path and a missing file give the same message.
		assertEquals("PingID SDK properties not found",
				assertThrows(PingIdSdkException.class, () -> APIUtils.readPingIDSdkConfigurationFromFile(null)).getMessage());
		assertEquals("PingID SDK properties not found", assertThrows(PingIdSdkException.class,
				() -> APIUtils.readPingIDSdkConfigurationFromFile(dir.resolve("absent").toString())).getMessage());
		// Each case leaves out one of the four required keys, and the message names the key that
		// is missing.
		assertEquals("account_id property is missing in the properties file", readFails("app_id=a\ntoken=t\napi_key=k\n").getMessage());
		assertEquals("app_id property is missing in the properties file", readFails("account_id=c\ntoken=t\napi_key=k\n").getMessage());
		assertEquals("token property is missing in the properties file", readFails("account_id=c\napp_id=a\napi_key=k\n").getMessage());
		assertEquals("api_key property is missing in the properties file", readFails("account_id=c\napp_id=a\ntoken=t\n").getMessage());

		// Without api_key, the api key is taken from use_base64_key, and a missing pingidsdk_url
		// leaves url null rather than raising an error.
		Path file = Files.writeString(dir.resolve("sdk.properties"), "account_id=c\napp_id=a\ntoken=t\nuse_base64_key=b64\n");
		PingIDSdkConfiguration configuration = APIUtils.readPingIDSdkConfigurationFromFile(file.toString());
		assertEquals("b64", configuration.getApiKey());
		assertNull(configuration.getUrl());
	}

	@Test
	void generatorConfigurationReaderRefusesMalformedJson() throws Exception {
		// Well-formed JSON is read by property name, while truncated JSON surfaces as
		// PingIdSdkException.
		assertEquals(3, APIUtils.getGeneratorConfiguration("{\"numberOfUsers\":3}").getNumberOfUsers());
		assertThrows(PingIdSdkException.class, () -> APIUtils.getGeneratorConfiguration("{\"numberOfUsers\":"));
	}
}
