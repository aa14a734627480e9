/*
 * Public record of one push notification's text, attachment flag and id.
 */
package com.welmerex.evvevik.store;

public class PushMessageInfo {
	public String msgcontent = "";		//推送消息内容
	public String hasattach  = "";		//是否带附件
	public String pushid     = "";		//推送ID
}
