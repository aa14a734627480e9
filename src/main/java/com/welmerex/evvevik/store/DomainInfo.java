/*
 * Holds one mail domain's receive, send and proxy settings as public mutable fields; all but
 * operatorflag match a domaininfo column, sometimes under another name, such as recvserverport for
 * recvport.
 */
package com.welmerex.evvevik.store;

public class DomainInfo {
	public String		mailserver;
	public String		version;
	public String		recvserver;
	public String		recvtype;
	public String		recvserverport;
	public int			recvssl = 0;
	public String		sendserver;
	public String		sendtype;
	public String		sendport;
	public int			sendssl = 0;
	public String		queryinterval;
	public String		smtpauth;
	public String		fullauth;
	public String		recvmailsize;
	public int			proxyuseable;
	public String		proxyprotocol;
	public String		proxyaddr;
	public String		proxyport;
	public String		proxyuser;
	public String		proxypasswd;
	public String		operatorflag;
}
