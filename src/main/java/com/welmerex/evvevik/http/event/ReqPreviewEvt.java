/*
 * Builds the PREVIEW_EVENT request for previewing an attachment. The constructor fixes the
 * attachment id, page and type. The identifier, file path and return type are public fields that
 * callers fill in afterward. Each optional element appears only when its value is non-empty.
 */
package com.welmerex.evvevik.http.event;

public class ReqPreviewEvt extends ReqMailEvent
{
	private String gversion = "";
	private String gaccount = "";
	private String gpassword = "";
	
	public String gattchid = "";
	public int    position;
	public String gpage = "";
	public String gtype = "";
	public String gidentifier = "";
	public String gfilepath = "";
	
	public String gpreidentifier = "";
	public String gprefilepath = "";
	public String attchName = null;
	public String returntype = "";
	
	public  ReqPreviewEvt(String version, String account, String password, String attchid, String page, String type) {
		super(ReqMailEvent.PREVIEW_EVENT);
		this.gversion = version;
		this.gaccount = account;
		this.gpassword = password;
		this.gattchid = attchid;
		this.gpage = page;
		this.gtype = type;
	}

	@Override
	public String getEventXML() {
		StringBuffer sb = new StringBuffer();
		sb.append(XML_HEADER);
		sb.append("<evvevik version=\"V1.1\">");
		sb.append("<account><![CDATA[").append(gaccount).append("]]></account>");
		sb.append("<password>").append(gpassword).append("</password>");
		sb.append("<attchid>").append(gattchid).append("</attchid>");
		
		if(gpage != null && gpage.length() > 0)
		{
			sb.append("<pagenum>").append(gpage).append("</pagenum>");
		}
		if(gtype != null && gtype.length() > 0)
		{
			sb.append("<type>").append(gtype).append("</type>");
		}
		// The value first, in any letter case, counts as absent, just like null or empty. For
		// example, identifier FIRST sends nothing, while identifier abc sends
		// <identifier>abc</identifier>. equalsIgnoreCase returns false for null, so null still
		// reaches the null check.
		if(!"first".equalsIgnoreCase(gidentifier) && gidentifier != null && gidentifier.length() > 0)
		{
			sb.append("<identifier>").append(gidentifier).append("</identifier>");
		}
		if(!"first".equalsIgnoreCase(gfilepath) && gfilepath != null && gfilepath.length() > 0)
		{
			sb.append("<filepath>").append(gfilepath).append("</filepath>");
		}
		if(returntype != null && returntype.length() > 0)
		{
			sb.append("<returntype>").append(returntype).append("</returntype>");
		}
		sb.append("</evvevik>");		
		xmlContent = sb.toString();
		return xmlContent;

	}
	
}
