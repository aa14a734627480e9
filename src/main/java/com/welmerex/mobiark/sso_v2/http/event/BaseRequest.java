package com.welmerex.mobiark.sso_v2.http.event;

import com.welmerex.mobiark.sso_v2.SettingInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the ark server named in the settings file: a JSON body POSTed to
 * https://ip:port/client with the command in the "cmd" header, as the server's other clients do.
 */
public abstract class BaseRequest {

	protected final SettingInfo setting;

	protected BaseRequest(SettingInfo setting) {
		this.setting = setting;
	}

	public String getUrl() {
		return "https://" + setting.getIp() + ":" + setting.getPort() + "/client";
	}

	public abstract String getCmd();

	/** The body: "version" and the request's own fields. */
	public JSONObject getBody() throws JSONException {
		JSONObject body = new JSONObject();
		body.put("version", "1.0");
		putFields(body);
		return body;
	}

	protected abstract void putFields(JSONObject body) throws JSONException;
}
