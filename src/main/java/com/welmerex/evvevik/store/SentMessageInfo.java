/*
 * Outgoing mail record that extends MessageInfo with a send id, a referenced message and a send
 * status.
 */
package com.welmerex.evvevik.store;

/**
 * <p>
 * Description: 发件箱邮件基本信息，附件等
 * <p>
 */

public class SentMessageInfo extends MessageInfo {
	public int    			sentid       	=  -1;                     //发送邮件ID
	public String       	referenceid;                               //原邮件ID(转发时候被转发邮件ID,回复时原邮件ID)
	public SentMessageInfo(){
		super();
	}	
	/**
	 * Hides the inherited messageid and starts null rather than empty.
	 */
	public String messageid;
	public int issented = -1;
}
