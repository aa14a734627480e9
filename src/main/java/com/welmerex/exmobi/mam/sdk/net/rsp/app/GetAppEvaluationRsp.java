/*
 * Parses a page of app comments. init reads the hasmore flag and the commentinfos array, turning
 * each entry into an AppCommentInfo through parseAppComment. It works on whatever JSON the base
 * class produced without checking resultcode, and callers then read getCommentinfos and isHasMore.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp.app;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.obj.AppCommentInfo;
import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.util.L;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetAppEvaluationRsp响应消息
 *
 */
public class GetAppEvaluationRsp extends BaseJsonResponseMsg {

	int starnumber = 0;
	String comments = "";
	/**
	 * Null until init finds a commentinfos array. It stays null if that key is missing.
	 */
	ArrayList<AppCommentInfo> commentinfos;
	//是否还有更多评论
	private boolean hasMore = false;
	
	public GetAppEvaluationRsp() {
		setMsgno(ResponseMsg.Command_Emp_GetAppEvaluation);
		
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		L.d("GetAppEvaluationRsp", strResult);
		try {
		    //查询是否还有更多评论
	        String hasMoreStr = jso.getString("hasmore");
	        // Only the string "1" sets hasMore. "0", a missing key or any other value leaves it
	        // false.
	        if (StringUtils.isNotEmpty(hasMoreStr) && "1".equals(hasMoreStr)) {
	            hasMore = true;
	        }
	    } catch (JSONException e1) {
	        e1.printStackTrace();
        }
		
		try {
			JSONArray commentinfosJson = jso.getJSONArray("commentinfos");
			if(commentinfosJson != null){
				commentinfos = new ArrayList<AppCommentInfo>();
				for(int j = 0; j < commentinfosJson.length(); j++){
					// A non-object entry throws and ends the loop. Comments parsed before it are
					// kept.
					JSONObject json = commentinfosJson.getJSONObject(j);
					// May be null when the entry lacks one of its four keys. The null is still
					// added to the list.
					AppCommentInfo appC = parseAppComment(json);
					commentinfos.add(appC);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns null rather than a partial comment when any of loginid, starnumber, commentinfo or
	 * commenttime is missing.
	 */
	private AppCommentInfo parseAppComment(JSONObject json){
		AppCommentInfo info = null;
		try {
			info = new AppCommentInfo();
			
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

    /** 判断是否存在更多评论  */
    public boolean isHasMore() {
        return hasMore;
    }
}
