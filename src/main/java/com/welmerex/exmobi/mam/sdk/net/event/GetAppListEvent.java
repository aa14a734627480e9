/*
 * Requests one page of the app list, with pageIndex and pageSize defaulting to 1 and 10. The body
 * also reports the locally known apps, skipping any still waiting to install. The headers add cmd
 * GETAPPLIST.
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
 * (获取应用列表)
 */
public class GetAppListEvent extends BaseRequest
{
	public int pageIndex = 1;
	public int pageSize = 10;

	public GetAppListEvent()
	{
		super(12307);
	}

	public ArrayList<Header> getHttpReqHead()
	{
		super.getHttpReqHead();
		this.headList.add(new BasicHeader("cmd", "GETAPPLIST"));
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

			ArrayList<AppDataInfo> apps = AppUtils.getAllAppDataInfo();
			JSONArray appArray = new JSONArray();
			if (apps != null)
			{
				for (AppDataInfo app : apps)
				{
					// Entries flagged waitInstall are skipped; for example, with three local apps
					// of which one waits to install, the array holds two objects.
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
