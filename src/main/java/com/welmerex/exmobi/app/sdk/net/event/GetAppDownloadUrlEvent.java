/*
 * Builds a download-link request for one app from public fields set by the caller, plus the global
 * DPI. appid_ and appVersion default to empty strings and are always sent; type has no default, so
 * it must be assigned or the apptype key is left out.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import com.welmerex.exmobi.app.sdk.model.Global;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppDownloadUrlEvent extends BaseRequest {
	public String appid_ = "";
	public String appVersion = "";
	public String type;
	public GetAppDownloadUrlEvent() {
		super(197122);
	}

	@Override
	public String getHttpReqBody() {
		StringBuffer sb = new StringBuffer();
		
		JSONObject jo = new JSONObject();
		try {			
			jo.put("version", "1.0");
			jo.put("appid", appid_);
			jo.put("appversion", appVersion);
			jo.put("dpi", Global.getInstance().getDeviceDPI());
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
