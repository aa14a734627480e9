/*
 * Searches apps by a keyword given at construction, sending it with the global token, DPI, device
 * type and os. The body also lists the locally known apps that are not waiting for install as
 * applications, an empty array when AppUtils returns null. No paging fields are sent, unlike the
 * other list requests.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import com.welmerex.exmobi.app.sdk.model.Global;
import com.welmerex.exmobi.app.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.app.sdk.util.AppUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppListForKeywordEvent extends BaseRequest {
	String keyword;

	public GetAppListForKeywordEvent(String key) {
		super(12311);
		this.keyword = key;
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {

		super.getHttpReqHead();
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		StringBuffer sb = new StringBuffer();

		JSONObject jo = new JSONObject();
		try {
			jo.put("version", "1.0");
			jo.put("access_token", Global.getInstance().getToken());
			// A null keyword leaves the keyword key out of the body.
			jo.put("keyword", keyword);
			ArrayList<AppDataInfo> allAppDataInfos = AppUtils
					.getAllAppDataInfo();
			JSONArray ja = new JSONArray();
			if (allAppDataInfos != null) {
				for (AppDataInfo appInfo : allAppDataInfos) {
					if (!appInfo.waitInstall)
						ja.put(appInfo.toJsonObject());
				}
			}
			jo.put("applications", ja);
			jo.put("dpi", Global.getInstance().getDeviceDPI());
			jo.put("devicetype", getDeviceType());
			jo.put("os", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sb.append(jo.toString());
		return sb.toString();
	}
}
