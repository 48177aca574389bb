/*
 * Gives a device emulator a preset answer and, when an OTP is requested, finishes the
 * authentication offline through the SDK helper. The nested Builder fills one instance with the
 * trust-level answer, ignored interval, helper, username, authentication id and OTP. ask then
 * reads those values: it passes the answer to the emulator and, when withOTP is true, sends the
 * emulator's current payload to authenticateOffline and feeds the returned payload back in.
 */
package com.teltatec.pingidsdk.utils;

import com.github.fge.jackson.jsonpointer.JsonPointerException;
import com.teltatec.pingidsdk.PingIDSdkHelper;
import com.teltatec.pingidsdk.PingIdSdkException;
import com.teltatec.pingidsdk.api.Authentication;
import com.pingidsdk.exceptions.PIDCAssertionException;
import com.pingidsdk.mobile.emulator.DeviceTrustLevel;
import com.pingidsdk.mobile.emulator.PidcDeviceEmulator;
import com.pingidsdk.mobile.emulator.Questioner;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

public class DefaultQuestioner implements Questioner {
	private PingIDSdkHelper sdkHelper;
	
	private String username;
	private String authenticationId;
	
	private DeviceTrustLevel answer;
	private String ignoredInterval;
	
	private String otp; 
	
	private DefaultQuestioner() {	
	}

	@SuppressWarnings("unchecked")
	@Override
	public void ask(PidcDeviceEmulator emulator, boolean withOTP, List<String> questions) throws InvalidKeySpecException, NoSuchAlgorithmException, IOException {
		// The answer is set before the OTP step, so it is in place even when withOTP is false or
		// the offline call fails.
		emulator.setAnswer(answer, ignoredInterval);
		if (withOTP) {
			// Exceptions from the offline authentication are rethrown as IOException, so on failure
			// the caller of the emulator sees it.
			try {
				// sdkHelper has to be set through the builder whenever withOTP is true; the helper
				// receives the emulator's payload as it stands at this moment.
				Authentication authentication = sdkHelper.authenticateOffline(username, emulator.getCurrentPayload(),
						authenticationId, otp);
				emulator.setServerPayload(authentication.getPayload());
			} catch (PingIdSdkException | JsonPointerException | PIDCAssertionException e) {
				throw new IOException(e);
			}	
		}
	}
	
	public static class Builder {
		public DefaultQuestioner questioner = new DefaultQuestioner();
		
		private Builder() {			
		}
		
		public static Builder createQuestionerBuilder() {
			return new Builder();
		}
		
		public Builder setAnswer(DeviceTrustLevel answer) {
			questioner.answer = answer;
			return this;
		}
		
		public Builder setIgnoredInterval(String ignoredInterval) {
			questioner.ignoredInterval = ignoredInterval;
			return this;
		}
		
		public Builder setSdkHelper(PingIDSdkHelper sdkHelper) {
			questioner.sdkHelper = sdkHelper;
			return this;
		}
		
		public Builder setUsername(String username) {
			questioner.username = username;
			return this;
		}
		
		public Builder setAuthenticationId(String authenticationId) {
			questioner.authenticationId = authenticationId;
			return this;
		}
		
		public Builder setOtpFromAuthenticationDevice(String otp) {
			questioner.otp = otp;
			return this;
		}
		
		/**
		 * Returns the builder's own instance, so setters called later change a questioner that has
		 * already been handed out.
		 */
		public Questioner build() {
			return questioner;
		}
	}
}
