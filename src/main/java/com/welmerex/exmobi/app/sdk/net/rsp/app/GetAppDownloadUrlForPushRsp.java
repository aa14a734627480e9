/*
 * Reads an app's download details into public string fields. After the base parse, and only when
 * resultcode is "0", each field takes its matching key through optString. A missing key gives "",
 * while a failed reply leaves every field null.
 */
package com.welmerex.exmobi.app.sdk.net.rsp.app;

import android.util.Log;

import com.welmerex.exmobi.app.sdk.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;

public class GetAppDownloadUrlForPushRsp extends BaseJsonResponseMsg {

	public String downloadurl;
	public String artworkurl;
	public String apptype;
	public String filesize;
	public String html5url;
	public String html5opentype;

	public GetAppDownloadUrlForPushRsp() {
		setMsgno(1035);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("GetAppDownloadUrlForPushRsp", strResult);
		if (isOK()) {
			downloadurl = jso.optString("downloadurl");
			artworkurl = jso.optString("artworkurl");
			apptype = jso.optString("apptype");
			// Kept as the raw string from the reply; no numeric parsing is done here.
			filesize = jso.optString("filesize");
			html5url = jso.optString("html5url");
			html5opentype = jso.optString("html5opentype");
		}
	}

	@Override
	public boolean isOK() {
		// Only an exact "0" succeeds; a null resultcode fails.
		if ("0".equals(resultcode)) {
			return true;
		}
		return false;
	}
}
