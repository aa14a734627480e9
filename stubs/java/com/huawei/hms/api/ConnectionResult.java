package com.huawei.hms.api;

/** Stand-in for the phone-vendor push service's connection result: an error code. */
public class ConnectionResult {
	/** The vendor's mobile services are not on this device. */
	public static final int SERVICE_MISSING = 1;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
