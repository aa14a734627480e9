/*
 * Wraps Commons Codec's encodeBase64, returning encoded ASCII bytes, not a String.
 */
package com.welmerex.exmobi.mam.sdk.util;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64 编码（不换行）
 */
public class Base64Util {

	public static byte[] encode(byte[] data) {
		return Base64.encodeBase64(data);
	}
}
