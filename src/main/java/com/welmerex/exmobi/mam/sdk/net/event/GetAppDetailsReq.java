/*
 * Fetches details for one app. Callers set the app id, type and version through the setters before
 * getHttpReqBody is called, and the body sends them as appid, apptype and appversion alongside
 * version "3.0". The headers add cmd GETAPPDETAILS.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取 应用详细信息
 */

public class GetAppDetailsReq extends BaseRequest
{
	private String appid_;
	private String apptype;
	/**
	 * Holds the app's own version, sent as "appversion", while the body's "version" key is the
	 * fixed protocol value "3.0". An unset field is null, and org.json's put with a null value
	 * leaves that key out.
	 */
	private String version;

	public GetAppDetailsReq()
	{
		super(12305);
	}

	public String getHttpReqBody()
	{
		StringBuffer reqBody = new StringBuffer();

		JSONObject req = new JSONObject();
		try
		{
			req.put("version", "3.0");
			req.put("appid", appid_);
			req.put("apptype", apptype);
			req.put("appversion", version);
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
		this.headList.add(new BasicHeader("cmd", "GETAPPDETAILS"));
		return headList;
	}

	public void setAppid_(String appid_)
	{
		this.appid_ = appid_;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public void setApptype(String apptype)
	{
		this.apptype = apptype;
	}

}
