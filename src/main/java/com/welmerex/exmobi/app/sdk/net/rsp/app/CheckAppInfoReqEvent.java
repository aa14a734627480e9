/*
 * Builds the JSON body for an app-check request. The caller sets the public fields first;
 * getHttpReqBody then puts them next to a fixed version and the global access token. The URL and
 * headers come from BaseRequest unchanged.
 */
package com.welmerex.exmobi.app.sdk.net.rsp.app;

import com.welmerex.exmobi.mam.sdk.exception.CusHttpException;
import com.welmerex.exmobi.app.sdk.model.Global;
import com.welmerex.exmobi.app.sdk.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckAppInfoReqEvent extends BaseRequest{
	
	public CheckAppInfoReqEvent() {
		super(12306);
	}

	public String appVersion;
	public String appid_;
	public String apptype;
	
	/**
	 * Starts as an empty string, so "scheme" is always in the body; the other fields start null,
	 * and org.json drops a key whose put value is null.
	 */
	public String scheme="";
	
	@Override
	public String getUrl() throws CusHttpException {
		return super.getUrl();
	}

	@Override
	public String getHttpReqBody() {
		StringBuffer sb = new StringBuffer();
		JSONObject jsonBody = new JSONObject();
		// A JSONException is only printed, and the body keeps whatever keys were put before the
		// failure.
		try {
			jsonBody.put("version", "1.0");
			jsonBody.put("access_token", Global.getInstance().getToken());// token

			jsonBody.put("appid", appid_);
			jsonBody.put("appversion", appVersion);
			jsonBody.put("apptype", apptype);
			jsonBody.put("scheme", scheme);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sb.append(jsonBody.toString());
		return sb.toString();
	}
	
	@Override
	public ArrayList<Header> getHttpReqHead() {
		// The base call's return value is discarded, and the inherited headList field is returned
		// instead.
		super.getHttpReqHead();
		return headList;
	}
}
