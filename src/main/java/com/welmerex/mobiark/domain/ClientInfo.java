package com.welmerex.mobiark.domain;

/** The "clientinfo" block of an analytics file: who sent it and from which session. */
public class ClientInfo {
	public String ecid;
	public String sdkversion = "1.0";
	public String appkey;
	public String appversion;
	public String network;
	public String deviceid;
	public String sessionid;
	public String apptype;
	public String ostype = "android";
}
