/*
 * Builds a password change request. The body carries the account in CDATA, followed by the old
 * password and then the new password as plain text.
 */
package com.welmerex.evvevik.http.event;

public class ReqAccountPwdEvt extends ReqMailEvent
{
	private String gversion = "";
	private String gaccount = "";
	private String goldpassword = "";
	private String gpassword = "";
	 
	public ReqAccountPwdEvt(String version,String account,String oldpassword,String password)
	{
		super(ReqMailEvent.ACCOUNTPWD_EVENT);
		gversion = version;
		gaccount = account;
		goldpassword = oldpassword;
		gpassword = password;
	}
	
	@Override
	public String getEventXML()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		sb.append("<evvevik version=\"V1.1\">");
		sb.append("<account>").append("<![CDATA[").append(gaccount).append("]]>").append("</account>");
		// The old password is written before the new one; swapping the constructor's last two
		// arguments would swap them in the body.
		sb.append("<oldpassword>").append(goldpassword).append("</oldpassword>");
		sb.append("<password>").append(gpassword).append("</password>");
		sb.append("</evvevik>");
		xmlContent = sb.toString();
		return xmlContent;
	}
}
