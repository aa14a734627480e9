package com.sangfor.ssl;

/** Stand-in for the SSL VPN SDK's error. */
public class SFException extends Exception {
	public SFException(String message) {
		super(message);
	}
}
