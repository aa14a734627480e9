package com.yuntongxun.ecsdk;

/**
 * Stand-in for the closed cloud-communications SDK (no registry serves it; see ECDevice): the
 * result of an SDK request. 200 means success; other codes are the server's, or NOT_CONNECTED.
 */
public class ECError {
	public static final int SUCCESS = 200;
	/** The device is not connected (logged out, or the server not reached), so the request could not be made. */
	public static final int NOT_CONNECTED = 171139;

	public int errorCode;
	public String errorMsg;

	public ECError(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}
}
