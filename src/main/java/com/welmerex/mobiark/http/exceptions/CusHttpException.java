package com.welmerex.mobiark.http.exceptions;

/** A failed upload: exNo is the HTTP status, or -1 when no reply came. */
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
