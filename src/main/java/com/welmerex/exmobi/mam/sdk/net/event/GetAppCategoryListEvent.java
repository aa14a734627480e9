/*
 * Requests the app category list with a body holding only version "3.0" and a cmd
 * GETAPPCATEGORYLIST header, so no fields or caller setup are needed.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取应用分类列表
 */
public class GetAppCategoryListEvent extends BaseRequest
{
	public GetAppCategoryListEvent(){
		super(12309);
	}
	
	/**
	 * Runs the base header setup first, then appends cmd to the inherited headList and returns
	 * that same list.
	 */
	public ArrayList<Header> getHttpReqHead()
	{
		super.getHttpReqHead();
		this.headList.add(new BasicHeader("cmd", "GETAPPCATEGORYLIST"));
		return headList;
	}

	public String getHttpReqBody()
	{
		StringBuffer reqBody = new StringBuffer();
		
		JSONObject req = new JSONObject();
		try {
			req.put("version", "3.0");
		} catch (JSONException e) {
			
			e.printStackTrace();
		}

		reqBody.append(req.toString());
		return reqBody.toString();
	}
}
