package com.welmerex.mobiark.http.event;

import org.json.JSONObject;

/** Uploads one analytics file (clientinfo, normallog, customlog, errorinfo) to the uaaup URL. */
public class UAAUploadEvent extends BaseRequest {

	private final String url;
	private final JSONObject body;

	public UAAUploadEvent(String url, JSONObject body) {
		this.url = url;
		this.body = body;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public JSONObject getBody() {
		return body;
	}
}
