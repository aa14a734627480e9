/*
 * Represents a sharing user whose identity rests only on useruuid, and builds one from a JSON
 * object. pareseShareDetail reads the three keys in separate try blocks, so a failure on one key
 * is printed and the remaining keys are still tried; the user object is created only when useruuid
 * is present.
 */
package com.welmerex.exmobi.mam.sdk.net.obj;

import java.io.Serializable;

import org.json.JSONObject;

public class ShareUser implements Serializable {
	private String useruuid;
	private String username;
	private String loginid;

	public String getUseruuid() {
		return useruuid;
	}

	public void setUseruuid(String useruuid) {
		this.useruuid = useruuid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLoginid() {
		return loginid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	/**
	 * Two users are equal when useruuid matches, whatever the other fields hold. A user without
	 * useruuid equals no one.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof ShareUser) {
			ShareUser shareUser = (ShareUser)o;
			if(useruuid != null && useruuid.equals(shareUser.getUseruuid())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Hashes useruuid alone to stay consistent with equals; every user without a useruuid hashes
	 * to 0.
	 */
	@Override
	public int hashCode() {
		return useruuid == null ? 0 : useruuid.hashCode();
	}

	/**
	 * Returns null for a null argument and also when useruuid is absent. Example:
	 * {"useruuid":"u1","username":"Ann"} yields a user with useruuid u1, username Ann and loginid
	 * null.
	 */
	public static ShareUser pareseShareDetail(JSONObject jsonObj) {
		if(jsonObj == null) {
			return null;
		}
		ShareUser shareDetail = null;
		try {
			if(jsonObj.has("useruuid")) {
				shareDetail = new ShareUser();
				String useruuid = jsonObj.getString("useruuid");
				shareDetail.setUseruuid(useruuid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if(jsonObj.has("username")) {
				String username = jsonObj.getString("username");
				shareDetail.setUsername(username);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if(jsonObj.has("loginid")) {
				String loginid = jsonObj.getString("loginid");
				shareDetail.setLoginid(loginid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return shareDetail;
	}
}
