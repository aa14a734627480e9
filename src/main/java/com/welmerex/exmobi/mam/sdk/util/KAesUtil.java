/*
 * Encrypts and decrypts strings with AES-CBC under a key derived from this device's Android id.
 * encrypt draws a fresh random 16-byte IV on each call and puts it in front of the ciphertext, and
 * decrypt reads it back from there.
 */
package com.welmerex.exmobi.mam.sdk.util;

import android.util.Base64;

import com.welmerex.exmobi.mam.sdk.model.Global;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密本机保存的登录信息。密钥由本机标识导出，文件只能在本机读回；密文为
 * Base64(随机 IV + AES/CBC 密文)。
 */
public class KAesUtil {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static SecretKeySpec key() throws Exception {
		String device = Utils.getImeiString(Global.getInstance().getContext());
		// SHA-256 of a fixed prefix plus the device id, cut to its first 16 bytes to make an
		// AES-128 key. A different device id gives a different key, so text stored under one id
		// will not decrypt under another.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(("mamregister:" + device).getBytes("UTF-8"));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	public static String encrypt(String plain) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
		byte[] enc = cipher.doFinal(plain.getBytes("UTF-8"));
		byte[] out = new byte[iv.length + enc.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(enc, 0, out, iv.length, enc.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decrypt(String text) throws Exception {
		byte[] data = Base64.decode(text.trim(), Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// Needs at least 16 bytes after Base64 decoding; everything from offset 16 onward is the
		// ciphertext.
		cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, 16));
		return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
	}
}
