package com.welmerex.exmobi.app.exmobi;

import com.welmerex.exmobi.app.sdk.connect.util.StringUtils;

public class Module{
	private String moduleimg;// 模块图标
	private String modulename;// 模块名称
	private String scheme;// uri
	private String url;// 网络资源链接
	private String param;// url参数
	private String mIndex; // 图标索引
	/**
	 * A count kept as a string, not as a number.
	 */
	private String msgNum;// 待办应用消息数
	private String appid;// 应用标识
	private String defaultflag="0";// 默认应用标识 1是默认应用 默认为0
	private String payload="1";// 默认为1，为2时isPayload()返回true
	private boolean isSelected;
	
	private String appType;
	
	
	public String getModulename() {
		return modulename;
	}

	public void setModulename(String modulename) {
		this.modulename = modulename;
	}

	public String getModuleimg() {
		return moduleimg;
	}

	public void setModuleimg(String moduleimg) {
		this.moduleimg = moduleimg;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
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
	 * True only when defaultflag is exactly "1", so null, empty or any other value gives false.
	 */
	public boolean isDefaultDisplay() {
		return StringUtils.isNotEmpty(defaultflag) && "1".equals(defaultflag);
	}

	public String getPayload() {
		return payload;
	}

	/**
	 * Stored as given, with no check for null or allowed values.
	 */
	public void setPayload(String payload) {
		this.payload = payload;
	}
	/**
	 * True only when payload is exactly "2", so the default "1" or a null value gives false.
	 */
	public boolean isPayload() {
		return StringUtils.isNotEmpty(payload) && "2".equals(payload);
	}
}
