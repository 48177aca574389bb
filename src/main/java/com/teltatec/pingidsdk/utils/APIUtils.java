/*
 * Static helpers that find, read and parse the SDK's configuration inputs. The two folder lookups
 * pick a .properties file according to whether its name contains "mobile".
 * readPingIDSdkConfigurationFromFile turns such a properties file into a PingIDSdkConfiguration.
 * readFromFile and getGeneratorConfiguration together turn a JSON file into a
 * GeneratorConfiguration. The reading methods log each failure and raise PingIdSdkException, while
 * the lookups return null instead, and no state is kept between calls.
 */
package com.teltatec.pingidsdk.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.teltatec.pingidsdk.PingIDSdkConfiguration;
import com.teltatec.pingidsdk.PingIdSdkException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Optional;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class APIUtils {
	private static final Logger logger = LoggerFactory.getLogger(APIUtils.class);

	/**
	 * Returns the name of some .properties file whose name lacks "mobile", or null when folderPath
	 * is not a directory or holds no such file; with several matches findAny may return any one.
	 * The result is the bare name from File.list, so it has to be joined with folderPath before it
	 * is opened.
	 */
	public static String getRestPropFileName(String folderPath) {
		File folder = new File(folderPath);
		if (!folder.isDirectory())
			return null;

		Optional<String> propFile = Arrays.stream(folder.list())
				.filter(file -> file.endsWith(".properties") && !file.contains("mobile")).findAny();

		if (propFile.isPresent())
			return propFile.get();

		return null;
	}

	/**
	 * Same lookup as getRestPropFileName but keeps only names containing "mobile", so
	 * mobile.properties lands here and rest.properties in the other method.
	 */
	public static String getMobilePropFileName(String folderPath) {
		File folder = new File(folderPath);
		if (!folder.isDirectory())
			return null;

		Optional<String> propFile = Arrays.stream(folder.list())
				.filter(file -> file.endsWith(".properties") && file.contains("mobile")).findAny();

		if (propFile.isPresent())
			return propFile.get();

		return null;
	}

	/**
	 * account_id, app_id, token and api_key must be non-blank and are checked in that order, so
	 * the first missing one names the error. pingidsdk_url is passed on unchecked and may be null.
	 */
	public static PingIDSdkConfiguration readPingIDSdkConfigurationFromFile(String fileName) throws PingIdSdkException {
		if (fileName == null) {
			logger.error("PingID SDK properties not found");
			throw new PingIdSdkException("PingID SDK properties not found");
		}

		FileInputStream stream = null;
		try {
			stream = new FileInputStream(fileName);
			Properties prop = new Properties();
			prop.load(stream);

			String url = prop.getProperty("pingidsdk_url");
			String accountId = prop.getProperty("account_id");
			String appId = prop.getProperty("app_id");
			String token = prop.getProperty("token");
			String apiKey = prop.getProperty("api_key");
			if (StringUtils.isBlank(accountId)) {
				logger.error("account_id property is missing in the properties file");
				throw new PingIdSdkException("account_id property is missing in the properties file");
			}
			if (StringUtils.isBlank(appId)) {
				logger.error("app_id property is missing in the properties file");
				throw new PingIdSdkException("app_id property is missing in the properties file");
			}
			if (StringUtils.isBlank(token)) {
				logger.error("token property is missing in the properties file");
				throw new PingIdSdkException("token property is missing in the properties file");
			}
			// Blank means null, empty or whitespace only, so a line such as "api_key=   " also
			// falls back.
			if (StringUtils.isBlank(apiKey)) {
				// fall back to the alternative key property
				apiKey = prop.getProperty("use_base64_key");
				if (StringUtils.isBlank(apiKey)) {
					logger.error("api_key property is missing in the properties file");
					throw new PingIdSdkException("api_key property is missing in the properties file");
				}
			}

			return new PingIDSdkConfiguration(url, accountId, appId, token, apiKey);
		} catch (FileNotFoundException e) {
			// This catch has to come before the IOException one, because FileNotFoundException is
			// its subclass and Java rejects the reverse order.
			logger.error("PingID SDK properties not found file=\"{}\"", fileName);
			throw new PingIdSdkException("PingID SDK properties not found");
		} catch (IOException e) {
			logger.error("Load of PingID SDK properties FAILED", e);
			throw new PingIdSdkException("Load of PingID SDK properties failed");
		} finally {
			// Close errors are swallowed, so they never replace the returned configuration or an
			// exception already thrown.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Reads the whole file into one string through IOUtils.copy; FileReader decodes with the
	 * platform default charset. A missing file is reported with the same message as missing SDK
	 * properties.
	 */
	public static String readFromFile(String path) throws PingIdSdkException {
		if (path == null) {
			logger.error("PingID SDK User Generator Configuration File not found");
			throw new PingIdSdkException("PingID SDK User Generator Configuration File not found");
		}

		StringWriter stringWriter = new StringWriter();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(path));
			IOUtils.copy(br, stringWriter);
		} catch (FileNotFoundException e) {
			logger.error("Load of PingID SDK User Generator Configuration File=\"{}\" not found", path);
			throw new PingIdSdkException("PingID SDK properties not found");
		} catch (IOException e) {
			logger.error("Load of PingID SDK User Generator Configuration File FAILED", e);
			throw new PingIdSdkException("Load of PingID SDK User Generator Configuration File failed");
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}

		// Reached only after a successful copy, since every catch above throws.
		return stringWriter.toString();
	}

	/**
	 * Binds the JSON text to GeneratorConfiguration with a new default ObjectMapper. Malformed
	 * JSON, or fields Jackson cannot map under its default settings, become PingIdSdkException.
	 */
	public static GeneratorConfiguration getGeneratorConfiguration(String json) throws PingIdSdkException {
		GeneratorConfiguration entity = null;

		try {
			ObjectMapper objectMapper = new ObjectMapper();
			entity = objectMapper.readValue(json, GeneratorConfiguration.class);
		} catch (IOException e) {
			logger.error("JSON Deserialization of Generator's Configuration FAILED", e);
			throw new PingIdSdkException("JSON Deserialization of Generator's Configuration FAILED");
		}

		return entity;
	}
}
