/*
 * Reads an app's download details and name into public string fields. After the base parse, and
 * only when resultcode is "0", each field takes its key through optString. A missing key gives "",
 * while a failed reply leaves every field null.
 */
package com.welmerex.exmobi.app.sdk.net.rsp.app;

import com.welmerex.exmobi.app.sdk.net.rsp.BaseJsonResponseMsg;
import com.welmerex.exmobi.app.sdk.util.L;

import org.apache.http.HttpResponse;

public class GetAppDownloadUrlRsp extends BaseJsonResponseMsg {

	public String downloadurl;
	public String artworkurl;
	public String apptype;
	public String filesize;
	public String html5url;
	public String html5opentype;
	public String appName;

	public GetAppDownloadUrlRsp() {
		setMsgno(1028);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		L.d("GetAppDownloadUrlRsp", strResult);
		if (isOK()) {
			downloadurl = jso.optString("downloadurl");
			artworkurl = jso.optString("artworkurl");
			apptype = jso.optString("apptype");
			filesize = jso.optString("filesize");
			html5url = jso.optString("html5url");
			// The lower-case JSON key "appname" feeds the camel-case appName field.
			appName = jso.optString("appname");
			html5opentype = jso.optString("html5opentype");
			
		}
	}

	@Override
	public boolean isOK() {
		// Only an exact "0" succeeds, and the result is logged through L before this check.
		if ("0".equals(resultcode)) {
			return true;
		}
	
		return false;
	}
	

}
