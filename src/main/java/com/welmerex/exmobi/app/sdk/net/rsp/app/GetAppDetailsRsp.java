/*
 * Turns an app-details reply into one AppDataInfo. init runs the base parse, and when resultcode
 * is "0" parseApp copies each recognized key of the reply into AppDataInfo fields. These include a
 * screenshot array and a comment list built through parseAppComment. Every field is read in its
 * own try block, so one bad value loses only that field.
 */
package com.welmerex.exmobi.app.sdk.net.rsp.app;

import android.util.Log;

import com.welmerex.exmobi.app.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.app.sdk.net.obj.AppCommentInfo;
import com.welmerex.exmobi.app.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.app.sdk.net.rsp.BaseJsonResponseMsg;
import com.welmerex.exmobi.app.sdk.util.Utils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppDetailsRsp extends BaseJsonResponseMsg {

	/**
	 * Stays null when the reply fails or has no "version" key.
	 */
	private AppDataInfo appDetail = null;

	public GetAppDetailsRsp() {
		setMsgno(12289);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("GetAppDetailsRsp", strResult);
		if (isOK()) {
			appDetail = parseApp(jso);
		}
	}

	private AppDataInfo parseApp(JSONObject json) {
		AppDataInfo result = null;
		// The presence of "version" decides whether any object is built; without it parseApp
		// returns null.
		if (json.has("version")) {
			// A scratch holder reused for every string value read below, not only identifiers.
			String uuid;
			result = new AppDataInfo();
			try {
				if(json.has("appcategory")){
					uuid = json.getString("appcategory");
					result.appcategory =uuid;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if(json.has("appcategoryuuid")){
					uuid = json.getString("appcategoryuuid");
					result.appcategoryuuid =uuid;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if(json.has("appid")){
					uuid = json.getString("appid");
					result.appid_ =uuid;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if(json.has("appname")){
					uuid = json.getString("appname");
					result.name_ =uuid;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if(json.has("apptype")){
					uuid = json.getString("apptype");
					result.apptype =uuid;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if(json.has("artworkurl")){
					uuid = json.getString("artworkurl");
					result.artworkurl =uuid;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if(json.has("author")){
					uuid = json.getString("author");
					result.authorText_ =uuid;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if(json.has("html5opentype")){
					uuid = json.getString("html5opentype");
					result.html5opentype =uuid;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if(json.has("html5url")){
					uuid = json.getString("html5url");
					result.html5url =uuid;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if(json.has("thirdhttpurl")){
					uuid = json.getString("thirdhttpurl");
					result.thirdhttpurl =uuid;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if(json.has("updateflag")){
					uuid = json.getString("updateflag");
					result.updateflag =uuid;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// The same version string fills both version_ and serversion_.
				if(json.has("version")){
					uuid = json.getString("version");
					result.version_ =uuid;
					result.serversion_ = uuid;
				}					
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if(json.has("briefdescription")){
					uuid = json.getString("briefdescription");
					result.description_ =uuid;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if(json.has("releasedate")){
					uuid = json.getString("releasedate");
					result.date_ =uuid;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// "0.0" is treated as empty, leaving all three size fields unset. Otherwise
				// "2048.5" gives appSize_ 2048, and Utils.parseNetSize formats the float into both
				// filesize and appSizeDescription_.
				if(json.has("filesize")){
					uuid = json.getString("filesize");
					if(uuid.equals("0.0"))
						uuid = "";
					if (StringUtils.isNotEmpty(uuid)) {
						float appSize = Utils.parseToFloat(uuid, 0F);
						result.appSize_ = (int)appSize;
						uuid = Utils.parseNetSize(appSize);
						result.filesize = uuid;
						result.appSizeDescription_ = uuid;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				boolean has = json.has("screenshoturls");
				if (has) {
					// Reads through the field jso rather than the parameter; init passes jso as
					// json, so both name the same object.
					JSONArray jsonArray = jso.getJSONArray("screenshoturls");
					if (jsonArray != null) {
						String[] pics = new String[jsonArray.length()];
						// Elements are copied in order into pics, an array sized to the JSON
						// array.
						for (int j = 0; j < jsonArray.length(); j++) {
							Object object = jsonArray.get(j);
							pics[j] = (String) object;
						}
						result.screenshoturls = pics;
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				if(json.has("updatelog")){
					uuid = json.getString("updatelog");
					result.updatelog =uuid;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			try {
				if(json.has("comments")){
					uuid = json.getString("comments");
						result.comments =uuid;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				if(json.has("starnumber")){
					uuid = json.getString("starnumber");
					result.starnumber =uuid;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if(json.has("downloadurl")){
					uuid = json.getString("downloadurl");
					result.downloadurl =uuid;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {

				// If any element is not an object, the exception skips the assignment below, so no
				// comments are kept.
				if (jso.has("commentinfos")) {
					JSONArray commentinfosJson = jso.getJSONArray("commentinfos");
					if (commentinfosJson != null) {
						ArrayList<AppCommentInfo> commentinfos = new ArrayList<AppCommentInfo>();
						AppCommentInfo appC;
						for (int a = 0; a < commentinfosJson.length(); a++) {
							JSONObject jsonComment = commentinfosJson
									.getJSONObject(a);
							// parseAppComment can return null, and the null is added to the list
							// as is.
							appC = parseAppComment(jsonComment);
							commentinfos.add(appC);
						}
						result.commentinfos = commentinfos;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				// A failure reading installedcount is ignored silently, unlike the other fields.
				if(json.has("installedcount")){
					uuid = json.getString("installedcount");
					result.installedCount = uuid;
				}
			} catch (JSONException e) {
			}
		}
		return result;
	}
	/**
	 * Copies whichever of the four keys are present; a JSONException discards the partly filled
	 * info and returns null.
	 */
	private AppCommentInfo parseAppComment(JSONObject json)
	{
		AppCommentInfo info = new AppCommentInfo();
	
		try {

			if(json.has("loginid")){
				String loginid = json.getString("loginid");
				info.setLoginid(loginid);
			}
			if(json.has("starnumber")){
				String starnumber = json.getString("starnumber");
				info.setStarnumber(starnumber);
			}
			if(json.has("commentinfo")){
				String commentinfo = json.getString("commentinfo");
				info.setCommentinfo(commentinfo);
			}
			if(json.has("commenttime")){
				String commenttime = json.getString("commenttime");
				info.setCommenttime(commenttime);
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
			info = null;
		}
		return info;
		
	}

	@Override
	public boolean isOK() {
		if ("0".equals(resultcode)) {
			return true;
		}
		return false;
	}

	public AppDataInfo getAppDetail() {
		return appDetail;
	}

}
