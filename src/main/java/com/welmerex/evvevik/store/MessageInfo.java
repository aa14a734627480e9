/*
 * Holds one mail message's headers, body, status flags and attachment list as public mutable
 * fields, and SentMessageInfo extends it for outgoing mail. String fields default to empty strings
 * and the recipient arrays to null. The constructor gives each instance its own empty attachment
 * list.
 */
package com.welmerex.evvevik.store;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Description: 邮件基本信息，附件等
 * <p>
 */

public class MessageInfo {
	public String    		mailsize        =   "";                   // 邮件大小
	public String       	mailuid         =   "";                   // 邮件唯一标识
	public String       	messageid       =   "";                   // 邮件唯一标识
	public String			oldmailuid		=	"";					// 老邮件的ID
	public String       	mailaccount     =   "";                   // 邮箱账号
	public String       	accountid       =   "";                   // 账号ID
	public String       	mailname        =   "";                   // 邮箱名
	/**
	 * Defaults to System.nanoTime() as text, a timer reading with an arbitrary origin rather than
	 * a calendar time.
	 */
	public String       	receivetime     =   Long.toString(System.nanoTime());                   // 邮件接收时间
	public String      		subject         =   "";                   // 邮件主题
	public String       	from            =   "";                   // 发件人
	/**
	 * Null until assigned, like cc and mcc, so callers must check for null before reading.
	 */
	public String[]     	to;                                       // 收件人
	public String       	mailbody        =   "";                   // 邮件内容	
	public String[]     	cc;                                       // 抄送人
	public String[]     	mcc;                                      // 密送人
	/**
	 * Defaults to 3, while the sentmessageinfo table's priority column defaults to 1 when a row
	 * leaves it out.
	 */
	public int          	priority        =   3;                    // 优先级
	public int          	readreply       =   0;                    // 需要阅读回执
	public int				isread			=	0;					// 邮件是否已读,0:未读,1:已读
	public int          	isdelete			=	0;              	// 邮件是否需要删除,0：不需要,1：需要
	public int				flag			=	0;					//0：收件1：发信
	public int          	recvtype         =  0;                    //0:IMAP,1:POP3,2:EXCHANGE
	public List<AttchmentInfo> attchments;
	public int					ishasbody		=	0;					//是不是本地存在了正文
	public String      		timelimitstring =   "";                   //是否设置了时间限制信息
	public String      		reverttimestring =   "";                   //是否设置了撤回信息
 
	
	public MessageInfo() {
		attchments = new ArrayList<AttchmentInfo>();
	}
}
