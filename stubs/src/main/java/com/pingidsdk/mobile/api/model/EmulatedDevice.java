// Stand-in for the mobile device emulator library, which can't be had here.
package com.pingidsdk.mobile.api.model;

import com.pingidsdk.mobile.core.DeviceHelper;
import com.pingidsdk.mobile.core.Onboarding;

public class EmulatedDevice {
	private final String applicationId;
	private final Onboarding.OnboardingType onboardingType;
	private String deviceFp;

	private EmulatedDevice(String applicationId, Onboarding.OnboardingType onboardingType) {
		this.applicationId = applicationId;
		this.onboardingType = onboardingType;
		this.deviceFp = DeviceHelper.generateDeviceFingerPrint();
	}

	public static EmulatedDevice createDefaultEmulatedDevice(String applicationId, Onboarding.OnboardingType onboardingType) {
		return new EmulatedDevice(applicationId, onboardingType);
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getDeviceFp() {
		return deviceFp;
	}

	public void setDeviceFp(String deviceFp) {
		this.deviceFp = deviceFp;
	}
}
