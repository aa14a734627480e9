/*
 * Builds the MAILACCOUNTMNG_EVENT request, which carries an operator flag for one mail account of
 * a user. Unlike most requests in this package, it sends no password: only the account and mail
 * account, both in CDATA, and the flag as given.
 */
package com.welmerex.evvevik.http.event;

public class ReqMailAccountMngEvt extends ReqMailEvent
{
	private String gversion = "";

	private String gaccount = "";

	private String gmailaccount = "";

	private String goperatorflag = "";

	public ReqMailAccountMngEvt(String version, String account, String mailaccount, String operatorflag)
	{
		super(ReqMailEvent.MAILACCOUNTMNG_EVENT);
		this.gversion = version;
		this.gaccount = account;
		this.gmailaccount = mailaccount;
		this.goperatorflag = operatorflag;
	}

	@Override
	public String getEventXML()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(XML_HEADER);
		sb.append("<evvevik version=\"V1.1\">");
		sb.append("<account><![CDATA[").append(gaccount).append("]]></account>");
		sb.append("<mailaccount><![CDATA[").append(gmailaccount).append("]]></mailaccount>");
		sb.append("<operatorflag>").append(goperatorflag).append("</operatorflag>");

		sb.append("</evvevik>");		
		xmlContent = sb.toString();
		return xmlContent;
	}
}
