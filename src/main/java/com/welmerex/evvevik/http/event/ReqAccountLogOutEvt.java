/*
 * Builds a logout request whose XML body carries only the account, wrapped in CDATA.
 */
package com.welmerex.evvevik.http.event;

public class ReqAccountLogOutEvt extends ReqMailEvent
{
	private String gversion = "";
	public String gaccount = "";

	
	public ReqAccountLogOutEvt(String version,String account)
	{
		super(ReqMailEvent.ACCOUNTLOGOUT_EVENT);
		gversion = version;
		gaccount = account;
	}
	
	@Override
	public String getEventXML()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		sb.append("<evvevik version=\"V1.1\">");
		// Unlike the other account requests, no password element is written.
		sb.append("<account>").append("<![CDATA[").append(gaccount).append("]]>").append("</account>");
		sb.append("</evvevik>");
		xmlContent = sb.toString();
		
		
		return xmlContent;
	}
}
