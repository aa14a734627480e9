package com.welmerex.mobileark.export;

/**
 * Stand-in for the outside MDM SDK's server settings bean.
 */
public class SettingInfo {
	private String ip;
	private String port;
	private String organization;

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}
}
