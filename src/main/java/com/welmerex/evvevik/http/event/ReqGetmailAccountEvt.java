/*
 * Builds the GETMAILACCOUNT_EVENT request, which carries only the account (in CDATA) and the
 * password under a V1.1 root. Each getEventXML call rebuilds the string and keeps it in the
 * inherited xmlContent.
 */
package com.welmerex.evvevik.http.event;

public class ReqGetmailAccountEvt extends ReqMailEvent
{
	private String gversion = "";

	private String gaccount = "";

	private String gpassword = "";

	public ReqGetmailAccountEvt(String version, String account, String password)
	{
		super(ReqMailEvent.GETMAILACCOUNT_EVENT);
		this.gversion = version;
		this.gaccount = account;
		this.gpassword = password;

	}

	@Override
	public String getEventXML()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(XML_HEADER);

		sb.append("<evvevik version=\"V1.1\">");
		sb.append("<account><![CDATA[").append(gaccount).append("]]></account>");
		sb.append("<password>").append(gpassword).append("</password>");

		sb.append("</evvevik>");		
		xmlContent = sb.toString();
		return xmlContent;
	}
}
