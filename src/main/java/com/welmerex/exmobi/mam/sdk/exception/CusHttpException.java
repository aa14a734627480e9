/*
 * Checked exception carrying an int error number, which also goes into the message; e.g. 800 gives
 * "http error 800".
 */
package com.welmerex.exmobi.mam.sdk.exception;

/**
 * 网络请求异常，exNo 为错误号（800 未登录，其余见 HttpUtil.getToastMsg）
 */
public class CusHttpException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int exNo;

	public CusHttpException(int exNo) {
		super("http error " + exNo);
		this.exNo = exNo;
	}

	public int getExNo() {
		return exNo;
	}
}
