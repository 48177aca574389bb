/*
 * Drives PingIDSDK4ConsumerSampler the way JMeter would. setUp runs setupTest with the two
 * properties files, and sample runs runTest with a username, a request type, a payload and an
 * expand value, returning a SampleResult. Depending on the type, a result holds a JSON body to
 * send or an Authorization header. assertSigned verifies such a header with key1 and checks that
 * its claims name acc1, tok1, the method, the full URL and the SHA-256 of the exact body. Tests
 * that only sign use URL. setUpWithServer starts a PingIDSdkServerStandIn, and send then proves
 * the server accepts the sampler's headers. Failures come back as unsuccessful results, not
 * exceptions.
 */
package com.teltatec.pingidsdk.testing.performance.pingID4Consumer.integration;

import static org.junit.jupiter.api.Assertions.*;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.teltatec.pingidsdk.PingIDSdkHelper;
import com.teltatec.pingidsdk.api.Authentication;
import com.teltatec.pingidsdk.api.AuthenticationStatus;
import com.teltatec.pingidsdk.api.AuthenticationType;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;
import org.apache.jmeter.threads.JMeterContextService;
import org.apache.jmeter.threads.JMeterVariables;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.server.PingIDSdkServerStandIn;

class PingIDSDK4ConsumerSamplerTest {
	/**
	 * No test starts a server on this port; the value only ends up inside signed url claims.
	 */
	static final String URL = "http://localhost:8989";
	/**
	 * alice's path under acc1 and app1, used both in the expected claims and in the requests sent.
	 */
	static final String USERS = "/accounts/acc1/applications/app1/users/alice";
	static final ObjectMapper MAPPER = new ObjectMapper();

	@TempDir
	Path dir;
	Path pingIdProps;
	Path mobileProps;
	PingIDSdkServerStandIn server;

	@BeforeEach
	void writeProperties() throws Exception {
		pingIdProps = writePingIdProperties(URL);
		// Written fresh into the temporary folder for each test and passed to setUp unchanged.
		mobileProps = Files.writeString(dir.resolve("mobile.properties"), "db_url=jdbc:none\ndb_username=u\ndb_password=p\n");
		// JMeter gives each thread its variables
		JMeterContextService.getContext().setVariables(new JMeterVariables());
	}

	/**
	 * The file name is fixed, so setUpWithServer overwrites the file written in writeProperties
	 * with one that names the server's real port.
	 */
	Path writePingIdProperties(String url) throws Exception {
		return Files.writeString(dir.resolve("pingidsdk.properties"),
				"pingidsdk_url=" + url + "\naccount_id=acc1\napp_id=app1\ntoken=tok1\napi_key=key1\n");
	}

