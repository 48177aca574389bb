/*
 * Tests PingIDSdkHelper against a PingIDSdkServerStandIn that is created before each test and
 * stopped after it, so no user or device carries over between tests. The server and the helper
 * share key1 and tok1, so signed requests are accepted, while a helper signing with key2 gets HTTP
 * 401. Device payloads come from a PidcDeviceEmulator. pair creates bob and registers the
 * emulator's device, which makes him active. pendingAuthentication posts straight through
 * PingIDSdkAPI, so the authentication stays IN_PROGRESS for the offline tests.
 */
package com.teltatec.pingidsdk;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pingidsdk.mobile.core.Onboarding;
import com.pingidsdk.mobile.emulator.DeviceTrustLevel;
import com.pingidsdk.mobile.emulator.PidcDeviceEmulator;
import com.teltatec.pingidsdk.api.Authentication;
import com.teltatec.pingidsdk.api.AuthenticationStatus;
import com.teltatec.pingidsdk.api.RegistrationToken;
import com.teltatec.pingidsdk.api.User;
import com.teltatec.pingidsdk.api.UserStatus;
import com.teltatec.pingidsdk.api.UserWithDevices;
import com.teltatec.pingidsdk.utils.DefaultQuestioner;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.server.PingIDSdkServerStandIn;

class PingIDSdkHelperTest {
	static final ObjectMapper MAPPER = new ObjectMapper();

	PingIDSdkServerStandIn server;
	String url;
	PingIDSdkHelper helper;

	@BeforeEach
	void startServer() throws Exception {
		// Port 0 is passed in, and the real port is read back with getPort once the server has
		// started.
		server = new PingIDSdkServerStandIn(0, "key1", "tok1");
		server.start();
		url = "http://localhost:" + server.getPort();
		// The account, key and token match the server's; app1 is the application that appears in
		// every request path.
		helper = new PingIDSdkHelper(url, "acc1", "key1", "tok1", "app1");
	}

	@AfterEach
	void stopServer() {
		server.stop();
	}

	static PidcDeviceEmulator emulator() throws Exception {
		// Each call builds a new emulator, and so a device that is not yet paired; the REJECTED
		// case in authenticatePollsToTheFinalStatus depends on this.
		return PingIDSdkHelper.createDeviceEmulator("app1", null, null, Onboarding.OnboardingType.PUSHLESS_AND_UPDATE_REG_ID);
	}

	static String fingerprint(String devicePayload) throws Exception {
		// The device payload is JSON text, and its deviceFingerprint is what ties a device to a
		// token and to a user's device list.
		return MAPPER.readTree(devicePayload).get("deviceFingerprint").asText();
	}

	/** Creates the user and pairs the emulator's device with it. */
	RegistrationToken pair(String username, PidcDeviceEmulator emulator) throws Exception {
		// The user must exist before a token can be made for it, so the lookup or creation runs
		// first, and a fresh payload is then registered.
		return helper.createRegistrationTokenForNonActiveUser(helper.getUserOrCreateIfUserNotExist(username), emulator.generateNewPayload());
	}

	/** Pairs the device with bob and posts an authentication without polling it. */
	Authentication pendingAuthentication(PidcDeviceEmulator emulator) throws Exception {
		pair("bob", emulator);
		Authentication request = new Authentication();
		request.setPayload(emulator.generateNewPayload());
		// Posted through PingIDSdkAPI rather than helper.authenticate, which polls until a final
		// status, so the result is still IN_PROGRESS here.
		return new PingIDSdkAPI(url, "acc1", "key1", "tok1")
				.post(Authentication.class, String.format(PingIDSdkHelper.AUTHENTICATIONS_POST_URL, "acc1", "app1", "bob"), request);
	}

	@Test
	void getUserOrCreateIfUserNotExistCreatesThenFinds() throws Exception {
		// bob does not exist yet, so the lookup gives null instead of throwing.
		assertNull(helper.getUserFromPingIDSdk("bob"));
		User created = helper.getUserOrCreateIfUserNotExist("bob");
		assertEquals("bob", created.getUsername());
		assertEquals(UserStatus.NOT_ACTIVE, created.getStatus());
		assertEquals("bob", helper.getUserFromPingIDSdk("bob").getUsername());
		// A second call on a user who already exists still answers bob.
		assertEquals("bob", helper.getUserOrCreateIfUserNotExist("bob").getUsername());
	}

