// Stand-in for the mobile device emulator library, which can't be had here.
package com.pingidsdk.mobile.core;

public class Onboarding {
	public enum OnboardingType {
		PUSHLESS_AND_UPDATE_REG_ID
	}
}
