package com.sangfor.vpn;

/** Stand-in for the SSL-VPN SDK's exception (no VPN here; see README). */
public class SFException extends Exception {

	public SFException(String message) {
		super(message);
	}
}
