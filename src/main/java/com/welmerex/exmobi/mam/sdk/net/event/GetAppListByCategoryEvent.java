/*
 * Requests one page of apps in a category fixed at construction. Besides the page index, size and
 * category, the body lists every locally known app that is not waiting to install, each as its own
 * JSON object, under "applications". The headers add cmd GETAPPLISTBYCATEGORY.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.util.AppUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按分类获取应用列表
 */
public class GetAppListByCategoryEvent extends BaseRequest
{
	public int pageIndex = 1;
	public int pageSize = 10;
	String appcategory;

	public GetAppListByCategoryEvent(String appcategory)
	{
		super(12308);
		this.appcategory = appcategory;
	}

	public ArrayList<Header> getHttpReqHead()
	{
		super.getHttpReqHead();
		this.headList.add(new BasicHeader("cmd",
				"GETAPPLISTBYCATEGORY"));

		return headList;
	}

	public String getHttpReqBody()
	{
		StringBuffer reqBody = new StringBuffer();

		JSONObject req = new JSONObject();
		try
		{
			req.put("version", "3.0");
			req.put("appindex", pageIndex);
			req.put("size", pageSize);
			req.put("appcategory", appcategory);

			// Apps are read from AppUtils each time the body is built, so the array reflects local
			// state at send time. A null result still yields an empty "applications" array rather
			// than a missing key.
			ArrayList<AppDataInfo> apps = AppUtils.getAllAppDataInfo();
			JSONArray appArray = new JSONArray();
			if (apps != null)
			{
				for (AppDataInfo app : apps)
				{
					if (!app.waitInstall)
					{
						appArray.put(app.toJsonObject());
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
