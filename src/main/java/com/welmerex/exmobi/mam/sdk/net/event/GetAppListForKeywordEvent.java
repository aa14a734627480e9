/*
 * Searches apps by a keyword fixed at construction. The body sends the keyword and version "3.0",
 * plus the same "applications" array of local apps not waiting to install that the list requests
 * send, under cmd GETAPPLISTFORKEYWORD. No paging fields are sent.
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

public class GetAppListForKeywordEvent extends BaseRequest
{
	String keyword;

	public GetAppListForKeywordEvent(String keyword)
	{
		super(12311);
		this.keyword = keyword;
	}

	public ArrayList<Header> getHttpReqHead()
	{
		super.getHttpReqHead();
		this.headList.add(new BasicHeader("cmd",
				"GETAPPLISTFORKEYWORD"));

		return headList;
	}

	public String getHttpReqBody()
	{
		StringBuffer reqBody = new StringBuffer();

		JSONObject req = new JSONObject();
		try
		{
			req.put("version", "3.0");
			req.put("keyword", keyword);

			ArrayList<AppDataInfo> apps = AppUtils.getAllAppDataInfo();
			JSONArray appArray = new JSONArray();
			// When AppUtils returns null the loop is skipped, and "applications" is still sent as
			// an empty array.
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
