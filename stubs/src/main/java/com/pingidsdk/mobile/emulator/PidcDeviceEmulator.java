// Stand-in for the mobile device emulator library, which can't be had here.
// Device payloads are JSON naming the device's fingerprint and application id; server payloads are
// JSON with a type ("pairing" or "authentication"), the device's fingerprint and, for an
// authentication, whether it asks for an OTP. The stand-in REST server in stubs.server shares them.
package com.pingidsdk.mobile.emulator;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.pingidsdk.exceptions.PIDCAssertionException;
import com.pingidsdk.mobile.api.MobileAutomationAPI;
import com.pingidsdk.mobile.api.model.EmulatedDevice;
import com.pingidsdk.mobile.api.model.StartPairingResponse;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;
import java.util.UUID;

public class PidcDeviceEmulator {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final EmulatedDevice device;
	private final MobileAutomationAPI mobileAutomationApi;
	private PairingStatusNotifier pairingStatusNotifier;
	private Questioner questioner;
	private DeviceTrustLevel trustLevel;
	private String ignoredInterval;
	private String currentPayload;

	public PidcDeviceEmulator(EmulatedDevice device, MobileAutomationAPI mobileAutomationApi) {
		this.device = device;
		this.mobileAutomationApi = mobileAutomationApi;
	}

	public String generateNewPayload() throws JsonProcessingException {
		ObjectNode payload = MAPPER.createObjectNode();
		payload.put("deviceFingerprint", device.getDeviceFp());
		payload.put("applicationId", device.getApplicationId());
		payload.put("nonce", UUID.randomUUID().toString());
		currentPayload = MAPPER.writeValueAsString(payload);
		return currentPayload;
	}

	public String getCurrentPayload() {
		return currentPayload;
	}

	public void setServerPayload(String serverPayload)
			throws PIDCAssertionException, InvalidKeySpecException, NoSuchAlgorithmException, IOException {
		JsonNode payload;
		try {
			payload = MAPPER.readTree(serverPayload == null ? "" : serverPayload);
		} catch (JsonProcessingException e) {
			throw new PIDCAssertionException("Unreadable server payload: " + serverPayload);
		}
		String type = payload.path("type").asText();
		if ("pairing".equals(type)) {
			if (questioner != null) {
				questioner.ask(this, false, List.of("Trust level of this device?"));
			}
			boolean ownDevice = device.getDeviceFp().equals(payload.path("deviceFingerprint").asText());
			if (pairingStatusNotifier != null) {
				pairingStatusNotifier.onNotify(new StartPairingResponse(ownDevice ? 0 : 1));
			}
		} else if ("authentication".equals(type)) {
			if (payload.path("otp").asBoolean() && questioner != null) {
				questioner.ask(this, true, List.of("One-time passcode?"));
			}
		} else {
			throw new PIDCAssertionException("Unknown server payload: " + serverPayload);
		}
	}

	public void setAnswer(DeviceTrustLevel trustLevel, String ignoredInterval) {
		this.trustLevel = trustLevel;
		this.ignoredInterval = ignoredInterval;
	}

	public PairingStatusNotifier getPairingStatusNotifier() {
		return pairingStatusNotifier;
	}

	public void setPairingStatusNotifier(PairingStatusNotifier pairingStatusNotifier) {
		this.pairingStatusNotifier = pairingStatusNotifier;
	}

	public void setQuestioner(Questioner questioner) {
		this.questioner = questioner;
	}
}
