package com.welmerex.mobileark.crpto.api;

import android.content.Context;

/**
 * Stand-in for the outside file-encryption SDK (not served by any registry): a small working
 * replacement. The password set through getCryptoInterface().setPws(...) keys the AES file
 * encryption of FileMInterface.
 */
public class CryptoSDKManager {

	private static CryptoSDKManager instance;

	private final CryptoInterface cryptoInterface = new CryptoInterface();

	public static synchronized CryptoSDKManager getInstance() {
		if (instance == null) {
			instance = new CryptoSDKManager();
		}
		return instance;
	}

	public CryptoInterface getCryptoInterface() {
		return cryptoInterface;
	}

	public FileMInterface getFileMInterface(Context context) {
		return new FileMInterface(cryptoInterface);
	}
}
