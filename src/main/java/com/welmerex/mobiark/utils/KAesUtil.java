package com.welmerex.mobiark.utils;

/**
 * Encrypts the SDK's own files (analytics logs, device-management parameters) with the SDK's
 * fixed key, by the same cipher as the files shared with the ark app.
 */
public class KAesUtil {

	private static final String HEX = "6d6f62696c6561726b2d73646b2d6b31";
	private static final String PWD = "mobileark";

	public static String encrypt(String text) throws Exception {
		return com.welmerex.mobiark.sso_v2.util.KAesUtil.getInstance(HEX, PWD).encrypt(text);
	}

	public static String decrypt(String text) throws Exception {
		return com.welmerex.mobiark.sso_v2.util.KAesUtil.getInstance(HEX, PWD).decrypt(text);
	}
}
