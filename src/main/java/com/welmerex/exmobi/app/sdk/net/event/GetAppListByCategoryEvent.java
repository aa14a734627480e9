/*
 * Requests one page of apps in a category given at construction, and reports the locally known
 * apps along with it. getHttpReqBody collects every AppDataInfo from AppUtils, keeps those not
 * waiting for install, and sends them as the applications array next to the paging, DPI, device
 * type and os values.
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

public class GetAppListByCategoryEvent extends BaseRequest {

	public int pageIndex = 1;
	public int pageSize = 10;
	String appcategory;

	public GetAppListByCategoryEvent(String appcategory) {
		super(12308);
		this.appcategory = appcategory;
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
			jo.put("appindex", pageIndex);
			jo.put("size", pageSize);
			jo.put("appcategory", appcategory);
			ArrayList<AppDataInfo> allAppDataInfos = AppUtils
					.getAllAppDataInfo();
			JSONArray ja = new JSONArray();
			// A null list from AppUtils still yields an empty applications array, so the key is
			// present even when no apps are known.
			if (allAppDataInfos != null) {
				for (AppDataInfo appInfo : allAppDataInfos) {
					// Apps still waiting for install are skipped; e.g. three known apps, one of
					// them waiting, give an array of two.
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
