/*
 * Serializes a domain's mail-server settings into an XML request for the DOMAINMNG_EVENT command.
 * The constructor sets only the command type and version. The settings come from a DomainInfo that
 * starts as a fresh instance and can be replaced through setDomainInfo before getEventXML is
 * called. getEventXML writes each DomainInfo field as its own element in a fixed order inside the
 * V1.1 root, and keeps the string in xmlContent.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.store.DomainInfo;

public class ReqDomainMngEvt extends ReqMailEvent
{
	private String gversion = "";

	/**
	 * Starts non-null so getEventXML can run even if setDomainInfo is never called; the output
	 * then holds whatever values a new DomainInfo carries.
	 */
	private DomainInfo ginfo = new DomainInfo();

	public ReqDomainMngEvt(String version)
	{
		super(ReqMailEvent.DOMAINMNG_EVENT);
		this.gversion = version;
	}

	/**
	 * Null is ignored, so ginfo keeps its previous value and cannot become null through this
	 * setter.
	 */
	public void setDomainInfo(DomainInfo info)
	{
		if (info != null)
			this.ginfo = info;
	}

	@Override
	public String getEventXML()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(XML_HEADER);
		sb.append("<evvevik version=\"V1.1\">");

		// ginfo is private, starts non-null and the setter rejects null, so this branch always
		// runs; if it were skipped, only an empty root element would be sent.
		if (ginfo != null)
		{
			sb.append("<mailserver>").append(this.ginfo.mailserver)
					.append("</mailserver>");
			sb.append("<recvserver>").append(this.ginfo.recvserver)
					.append("</recvserver>");
			sb.append("<recvtype>").append(this.ginfo.recvtype)
					.append("</recvtype>");
			// Element names do not always match field names: for example, recvserverport is
			// written as recvport, and recvssl as recv_ssl.
			sb.append("<recvport>").append(this.ginfo.recvserverport)
					.append("</recvport>");
			sb.append("<recv_ssl>").append(this.ginfo.recvssl)
					.append("</recv_ssl>");
			sb.append("<sendserver>").append(this.ginfo.sendserver)
					.append("</sendserver>");
			sb.append("<sendtype>").append(this.ginfo.sendtype)
					.append("</sendtype>");
			sb.append("<sendport>").append(this.ginfo.sendport)
					.append("</sendport>");
			sb.append("<send_ssl>").append(this.ginfo.sendssl)
					.append("</send_ssl>");
			sb.append("<queryinterval>").append(this.ginfo.queryinterval)
					.append("</queryinterval>");
			sb.append("<smtp_auth>").append(this.ginfo.smtpauth)
					.append("</smtp_auth>");
			sb.append("<fullauth>").append(this.ginfo.fullauth)
					.append("</fullauth>");
			sb.append("<recvmailsize>").append(this.ginfo.recvmailsize)
					.append("</recvmailsize>");

			// Proxy settings are written whatever proxyuseable holds.
			sb.append("<proxy_useable>").append(this.ginfo.proxyuseable)
					.append("</proxy_useable>");
			sb.append("<proxy_protocol>").append(this.ginfo.proxyprotocol)
					.append("</proxy_protocol>");
			sb.append("<proxy_addr>").append(this.ginfo.proxyaddr)
					.append("</proxy_addr>");
			sb.append("<proxy_port>").append(this.ginfo.proxyport)
					.append("</proxy_port>");
			sb.append("<proxy_user>").append(this.ginfo.proxyuser)
					.append("</proxy_user>");
			sb.append("<proxy_passwd>").append(this.ginfo.proxypasswd)
					.append("</proxy_passwd>");
			sb.append("<operatorflag>").append(this.ginfo.operatorflag).append("</operatorflag>");

		}
		sb.append("</evvevik>");		
		xmlContent = sb.toString();
		return xmlContent;
	}
}
