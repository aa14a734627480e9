/*
 * A mutable holder filled through setters. Until they are called, code is 0 and token and
 * httpthread are null.
 */
package com.welmerex.exmobi;

/**
 * 取令牌请求的结果：结果码（0 成功）、令牌与发起请求的线程
 */
public class Response {

	private int code;
	private Token token;
	private Thread httpthread;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Token getToken() {
		return token;
	}

	public void setToken(Token token) {
		this.token = token;
	}

	public Thread getHttpthread() {
		return httpthread;
	}

	public void setHttpthread(Thread httpthread) {
		this.httpthread = httpthread;
	}
}
