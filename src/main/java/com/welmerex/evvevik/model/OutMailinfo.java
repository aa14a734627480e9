/*
 * Represents a mail being sent or drafted, reusing Mailinfo so it can share the same lists and the
 * same search and filter code. It keeps its own copies of most fields and overrides the matching
 * accessors. It also maps sent-mail values onto the inbox getters: recipients act as the sender,
 * the send time acts as the receive time, and the mail always counts as read and never as
 * important. Attachments are tracked by one id string rather than a count, and identity comes from
 * sentid or uid.
 */
package com.welmerex.evvevik.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OutMailinfo extends Mailinfo{
	
	public static final int SENTTYPE_SEND = 0;
	public static final int SENTTYPE_NOT_SEND = 1;
	public static final int SENTTYPE_DRAFT = 2;

	/**
	 * These fields share names with Mailinfo's private fields but are separate from them. Values
	 * set through the overridden setters land only here, and Mailinfo's own fields stay at their
	 * defaults.
	 */
	private String mailaccount; // 接收帐号
	
	private String accountid; // 接收帐号id

	private String subject; // 主题

	private String mailuid; // uid

	private String[] mailto; // 收件人
	
	private String[] mailcc; // 抄送

	private String[] mailbcc; // 密送

	private int priority; // 优先级 
	
	private boolean readreply; // 是否需要阅读回执

	private String mailbody; // 邮件正文
	
	private String attachmentsid; // 附件id

	private int mailsize; // 邮件大小
	
	private int sentid;
	
	private Date senttime; // 发送时间
	
	private String messageid; // 邮件messageid
	
	private String referenceid;
	
	/**
	 * Shared by all instances. It formats only hour and minute, so getShowTime turns 14:05 on any
	 * day into "14:05".
	 */
	private static final SimpleDateFormat DATAFORMATERTO = new SimpleDateFormat("HH:mm");
	
	/**
	 * -1 marks a mail whose send state has not been set; it lies outside the three SENTTYPE
	 * values.
	 */
	private int senttype = -1; // 发送状态 默认为-1
	
	public int getSentid() {
		return sentid;
	}

	public void setSentid(int sentid) {
		this.sentid = sentid;
	}

	@Override
	public String getMailuid() {
		return mailuid;
	}

	@Override
	public void setMailuid(String mailuid) {
		this.mailuid = mailuid;
	}

	@Override
	public String getAccountid() {
		return accountid;
	}

	@Override
	public void setAccountid(String accountid) {
		this.accountid = accountid;
	}

	@Override
	public int getMailsize() {
		return mailsize;
	}

	@Override
	public void setMailsize(int mailsize) {
		this.mailsize = mailsize;
	}

	@Override
	public String getMailaccount() {
		return mailaccount;
	}

	@Override
	public void setMailaccount(String mailaccount) {
		this.mailaccount = mailaccount;
	}

	@Override
	public String getSubject() {
		return subject;
	}

	@Override
	public void setSubject(String subject) {
		this.subject = subject;
	}

	@Override
	public String[] getMailbcc() {
		return mailbcc;
	}

	@Override
	public void setMailbcc(String[] mailbcc) {
		this.mailbcc = mailbcc;
	}

	@Override
	public String[] getMailto() {
		return mailto;
	}
	
	/**
	 * Recipients stand in as the sender, so the parent's containsKeys treats the first To entry as
	 * the sender.
	 */
	@Override
	public String[] getMailfrom(){
		return getMailto();
	}

	@Override
	public void setMailto(String[] mailto) {
		this.mailto = mailto;
	}

	@Override
	public String[] getMailcc() {
		return mailcc;
	}

	@Override
	public void setMailcc(String[] mailcc) {
		this.mailcc = mailcc;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public boolean isReadreply() {
		return readreply;
	}

	@Override
	public void setReadreply(boolean readreply) {
		this.readreply = readreply;
	}

	public String getAttachmentsid() {
		return attachmentsid;
	}
	
	@Override
	public int getAttachmentcount(){
		// Reports 1 when attachmentsid holds any non-blank text and 0 otherwise, however many ids
		// the string lists. For example, null or "  " gives 0 and "a1" gives 1.
		return attachmentsid!=null&&attachmentsid.trim().length()>0 ? 1:0;
	}

	public void setAttachmentsid(String attachmentsid) {
		this.attachmentsid = attachmentsid;
	}

	@Override
	public String getMailbody() {
		return mailbody;
	}

	@Override
	public void setMailbody(String mailbody) {
		this.mailbody = mailbody;
	}

	public String getReferenceid() {
		return referenceid;
	}

	public void setReferenceid(String referenceid) {
		this.referenceid = referenceid;
	}

	@Override
	public String getMessageid() {
		return messageid;
	}

	@Override
	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public int getSenttype() {
		return senttype;
	}

	public void setSenttype(int senttype) {
		this.senttype = senttype;
	}

	public Date getSenttime() {
		return senttime;
	}
	
	@Override
	public Date getReceivetime() {
		// Parent code that asks for the receive time, such as Mailinfo.getShowTime, gets the send
		// time instead.
		return getSenttime();
	}

	public void setSenttime(Date senttime) {
		this.senttime = senttime;
	}
	
	@Override
	public boolean getFlag(){
		// Never important, so Mailinfo.fitType with type 4 always rejects an outgoing mail.
		return false;
	}

	@Override
	public String getShowTime() {
		return getSenttime() == null ? "" : DATAFORMATERTO
				.format(getSenttime());
	}

	@Override
	public boolean isRead(){
		// Always read, whatever setIsread stored in the parent.
		return true;
	}
	
	/**
	 * 不复制 sentid、senttype、messageid 和 referenceid
	 * */
	@Override
	public OutMailinfo clone(){
		// The copy keeps sentid 0 and senttype -1 from the field defaults, and shares the address
		// arrays with this object.
		OutMailinfo m = new OutMailinfo();
		m.setAccountid(this.accountid);
		m.setAttachmentsid(this.attachmentsid);
		m.setMailaccount(this.mailaccount);
		m.setMailbody(this.mailbody);
		m.setMailcc(this.mailcc);
		m.setMailbcc(this.mailbcc);
		m.setMailsize(this.mailsize);
		m.setMailto(this.mailto);
		m.setMailuid(this.mailuid);
		m.setPriority(this.priority);
		m.setReadreply(this.readreply);
		m.setSenttime(this.senttime);
		m.setSubject(subject);
		return m;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && (o instanceof OutMailinfo)) {
			OutMailinfo out = (OutMailinfo) o;
			// Equal on the same object, the same sentid, or the same non-null uid. A plain
			// Mailinfo is never equal to this.
			if (this == o || sentid == out.sentid || (mailuid != null && out.mailuid != null && mailuid.equals(out.mailuid))) {
				result = true;
			}
		}
		return result;
	}
}
