package com.welmerex.mobileark.common.exception;

/** A failed request to the ark server: exNo is the HTTP status, or -1 when no reply came. */
public class CusHttpException extends Exception {

	private final int exNo;

	public CusHttpException(int exNo, String message) {
		super(message);
		this.exNo = exNo;
	}

	public int getExNo() {
		return exNo;
	}
}
