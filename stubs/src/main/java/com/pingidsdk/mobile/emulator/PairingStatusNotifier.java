// Stand-in for the mobile device emulator library, which can't be had here.
package com.pingidsdk.mobile.emulator;

import com.pingidsdk.mobile.api.model.StartPairingResponse;

public interface PairingStatusNotifier {
	void onNotify(StartPairingResponse pairingResponse);
}
