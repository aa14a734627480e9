/*
 * Builds an account authentication request. The XML body carries the account inside CDATA and the
 * password as plain element text.
 */
package com.welmerex.evvevik.http.event;

public class ReqAccountAuthEvt extends ReqMailEvent
{
	public String gversion = "";
	public String gaccount = "";
	/**
	 * Private, so subclasses keep their own copy and cannot read this one.
	 */
	private String gpassword = "";
	 
	public ReqAccountAuthEvt(String version,String account,String password)
	{
		super(ReqMailEvent.ACCOUNTAUTH_EVENT);
		gversion = version;
		gaccount = account;
		gpassword = password;
	}
	
	@Override
	public String getEventXML()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		sb.append("<evvevik version=\"V1.1\">");
		sb.append("<account>").append("<![CDATA[").append(gaccount).append("]]>").append("</account>");
		sb.append("<password>").append(gpassword).append("</password>");
		sb.append("</evvevik>");
		// The built body is kept in xmlContent as well as returned.
		xmlContent = sb.toString();
		return xmlContent;
	}
}
