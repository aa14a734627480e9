/*
 * Requests one page of the full app list, passing the global token, the paging fields, device
 * type, os and DPI. Like the category request, it reports the locally known apps: only those not
 * waiting for install go into the applications array, which is empty when AppUtils returns null.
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

public class GetAppListEvent extends BaseRequest {
	public int pageIndex = 1;
	/**
	 * Defaults to 10 items per page and is sent as size; pageIndex starts at 1 and is sent as
	 * appindex.
	 */
	public int pageSize = 10;
	public GetAppListEvent() {
		super(12307);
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
			jo.put("appindex", pageIndex);
			jo.put("size", pageSize);
			jo.put("devicetype", getDeviceType());
			jo.put("os", "android");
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
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sb.append(jo.toString());
		return sb.toString();
	}
}
