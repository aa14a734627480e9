/*
 * Parses one page of apps in a category. When resultcode is "0", init reads hasmore and then
 * builds an AppDataInfo for each entry of applicationinfos via parseApp. parseApp reads every
 * field in its own try block, so a missing key just leaves that field at its default. The list is
 * created once with the object and never cleared, so getAppList returns an empty list, not null,
 * when parsing fails.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp.app;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.sdk.util.Utils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据应用分类获取应用列表返回
 */
public class GetAppListByCategoryRsp extends BaseJsonResponseMsg {
    /** 是否存在更多数据 */
    private boolean hasMore = false;
    
    /** 应用集合 */
    private ArrayList<AppDataInfo> appList = new ArrayList<AppDataInfo>();

	
	public GetAppListByCategoryRsp() {
		setMsgno(ResponseMsg.Command_Emp_GetAppListByCategory);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		L.d("GetAppListByCategoryRsp", this.strResult);
		if (isOK()) {
		    try {
                //查询是否还有更多数据
                String hasMoreStr = jso.getString("hasmore");
                if (StringUtils.isNotEmpty(hasMoreStr) && "1".equals(hasMoreStr)) {
                    hasMore = true;
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
			try {
				// If applicationinfos is missing, the list stays empty. A non-object entry ends
				// the loop but keeps the apps already added.
				JSONArray applicationinfos = jso.getJSONArray("applicationinfos");
				for (int j = 0; j < applicationinfos.length(); j++) {
					JSONObject json = applicationinfos.getJSONObject(j);
					AppDataInfo app = parseApp(json);
					appList.add(app);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	private AppDataInfo parseApp(JSONObject json){
		AppDataInfo result = new AppDataInfo();
		try {
			result.appid_ = json.getString("appid");
		} catch (JSONException e) {
		}
		try {
			result.name_ = json.getString("appname");
		} catch (JSONException e) {
		}
		try {
			// Each list entry stores the version only in serversion_, whereas the detail response
			// also sets version_.
			result.serversion_ = json.getString("version");
		} catch (JSONException e) {
		}
		try {
			result.description_ = json.getString("briefdescription");
		} catch (JSONException e) {
		}
		try {
			result.authorText_ = json.getString("author");
		} catch (JSONException e) {
		}
		try {
			result.updatelog = json.getString("updatelog");
		} catch (JSONException e) {
		}
		try {
			// getString on an array returns its JSON text. So ["a.png","b.png"] becomes
			// a.png,b.png once the brackets and quotes are stripped, then splits into two URLs. An
			// empty array leaves screenshoturls unset.
			String str = json.getString("screenshoturls").replaceAll("\\[", "").replaceAll("\\]","").replaceAll("\"", "");
			if(StringUtils.isNotEmpty(str)) {
				result.screenshoturls = str.split(",");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			result.date_ = json.getString("releasedate");
		} catch (JSONException e) {
		}
		try {
			String appsize = json.getString("filesize");
			// A size of "0.0" clears the description, so no size is computed. Otherwise, if
			// "1536.9" parses to 1536.9, appSize_ becomes 1536 and appSizeDescription_ is replaced
			// by the text from Utils.parseNetSize.
			if(appsize.equals("0.0")){
				result.appSizeDescription_="";
			}else{
				result.appSizeDescription_=appsize;
			}
			if(result.appSizeDescription_ != null && result.appSizeDescription_.length()>0 ) {
				float appSize = Utils.parseToFloat(result.appSizeDescription_, 0);
				result.appSize_ = (int) appSize;
				String netSize = Utils.parseNetSize(appSize);
				result.appSizeDescription_ = netSize;
			}
		} catch (JSONException e) {
		}
		
		try {
			result.downloadurl = json.getString("downloadurl");
		} catch (JSONException e) {
		}
		try {
			result.artworkurl = json.getString("artworkurl");
		} catch (JSONException e) {
		}
		try {
			result.updateflag = json.getString("updateflag");
		} catch (JSONException e) {
		}
		try {
			result.apptype = json.getString("apptype");
			// An apptype of "2" sets waitInstall. Any other value leaves it at its default.
			if (result.apptype.equals("2")) {
				result.waitInstall = true;
			}
		} catch (JSONException e) {
		}
		try {
			// The package name is trimmed of surrounding whitespace. The activity name below is
			// kept exactly as received.
			result.apppackage = json.getString("apppackage").trim();
		} catch (JSONException e) {
		}
		try {
			result.appactivity = json.getString("appactivity");
		} catch (JSONException e) {
		}
		try {
			result.iscomponent = json.getString("iscomponent");
		} catch (JSONException e) {
		}
		try {
			result.starnumber = json.getString("starnumber");
		} catch (JSONException e) {
		}
		try{
			result.comments = json.getString("comments");
		} catch (JSONException e) {
		}
		
		return result;
	}
	

	@Override
	public boolean isOK() {
		// Only the exact code "0" passes. A null or empty resultcode fails.
		return "0".equals(resultcode)?true:false;
	}
	
	/** 获取是否还有更多数据*/
	public boolean isHasMore() {
        return hasMore;
    }
	
	/** 获取应用列表*/
	public ArrayList<AppDataInfo> getAppList(){
        return appList;
    }
}
