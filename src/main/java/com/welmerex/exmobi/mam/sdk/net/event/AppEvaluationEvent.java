/*
 * Request event that submits a user's rating and comment for an app. Callers fill the public
 * fields, the base class supplies the URL for event type 197121 and the common headers, and this
 * class adds the command header and a JSON body.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用评价
 * 
 */
public class AppEvaluationEvent extends BaseRequest {
	/**
	 * 应用id
	 */
	public String appid = "";

	/**
	 * 应用名称
	 */
	public String appname = "";
	/**
	 * 应用版本号
	 */
	public String appversion = "";
	/**
	 * 应用类型
	 */
	public String appType = "";
	/**
	 * 评价等级
	 */
	public String starnumber = "";
	/**
	 * 评价内容
	 */
	public String message = "";

	public AppEvaluationEvent() {
		super(197121);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "APPEVALUATION"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		// Unset fields go out as empty strings; if a put fails, the partial JSON built so far is
		// still returned.
		StringBuffer body = new StringBuffer();
		JSONObject json = new JSONObject();
		try {
			json.put("version", "3.0");
			json.put("appid", appid);
			json.put("appname", appname);
			json.put("appversion", appversion);
			json.put("apptype", appType);
			json.put("starnumber", starnumber);
			json.put("message", message);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		body.append(json.toString());

		return body.toString();
	}

}
