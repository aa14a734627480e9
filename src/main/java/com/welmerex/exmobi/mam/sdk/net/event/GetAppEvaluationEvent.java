/*
 * Fetches a page of reviews for one app version. The public appid, appversion and appType fields
 * identify the app, while pageIndex and pageSize choose the page and are sent as appindex and
 * size. The headers add cmd GETAPPEVALUATION.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * (获取应用评论)
 */
public class GetAppEvaluationEvent extends BaseRequest
{
	public GetAppEvaluationEvent()
	{
		super(197121);
	}
	
	public String appid = "";
	public String appversion = "";
	public String appType = "";
	
	/**
	 * With these defaults a fresh request asks for page 1 with a size of 10.
	 */
	public int pageIndex = 1;
	public int pageSize = 10;
	
	public ArrayList<Header> getHttpReqHead()
	{
		super.getHttpReqHead();
		this.headList.add(new BasicHeader("cmd",
				"GETAPPEVALUATION"));
		return headList;
	}

	public String getHttpReqBody()
	{
		StringBuffer reqBody = new StringBuffer();

		JSONObject req = new JSONObject();
		try
		{
			req.put("version", "3.0");
			req.put("appid", appid);
			req.put("apptype", appType);
			req.put("appversion", appversion);
			req.put("appindex", pageIndex);
			req.put("size", pageSize);
		} catch (JSONException e)
		{

			e.printStackTrace();
		}

		reqBody.append(req.toString());
		return reqBody.toString();
	}
}
