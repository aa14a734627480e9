/*
 * Describes an app evaluation request: it passes a fixed event type up and uses the host's
 * headers. Its body is a JSON object built from the public fields, which callers set before the
 * body is read.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AppEvaluationEvent extends BaseRequest{

	public AppEvaluationEvent() {
		super(3154465);
	}
	
	public String appid = "";
	public String appname = "";
	public String appversion = "";
	public String appType = "";
	
	public String starnumber = "";
	public String message = "";
	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		
		return headList;
	}
	
	@Override
	public String getHttpReqBody() {
		StringBuffer body = new StringBuffer();
		JSONObject json = new JSONObject();
		try {
			json.put("version", "1.0");
			json.put("appid", appid);
			json.put("appname", appname);
			json.put("appversion", appversion);
			json.put("apptype", appType);
			
			json.put("starnumber", starnumber);
			json.put("message", message);
			
		} catch (JSONException e) {
			// On a JSON error the partly filled object is still sent.
			e.printStackTrace();
		}
		
		body.append(json.toString());
		return body.toString();
	}

}
