/*
 * Has the same shape as GetAppDownloadUrlEvent but is meant for a pushed app. It sends esn instead
 * of an app version, along with appid, apptype and version "3.0", under cmd
 * GETAPPDOWNLOADURLFORPUSH.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * (获取推送应用的下载地址)
 */
public class GetAppDownloadUrlForPushEvent extends BaseRequest
{

	public GetAppDownloadUrlForPushEvent()
	{
		super(12310);
	}

	public String appid_ = "";
	public String esn = "";
	/**
	 * Stays null unless a caller sets it, in which case the apptype key is omitted from the body.
	 */
	public String type;

	public String getHttpReqBody()
	{
		StringBuffer reqBody = new StringBuffer();

		JSONObject req = new JSONObject();
		try
		{
			req.put("version", "3.0");
			req.put("appid", appid_);
			req.put("esn", esn);
			req.put("apptype", type);
		} catch (JSONException e)
		{

			e.printStackTrace();
		}

		reqBody.append(req.toString());
		return reqBody.toString();
	}

	public ArrayList<Header> getHttpReqHead()
	{
		super.getHttpReqHead();
		this.headList.add(new BasicHeader("cmd",
				"GETAPPDOWNLOADURLFORPUSH"));

		return headList;
	}
}
