package com.huawei.hms.support.api.push;

/** Stand-in for the vendor push service's error. */
public class PushException extends Exception {
	public PushException(String message) {
		super(message);
	}
}
