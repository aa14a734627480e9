package com.welmerex.evvevik.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * AES (ECB, PKCS5 padding) under a 16-byte key: passwords sent to the mail server as Base64
 * text, and the frames of the TCP push connection as bytes.
 */
public class KAesUtil {

	public static String encrypt(String key, String plain) {
		if (plain == null) {
			return null;
		}
		try {
			byte[] out = encrypt(key.getBytes("UTF-8"), plain.getBytes("UTF-8"));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e("KAesUtil.encrypt: " + e.getMessage());
			return null;
		}
	}

	public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
		return run(Cipher.ENCRYPT_MODE, key, data);
	}

	public static byte[] decrypt(byte[] key, byte[] data) throws Exception {
		return run(Cipher.DECRYPT_MODE, key, data);
	}

	private static byte[] run(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}
}
