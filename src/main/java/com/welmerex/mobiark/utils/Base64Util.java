package com.welmerex.mobiark.utils;

import android.util.Base64;

public class Base64Util {

	/** Base64 of the bytes, without line breaks. */
	public static byte[] encodeBase64(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}
}
