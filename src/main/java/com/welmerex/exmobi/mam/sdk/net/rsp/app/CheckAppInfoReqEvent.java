/*
 * Builds the check-app-info request: the caller sets the three public fields, which are serialized
 * into a JSON body, and a cmd header is appended after the base headers.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp.app;

import com.welmerex.exmobi.mam.sdk.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查app包信息请求消息
 *
 */
public class CheckAppInfoReqEvent extends BaseRequest {

	public String appid_;
	public String appVersion;
	public String apptype;

	public CheckAppInfoReqEvent(){
		super(12306);
	}

	@Override
	public String getHttpReqBody() {
		StringBuffer s = new StringBuffer();
		// JSONObject.put removes a key whose value is null, so any of the three fields left unset
		// is omitted from the body rather than sent as null.
		JSONObject json = new JSONObject();
		try {
			json.put("version", "3.0");
			json.put("appid", appid_);
			json.put("appversion",appVersion );
			json.put("apptype",apptype );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		s.append(json.toString());
		return s.toString();
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "CHECKAPPINFO"));
		return headList;
	}
	
}
