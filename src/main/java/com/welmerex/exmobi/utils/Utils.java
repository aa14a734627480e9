/*
 * Encodes strings or bytes as base64 text with Commons Codec and parses integers leniently,
 * logging failures through Android Log.
 */
package com.welmerex.exmobi.utils;

import android.util.Log;

import org.apache.commons.codec.binary.Base64;

import java.io.UnsupportedEncodingException;

public class Utils {
    
    private static final String tag = "Utils";
	/**
	 * 将字符串先转成UTF-8编码，然后进行BASE64的编码
	 **/
	public static String base64Encode(String data) {
        byte[] bodyBytes = null;
        try {
        	// Every Java platform must support UTF-8, so the default-charset fallback should not
        	// run in practice.
        	bodyBytes = data.getBytes(Constants.UTF_8_CHARSET);
        } catch (UnsupportedEncodingException e) {
        	Log.e(tag, "base64Encode() " + e.getMessage());
            bodyBytes = data.getBytes();
        }
		
		return base64Encode(bodyBytes);
	}
	
	
	/**
	 * 将byte 数组 进行BASE64得到编码
	 **/
	public static String base64Encode(byte[] bodyBytes){
		byte[] base64Bytes = Base64.encodeBase64(bodyBytes);
		// Base64 output is ASCII, so decoding it with the default charset keeps it intact.
		return new String(base64Bytes);
	}
	
	public static int parseToInt(String s, int defVal){		
		if (s==null || s.length() == 0)
			return defVal;
		else{
			try {
				// Text with a decimal point is parsed as a float and truncated toward zero: "7.9"
				// gives 7 and "-2.5" gives -2.
				if ( s.indexOf(".") != -1 ){
					defVal = (int)Float.parseFloat(s);
				}else
					defVal = Integer.parseInt(s);
			} catch (Exception e) {
				// A failed parse leaves defVal untouched, so "abc" returns the caller's default.
				Log.e("parseToInt() ", e.getMessage());
			}
			return defVal;
		}	
	}
}
