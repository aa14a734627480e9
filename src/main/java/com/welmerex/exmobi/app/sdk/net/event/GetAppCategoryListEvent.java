/*
 * Requests the category list with a body built entirely from global state: the token and DPI from
 * Global and the device type from BaseRequest. No fields need setting, and current values are read
 * each time getHttpReqBody runs.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import com.welmerex.exmobi.app.sdk.model.Global;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppCategoryListEvent extends BaseRequest {
	public GetAppCategoryListEvent() {
		super(12309);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {

		super.getHttpReqHead();
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		StringBuffer sb = new StringBuffer();

		JSONObject jo = new JSONObject();
		try {
			jo.put("version", "1.0");
			jo.put("access_token", Global.getInstance().getToken());
			jo.put("dpi", Global.getInstance().getDeviceDPI());
			jo.put("devicetype", getDeviceType());
		} catch (JSONException e) {
			// If a put fails, the body keeps only the keys added before it.
			e.printStackTrace();
		}
		sb.append(jo.toString()); 
		return sb.toString();
	}
}
