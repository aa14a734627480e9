/*
 * Builds the XML request for fetching one mail body by uid under the GETBODY_EVENT command. The
 * constructor takes two flags. isforSent adds a body-type element to the XML. istoNotice is only
 * stored and exposed through its getter and setter.
 */
package com.welmerex.evvevik.http.event;

public class ReqGetBodyEvt extends ReqMailEvent
{
	private String  gversion   = "";
	private String  gaccount   = "";
	private String  gpassword  = "";

	private String gmailuid = "";
	
	private boolean isforSent = false;

	public int       count       = 1;
	 private boolean istoNotice     = false;
	public ReqGetBodyEvt(String version, String account, String password, String mailuid,boolean isToNotice, boolean isforSent)
	{
		super(ReqMailEvent.GETBODY_EVENT);

		gversion   = version;
		gaccount   = account;
		gpassword  = password;
		gmailuid   = mailuid;
		this.istoNotice  = isToNotice;
		this.isforSent  = isforSent;
	}

	public String getMailuid()
	{
		return gmailuid;
	}

	/**
	 * getEventXML rebuilds the XML on each call, so changing the uid changes the mailuid element
	 * of the next call.
	 */
	public void setMailuid(String mailuid)
	{
		gmailuid = mailuid;
	}

	  public boolean istoNotice() {
	        return istoNotice;
	    }

	    public void setIstoNotice(boolean istoNotice) {
	        this.istoNotice = istoNotice;
	    }

	@Override
	public String getEventXML()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(XML_HEADER);
		sb.append("<evvevik version=\"V1.1\">");
		sb.append("<account><![CDATA[").append(gaccount).append("]]></account>");
		sb.append("<password>").append(gpassword).append("</password>");
		sb.append("<mailuid>").append(gmailuid).append("</mailuid>");
		// Only requests for sent mail carry mailbody_type, always with the value 2; otherwise the
		// element is left out.
		if(isforSent){
			sb.append("<mailbody_type>").append(2).append("</mailbody_type>");
		}
		sb.append("</evvevik>");
		xmlContent = sb.toString();
		return xmlContent;
	}
}
