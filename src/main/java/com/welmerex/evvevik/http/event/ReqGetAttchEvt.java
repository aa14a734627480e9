/*
 * Builds the XML request for one attachment by id under the GETATTCH_EVENT command, sending the
 * account, password and attchid under a V1.1 root.
 */
package com.welmerex.evvevik.http.event;

public class ReqGetAttchEvt extends ReqMailEvent
{
	private String gversion = "";

	private String gaccount = "";

	private String gpassword = "";

	/**
	 * Public so callers can read the id after construction; attchName starts null and is not
	 * written into the XML.
	 */
	public String gattchid = "";

	public String attchName = null;

	public ReqGetAttchEvt(String version, String account, String password, String attchid)
	{
		super(ReqMailEvent.GETATTCH_EVENT);
		this.gversion = version;
		this.gaccount = account;
		this.gpassword = password;
		this.gattchid = attchid;
	}

	public String getEventXML()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(XML_HEADER);
		sb.append("<evvevik version=\"V1.1\">");
		sb.append("<account><![CDATA[").append(gaccount).append("]]></account>");
		sb.append("<password>").append(gpassword).append("</password>");
		sb.append("<attchid>").append(gattchid).append("</attchid>");
		sb.append("</evvevik>");		
		xmlContent = sb.toString();
		return xmlContent;
	}
}
