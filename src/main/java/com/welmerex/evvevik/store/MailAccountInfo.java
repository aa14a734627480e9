package com.welmerex.evvevik.store;

/**
 * <p>
 * Description: 邮箱信息
 * <p>
 */

public class MailAccountInfo {
	public String		mailname			= "";							// 邮箱名称 邮箱地址或域名
	public String		accountid			= "";							// 账户id
	public String		password			= "";							// 账号明码的密码
	public String		smtpaccountid		= "";							// 发件人用户名
	public String		smtppassword		= "";							// 发件人密码
	public String		recvaccount			= "";							// 收件服务器用户名
	public String		mailaccount			= "";							// 发件服务器用户名
	public String       name				= "";                           //发件人姓名显示名称
	public String		mailpassword		= "";							// 邮箱密码
	public String		recvserver			= " ";							// 收件服务器地址
	public String		recvserverport		= " ";							// 收件服务器端口
	public int			authStatus			= 0;							// smtp验证状态
	public String		sentserver			= " ";							// 发送邮件服务器的地址
	public String		sentserverport		= " ";							// 发送邮件服务器的地址端口
	public int			sendssl			= 0;							//smtp的ssl状态
	public String		mailsigntext			= " ";							//邮件签名
	public int          defaultfrom;                                         //是不是默认的邮箱
	public String		recvtype				= "POP3";							//0:IMAP,1:POP3,2:EXCHANGE收件服务器类型，
	
}
