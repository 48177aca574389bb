/*
 * Keeps the last StartPairingResponse passed to onNotify so a caller can read it back;
 * getPairingResponse gives null until the first notification.
 */
package com.teltatec.pingidsdk.utils;

import com.pingidsdk.mobile.api.model.StartPairingResponse;
import com.pingidsdk.mobile.emulator.PairingStatusNotifier;

public class DefaultPairingStatusNotifier implements PairingStatusNotifier {
	private StartPairingResponse pairingResponse;

	@Override
	public void onNotify(StartPairingResponse pairingResponse) {
		this.pairingResponse = pairingResponse;
	}
	
	public StartPairingResponse getPairingResponse() {
		return pairingResponse;
	}
}
