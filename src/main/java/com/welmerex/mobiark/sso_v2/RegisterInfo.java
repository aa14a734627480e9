package com.welmerex.mobiark.sso_v2;

/**
 *sso注册信息
 */
public class RegisterInfo {

	/**
	 * 账号
	 */
	public String account;
	/**
	 * 密码
	 */
	public String password;
	/**
	 * 是否隐藏密码
	 */
	public String hidepassword;
	/**
	 * 是否保存密码
	 */
	public String isallowrememberpasswd;
	/**
	 * 是否保存账号
	 */
	public String isallowrememberuser;
	/**
	 * 是否自动登录
	 */
	public String isautologin;
	/**
	 * 设备esn
	 */
	public String esn;
	/**
	 * token令牌
	 */
	public String token;
	/**
	 * token过期时间
	 */
	public String tokentimeout;
	/**
	 * 加密密钥
	 */
	public String encrykey;
	/**
	 * oa离线授权标志
	 */
	public String offlinelogin;
	
	/**
	 * 客户端自动登录有效期
	 */
	public String clientAutologinValidtime;
	
	/**
	 * 上次登录时间
	 */
	public String lastLoginTime;
	
}
