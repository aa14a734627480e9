package com.welmerex.mobiark.mam.http.event;

import com.welmerex.mobiark.sso_v2.SettingInfo;
import com.welmerex.mobiark.sso_v2.http.event.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks the ark server whether a newer version of an app exists (the server's CHECKAPPINFO). */
public class AppVersionCheckReq extends BaseRequest {

	private final String appId;
	private final String ecid;
	private final String appVersion;
	private final String appType;
	private final String esn;

	public AppVersionCheckReq(SettingInfo setting, String appId, String ecid, String appVersion,
			String appType, String esn) {
		super(setting);
		this.appId = appId;
		this.ecid = ecid;
		this.appVersion = appVersion;
		this.appType = appType;
		this.esn = esn;
	}

	@Override
	public String getCmd() {
		return "CHECKAPPINFO";
	}

	@Override
	protected void putFields(JSONObject body) throws JSONException {
		body.put("appid", appId);
		body.put("ecid", ecid);
		body.put("appversion", appVersion);
		body.put("apptype", appType);
		body.put("esn", esn);
	}
}
