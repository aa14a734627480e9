/*
 * Parses a single app's detail response into an AppDataInfo. init checks for resultcode "0", then
 * parseApp copies each field in its own try block, so a missing key leaves only that field unset
 * instead of aborting the rest. Comment entries go through parseAppComment. getAppDetail returns
 * null when the response failed or lacked a version.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp.app;

import android.util.Log;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.obj.AppCommentInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.util.Utils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取应用详情数据返回
 *
 */
public class GetAppDetailsRsp extends BaseJsonResponseMsg {
	
    private AppDataInfo appDetail = null;
	
	public GetAppDetailsRsp() {
		setMsgno(ResponseMsg.CMD_GETAPPDETAIL);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("GetAppDetailsRsp", this.strResult);
		if (isOK()) {
			appDetail = parseApp(jso);
		}
	}
	
	private AppDataInfo parseApp(JSONObject json){
		AppDataInfo result = null;
		// Without a version key the whole detail is discarded and null is returned, even if other
		// fields are present.
		if (!json.has("version")) {
			return null;
		}
		result = new AppDataInfo();
		
		try {
			result.appcategory = json.getString("appcategory");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			result.appcategoryuuid = json.getString("appcategoryuuid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			result.appid_ = json.getString("appid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			result.name_ = json.getString("appname");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			result.apptype = json.getString("apptype");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			result.artworkurl = json.getString("artworkurl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			result.authorText_ = json.getString("author");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			result.html5opentype = json.getString("html5opentype");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			result.html5url = json.getString("html5url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			result.thirdhttpurl = json.getString("thirdhttpurl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			result.updateflag = json.getString("updateflag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			result.version_ = json.getString("version");
			// serversion_ mirrors version_, so both hold the server's version string.
			result.serversion_ = result.version_;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			result.description_ = json.getString("briefdescription");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			result.date_ = json.getString("releasedate");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String appsize = json.getString("filesize");
			// A size of "0.0" is blanked, so all size fields keep their defaults. Otherwise, if
			// "2048.5" parses to 2048.5, appSize_ gets the truncated 2048, and filesize and
			// appSizeDescription_ both get the text from Utils.parseNetSize.
			if (appsize.equals("0.0")) {
				appsize = "";
			}
			if(StringUtils.isNotEmpty(appsize)) {
				float appSize = Utils.parseToFloat(appsize, 0);
				result.appSize_ = (int) appSize;
				appsize = Utils.parseNetSize(appSize);
				result.filesize = appsize;
				result.appSizeDescription_ = appsize;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (json.has("screenshoturls")) {
				// Reads from jso, which is the same object passed in as json when parseApp is
				// called from init.
				JSONArray jsonArray = jso.getJSONArray("screenshoturls");
				if(jsonArray != null){
					String[] pics = new String[jsonArray.length()];
					for(int i = 0; i < jsonArray.length(); i++){
						// Each screenshot element is cast to String, so the array is expected to
						// hold only strings.
						String object = (String) jsonArray.get(i);
						pics[i] = object;
					}
					result.screenshoturls = pics;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			result.updatelog = json.getString("updatelog");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			result.comments = json.getString("comments");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			result.starnumber = json.getString("starnumber");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			result.downloadurl = json.getString("downloadurl");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (jso.has("commentinfos")) {
				JSONArray commentinfosJson = jso.getJSONArray("commentinfos");
				if(commentinfosJson != null){
					ArrayList<AppCommentInfo> commentinfos = new ArrayList<AppCommentInfo>();
					for(int j = 0; j < commentinfosJson.length(); j++){
						JSONObject jsonComment = commentinfosJson.getJSONObject(j);
						// parseAppComment returns null for an entry missing any of its four keys,
						// and that null is still added. Consumers of commentinfos must tolerate
						// null elements.
						AppCommentInfo appC = parseAppComment(jsonComment);
						commentinfos.add(appC);
					}
					result.commentinfos = commentinfos;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// A missing installedcount is ignored silently, while the other fields print a stack
			// trace.
			result.installedCount = json.getString("installedcount");
		} catch (JSONException e) {
		}
		return result;
	}
	
	/**
	 * Builds one comment from loginid, starnumber, commentinfo and commenttime. If any of them is
	 * absent, it discards the partly filled object and returns null.
	 */
	private AppCommentInfo parseAppComment(JSONObject jsonComment){
		AppCommentInfo info = null;
		try {
			info = new AppCommentInfo();
			
			String loginid = jsonComment.getString("loginid");
			String starnumber = jsonComment.getString("starnumber");
			String commentinfo = jsonComment.getString("commentinfo");
			String commenttime = jsonComment.getString("commenttime");
			info.setCommentinfo(commentinfo);
			info.setLoginid(loginid);
			info.setStarnumber(starnumber);
			info.setCommenttime(commenttime);
			
		} catch (JSONException e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	@Override
	public boolean isOK() {
		// Only the exact code "0" counts as success. A null or empty resultcode fails.
		return "0".equals(resultcode)?true:false;
	}
	
	/** 获取应用详情*/
	public AppDataInfo getAppDetail(){
        return appDetail;
    }
}
