/*
 * Reads an app's download details for the push flow. After the base class parses the response, the
 * six public fields are filled only when resultcode is "0".
 */
package com.welmerex.exmobi.mam.sdk.net.rsp.app;

import android.util.Log;

import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;

import org.apache.http.HttpResponse;

/**
 * 获取app下载地址响应消息(推送使用)
 * 
 */
public class GetAppDownloadUrlForPushRsp extends BaseJsonResponseMsg {
	/**
	 * All public fields stay null until a successful init. After that, a key missing from the JSON
	 * yields "" through optString.
	 */
	public String downloadurl;
	public String artworkurl;
	public String apptype;
	public String filesize;
	public String html5url;
	public String html5opentype;

	public GetAppDownloadUrlForPushRsp() {
		setMsgno(ResponseMsg.Command_Emp_GETAPPDOWNLOADURLFORPUSH);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("GetAppDownloadUrlForPushRsp", strResult);
		if (isOK()) {//返回码为0才解析消息体
		    	downloadurl = jso.optString("downloadurl");
		    	artworkurl = jso.optString("artworkurl");
		    	apptype = jso.optString("apptype");
		    	filesize = jso.optString("filesize");
		    	html5url = jso.optString("html5url");
		    	html5opentype = jso.optString("html5opentype");
		}
	}

	@Override
	public boolean isOK() {
		return "0".equals(resultcode)?true:false;
	}
}
