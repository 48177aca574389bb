/*
 * Sends JSON requests to a REST service and reads each reply into a class the caller names, using
 * Jackson. Every public verb method hands off to send. send serializes the body once and uses that
 * one string both as the request body and for the digest in the signed Authorization header, then
 * adds the optional tag header. buildAuthHeaderForGet and buildAuthHeaderForPost give only the
 * header, for a request sent elsewhere, and that request must carry the same path, expand value
 * and body text. A GET answered 404 gives null, while other statuses of 300 or more, transport
 * errors and unreadable replies become PingIdSdkException.
 */
package com.teltatec.pingidsdk;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import org.apache.commons.lang3.StringUtils;

/**
 * REST client of the PingID SDK API. Every request is JSON and carries an Authorization header: a
 * JWT signed HS256 with the api key, naming the account and the token, whose claims cover the
 * method, the URL with the expand value and the SHA-256 digest of the body as it is sent.
 */
public class PingIDSdkAPI {

	public static final String PINGID_TAG_HEADER = "X-PingID-Tag";

	/**
	 * One mapper, shared by every instance, both writes request bodies and reads replies.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();
	/**
	 * One client shared by every instance of this class.
	 */
	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	private final String url;
	private final String accountId;
	private final String apiKey;
	private final String token;
	/**
	 * Not final. While null the tag header is left out, and a value set here goes on every later
	 * request of this instance.
	 */
	private String pingIdTagHeader;

	public PingIDSdkAPI(String url, String accountId, String apiKey, String token) {
		this.url = url;
		this.accountId = accountId;
		this.apiKey = apiKey;
		this.token = token;
	}

	public void setPingIdTagHeader(String pingIdTagHeader) {
		this.pingIdTagHeader = pingIdTagHeader;
	}

	/** Gives null when the server answers 404. */
	public <T> T get(Class<T> type, String path) throws PingIdSdkException {
		return get(type, path, null);
	}

	public <T> T get(Class<T> type, String path, String expand) throws PingIdSdkException {
		return send(type, "GET", path, expand, null);
	}

	public <T> T post(Class<T> type, String path, Object body) throws PingIdSdkException {
		return send(type, "POST", path, null, body);
	}

	public <T> T put(Class<T> type, String path, Object body) throws PingIdSdkException {
		return send(type, "PUT", path, null, body);
	}

	public <T> T patch(Class<T> type, String path, Object body) throws PingIdSdkException {
		return send(type, "PATCH", path, null, body);
	}

	/**
	 * Signs an empty body, the same text send uses for a GET.
	 */
	public String buildAuthHeaderForGet(String path, String expand) throws PingIdSdkException {
		return buildAuthHeader("GET", path, expand, "");
	}

	/**
	 * The body is serialized here, so the caller must send exactly this JSON text, or the
	 * body_sha256 claim will not match what arrives.
	 */
	public String buildAuthHeaderForPost(String path, Object body) throws PingIdSdkException {
		return buildAuthHeader("POST", path, null, toJson(body));
	}

	private <T> T send(Class<T> type, String method, String path, String expand, Object body) throws PingIdSdkException {
		// A null body becomes the empty string, which is both sent and hashed, so a GET is signed
		// over an empty body just as buildAuthHeaderForGet signs it.
		String json = body == null ? "" : toJson(body);
		// buildAuthHeader calls buildUrl with the same path and expand, so the signed url claim
		// equals the request target.
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(buildUrl(path, expand)))
				.header("Content-Type", "application/json")
				.header("Authorization", buildAuthHeader(method, path, expand, json))
				.method(method, HttpRequest.BodyPublishers.ofString(json));
		if (pingIdTagHeader != null) {
			request.header(PINGID_TAG_HEADER, pingIdTagHeader);
		}
		HttpResponse<String> response;
		try {
			response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
		} catch (IOException e) {
			// Keeps only the message of the IOException, prefixed with the method and path.
			throw new PingIdSdkException(String.format("%s %s failed: %s", method, path, e.getMessage()));
		} catch (InterruptedException e) {
			// Restores the interrupt flag so that code further up the stack still sees the
			// interruption.
			Thread.currentThread().interrupt();
			throw new PingIdSdkException(String.format("%s %s interrupted", method, path));
		}
		// Only a GET maps 404 to null; a POST, PUT or PATCH answered 404 falls through to the
		// throw below.
		if (response.statusCode() == 404 && "GET".equals(method)) {
			return null;
		}
		// Anything from 300 up fails, so a 302 is an error while a 200 or 201 goes on to be read
		// as JSON.
		if (response.statusCode() >= 300) {
			throw new PingIdSdkException(String.format("%s %s failed with HTTP %d: %s", method, path, response.statusCode(), response.body()));
		}
		try {
			// An empty reply body cannot be read as JSON, so it also ends in the exception below.
			return MAPPER.readValue(response.body(), type);
		} catch (JsonProcessingException e) {
			throw new PingIdSdkException(String.format("%s %s answered unreadable JSON: %s", method, path, e.getMessage()));
		}
	}

	private String buildAuthHeader(String method, String path, String expand, String body) throws PingIdSdkException {
		try {
			// The digest covers the UTF-8 bytes of the exact body text and goes into the claim as
			// standard Base64.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(body.getBytes(StandardCharsets.UTF_8));
			return "Bearer " + JWT.create()
					.withClaim("account_id", accountId)
					.withClaim("token", token)
					.withClaim("method", method)
					.withClaim("url", buildUrl(path, expand))
					.withClaim("body_sha256", Base64.getEncoder().encodeToString(digest))
					.sign(Algorithm.HMAC256(apiKey));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to offer SHA-256, so this branch is not reached on a
			// standard runtime.
			throw new PingIdSdkException(e.getMessage());
		}
	}

	private String buildUrl(String path, String expand) {
		// No slash is added between url and path. A blank expand adds no query; otherwise it is
		// form-encoded, so "devices, seendevices" becomes ?expand=devices%2C+seendevices.
		return StringUtils.isBlank(expand) ? url + path : url + path + "?expand=" + URLEncoder.encode(expand, StandardCharsets.UTF_8);
	}

	private static String toJson(Object body) throws PingIdSdkException {
		try {
			return MAPPER.writeValueAsString(body);
		} catch (JsonProcessingException e) {
			throw new PingIdSdkException("JSON Serialization of the request body FAILED: " + e.getMessage());
		}
	}
}
