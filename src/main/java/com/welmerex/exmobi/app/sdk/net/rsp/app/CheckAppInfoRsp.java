/*
 * Parses the server's app-check reply. init first runs the base parse, then reads the inherited
 * jso object only when isOK holds. It copies modules, version, download, description, type,
 * artwork, size and scheme values into fields, which callers read through getters. isPermit and
 * isSchemeBase64Need interpret resultcode and schemecode.
 */
package com.welmerex.exmobi.app.sdk.net.rsp.app;

import android.util.Log;

import com.welmerex.exmobi.app.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.app.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.app.sdk.net.rsp.BaseJsonResponseMsg;
import com.welmerex.exmobi.app.sdk.util.Utils;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;

public class CheckAppInfoRsp extends BaseJsonResponseMsg {

	private String latestversion = "";
	private String artworkurl;
	/**
	 * Stays null when "modules" is missing, JSON null or an empty array, because the array is only
	 * allocated inside the loop.
	 */
	private String[] modules = null;
	protected String downloadurl = "";
	private String updatescription = "";
	protected String apptype = "";
	private int filesize = 0;
	/**
	 * Public and not assigned anywhere in this class.
	 */
	public boolean isCheckApp = false;
	public AppDataInfo appinfo = null;
	

	private String schemecode;
	private String scheme;
	

	public CheckAppInfoRsp() {
		setMsgno(1010);
	}

	public String getArtworkurl() {
		return artworkurl;
	}

	public void setArtworkurl(String artworkurl) {
		this.artworkurl = artworkurl;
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

	public int getFilesize() {
		return filesize;
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("CheckAppInfoRsp", strResult);
		// Parsing goes ahead for any resultcode except exactly "-1", so a null or empty resultcode
		// still parses.
		if (isOK()) {
			try {
				boolean isNull = jso.isNull("modules");
				if (!isNull) {
					JSONArray appInfos = jso.optJSONArray("modules");
					for (int i = 0; i < appInfos.length(); i++) {
						// The array is sized from the JSON array on the first element, so it
						// always matches the reply's length.
						if (modules == null) {
							modules = new String[appInfos.length()];
						}
						modules[i] = appInfos.getString(i);
					}
				}

				// 新版本
				boolean isLatestversion = jso.isNull("latestversion");
				// latestversion keeps its "" default when the key is absent or JSON null.
				if (!isLatestversion) {
					latestversion = jso.optString("latestversion");
				}

				// optString gives "" for missing keys, so these four fields are overwritten with
				// "" rather than left at their defaults.
				downloadurl = jso.optString("downloadurl");
				updatescription = jso.optString("updatescription");
				apptype = jso.optString("apptype");
				artworkurl = jso.optString("artworkurl");
				float appSize = 0;
				// The size string is parsed as a float and truncated by the int cast, so "1536.9"
				// becomes 1536; a JSONException here is swallowed, and filesize stays 0.
				if (!jso.isNull("filesize")) {
					try {
						String appsizeString = jso.getString("filesize");
						if (StringUtils.isNotEmpty(appsizeString)) {
							appSize = Utils.parseToFloat(appsizeString, 0);
							filesize = (int) appSize;
						}
					} catch (JSONException e) {
					}
				}
				scheme = jso.optString("scheme");
				schemecode = jso.optString("schemecode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isOK() {
		if ((StringUtils.isNotEmpty(resultcode)) && ("-1".equals(resultcode))) {
			return false;
		}
		return true;
	}
	
	/**
	 * True only for a resultcode of exactly "0"; a null or empty code is not a permit.
	 */
	public boolean isPermit(){
		if (StringUtils.isNotEmpty(resultcode)){
			return ("0".equals(resultcode))? true: false;
		}
		return false;
	}

	/**
	 * True only when schemecode is exactly "1"; a missing key yields "" from optString and so
	 * false.
	 */
	public boolean isSchemeBase64Need() {
		if (StringUtils.isNotEmpty(schemecode)) {
			return ("1".equals(schemecode))? true: false;
		}
		return false;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}
}
