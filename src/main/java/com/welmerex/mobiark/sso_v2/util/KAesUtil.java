package com.welmerex.mobiark.sso_v2.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) of the files shared with the ark app, with the key material the ark
 * app hands out: HEX is the key as hex digits (any other text is hashed to a key), PWD seeds the
 * initial vector. The cipher text is one line of Base64, as the files are read line by line.
 */
public class KAesUtil {

	private final SecretKeySpec key;
	private final IvParameterSpec iv;

	private KAesUtil(String hex, String pwd) throws Exception {
		byte[] k = null;
		if (hex != null && hex.matches("([0-9a-fA-F]{2}){16}|([0-9a-fA-F]{2}){24}|([0-9a-fA-F]{2}){32}")) {
			k = new byte[hex.length() / 2];
			for (int i = 0; i < k.length; i++) {
				k[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
		} else {
			k = md5(hex);
		}
		key = new SecretKeySpec(k, "AES");
		iv = new IvParameterSpec(md5(pwd));
	}

	public static KAesUtil getInstance(String HEX, String PWD) throws Exception {
		return new KAesUtil(HEX, PWD);
	}

	private static byte[] md5(String s) throws Exception {
		return MessageDigest.getInstance("MD5").digest((s == null ? "" : s).getBytes("UTF-8"));
	}

	public String encrypt(String text) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, key, iv);
		return Base64.encodeToString(c.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public String decrypt(String text) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, key, iv);
		return new String(c.doFinal(Base64.decode(text.trim(), Base64.DEFAULT)), "UTF-8");
	}
}
