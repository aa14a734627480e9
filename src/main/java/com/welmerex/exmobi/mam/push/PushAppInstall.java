/*
 * Immutable serializable value carrying the app id, version and type of an install push message;
 * the constructor sets all three and the getters only read them.
 */
package com.welmerex.exmobi.mam.push;

import java.io.Serializable;

/**
 * 推送的“安装应用”消息：要安装的应用及版本
 */
public class PushAppInstall implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appid;
	private String appVersion;
	private String appType;

	public PushAppInstall(String appid, String appVersion, String appType) {
		this.appid = appid;
		this.appVersion = appVersion;
		this.appType = appType;
	}

	public String getAppid() {
		return appid;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getAppType() {
		return appType;
	}
}
