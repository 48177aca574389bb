// Stand-in for the mobile device emulator library, which can't be had here.
package com.pingidsdk.mobile.emulator;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

public interface Questioner {
	void ask(PidcDeviceEmulator emulator, boolean withOTP, List<String> questions)
			throws InvalidKeySpecException, NoSuchAlgorithmException, IOException;
}
