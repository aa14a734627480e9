/*
 * Works like the regular download-link request, but sends an esn value instead of the app version
 * and DPI, and reads no global state. appid_ and esn default to empty strings; type must be set,
 * or apptype is dropped from the body.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppDownloadUrlForPushEvent extends BaseRequest {
	public String appid_ = "";
	public String esn = "";
	public String type;
	public GetAppDownloadUrlForPushEvent() {
		super(12310);
	}

	@Override
	public String getHttpReqBody() {
		StringBuffer sb = new StringBuffer();
		
		JSONObject jo = new JSONObject();
		try {			
			jo.put("version", "1.0");
			jo.put("appid", appid_);
			jo.put("esn", esn);
			jo.put("apptype", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sb.append(jo.toString());
		return sb.toString();
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {

		super.getHttpReqHead();
		return headList;
	}
}
