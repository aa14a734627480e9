/*
 * Unbinding request built with 12326: the headers add cmd UNBINDING and the body is a JSON object
 * holding only a version key.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class HandsetUnbindingEvent extends BaseRequest {
	public int command_;
	public String version;

	
	public HandsetUnbindingEvent()
	{
		super(12326);
		
	}


	public String getHttpReqBody() {
		
		StringBuffer sb = new StringBuffer();
		
		JSONObject jso = new JSONObject();

		try {
			// The body always sends the literal "3.0", so it serializes to a single-key object.
			jso.put("version", "3.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sb.append(jso.toString());
		return sb.toString();
	
	}
	
	public ArrayList<Header> getHttpReqHead(){
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "UNBINDING"));
		
		return headList;
	}
	
	
	
	

}
