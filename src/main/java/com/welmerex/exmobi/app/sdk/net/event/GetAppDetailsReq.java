/*
 * Holds one app's id, type and version, set through the three setters, and writes them into a JSON
 * body together with the device's DPI and type and a fixed android os value. The setters must be
 * called before getHttpReqBody; a field left null is omitted from the body rather than sent as
 * null.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import com.welmerex.exmobi.app.sdk.model.Global;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppDetailsReq extends BaseRequest {
	private String appid_;
	private String version;
	private String apptype;
	public GetAppDetailsReq() {
		super(12305);
	}

	@Override
	public String getHttpReqBody() {
		StringBuffer sb = new StringBuffer();

		JSONObject jo = new JSONObject();
		try {
			jo.put("version", "1.0");
			jo.put("appid", appid_);
			jo.put("apptype", apptype);
			// The app's own version goes under appversion, because the version key already carries
			// the fixed value 1.0.
			jo.put("appversion", version);
			jo.put("dpi", Global.getInstance().getDeviceDPI());
			jo.put("devicetype", getDeviceType());
			jo.put("os", "android");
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

	public void setAppid_(String appid_) {
		this.appid_ = appid_;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setApptype(String apptype) {
		this.apptype = apptype;
	}
}
