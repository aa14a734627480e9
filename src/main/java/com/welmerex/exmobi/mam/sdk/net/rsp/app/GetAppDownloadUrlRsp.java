/*
 * Reads an app's download details. When resultcode is "0", init copies the download URL, artwork
 * URL, name, type, size and HTML5 fields from the JSON into public fields.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp.app;

import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.util.L;

import org.apache.http.HttpResponse;

/**
 * 获取app下载地址响应消息
 * 
 */
public class GetAppDownloadUrlRsp extends BaseJsonResponseMsg {
	/**
	 * These fields are null until a successful init. filesize stays text exactly as received, and
	 * absent keys become "" via optString.
	 */
	public String downloadurl;
	public String artworkurl;
	public String appName;
	public String apptype;
	public String filesize;
	public String html5url;
	public String html5opentype;

	public GetAppDownloadUrlRsp() {
		setMsgno(ResponseMsg.Command_Emp_GETAPPDOWNLOADURL);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		L.d("GetAppDownloadUrlRsp", strResult);
		if (isOK()) {//返回码为0才解析消息体
		    	downloadurl = jso.optString("downloadurl");
		    	artworkurl = jso.optString("artworkurl");
		    	apptype = jso.optString("apptype");
		    	filesize = jso.optString("filesize");
		    	html5url = jso.optString("html5url");
				appName = jso.optString("appname");
				html5opentype = jso.optString("html5opentype");
		}
	}

	@Override
	public boolean isOK() {
		// A null or empty resultcode is treated as failure.
		return "0".equals(resultcode)?true:false;
	}
}
