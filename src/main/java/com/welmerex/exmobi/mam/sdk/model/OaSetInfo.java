/*
 * Holds one device's server settings as a mutable bean with no checks: address, port, enterprise
 * id, tags, user id, MDM status, configuration file details and version, plus VPN fields.
 * ServerSet fills it from mamsetting.xml and writes most of it back. The version field decides
 * whether ServerSet rewrites that file.
 */
package com.welmerex.exmobi.mam.sdk.model;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;

public class OaSetInfo {
	private String ip;
	//0是默认值,不是443端口
	private int port;
	private String ecid;
	public String tags_;
	//用户id
	public String userid_;
	
	/**
	 * ServerSet compares this with the app's version name. It resaves the file when the stored
	 * value is missing, is the text "null", or differs.
	 */
	private String version;
	private String mdmstatus;
	public int mngSslPort_;//管理端口

	// 语言(cn:中文, en:英语)
	private String language_ = "CN";
	// 字体大小
	private String fontsize;

	//配置文件md5
	private String mobileconfigmd5;
	//配置文件路径
	private String mobileconfigurl = "";
	//登录服务器地址
	private String mosUrl = "";

	public String getUserid() {
		return userid_;
	}

	public void setUserid(String userid) {
		this.userid_ = userid;
	}

	/**
	 * ServerSet's loader also copies a non-empty mosUrl into the static GlobalSet.MOSSSL_URL, so
	 * setting it here alone does not change that global.
	 */
	public String getMosUrl() {
		return mosUrl;
	}

	public void setMosUrl(String mosUrl) {
		this.mosUrl = mosUrl;
	}

	public String getLanguage_() {
		return language_;
	}

	public void setLanguage_(String language_) {
		this.language_ = language_;
	}

	public String getFontsize() {
		return fontsize;
	}

	public void setFontsize(String fontsize) {
		this.fontsize = fontsize;
	}

	public String getMobileconfigmd5() {
		return mobileconfigmd5;
	}

	public void setMobileconfigmd5(String mobileconfigmd5) {
		this.mobileconfigmd5 = mobileconfigmd5;
	}

	public String getMobileconfigurl() {
		return mobileconfigurl;
	}

	public void setMobileconfigurl(String mobileconfigurl) {
		this.mobileconfigurl = mobileconfigurl;
	}

	public String getMdmstatus() {
		return mdmstatus;
	}

	public void setMdmstatus(String mdmstatus) {
		this.mdmstatus = mdmstatus;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	/**
	 * No range check is made here; ServerSet's saveOaSetInfo writes an empty <port> for any
	 * negative value.
	 */
	public void setPort(int port) {
		this.port = port;
	}

	public String getEcid() {
		return ecid;
	}

	public void setEcid(String ecid) {
		this.ecid = ecid;
	}

	public String getTags() {
		return tags_;
	}

	public void setTags(String tags) {
		tags_ = tags;
	}

	// for vpn
	private String vpnsangforis;
	/**
	 * ServerSet neither loads nor saves the vpnsangfor fields.
	 */
	private String vpnsangforIp;
	private String vpnsangforPort;
	private String vpnsangforUsername;
	private String vpnsangforKey;

	public String getVpnsangforis() {
		return vpnsangforis;
	}

	/**
	 * Only the exact lowercase string "true" counts as open; "TRUE", "1" or an empty value all
	 * give false.
	 */
	public boolean isVpnsangforOpen() {
		return (StringUtils.isNotEmpty(this.vpnsangforis)?this.vpnsangforis.equals("true"):false);
	}
	
	public void setVpnsangforis(String vpnsangforis) {
		this.vpnsangforis = vpnsangforis;
	}

	public String getVpnsangforIp() {
		return vpnsangforIp;
	}

	public void setVpnsangforIp(String vpnsangforIp) {
		this.vpnsangforIp = vpnsangforIp;
	}

	public String getVpnsangforPort() {
		return vpnsangforPort;
	}

	public void setVpnsangforPort(String vpnsangforPort) {
		this.vpnsangforPort = vpnsangforPort;
	}

	public String getVpnsangforUsername() {
		return vpnsangforUsername;
	}

	public void setVpnsangforUsername(String vpnsangforUsername) {
		this.vpnsangforUsername = vpnsangforUsername;
	}

	public String getVpnsangforKey() {
		return vpnsangforKey;
	}

	public void setVpnsangforKey(String vpnsangforKey) {
		this.vpnsangforKey = vpnsangforKey;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
