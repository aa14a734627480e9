/*
 * Asks for the app update list. Besides cmd GETAPPUPDATELIST, the headers carry the current
 * network, client IP and Wi-Fi SSID, read through the context given at construction, and the body
 * reports local apps. Unlike the other list requests, apps waiting to install are still sent when
 * they are Android apps, and only non-Android apps in that state are left out.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import android.content.Context;

import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.util.AppUtils;
import com.welmerex.exmobi.mam.sdk.util.NetworkUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppUpdateListEvent extends BaseRequest
{
	private Context context;

	public GetAppUpdateListEvent(Context context)
	{
		super(12312);

		this.context = context;
	}

	@Override
	public ArrayList<Header> getHttpReqHead()
	{
		super.getHttpReqHead();
		this.headList.add(new BasicHeader("cmd", "GETAPPUPDATELIST"));
		// These three headers are read from NetworkUtil on every call using the stored context, so
		// they describe the network at send time.
		headList.add(new BasicHeader("network", NetworkUtil.getCurrentNetwork(context)));
		headList.add(new BasicHeader("clientip", NetworkUtil.getClientIp(context)));
		headList.add(new BasicHeader("ssid", NetworkUtil.getWifiSSID(context)));
		return headList;
	}

	@Override
	public String getHttpReqBody()
	{
		StringBuffer reqBody = new StringBuffer();

		JSONObject req = new JSONObject();
		try
		{
			req.put("version", "3.0");

			ArrayList<AppDataInfo> apps = AppUtils.getAllAppDataInfo();
			JSONArray appArray = new JSONArray();
			if (apps != null)
			{
				for (AppDataInfo app : apps)
				{
					if (!app.waitInstall)
					{
						appArray.put(app.toJsonObject());
					} else
					{
						// 安卓客户端除不上传iphone应用安装出错的应用外，其他均需上传。
						if (app.isAndroid())
						{
							AppUtils.appIsInstalled(app.appid_, context);
							appArray.put(app.toJsonObject());
						}
					}
				}
			}

			req.put("applications", appArray);
		} catch (JSONException e)
		{

			e.printStackTrace();
		}

		reqBody.append(req.toString());
		return reqBody.toString();
	}

}
