/*
 * Plain mutable holder for one mail list entry: id, subject, sender alias, flags, date, index
 * letter and body text.
 */
package com.welmerex.evvevik.mail;

public class MailItem {
	public String emailid;			//邮件ID。标记邮件的唯一值
	public String subject;			//主题
	public String from;				//发件人别名
	public boolean isread;     		//是否已读
	public boolean isStar = false;	//是否星标
	public String date;				//发件日期
	public String tag;				//首字母（用于快速索引）
	public boolean isChecked = false;
	public boolean hasatt = false;
	public String email_body;
}
