/*
 * Builds a paged request for one app's evaluations from public fields set by the caller, plus the
 * device type and the global DPI. Whatever pageIndex and pageSize hold when getHttpReqBody runs is
 * sent as appindex and size.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import com.welmerex.exmobi.app.sdk.model.Global;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppEvaluationEvent extends BaseRequest {
	public String appid = "";
	public String appversion = "";
	public String appType = "";
	/**
	 * Page numbering starts at 1; e.g. pageIndex 3 with pageSize 10 is sent as appindex 3 and size
	 * 10.
	 */
	public int pageIndex = 1;
	public int pageSize = 10;

	public GetAppEvaluationEvent() {
		super(197121);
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
			jo.put("appid", appid);
			jo.put("apptype", appType);
			jo.put("devicetype", getDeviceType());
			jo.put("appversion", appversion);
			jo.put("dpi", Global.getInstance().getDeviceDPI());
			jo.put("appindex", pageIndex);
			jo.put("size", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sb.append(jo.toString());
		return sb.toString();
	}
}
