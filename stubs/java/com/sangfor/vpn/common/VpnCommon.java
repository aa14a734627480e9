package com.sangfor.vpn.common;

/** Stand-in for the SSL-VPN SDK's helper (no VPN here; see README). */
public class VpnCommon {

	/** "a.b.c.d" as the number a*2^24 + b*2^16 + c*2^8 + d; -1 for other text. */
	public static long ipToLong(String ip) {
		String[] p = ip == null ? new String[0] : ip.split("\\.");
		if (p.length != 4) {
			return -1;
		}
		long v = 0;
		try {
			for (String s : p) {
				v = (v << 8) | (Integer.parseInt(s) & 0xff);
			}
		} catch (NumberFormatException e) {
			return -1;
		}
		return v;
	}
}
