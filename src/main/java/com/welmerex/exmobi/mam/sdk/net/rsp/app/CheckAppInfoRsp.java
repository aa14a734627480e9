/*
 * Parses the check-app-info response into update and download details. init reads the JSON the
 * base class has filled, and the boolean helpers then interpret resultcode, updateflag and
 * schemecode. A missing resultcode still counts as success here, so parsing runs unless the code
 * is exactly "-1".
 */
package com.welmerex.exmobi.mam.sdk.net.rsp.app;

import android.util.Log;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.util.Utils;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 检查app包信息响应消息
 *
 */
public class CheckAppInfoRsp extends BaseJsonResponseMsg {
	
	/**
	 * Stays "" unless the response carries a non-null latestversion.
	 */
	private String latestversion = "";
	/**
	 * Stays null when modules is absent, JSON null or an empty array, because the array is only
	 * allocated inside the loop.
	 */
	private String[] modules = null;
	private String artworkurl;
	protected String downloadurl = "";
	private String updatescription = "";
	protected String apptype = "";
	protected String updateflag = "";
	private int filesize = 0;

	private String scheme;//scheme头
	private String schemecode;//base64编解码标记

	public boolean isCheckApp = false;
	
	public AppDataInfo appinfo = null;
	

	public String getArtworkurl() {
		return artworkurl;
	}

	public void setArtworkurl(String artworkurl) {
		this.artworkurl = artworkurl;
	}

	public CheckAppInfoRsp() {
		setMsgno(ResponseMsg.Command_Emp_CheckAppInfo);
	}

	public String getLatestversion() {
		return latestversion;
	}

	public String[] getModules() {
		return modules;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public String getUpdatescription() {
		return updatescription;
	}

	public String getApptype() {
		return apptype;
	}
	
	public String getUpdateflag() {
		return updateflag;
	}

	public int getFilesize() {
		return filesize;
	}

	@Override
	public void init(HttpResponse httpresponse) {
		// Must run first: the parsing below reads jso, strResult and resultcode from the base
		// class.
		super.init(httpresponse);
		Log.d("CheckAppInfoRsp", strResult);
		if (isOK()) {// 返回码为-1 直接返回
			try {
				 
				boolean isNull = jso.isNull("modules");
				if (!isNull) {
					JSONArray appInfos = jso.optJSONArray("modules");
					for (int i = 0; i < appInfos.length(); i++) {

						if (modules == null) {
							modules = new String[appInfos.length()];
						}
						modules[i] = appInfos.getString(i);
					}
				}
				boolean isLatestversion = jso.isNull("latestversion");// 设置服务器最新版本号
				if (!isLatestversion) {
					latestversion = jso.optString("latestversion");
				}

				downloadurl = jso.optString("downloadurl");
				updatescription = jso.optString("updatescription");
				apptype = jso.optString("apptype");
				updateflag = jso.optString("updateflag");

				artworkurl = jso.optString("artworkurl");
				
				// Filesize may arrive as a decimal string, and the int cast truncates: if
				// Utils.parseToFloat yields 12.7, 12 is stored. A missing, null or empty value
				// leaves 0.
				if (!jso.isNull("filesize")) {
				    try {
				        String appsizeString = jso.getString("filesize");
				        if (StringUtils.isNotEmpty(appsizeString)) {
				            float appSize = Utils.parseToFloat(appsizeString, 0);
				            filesize = (int)appSize;
				        }
				    }
				    catch (JSONException e) {}
                }

				//解析scheme
				scheme = jso.optString("scheme");
				schemecode = jso.optString("schemecode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isOK() {
		// An empty or null resultcode counts as OK. Only the exact string "-1" fails, so "1" or
		// "500" still pass.
		if (StringUtils.isNotEmpty(resultcode)) {
			if ("-1".equals(resultcode)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 是否允许下载该应用
	 * @return 校验是否允许下载应用时用 true:允许下载 false:不允许下载
	 */
	public boolean isPermit() {
		// Stricter than isOK: only "0" permits download, so an empty resultcode gives false here
		// but true from isOK.
		return StringUtils.isNotEmpty(resultcode)?"0".equals(resultcode):false;
	}

	/**
	 * 判断是否没有新版本
	 * @return true：没有新版本 false：有新版本
	 */
	public boolean isNotNeedUpdate(){

		return StringUtils.isNotEmpty(updateflag)&&"2".equals(updateflag);
	}
	/**
	 * 判断是否为强制更新
	 * @return true为强制 false为不强制
	 */
	public boolean isForcedUpdate() {
		if (isNotNeedUpdate()){
			return false;
		}
		// Only "1" is forced. "2", empty or any other flag gives false.
		return "1".equals(updateflag);
	}

	/**
	 * 判断scheme值是否有加密
	 */
	public boolean isSchemeBase64Need(){
		// True only for schemecode "1". The scheme string itself is stored exactly as received.
		return StringUtils.isNotEmpty(schemecode)&&"1".equals(schemecode);
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}
}
