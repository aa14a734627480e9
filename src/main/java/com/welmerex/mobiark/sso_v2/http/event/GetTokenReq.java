/*
 * Builds the GETTOKEN request: BaseRequest supplies the URL and the "version" field, and putFields
 * adds the account, password, device esn and the settings' ecid to the JSON body.
 */
package com.welmerex.mobiark.sso_v2.http.event;

import com.welmerex.mobiark.sso_v2.SettingInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks the ark server for a new token with the account of the register file. */
public class GetTokenReq extends BaseRequest {

	private final String account;
	private final String password;
	private final String esn;

	public GetTokenReq(SettingInfo setting, String account, String password, String esn) {
		super(setting);
		this.account = account;
		this.password = password;
		this.esn = esn;
	}

	@Override
	public String getCmd() {
		return "GETTOKEN";
	}

	@Override
	protected void putFields(JSONObject body) throws JSONException {
		// The JSON key is "loginname" even though the field is named account.
		body.put("loginname", account);
		body.put("password", password);
		body.put("esn", esn);
		// ecid comes from the shared SettingInfo, not from the constructor.
		body.put("ecid", setting.getEcid());
	}
}
