/*
 * Builds the GETMAILHEAD_EVENT request for mail headers from the credentials and an optional mail
 * account. It also carries two caller flags, isGetBody and isnotify, that are not written into the
 * XML. Every field has a setter, so a request object can be changed and its XML rebuilt by calling
 * getEventXML again.
 */
package com.welmerex.evvevik.http.event;

public class ReqGetmailHeadEvt extends ReqMailEvent
{
	private String gversion = "";

	private String gaccount = "";

	private String gpassword = "";

	private String gmailaccount = "";

	private boolean isGetBody;
	
	private boolean isnotify = false;

	public ReqGetmailHeadEvt(String version, String account, String password, String mailaccount, boolean isgetbody)
	{
		super(ReqMailEvent.GETMAILHEAD_EVENT);
		this.gversion = version;
		this.gaccount = account;
		this.gpassword = password;
		this.gmailaccount = mailaccount;
		this.isGetBody = isgetbody;
	}

	
	 public boolean isIsnotify() {
		return isnotify;
	}


	public void setIsnotify(boolean isnotify) {
		this.isnotify = isnotify;
	}


	public String getVersion()
	{
		return gversion;
	}

	public void setVersion(String version)
	{
		gversion = version;
	}

	public String getAccount()
	{
		return gaccount;
	}

	public void setAccount(String account)
	{
		gaccount = account;
	}

	public String getPassword()
	{
		return gpassword;
	}

	public void setPassword(String password)
	{
		// StringBuffer.append writes a null String as the text null, so null is replaced with an
		// empty string and the password element comes out empty.
		gpassword = password;
		if (password == null)
			gpassword = "";
	}

	public String getMailaccount()
	{
		return gmailaccount;
	}

	public void setMailaccount(String mailaccount)
	{
		gmailaccount = mailaccount;
	}

	public void setGetBody(boolean istoGetBody)
	{
		this.isGetBody = istoGetBody;

	}

	public boolean isGetBody()
	{
		return isGetBody;
	}

	@Override
	public String getEventXML()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(XML_HEADER);
		sb.append("<evvevik version=\"V1.1\">");
		sb.append("<account><![CDATA[").append(gaccount).append("]]></account>");
		sb.append("<password>").append(gpassword).append("</password>");

		// The mailaccount element is left out when the value is null or empty. Unlike the
		// password, a null mail account is handled here rather than in its setter.
		if (gmailaccount != null && gmailaccount.length() > 0)
		{
			sb.append("<mailaccount><![CDATA[").append(gmailaccount).append("]]></mailaccount>");
		}
		sb.append("</evvevik>");		
		xmlContent = sb.toString();
		return xmlContent;
	}
}
