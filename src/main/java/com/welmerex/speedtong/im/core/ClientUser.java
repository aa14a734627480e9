package com.welmerex.speedtong.im.core;

/**
 * The logged-in IM user. The saved account text is
 * "subAccount,subToken,contactId,token,nickname" (see ImlistComponent): the sub-account and its
 * token are the app key and token sent to the user-info server, the contact id is the user id.
 */
public class ClientUser {
	private String userId;
	private String appKey = "";
	private String appToken = "";
	private String password = "";
	private String userName = "";
	private int pVersion;

	public ClientUser(String userId) {
		this.userId = userId;
	}

	/** Fills this user from the saved account text and returns it. */
	public ClientUser from(String account) {
		String[] p = account.split(",", -1);
		appKey = p.length > 0 ? p[0] : "";
		appToken = p.length > 1 ? p[1] : "";
		userId = p.length > 2 ? p[2] : "";
		password = p.length > 3 ? p[3] : "";
		userName = p.length > 4 ? p[4] : "";
		return this;
	}

	public String getUserId() { return userId; }
	public String getAppKey() { return appKey; }
	public String getAppToken() { return appToken; }
	public String getPassword() { return password; }
	public String getUserName() { return userName; }
	public int getpVersion() { return pVersion; }
}
