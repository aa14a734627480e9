/*
 * Plain holder of status code, reason phrase and body; isSuccessful accepts exactly the codes 200
 * through 299.
 */
package com.welmerex.common.components.httpclient;

/**
 * Status and body of one HttpCall.
 */
public class Response {
	public int httpcode;
	public String httpmsg;
	public ResponseBody body;

	public int code() {
		return httpcode;
	}

	public boolean isSuccessful() {
		return httpcode >= 200 && httpcode < 300;
	}

	public ResponseBody body() {
		return body;
	}
}