	@Test
	void createRegistrationTokenForNonActiveUserAndItsRefusals() throws Exception {
		PidcDeviceEmulator emulator = emulator();
		String payload = emulator.generateNewPayload();
		User user = helper.getUserOrCreateIfUserNotExist("bob");
		// A null user and a blank payload are each refused with an exception.
		assertThrows(PingIdSdkException.class, () -> helper.createRegistrationTokenForNonActiveUser(null, payload));
		assertThrows(PingIdSdkException.class, () -> helper.createRegistrationTokenForNonActiveUser(user, " "));

		RegistrationToken regToken = helper.createRegistrationTokenForNonActiveUser(user, payload);
		assertNotNull(regToken.getId());
		assertEquals(fingerprint(payload), MAPPER.readTree(regToken.getPayload()).get("deviceFingerprint").asText());

		User active = helper.getUserFromPingIDSdk("bob");
		assertTrue(helper.isUserActive(active));
		// Once a device is paired the user is active, and a second token is refused with this
		// exact message.
		PingIdSdkException refused = assertThrows(PingIdSdkException.class, () -> helper.createRegistrationTokenForNonActiveUser(active, payload));
		assertEquals("Cannot create a RegToken for a user who is already active", refused.getMessage());
	}

	@Test
	void getUserDevicesAfterPairing() throws Exception {
		PidcDeviceEmulator emulator = emulator();
		pair("bob", emulator);
		UserWithDevices user = helper.getUserDevices("bob");
		// One pairing leaves exactly one device, whose fingerprint matches the payload the
		// emulator holds now.
		assertEquals(1, user.getDevices().size());
		assertEquals(fingerprint(emulator.getCurrentPayload()), user.getDevices().get(0).getDeviceFingerprint());
		assertEquals("app1", user.getSeenDevices().get(0).getApplicationId());
		// A plain lookup serializes with no devices key at all, unlike the getUserDevices reply.
		assertNull(MAPPER.convertValue(helper.getUserFromPingIDSdk("bob"), JsonNode.class).get("devices"));
	}

	@Test
	void authenticatePollsToTheFinalStatus() throws Exception {
		PidcDeviceEmulator emulator = emulator();
		pair("bob", emulator);
		Authentication authentication = helper.authenticate("bob", emulator.generateNewPayload(), null, "title", "body", "ctx");
		assertEquals(AuthenticationStatus.APPROVED, authentication.getStatus());

		// A new emulator stands for an unpaired device, so its authentication ends REJECTED
		// instead of APPROVED.
		Authentication unknownDevice = helper.authenticate("bob", emulator().generateNewPayload(), null, null, null, null);
		assertEquals(AuthenticationStatus.REJECTED, unknownDevice.getStatus());
	}

	@Test
	void defaultQuestionerSendsTheOtpOffline() throws Exception {
		PidcDeviceEmulator emulator = emulator();
		Authentication pending = pendingAuthentication(emulator);
		assertEquals(AuthenticationStatus.IN_PROGRESS, pending.getStatus());

		// The questioner is given the helper, bob, the pending authentication id and the OTP
		// 123456; then the server payload is handed to the emulator.
		emulator.setQuestioner(DefaultQuestioner.Builder.createQuestionerBuilder().setAnswer(DeviceTrustLevel.PRIMARY)
				.setSdkHelper(helper).setUsername("bob").setAuthenticationId(pending.getId()).setOtpFromAuthenticationDevice("123456").build());
		emulator.setServerPayload(pending.getPayload());

		// Read as JsonNode because Authentication has no offlineOTP field.
		JsonNode stored = new PingIDSdkAPI(url, "acc1", "key1", "tok1").get(JsonNode.class, String.format(PingIDSdkHelper.AUTHENTICATIONS_GET_URL, "acc1", "app1", "bob", pending.getId()));
		assertEquals("123456", stored.get("offlineOTP").asText());
		assertEquals("APPROVED", stored.get("status").asText());
	}

	@Test
	void authenticateOfflineMakesTheAuthenticationFinal() throws Exception {
		PidcDeviceEmulator emulator = emulator();
		Authentication pending = pendingAuthentication(emulator);

		// Uses the paired device's current payload and the pending id; the patched reply is final,
		// and its payload's otp flag reads false.
		Authentication patched = helper.authenticateOffline("bob", emulator.getCurrentPayload(), pending.getId(), "123456");
		assertEquals(AuthenticationStatus.APPROVED, patched.getStatus());
		assertFalse(MAPPER.readTree(patched.getPayload()).get("otp").asBoolean());
	}

	@Test
	void changeSuspension() throws Exception {
		helper.getUserOrCreateIfUserNotExist("bob");
		// Each call returns the user with the suspension state it has just set, so suspending and
		// then unsuspending flips isSuspended.
		assertTrue(helper.changeSuspension("bob", true).isSuspended());
		assertFalse(helper.changeSuspension("bob", false).isSuspended());
	}

	@Test
	void requestSignedWithAnotherKeyIsRefused() {
		// key2 differs from the server's key1, so the signature fails to verify; only HTTP 401 is
		// matched, because the rest of the message holds the path and the reply body.
		PingIDSdkHelper wrongKey = new PingIDSdkHelper(url, "acc1", "key2", "tok1", "app1");
		PingIdSdkException refused = assertThrows(PingIdSdkException.class, () -> wrongKey.getUserFromPingIDSdk("bob"));
		assertTrue(refused.getMessage().contains("HTTP 401"), refused.getMessage());
	}
}
