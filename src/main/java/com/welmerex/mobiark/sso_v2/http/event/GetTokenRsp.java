/*
 * Holds the GETTOKEN reply: BaseResponse.init reads resultcode and resultmessage first, then
 * initFields reads the token and its timeout.
 */
package com.welmerex.mobiark.sso_v2.http.event;

import com.welmerex.mobileark.common.http.BaseResponse;

import org.json.JSONObject;

/** The new token and its lifetime in seconds (msgno 1062). */
public class GetTokenRsp extends BaseResponse {

	private String secretToken;
	private String tokenTimeout;

	public GetTokenRsp() {
		msgno = 1062;
	}

	@Override
	protected void initFields(JSONObject json) {
		// optString gives an empty string, not null, when the key is missing.
		secretToken = json.optString("secrettoken");
		tokenTimeout = json.optString("tokentimeout");
	}

	public String getSecretToken() {
		return secretToken;
	}

	public String getTokenTimeout() {
		return tokenTimeout;
	}
}
