package com.welmerex.mobileark.crpto.api;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in (see CryptoSDKManager): encrypts and decrypts whole files with AES/CBC, keyed by the
 * SHA-256 of the password set on the CryptoInterface; the random IV leads the encrypted file.
 */
public class FileMInterface {

	private final CryptoInterface crypto;

	FileMInterface(CryptoInterface crypto) {
		this.crypto = crypto;
	}

	public boolean encryFile(String src, String dst) {
		return run(src, dst, true);
	}

	public boolean decryptFile(String src, String dst) {
		return run(src, dst, false);
	}

	private boolean run(String src, String dst, boolean encrypt) {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] key = MessageDigest.getInstance("SHA-256").digest(crypto.getPws().getBytes("UTF-8"));
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] iv = new byte[16];
			if (encrypt) {
				new java.security.SecureRandom().nextBytes(iv);
				out.write(iv);
			} else if (in.read(iv) != iv.length) {
				return false;
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			InputStream cin = new CipherInputStream(in, cipher);
			byte[] buf = new byte[8192];
			int n;
			while ((n = cin.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}
}
