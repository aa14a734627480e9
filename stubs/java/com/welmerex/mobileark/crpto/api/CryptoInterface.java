package com.welmerex.mobileark.crpto.api;

/** Stand-in (see CryptoSDKManager): holds the password that keys the file encryption. */
public class CryptoInterface {

	private String pws = "";

	public void setPws(String pws) {
		this.pws = pws == null ? "" : pws;
	}

	String getPws() {
		return pws;
	}
}
