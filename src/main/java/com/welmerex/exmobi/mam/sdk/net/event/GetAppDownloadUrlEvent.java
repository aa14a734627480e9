/*
 * Asks for an app's download address. The public appid_, appVersion and type fields are read when
 * the body is built and sent as appid, appversion and apptype with version "3.0". The headers add
 * cmd GETAPPDOWNLOADURL.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * (获取应用下载地址)
 */
public class GetAppDownloadUrlEvent extends BaseRequest
{
	public GetAppDownloadUrlEvent()
	{
		super(197122);
	}

	public String appid_ = "";
	public String appVersion = "";
	/**
	 * Unlike the other two fields, this one has no default, so if it is left null org.json drops
	 * the apptype key from the body.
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
			req.put("appversion", appVersion);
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
				"GETAPPDOWNLOADURL"));
		
		return headList;
	}
}
