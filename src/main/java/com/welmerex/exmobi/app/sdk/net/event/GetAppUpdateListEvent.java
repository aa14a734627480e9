/*
 * Asks for updates to the locally known apps, sending the global token, DPI, os and device type
 * with an applications array. Unlike the other list requests, it reads AppDataInfo and AppUtils
 * from the mam package, and it also includes apps still waiting for install when isAndroid is true
 * for them. The Context given at construction is passed to AppUtils.appIsInstalled.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import android.content.Context;

import com.welmerex.exmobi.app.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.util.AppUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppUpdateListEvent extends BaseRequest {
	private Context context;

	public GetAppUpdateListEvent(Context context) {
		super(12312);
		this.context = context;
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

			ArrayList<AppDataInfo> allAppDataInfos = AppUtils
					.getAllAppDataInfo();
			JSONArray ja = new JSONArray();
			if (allAppDataInfos != null) {
				for (AppDataInfo appInfo : allAppDataInfos) {
					// Example: app A (not waiting), app B (waiting, isAndroid true) and app C
					// (waiting, isAndroid false) give an array of A and B.
					if (!appInfo.waitInstall) {
						ja.put(appInfo.toJsonObject());						
					} else if (appInfo.isAndroid()) {
						boolean appIsInstalled = AppUtils.appIsInstalled(
								appInfo.appid_, context);
						if (appIsInstalled) {
						}
						// 等待安装的Android应用也一并上报
						ja.put(appInfo.toJsonObject());
					}
				}
			}
			jo.put("applications", ja);
			jo.put("dpi", Global.getInstance().getDeviceDPI());
			jo.put("os", "android");
			jo.put("devicetype", getDeviceType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sb.append(jo.toString());
		return sb.toString();
	}
}
