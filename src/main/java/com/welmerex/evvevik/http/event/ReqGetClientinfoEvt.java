/*
 * Builds the GETCLIENTINFO_EVENT request that describes this client to the server: the
 * credentials, a fixed client id, the caller-supplied version string and an ostype of android.
 */
package com.welmerex.evvevik.http.event;

public class ReqGetClientinfoEvt extends ReqMailEvent
{
	private String gversion = "";

	public String gaccount = "";

	private String gpassword = "";

	public ReqGetClientinfoEvt(String version, String account, String password)
	{
		super(ReqMailEvent.GETCLIENTINFO_EVENT);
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

		// clientid and ostype are constants, so besides the credentials only the version element
		// depends on constructor input.
		sb.append("<clientid>").append("pmsclient-android-000001").append("</clientid>");
		sb.append("<version>").append(gversion).append("</version>");
		sb.append("<ostype>").append("android").append("</ostype>");

		sb.append("</evvevik>");
		xmlContent = sb.toString();
		return xmlContent;
	}
}
