package com.welmerex.mobileark.export;

/**
 * Stand-in for the outside MDM SDK's login result bean.
 */
public class LoginResultInfo {
	private final String mobileconfigurl;
	private final String mobileconfigmd5;
	private final String immediatelyLocation;

	public LoginResultInfo(String mobileconfigurl, String mobileconfigmd5, String immediatelyLocation) {
		this.mobileconfigurl = mobileconfigurl;
		this.mobileconfigmd5 = mobileconfigmd5;
		this.immediatelyLocation = immediatelyLocation;
	}
}
