package com.welmerex.mobileark.common.http;

import org.json.JSONObject;

/**
 * A reply of the ark server. Subclasses set msgno in their constructor, so the handler that
 * receives the reply can tell it apart even when the request failed, and read their fields in
 * init. resultcode "0" is success.
 */
public abstract class BaseResponse {

	protected int msgno;
	protected String resultcode = "";
	protected String resultmessage = "";

	public int getMsgno() {
		return msgno;
	}

	public boolean isOK() {
		return "0".equals(resultcode);
	}

	public String getResultmessage() {
		return resultmessage;
	}

	/** Reads the common fields, then the subclass's own. */
	public void init(JSONObject json) {
		resultcode = json.optString("resultcode");
		resultmessage = json.optString("resultmessage");
		initFields(json);
	}

	protected abstract void initFields(JSONObject json);
}
