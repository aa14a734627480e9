/*
 * Adds one field, url, to the inherited settings; it stays null until setUrl is called.
 */
package com.welmerex.exmobi.app.sdk.model;

/**
 * 应用管理服务器设置，另有令牌服务所在的地址 url（以 / 结尾，如 https://host:port/）
 */
public class OaSetInfo extends com.welmerex.exmobi.mam.sdk.model.OaSetInfo {

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
