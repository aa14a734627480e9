/*
 * Logout request built with 12327: the headers add cmd LOGOUT and the body is a JSON object with
 * version "3.0" only.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoutReqEvent extends BaseRequest{
	
	public int  command_;
	public String appid_;
	
	public LogoutReqEvent()
	{
		super(12327);
		
	}

	public String getHttpReqBody() {
		
		StringBuffer sb = new StringBuffer();
		JSONObject jso = new JSONObject();

		try {
			jso.put("version", "3.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The body is just the serialized JSON object; the public command_ and appid_ fields are
		// not written into it.
		sb.append(jso.toString());
		return sb.toString();
	
	}
	
	public ArrayList<Header> getHttpReqHead(){
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "LOGOUT"));
		
		return headList;
	}
	
}
