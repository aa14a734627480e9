/*
 * Carries policy settings as strings, plus a LocationPolicy created with each Policy so it is not
 * null unless reassigned. mdmstatus answers two questions: "0" and "2" each make one method true,
 * and null, empty or any other value makes both false.
 */
package com.welmerex.exmobi.mam.sdk.net.obj;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;

public class Policy {
	public Policy() {

	}

	public String	mdmstatus;
	public String	isupdateclient;
	public String	rememberpasswd;
	public String	updateurl;

	public String mobileconfigurl;
	public String iosplisturl;
	public String mobileconfigmd5;

	public LocationPolicy mLocationPolicy = new LocationPolicy();

	public boolean isNoNeedMdmManager() {
		if(StringUtils.isNotEmpty(mdmstatus) && "0".equals(mdmstatus)) {
			return true;
		}

		return false;
	}

	public boolean isNeedUpdateMdmStatus() {
		if(StringUtils.isNotEmpty(mdmstatus) && "2".equals(mdmstatus)) {
			return true;
		}

		return false;
	}
}