	@AfterEach
	void stopServer() {
		// Only tests that call setUpWithServer have a server to stop.
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the stand-in server and a sampler pointed at it. */
	PingIDSDK4ConsumerSampler setUpWithServer() throws Exception {
		// Uses the same key and token as the properties file, so the sampler's headers pass
		// verification.
		server = new PingIDSdkServerStandIn(0, "key1", "tok1");
		server.start();
		return setUp(writePingIdProperties("http://localhost:" + server.getPort()));
	}

	/** Sends a request as a JMeter HTTP Request does, with the sampler's header, and gives the answer. */
	String send(String method, String path, String body, SampleResult authHeader) throws Exception {
		// The header sample must have succeeded, and its response data is the header text itself.
		assertTrue(authHeader.isSuccessful(), authHeader.getResponseMessage());
		// The signed url comes from the properties file that setUpWithServer wrote with the same
		// host and port, so it matches this target.
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + server.getPort() + path))
				.header("Authorization", authHeader.getResponseDataAsString())
				.method(method, HttpRequest.BodyPublishers.ofString(body)).build();
		HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
		// Only 200 counts as success; the reply body is returned for use in the next step.
		assertEquals(200, response.statusCode(), response.body());
		return response.body();
	}

	/** Creates alice and posts the sampler's registration token payload for her. */
	String registrationToken(PingIDSDK4ConsumerSampler sampler) throws Exception {
		// The same string goes into both the header sample and the request body, because the
		// digest covers that exact text; the user must be posted before its registration token.
		String user = sample(sampler, "User Post Payload", "", "").getResponseDataAsString();
		send("POST", "/accounts/acc1/users", user, sample(sampler, "User Post Auth Header", user, ""));
		String regToken = sample(sampler, "Reg Token Post Payload", "", "").getResponseDataAsString();
		return send("POST", USERS + "/registrationtokens", regToken, sample(sampler, "Reg Token Post Auth Header", regToken, ""));
	}

	/**
	 * All four arguments are always set, with empty strings when unused. Depending on the type,
	 * the payload argument holds a body to sign, an authentication id or a reply to read.
	 */
	static SampleResult sample(PingIDSDK4ConsumerSampler sampler, String requestType, String payload, String expand) {
		Arguments args = new Arguments();
		args.addArgument("Username", "alice");
		args.addArgument("Request Type", requestType);
		args.addArgument("JSON Payload", payload);
		args.addArgument("Expand Params", expand);
		return sampler.runTest(new JavaSamplerContext(args));
	}

	PingIDSDK4ConsumerSampler setUp(Path pingId) {
		Arguments args = new Arguments();
		args.addArgument("PingID Properties File", pingId.toString());
		args.addArgument("Mobile Properties File", mobileProps.toString());
		PingIDSDK4ConsumerSampler sampler = new PingIDSDK4ConsumerSampler();
		// A properties file that cannot be read does not throw here; the later samples fail
		// instead.
		sampler.setupTest(new JavaSamplerContext(args));
		return sampler;
	}

	/** Verifies the header's signature with the api key and that it covers this request. */
	static void assertSigned(SampleResult result, String method, String url, String body) throws Exception {
		assertTrue(result.isSuccessful(), result.getResponseMessage());
		String header = result.getResponseDataAsString();
		assertTrue(header.startsWith("Bearer "));
		// substring(7) removes "Bearer ", and verify throws if the token was signed with any key
		// other than key1.
		DecodedJWT jwt = JWT.require(Algorithm.HMAC256("key1")).build().verify(header.substring(7));
		assertEquals("acc1", jwt.getClaim("account_id").asString());
		assertEquals("tok1", jwt.getClaim("token").asString());
		assertEquals(method, jwt.getClaim("method").asString());
		// The expected url is URL plus the path and any query, so this holds only for samplers set
		// up with pingIdProps.
		assertEquals(URL + url, jwt.getClaim("url").asString());
		// For a GET the body passed in is the empty string, matching how PingIDSdkAPI signs a GET.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(body.getBytes(StandardCharsets.UTF_8));
		assertEquals(Base64.getEncoder().encodeToString(digest), jwt.getClaim("body_sha256").asString());
	}

	@Test
	void userGetAuthHeader() throws Exception {
		SampleResult result = sample(setUp(pingIdProps), "User Get Auth Header", "", "devices, seendevices");
		// The comma is encoded as %2C and the space as +.
		assertSigned(result, "GET", USERS + "?expand=devices%2C+seendevices", "");
	}

	@Test
	void userPostPayloadThenAuthHeader() throws Exception {
		PingIDSDK4ConsumerSampler sampler = setUp(pingIdProps);
		String body = sample(sampler, "User Post Payload", "", "").getResponseDataAsString();
		JsonNode user = MAPPER.readTree(body);
		assertEquals("alice", user.get("username").asText());
		// The generated user carries firstName as empty text rather than leaving it out.
		assertEquals("", user.get("firstName").asText());

		assertSigned(sample(sampler, "User Post Auth Header", body, ""), "POST", "/accounts/acc1/users", body);
	}

	@Test
	void authenticateAuthHeaders() throws Exception {
		PingIDSDK4ConsumerSampler sampler = setUp(pingIdProps);
		// Written by hand: the header covers exactly the text it is given, whatever shape that
		// text has.
		String body = "{\"id\":null,\"status\":null,\"deviceId\":\"d1\",\"payload\":\"p\",\"pushMessageTitle\":null,"
				+ "\"pushMessageBody\":null,\"clientContext\":null,\"authenticationType\":\"AUTHENTICATE\"}";
		assertSigned(sample(sampler, "Authenticate Post Auth Header", body, ""), "POST", USERS + "/authentications", body);
		// For this type the payload argument holds the authentication id, which is placed in the
		// path, and the signed body is empty.
		assertSigned(sample(sampler, "Authenticate Get Auth Header", "auth1", ""), "GET", USERS + "/authentications/auth1", "");
	}

	@Test
	void regTokenPayloadsThenAuthHeader() throws Exception {
		PingIDSDK4ConsumerSampler sampler = setUp(pingIdProps);
		String first = sample(sampler, "Reg Token Post Payload", "", "").getResponseDataAsString();
		String second = sample(sampler, "Reg Token Post Payload", "", "").getResponseDataAsString();
		// Each call makes a new payload for the same device, so the texts differ while
		// deviceFingerprint and the applicationId app1 stay the same; payload is a JSON string, so
		// it is parsed twice.
		assertNotEquals(first, second);
		JsonNode device = MAPPER.readTree(MAPPER.readTree(first).get("payload").asText());
		assertEquals("app1", device.get("applicationId").asText());
		assertEquals(device.get("deviceFingerprint"), MAPPER.readTree(MAPPER.readTree(second).get("payload").asText()).get("deviceFingerprint"));

		assertSigned(sample(sampler, "Reg Token Post Auth Header", second, ""), "POST", USERS + "/registrationtokens", second);
	}

	@Test
	void pairDeviceWithRegToken() throws Exception {
		PingIDSDK4ConsumerSampler sampler = setUpWithServer();
		// The token posted for alice comes from the server, and the sampler reports success with
		// exactly this message.
		SampleResult paired = sample(sampler, "Pair Device With Reg Token Post", registrationToken(sampler), "");
		assertTrue(paired.isSuccessful());
		assertEquals("Pairing User Device Suceeded", paired.getResponseMessage());

		// a token made for another device's payload
		PingIDSdkHelper helper = new PingIDSdkHelper("http://localhost:" + server.getPort(), "acc1", "key1", "tok1", "app1");
		// A different emulator's device is registered for carol, so her token does not match the
		// sampler's device and pairing fails.
		String otherDevice = PingIDSdkHelper.createDeviceEmulator("app1", null, null, null).generateNewPayload();
		String other = MAPPER.writeValueAsString(helper.createRegistrationTokenForNonActiveUser(helper.getUserOrCreateIfUserNotExist("carol"), otherDevice));
		SampleResult refused = sample(sampler, "Pair Device With Reg Token Post", other, "");
		assertFalse(refused.isSuccessful());
		assertEquals("Pairing User Device Failed", refused.getResponseMessage());
	}

	@Test
	void authenticatePostPayloadFromTheUserGetAnswer() throws Exception {
		PingIDSDK4ConsumerSampler sampler = setUpWithServer();
		// Kept so that the authentication payload built later can be compared against the paired
		// device.
		String device = MAPPER.readTree(registrationToken(sampler)).get("payload").asText();
		// The expand passed to the header sample must equal the query sent, because both are
		// signed into the url claim.
		String userWithDevices = send("GET", USERS + "?expand=devices", "", sample(sampler, "User Get Auth Header", "", "devices"));

		// Builds the authentication body from the user-with-devices reply, taking the paired
		// device from it.
		SampleResult result = sample(sampler, "Authenticate Post Payload", userWithDevices, "");
		assertTrue(result.isSuccessful(), result.getResponseMessage());
		Authentication authentication = MAPPER.readValue(result.getResponseDataAsString(), Authentication.class);
		assertEquals(AuthenticationType.AUTHENTICATE, authentication.getAuthenticationType());
		assertEquals(MAPPER.readTree(device).get("deviceFingerprint"), MAPPER.readTree(authentication.getPayload()).get("deviceFingerprint"));

		String posted = send("POST", USERS + "/authentications", result.getResponseDataAsString(),
				sample(sampler, "Authenticate Post Auth Header", result.getResponseDataAsString(), ""));
		// A newly posted authentication comes back IN_PROGRESS.
		assertEquals(AuthenticationStatus.IN_PROGRESS, MAPPER.readValue(posted, Authentication.class).getStatus());
	}

	@Test
	void missingPropertiesFileFailsEverySample() {
		// The file does not exist, so every sample fails with response code 500 and a message that
		// names the file.
		PingIDSDK4ConsumerSampler sampler = setUp(dir.resolve("absent.properties"));
		for (String type : new String[] { "User Post Payload", "User Get Auth Header" }) {
			SampleResult result = sample(sampler, type, "", "");
			assertFalse(result.isSuccessful());
			assertEquals("500", result.getResponseCode());
			assertTrue(result.getResponseMessage().contains("absent.properties"), result.getResponseMessage());
		}
	}

	@Test
	void unknownRequestTypeFails() {
		// An unknown type yields an unsuccessful result with this message rather than an
		// exception.
		SampleResult result = sample(setUp(pingIdProps), "Delete Everything", "", "");
		assertFalse(result.isSuccessful());
		assertEquals("Invalid Request Type", result.getResponseMessage());
	}
}
