/*
 * Builds the NOTIFYLOGINBOMB_EVENT request. Its XML carries only the account, in CDATA, under a
 * V1.1 root; the password passed to the constructor is stored but not written.
 */
package com.welmerex.evvevik.http.event;

public class ReqNotifyLoginBombEvt extends ReqMailEvent{
	
	private String gversion = "";	
	private String gaccount = "";
	private String gpassword = "";
	
	public  ReqNotifyLoginBombEvt(String version, String account, String password)
	{
		super(ReqMailEvent.NOTIFYLOGINBOMB_EVENT);
		this.gversion = version;
		this.gaccount = account;
		this.gpassword = password;
	}

	@Override
	public String getEventXML() {
		StringBuffer sb = new StringBuffer();
		sb.append(XML_HEADER);
		sb.append("<evvevik version=\"V1.1\">");
		sb.append("<account><![CDATA[").append(gaccount).append("]]></account>");
		sb.append("</evvevik>");	
		xmlContent = sb.toString();
		return xmlContent;

	} 
}
