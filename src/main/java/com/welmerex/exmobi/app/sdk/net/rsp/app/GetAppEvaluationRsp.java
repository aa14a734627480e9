/*
 * Parses a page of app comments. init does not consult isOK, so it reads "hasmore" and
 * "commentinfos" whatever resultcode is. Each comment object goes through parseAppComment into an
 * AppCommentInfo. init does not assign starnumber or comments, so they keep 0 and "".
 */
package com.welmerex.exmobi.app.sdk.net.rsp.app;

import com.welmerex.exmobi.app.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.app.sdk.net.obj.AppCommentInfo;
import com.welmerex.exmobi.app.sdk.net.rsp.BaseJsonResponseMsg;
import com.welmerex.exmobi.app.sdk.util.L;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppEvaluationRsp extends BaseJsonResponseMsg{
	
	
	int starnumber =0;
	String comments="";
	ArrayList<AppCommentInfo> commentinfos;
	/**
	 * Set true only when "hasmore" is exactly "1"; a missing key throws, and the catch leaves it
	 * false.
	 */
	private boolean hasMore = false;
	
	public GetAppEvaluationRsp(){
		setMsgno(1016);
	}
	
	
	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);

		L.d("GetAppEvaluationRsp", strResult);
		
	

		try {

			String hasMoreStr = jso.getString("hasmore");
			if (StringUtils.isNotEmpty(hasMoreStr)) {

				if("1".equals(hasMoreStr)){
					hasMore =true;
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {

			// getJSONArray throws when the key is missing, so commentinfos stays null and
			// getCommentinfos can return null. If a later element fails, the list keeps the
			// entries parsed before it.
			JSONArray commentinfosJson = jso.getJSONArray("commentinfos");
			if (commentinfosJson != null) {
				commentinfos = new ArrayList<AppCommentInfo>();
				AppCommentInfo appC;
				for (int a = 0; a < commentinfosJson.length(); a++) {
					JSONObject json = commentinfosJson.getJSONObject(a);
					appC = parseAppComment(json);
					commentinfos.add(appC);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * All four keys are required: one missing throws, and null is returned and added to the list.
	 */
	private AppCommentInfo parseAppComment(JSONObject json)
	{
		AppCommentInfo info = new AppCommentInfo();
	
		try {

			String loginid = json.getString("loginid");
			String starnumber = json.getString("starnumber");
			String commentinfo = json.getString("commentinfo");
			String commenttime = json.getString("commenttime");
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
	
	public int getStarnumber() {
		return starnumber;
	}
	public String getComments() {
		return comments;
	}

	public ArrayList<AppCommentInfo> getCommentinfos() {
		return commentinfos;
	}
	
	public boolean isHasMore() {
		return hasMore;
	}
	
	
	
}
