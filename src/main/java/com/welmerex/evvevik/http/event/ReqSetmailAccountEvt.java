/*
 * Builds the XML request body that sets a mail account's details, from values given to the
 * constructor plus an optional receive account and SMTP login. Account, password and mail account
 * are always written. Most other fields are written only when they are non-empty. The SMTP fields
 * are also gated by the isneedsmtp flag.
 */
package com.welmerex.evvevik.http.event;

public class ReqSetmailAccountEvt extends ReqMailEvent{
	private String gversion = "";
	private String gaccount = "";
	private String gpassword = "";
	private String gmailaccount = "";
	private String gmailname = "";
	private String gname = "";
	private String gmailpassword = "";
	private String gdefaultfrom = "";
	private String gsign = "";
	private String gmailsmtpaccount = "";
	private String gmailsmtppassword = "";
	private String gmailrecvaccount = ""; //发件后收件账号
	/**
	 * When false, getEventXML leaves out the smtpaccount and smtppassword elements, even if they
	 * were set through their setters.
	 */
	private boolean isneedsmtp = false;
	
	
	/**
	 * gmailrecvaccount is not a constructor argument. It stays "" unless setGmailrecvaccount is
	 * called before getEventXML.
	 */
	public ReqSetmailAccountEvt(String version, String account,
			String password, String mailaccount, String mailname, String name,
			String mailpassword, 
			String defaultfrom, String sign,
			String smtpaccount, String smtpmailpassword,boolean isneedsmtp) {
		super(ReqMailEvent.SETMAILACCOUNT_EVENT);
		gversion = version;
		gaccount = account;
		gpassword = password;
		gmailaccount = mailaccount;
		gmailname = mailname;
		gname = name;
		gmailpassword = mailpassword;
		gdefaultfrom = defaultfrom;
		gsign = sign;
		gmailsmtpaccount = smtpaccount;
		gmailsmtppassword = smtpmailpassword;
		this.isneedsmtp = isneedsmtp;
	}
	/**
	 * @return the gmailrecvaccount
	 */
	public String getGmailrecvaccount() {
		return gmailrecvaccount;
	}
	/**
	 * @param gmailrecvaccount the gmailrecvaccount to set
	 */
	public void setGmailrecvaccount(String gmailrecvaccount) {
		this.gmailrecvaccount = gmailrecvaccount;
	}
	/**
	 * @return the gmailsmtpaccount
	 */
	public String getGmailsmtpaccount() {
		return gmailsmtpaccount;
	}
	/**
	 * @param gmailsmtpaccount the gmailsmtpaccount to set
	 */
	public void setGmailsmtpaccount(String gmailsmtpaccount) {
		this.gmailsmtpaccount = gmailsmtpaccount;
	}
	/**
	 * @return the gmailsmtppassword
	 */
	public String getGmailsmtppassword() {
		return gmailsmtppassword;
	}
	/**
	 * @param gmailsmtppassword the gmailsmtppassword to set
	 */
	public void setGmailsmtppassword(String gmailsmtppassword) {
		this.gmailsmtppassword = gmailsmtppassword;
	}

	@Override
	public String getEventXML() {
		StringBuffer sb = new StringBuffer();
    	sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
    	sb.append("<evvevik version=\"V1.1\">");
    	sb.append("<account><![CDATA[").append(gaccount).append("]]></account>");
    	sb.append("<password>").append(gpassword).append("</password>");
    	sb.append("<mailaccount><![CDATA[").append(gmailaccount).append("]]></mailaccount>");
    	if(gmailname != null && gmailname.length() >0){
    		sb.append("<mailname><![CDATA[").append(gmailname).append("]]></mailname>");
    	}
    	if(gname != null && gname.length() > 0){
    		sb.append("<name><![CDATA[").append(gname).append("]]></name>");
    	}
    	if(gmailpassword != null && gmailpassword.length() > 0){
    		sb.append("<mailpassword>").append(gmailpassword).append("</mailpassword>");
    	}
    	if(gdefaultfrom != null && gdefaultfrom.length() > 0){
    		sb.append("<defaultfrom>").append(gdefaultfrom).append("</defaultfrom>");
    	}
    	
    	if(gsign != null && gsign.length() >0){
    		sb.append("<sign><![CDATA[").append(gsign).append("]]></sign>");
    	}
    	if(gmailrecvaccount != null && gmailrecvaccount.trim().length() > 0){
    		sb.append("<recvaccount><![CDATA[").append(gmailrecvaccount).append("]]></recvaccount>");
    	} 
    	// With isneedsmtp true, each SMTP element is still skipped when its value is null or
    	// blank, so either one can appear without the other.
    	if(isneedsmtp){
    		if(gmailsmtpaccount != null && gmailsmtpaccount.trim().length() > 0){
    			sb.append("<smtpaccount><![CDATA[").append(gmailsmtpaccount).append("]]></smtpaccount>");
    		}
        	if(gmailsmtppassword != null && gmailsmtppassword.trim().length() > 0){
        		sb.append("<smtppassword>").append(gmailsmtppassword).append("</smtppassword>");
        	}
    	}  	
    	sb.append("</evvevik>");
    	// The result is also kept in the inherited xmlContent field, so later reads of that field
    	// see the most recent build.
    	xmlContent = sb.toString();
		return xmlContent;
	}

}
