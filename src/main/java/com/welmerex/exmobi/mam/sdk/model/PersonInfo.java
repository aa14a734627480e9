/*
 * Carries the saved login account, password, a second hidden password value and three
 * remember/auto-login flags, all as strings. PersonSet reads and writes it through
 * mamregister.xml.
 */
package com.welmerex.exmobi.mam.sdk.model;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;

public class PersonInfo {

	/**
	 * 账号
	 */
	private String account;
	/**
	 * 密码
	 */
	private String password;
	private String hidePassword;
	/**
	 * 是否允许保存密码
	 */
	private String isallowrememberpasswd = "2";
	/**
	 * 是否允许保存账号
	 */
	private String isallowrememberuser;
	/**
	 * 是否自动登录
	 */
	private String isautologin;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIsallowrememberpasswd() {
		return isallowrememberpasswd;
	}

	public void setIsallowrememberpasswd(String isallowrememberpasswd) {
		this.isallowrememberpasswd = isallowrememberpasswd;
	}

	public String getIsallowrememberuser() {
		return isallowrememberuser;
	}

	public void setIsallowrememberuser(String isallowrememberuser) {
		this.isallowrememberuser = isallowrememberuser;
	}

	public String getIsautologin() {
		return isautologin;
	}

	public void setIsautologin(String isautologin) {
		this.isautologin = isautologin;
	}

	/**
	 * Only the exact text "true" enables auto-login, unlike the remember-password flag, which uses
	 * "2".
	 */
	public boolean isAutoLogin() {
		return StringUtils.isNotEmpty(this.isautologin)
				&& "true".equals(isautologin);
	}

	/**
	 * True only when the flag is exactly "2". Since that is also the field's default, a new
	 * PersonInfo allows remembering until a loaded or set value says otherwise.
	 */
	public boolean isAllowRememberPasswd() {
		return (StringUtils.isNotEmpty(this.isallowrememberpasswd) ? this.isallowrememberpasswd
				.equals("2") : false);
	}

	public String getHidePassword() {
		return hidePassword;
	}

	public void setHidePassword(String hidePassword) {
		this.hidePassword = hidePassword;
	}

}
