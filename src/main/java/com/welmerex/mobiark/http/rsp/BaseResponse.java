package com.welmerex.mobiark.http.rsp;

import org.json.JSONObject;

/** A reply of the analytics server; msgno is set by the subclass, resultcode "0" is success. */
public abstract class BaseResponse {

	protected int msgno;
	protected String resultcode = "";

	public int getMsgno() {
		return msgno;
	}

	public boolean isOK() {
		return "0".equals(resultcode);
	}

	public void init(JSONObject json) {
		resultcode = json.optString("resultcode");
	}
}
