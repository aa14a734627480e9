/*
 * Mutable bean for one module entry: display name, image, launch scheme and URL, parameters,
 * selection state, ids, unread count and type strings, each read and set through plain accessors.
 * Two string flags start with default values and are turned into booleans by exact string
 * comparison.
 */
package com.welmerex.exmobi.mam.exmobi;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;

public class Module {

	private String modulename;

	private String moduleimg;

	private String scheme;

	private String url;

	private String param;

	private boolean isSelected;

	private String appid;

	private String mIndex;

	/**
	 * Held as a string; no numeric parsing or range check happens here.
	 */
	private String msgNum;
	
	private String defaultflag = "0";                     // 0:默认不帮顶   1.默认帮顶
	
	private String appType;                               // 图标分区分类型
	
	/**
	 * Starts at "1", so isPayload returns false until a setter stores "2".
	 */
	private String payload = "1";                         //app接入类型
	
	public String getModulename() {
		return modulename;
	}

	public void setModulename(String mModulename) {
		this.modulename = mModulename;
	}

	public String getModuleimg() {
		return moduleimg;
	}
	
	public void setModuleimg(String mModuleimg) {
		this.moduleimg = mModuleimg;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String mScheme) {
		this.scheme = mScheme;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String mUrl) {
		this.url = mUrl;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String mParam) {
		this.param = mParam;
	}
	
	public boolean isSelected() {
		return isSelected;
	}

	
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getmIndex() {
		return mIndex;
	}

	public void setmIndex(String mIndex) {
		this.mIndex = mIndex;
	}
	
	public String getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(String msgNum) {
		this.msgNum = msgNum;
	}
	
	public String getDefaultflag() {
		return defaultflag;
	}

	public void setDefaultflag(String defaultflag) {
		this.defaultflag = defaultflag;
	}
	
	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	/**
	 * True only for the exact string "1"; null, empty, "0" or any other value such as " 1" gives
	 * false.
	 */
	public boolean isDefaultDisplay() {
		return StringUtils.isNotEmpty(this.defaultflag) && "1".equals(this.defaultflag);
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}
	
	/**
	 * Same rule as isDefaultDisplay but matching "2": both the default "1" and null give false.
	 */
	public boolean isPayload() {
		return StringUtils.isNotEmpty(this.payload) && "2".equals(this.payload);
	}
}
