package com.sangfor.ssl.common;

/** Stand-in for the SSL VPN SDK's helpers. */
public class VpnCommon {

	/** A dotted IPv4 address as a number (first byte highest), 0 when it is not one. */
	public static long ipToLong(String ip) {
		String[] parts = ip == null ? new String[0] : ip.split("\\.");
		if (parts.length != 4) {
			return 0;
		}
		long value = 0;
		try {
			for (String p : parts) {
				value = (value << 8) | (Integer.parseInt(p) & 0xff);
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return value;
	}
}
