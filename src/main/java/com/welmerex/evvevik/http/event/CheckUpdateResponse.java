/*
 * Parses the JSON reply of an update check into read-only fields. A code of "1" means the check
 * passed and fills version, url, changelog and the force and changed flags. Any other code fills
 * only message. Parse errors are logged, and fields set before the error keep their values.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.util.Log;

import org.json.JSONObject;

public class CheckUpdateResponse {
	public static final int UPDATE_RESPONSE_OK = 2000;
	public static final int UPDATE_RESPONSE_ERROR = 2001;
	
	// 通过时 code=1
	private String code;

	// 错误信息(可选)
	private String message;

	// 是否有升级版本
	private boolean changed;

	// 是否强制升级
	private boolean force;

	// 新版本的版本号
	private String version;

	// 新版本的安装地址
	private String url;

	// 升级说明
	private String changelog;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public boolean isChanged() {
		return changed;
	}

	public boolean isForce() {
		return force;
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getChangelog() {
		return changelog;
	}

	public CheckUpdateResponse() {

	}

	public void parserResponse(String jsonResult) {
		// Null or blank input leaves every field at its default: null strings and false flags.
		if (jsonResult != null && jsonResult.trim().length() > 0) {
			try {
				JSONObject result = new JSONObject(jsonResult);
				// A missing "code" key throws here; the exception is caught, so nothing is set.
				code = result.getString("code");
				if (!"1".equalsIgnoreCase(code)) {
					// optString yields an empty string for a missing key, so the blank check keeps
					// the field null instead of empty.
					String  value = result.optString("message");
					if(value != null &&  value.trim().length() > 0){
						message = result.getString("message");
					}
				}
				else {
					String value=result.optString("version");
					if(value != null && value.trim().length() > 0){
						version = result.getString("version");
					}
					 value=result.optString("url");
					if(value != null && value.trim().length() > 0){
				        url = result.getString("url");
					}
					value=result.optString("changelog");
					if(value != null && value.trim().length() > 0){
				    changelog = result.getString("changelog");
					}
					// optBoolean gives false when the key is absent or not a boolean.
					force = result.optBoolean("force");
					changed = result.optBoolean("changed");
				}
			}
			catch (Exception e) {
				Log.e("CheckUpdateResponse.parserResponse(): "
						+ e.getMessage());
			}
		}
	}
}
