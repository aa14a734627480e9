/*
 * Holds one application's catalog record in public fields that callers fill and read directly:
 * identity, display text, download location, update flags and launch options. Small predicates
 * turn string codes into answers. apptype selects the app kind, updateflag the update policy, and
 * downloadurl decides whether the file comes from a full URL or from an address resolved through
 * Global. Identity rests on appid_ alone through equals and hashCode, so records with the same id
 * collapse in hash sets, and toJsonObject reduces a record to its id, version, name and type.
 */
package com.welmerex.exmobi.mam.sdk.net.obj;

import android.content.Context;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDataInfo implements Serializable{

	/**
	 * Records written with Java serialization can only be read back while this value stays the
	 * same.
	 */
	private static final long serialVersionUID = 1L;
	public enum APP_TYPE{
		TYPE_EXMOBI,
		TYPE_ANDROID,
		TYPE_HTML5
	}
	/**
	 * 安装状态
	 */
	public enum INSTALL_STATE{
		INSTALL,      //安装
		UPDATE       //可更新
	}
	
	public enum UPDATE_STATE{
		ALL ,// 更新列表
		ADD ,// 可更新列表
	}
	
	/**
	 * These two fields store ordinals, not enum values, so reordering INSTALL_STATE or
	 * UPDATE_STATE changes what stored numbers mean; the defaults are INSTALL (0) and ADD (1).
	 */
	public int installState=INSTALL_STATE.INSTALL.ordinal();
	public int update_State=UPDATE_STATE.ADD.ordinal();// 更新状态
	
 
	public String sinaWeiboKey_= "";
	public String sinaWeiboSecret_= "";
	public String sinaWeiboRedirectUrl_= "";
	public String tencentWeiboKey_= "";
	public String tencentWeiboSecret_= "";
	public String tencentWeiboRedirectUrl_= ""; 
	public String appid_ = "";
	public String name_ = "";
	public String version_ = "";
	public String description_ = "";
	public String date_ = "";
	public String email_ = "";
	public String href_ = "";
	public String authorText_ = "";
	public String icon_ = "";
	public String homeurl_ = "";
	public String artworkurl = "";
	/**
	 * Code string read by isExmobi, isAndroid, isHtml5 and isSelfApp; the default "1" makes a new
	 * record report isExmobi.
	 */
	public String apptype = "1";
	public String iscomponent;
	public boolean hasUpdateVersion = false;
	public int hiddenbackbutton=0;
	public int hiddenmenubutton=0;
	public int hiddenclosebutton=0;
	public int homeType = 0;
	public int isBridge = 0;
	public String apppackage = "";
	public String appactivity ;
	public String appcategory;
	public String appcategoryuuid;
	public String html5opentype ;
	public String html5url;
	
	public String thirdhttpurl;
	
	public String scheme;
	public boolean isDemo_;
	public String defaultSrc_ = "";
	public boolean isLand_ = true;
	public String serversion_ = "";
	private int modluesCount;
	public String comments;
	public String downloadurl;
	public String filesize;
	public String[] screenshoturls;
	public ArrayList<AppCommentInfo> commentinfos;
	public String updatelog;
	public String updateflag;
	public boolean waitInstall;
	public boolean openSystembrowser;
	public boolean openBySafeBrowser;
	public String indexHtml;
	public boolean hasInstall;
	public int appSize_ = 0;
	public String appSizeDescription_ = "";
	public String faulteConfigPath="";
	public String html5Module="";
	public boolean landOrientation_ = false;
	public String starnumber = "0";
	public String installedCount = "0";

	@Override
	public boolean equals(Object obj) {
		boolean isEquals = false;
		if(obj instanceof AppDataInfo){
			AppDataInfo ad = (AppDataInfo) obj;
			if(StringUtils.isNotEmpty(ad.appid_))
				if(ad.appid_.equals(appid_))
					isEquals = true;
		}
		return isEquals;
	}
	
	@Override
	public int hashCode() {
		// Hashes appid_ alone, so records that are equal under equals share a hash.
		return appid_ == null ? 0 : appid_.hashCode();
	}
	
	public boolean isExmobi(){
		return apptype != null && "1".equals(apptype);
	}
	public boolean isAndroid(){
		return apptype != null && "2".equals(apptype);
	}
	
	public boolean isHtml5(){
		return apptype != null && "4".equals(apptype);
	}
	
	/**
	 * Builds a four-key object; a JSONException is swallowed, and whatever keys were already put
	 * are returned.
	 */
	public JSONObject toJsonObject(){
		JSONObject application = new JSONObject();
		try {
			application.put("applicationid", appid_);
			application.put("applicationversion", version_);
			application.put("applicationname", name_);
			application.put("applicationtype", apptype);
		} catch (JSONException e) {
		}
		return application;
	}
	
	/**
	 * True for a null or empty updateflag or for "2"; isForcedUpdate needs exactly "1", so any
	 * other value means an update that is neither skipped nor forced.
	 */
	public boolean isNotNeedUpdate(){
		return !StringUtils.isNotEmpty(updateflag) ||
				"2".equals(updateflag);
	}
	
	public boolean isForcedUpdate(){
		return !isNotNeedUpdate() && "1".equals(updateflag);
	}
	
	@Override
	public String toString() {
		return "AppDataInfo [installState=" + installState + ", appid_="
				+ appid_ + ", name_=" + name_ + ", version_=" + version_
				+ ", apptype=" + apptype + ", apppackage=" + apppackage
				+ ", appactivity=" + appactivity + "]";
	}
	public int getModluesCount() {
		return modluesCount;
	}
	public void setModluesCount(int modluesCount) {
		this.modluesCount = modluesCount;
	}
	
	/**
	 * Reports a downloaded package only while waitInstall is set and application.apk exists in the
	 * directory Utils gives for appid_.
	 */
	public boolean isApkExist(Context ctx){
		if(waitInstall){
			File f = new File(Utils.getAppDirectory(appid_) + "application.apk");
			if(f.exists())
				return true;
		}
		return false;
	}
	
	/**
	 * A value starting with "http" (which also covers "https") is used as is; anything else goes
	 * to Global to build the full address. downloadurl must be non-null.
	 */
	public String getDownloadUrl() {
		String downloadurl2 = downloadurl;
		if (!downloadurl2.startsWith("http"))
			downloadurl2=Global.getInstance().getFileDownloadUrl(downloadurl);			
		return downloadurl2;
	}
	
	/**
	 * Uses the same "http" prefix test as getDownloadUrl, so true means the address needs no
	 * resolving.
	 */
	public boolean isThirdDownload() {
		return downloadurl.startsWith("http");
	}
	
	public boolean isSelfApp() {
		return apptype != null && "22".equals(apptype);
	}
	
	/**
	 * html5Module must be non-null; it defaults to "".
	 */
	public boolean isLocalHtml5() {
		return html5Module.equals("1");
	}
}
