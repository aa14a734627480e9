/*
 * Builds a request that links a mail account to the user's account. The body always carries the
 * account, password, mail account and mail password. A receive account is added only when it is
 * non-blank. The SMTP account and password are added only when isneedsmtp is true, and each only
 * when it is non-blank. The receive account has no constructor parameter, so its setter must be
 * called before getEventXML.
 */
package com.welmerex.evvevik.http.event;

public class ReqAddmailAccountEvt extends ReqMailEvent {

	private String gversion = "";
	private String gaccount = "";
	private String gpassword = "";
	private String gmailaccount = "";
	private String gmailpassword = "";
	/**
	 * Empty by default; only setGmailrecvaccount fills it, and a blank value leaves it out of the
	 * body.
	 */
	private String gmailrecvaccount = "";
	private String gmailsmtpaccount = "";
	private String gmailsmtppassword = "";
	/**
	 * When false, any SMTP account or password that was given is ignored when the body is built.
	 */
	private boolean isneedsmtp;

	public ReqAddmailAccountEvt(String version, String account,
			String password, String mailaccount, String mailpassword,
			String smtpaccount, String smtpmailpassword, boolean isneedsmtp) {
		super(ReqMailEvent.ADDMAILACCOUNT_EVENT);
		gversion = version;
		gaccount = account;
		gpassword = password;
		gmailaccount = mailaccount;
		gmailpassword = mailpassword;
		gmailsmtpaccount = smtpaccount;
		gmailsmtppassword = smtpmailpassword;
		this.isneedsmtp = isneedsmtp;
	}

	public String getGmailrecvaccount() {
		return gmailrecvaccount;
	}

	public void setGmailrecvaccount(String gmailrecvaccount) {
		this.gmailrecvaccount = gmailrecvaccount;
	}

	public String getGmailsmtpaccount() {
		return gmailsmtpaccount;
	}

	public void setGmailsmtpaccount(String gmailsmtpaccount) {
		this.gmailsmtpaccount = gmailsmtpaccount;
	}

	public String getGmailsmtppassword() {
		return gmailsmtppassword;
	}

	public void setGmailsmtppassword(String gmailsmtppassword) {
		this.gmailsmtppassword = gmailsmtppassword;
	}

	@Override
	public String getEventXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		sb.append("<evvevik version=\"V1.1\">");
		sb.append("<account>").append("<![CDATA[").append(gaccount).append("]]>").append("</account>");
		sb.append("<password>").append(gpassword).append("</password>");
		sb.append("<mailaccount>").append("<![CDATA[").append(gmailaccount).append("]]>").append("</mailaccount>");
		sb.append("<mailpassword>").append(gmailpassword).append("</mailpassword>");

		// For example, a receive account of " " is trimmed to empty and omitted.
		if (gmailrecvaccount != null && gmailrecvaccount.trim().length() > 0) {
			sb.append("<recvaccount>").append("<![CDATA[").append(gmailrecvaccount).append("]]>").append("</recvaccount>");
		}
		// For example, with isneedsmtp true, an SMTP account "a" and a blank SMTP password, only
		// the smtpaccount element is written.
		if (isneedsmtp) {
			if (gmailsmtpaccount != null
					&& gmailsmtpaccount.trim().length() > 0) {
				sb.append("<smtpaccount>").append("<![CDATA[").append(gmailsmtpaccount).append("]]>").append("</smtpaccount>");
			}
			if (gmailsmtppassword != null
					&& gmailsmtppassword.trim().length() > 0) {
				sb.append("<smtppassword>").append(gmailsmtppassword).append("</smtppassword>");
			}
		}
		sb.append("</evvevik>");
		xmlContent = sb.toString();
		return xmlContent;
	}

}
