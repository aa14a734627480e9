/*
 * Builds a client update request. The body carries the account in CDATA, the password and the
 * client identifier.
 */
package com.welmerex.evvevik.http.event;

public class ReqClientUpdataEvt extends ReqMailEvent
{
	public String gversion = "";
	public String gaccount = "";
	public String gpassword = "";
	public String gclientidentified = "";

	public ReqClientUpdataEvt(String version,String account,String password,String clientidentified)
	{
		super(ReqMailEvent.GETCLIENTUPDATE_EVENT);
		gversion = version;
		gaccount = account;
		gpassword = password;
		gclientidentified = clientidentified;
	}
	
	@Override
	public String getEventXML()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		sb.append("<evvevik version=\"V1.1\">");
		sb.append("<account>").append("<![CDATA[").append(gaccount).append("]]>").append("</account>");
		sb.append("<password>").append(gpassword).append("</password>");
		// The client identifier is appended as raw text, so it must not contain XML markup
		// characters.
		sb.append("<clientidentified>").append(gclientidentified).append("</clientidentified>");
		sb.append("</evvevik>");
		xmlContent = sb.toString();
		return xmlContent;
	}
}
