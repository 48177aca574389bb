// Stand-in for the PingID SDK REST server, a sign-in service that can't be had here. It keeps its
// state in memory, listens on localhost and answers the URL templates of PingIDSdkHelper. Its
// payloads are those of the mobile emulator stand-in (com.pingidsdk.mobile.emulator.PidcDeviceEmulator).
package stubs.server;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.fge.jsonpatch.JsonPatch;
import com.github.fge.jsonpatch.JsonPatchException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingIDSdkServerStandIn {
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final Pattern ACCOUNT = Pattern.compile("/accounts/([^/]+)/");
	private static final Pattern USER = Pattern.compile("/accounts/([^/]+)/applications/[^/]+/users/([^/]+)$");
	private static final Pattern USERS = Pattern.compile("/accounts/([^/]+)/users$");
	private static final Pattern REGISTRATION_TOKENS = Pattern.compile("/accounts/([^/]+)/applications/[^/]+/users/([^/]+)/registrationtokens$");
	private static final Pattern AUTHENTICATIONS = Pattern.compile("/accounts/([^/]+)/applications/[^/]+/users/([^/]+)/authentications(?:/([^/]+))?$");
	private static final Pattern SUSPENSION = Pattern.compile("/accounts/([^/]+)/users/([^/]+)/isSuspended$");

	private final HttpServer server;
	private final String apiKey;
	private final String token;
	private final Map<String, ObjectNode> users = new HashMap<>();
	private final Map<String, ObjectNode> authentications = new HashMap<>();

	/** Port 0 takes a free port. */
	public PingIDSdkServerStandIn(int port, String apiKey, String token) throws IOException {
		this.apiKey = apiKey;
		this.token = token;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
	}

	/** Starts it from a PingID SDK properties file: the port of pingidsdk_url, api_key and token. */
	public static void main(String[] args) throws IOException {
		Properties props = new Properties();
		try (FileInputStream stream = new FileInputStream(args[0])) {
			props.load(stream);
		}
		int port = URI.create(props.getProperty("pingidsdk_url")).getPort();
		new PingIDSdkServerStandIn(port, props.getProperty("api_key"), props.getProperty("token")).start();
		System.out.println("PingID SDK server stand-in listening on localhost:" + port);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		URI uri = exchange.getRequestURI();
		String path = uri.getRawPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		try {
			Matcher account = ACCOUNT.matcher(path);
			verify(exchange.getRequestHeaders().getFirst("Authorization"), method,
					"http://" + exchange.getRequestHeaders().getFirst("Host") + uri, body, account.find() ? account.group(1) : "");
			JsonNode json = body.length == 0 ? MAPPER.createObjectNode() : MAPPER.readTree(body);
			Matcher authentication = AUTHENTICATIONS.matcher(path);
			boolean isAuthentication = authentication.find();
			String authenticationId = isAuthentication ? authentication.group(3) : null;
			Matcher m;
			if ((m = USER.matcher(path)).find() && method.equals("GET")) {
				String query = URLDecoder.decode(Objects.toString(uri.getRawQuery(), ""), StandardCharsets.UTF_8);
				List<String> expand = Arrays.stream(query.replaceFirst("^expand=", "").split(",")).map(String::trim).toList();
				ObjectNode user = user(m.group(2)).deepCopy();
				if (!expand.contains("devices")) {
					user.remove("devices");
				}
				if (!expand.contains("seendevices")) {
					user.remove("seenDevices");
				}
				answer(exchange, 200, user);
			} else if ((m = USERS.matcher(path)).find() && method.equals("POST")) {
				ObjectNode user = MAPPER.createObjectNode();
				user.put("username", json.path("username").asText());
				user.put("firstName", json.path("firstName").asText());
				user.put("lastName", json.path("lastName").asText());
				user.put("status", "NOT_ACTIVE");
				user.putArray("devices");
				user.putArray("seenDevices");
				users.put(user.get("username").asText(), user);
				answer(exchange, 200, user);
			} else if ((m = REGISTRATION_TOKENS.matcher(path)).find() && method.equals("POST")) {
				ObjectNode user = user(m.group(2));
				JsonNode device = devicePayload(json);
				ObjectNode paired = MAPPER.createObjectNode();
				paired.put("applicationId", device.path("applicationId").asText());
				paired.put("deviceFingerprint", device.path("deviceFingerprint").asText());
				user.withArray("devices").add(paired);
				user.withArray("seenDevices").add(paired);
				user.put("status", "ACTIVE");
				ObjectNode regToken = MAPPER.createObjectNode();
				regToken.put("id", UUID.randomUUID().toString());
				regToken.put("payload", serverPayload("pairing", paired.get("deviceFingerprint").asText(), false));
				answer(exchange, 200, regToken);
			} else if (isAuthentication && authenticationId == null && method.equals("POST")) {
				String fingerprint = devicePayload(json).path("deviceFingerprint").asText();
				boolean known = false;
				for (JsonNode device : user(authentication.group(2)).withArray("devices")) {
					known |= device.path("deviceFingerprint").asText().equals(fingerprint);
				}
				ObjectNode created = ((ObjectNode) json).put("id", UUID.randomUUID().toString());
				created.put("status", known ? "IN_PROGRESS" : "REJECTED");
				created.put("payload", known ? serverPayload("authentication", fingerprint, true) : null);
				created.put("deviceFingerprint", fingerprint);
				authentications.put(created.get("id").asText(), created);
				answer(exchange, 200, created);
			} else if (authenticationId != null && method.equals("GET")) {
				ObjectNode found = authentication(authenticationId);
				if (found.path("status").asText().equals("IN_PROGRESS")) {
					// the device approves a pending authentication
					found.put("status", "APPROVED");
				}
				answer(exchange, 200, found);
			} else if (authenticationId != null && method.equals("PATCH")) {
				ObjectNode patched = (ObjectNode) JsonPatch.fromJson(json.path("operations")).apply(authentication(authenticationId));
				if (!patched.path("offlineOTP").asText().isBlank()) {
					patched.put("status", "APPROVED");
					patched.put("payload", serverPayload("authentication", patched.path("deviceFingerprint").asText(), false));
				}
				authentications.put(authenticationId, patched);
				answer(exchange, 200, patched);
			} else if ((m = SUSPENSION.matcher(path)).find() && method.equals("PUT")) {
				user(m.group(2)).put("isSuspended", json.path("isSuspended").asBoolean());
				answer(exchange, 200, MAPPER.createObjectNode().put("isSuspended", json.path("isSuspended").asBoolean()));
			} else {
				throw new StandInException(404, "No such resource: " + method + " " + path);
			}
		} catch (StandInException e) {
			answer(exchange, e.status, MAPPER.createObjectNode().put("message", e.getMessage()));
		} catch (IOException | JsonPatchException | IllegalArgumentException e) {
			answer(exchange, 400, MAPPER.createObjectNode().put("message", e.getMessage()));
		}
	}

	/** The header must be signed with the api key and name the token, this account and this request. */
	private void verify(String header, String method, String url, byte[] body, String accountId) throws StandInException {
		try {
			String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(body));
			JWT.require(Algorithm.HMAC256(apiKey)).withClaim("token", token).withClaim("account_id", accountId)
					.withClaim("method", method).withClaim("url", url).withClaim("body_sha256", digest).build()
					.verify(Objects.toString(header, "").replaceFirst("^Bearer ", ""));
		} catch (JWTVerificationException | NoSuchAlgorithmException e) {
			throw new StandInException(401, "Unauthorized: " + e.getMessage());
		}
	}

	private ObjectNode user(String username) throws StandInException {
		ObjectNode user = users.get(username);
		if (user == null) {
			throw new StandInException(404, "No such user: " + username);
		}
		return user;
	}

	private ObjectNode authentication(String id) throws StandInException {
		ObjectNode authentication = authentications.get(id);
		if (authentication == null) {
			throw new StandInException(404, "No such authentication: " + id);
		}
		return authentication;
	}

	private static JsonNode devicePayload(JsonNode request) throws IOException {
		JsonNode device = MAPPER.readTree(request.path("payload").asText());
		if (!device.hasNonNull("deviceFingerprint")) {
			throw new IOException("Unreadable device payload: " + request.path("payload"));
		}
		return device;
	}

	private static String serverPayload(String type, String deviceFingerprint, boolean otp) {
		return MAPPER.createObjectNode().put("type", type).put("deviceFingerprint", deviceFingerprint).put("otp", otp).toString();
	}

	private static void answer(HttpExchange exchange, int status, JsonNode json) throws IOException {
		byte[] bytes = MAPPER.writeValueAsBytes(json);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static class StandInException extends Exception {
		private static final long serialVersionUID = 1L;
		private final int status;

		StandInException(int status, String message) {
			super(message);
			this.status = status;
		}
	}
}
