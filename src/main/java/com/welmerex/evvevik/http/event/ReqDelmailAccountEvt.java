/*
 * Builds the XML request body for deleting a mail account. The constructor fixes the command type
 * to DELMAILACCOUNT_EVENT and stores the credentials and the target mail account, and getEventXML
 * writes them under a root element tagged version V1.1.
 */
package com.welmerex.evvevik.http.event;

public class ReqDelmailAccountEvt extends ReqMailEvent
{
	private String gversion = "";

	private String gaccount = "";

	private String gpassword = "";

	private String gmailaccount = "";

	public ReqDelmailAccountEvt(String version, String account, String password, String mailaccount)
	{
		super(ReqMailEvent.DELMAILACCOUNT_EVENT);
		this.gversion = version;
		this.gaccount = account;
		this.gpassword = password;
		this.gmailaccount = mailaccount;

	}

	@Override
	public String getEventXML()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(XML_HEADER);
		sb.append("<evvevik version=\"V1.1\">");
		// Only the account is wrapped in CDATA; the password and mail account are appended exactly
		// as given.
		sb.append("<account><![CDATA[").append(gaccount).append("]]></account>");
		sb.append("<password>").append(gpassword).append("</password>");
		sb.append("<mailaccount>").append(gmailaccount).append("</mailaccount>");

		sb.append("</evvevik>");		
		xmlContent = sb.toString();
		return xmlContent;
	}
}
