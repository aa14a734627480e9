/*
 * Holds one mail message's header, body and status values behind plain accessors, plus a selection
 * flag for list screens. On top of storage it offers the checks that lists of mail need. fitType
 * filters by a numeric category using the deleted and important flags. containsKeys searches
 * subject, sender, To and Cc for a substring. equals and hashCode identify a message by its uid.
 * The checks read values through the getters rather than the fields, so a subclass that overrides
 * getters changes what they see.
 */
package com.welmerex.evvevik.model;

import android.text.TextUtils;

import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.util.Utils;

import java.util.Date;

public class Mailinfo {

	public static final int TYPE_SENDING = -1;

	public static final int TYPE_SENTED_SUCCESS = 0;

	public static final int TYPE_SENDTED_FAILED = 1;

	public static final int TYPE_DRAFT = 2;

	
	private String mailaccount; // 邮箱账号

	private String accountid; // 接收帐号id

	private String messageid; // 邮件messageid

	private String subject; // 主题

	/**
	 * containsKeys reads only element 0 of this array, as the sender to search.
	 */
	private String[] mailfrom; // 发件人

	private String[] mailto; // 收件人

	private String[] mailcc; // 抄送

	private String[] mailbcc; // 密送
	
	private int priority; // 优先级

	private boolean readreply; // 是否需要回执

	private Date receivetime; // 接收时间

	private Date reverttimestring; // 撤回时间

	private Date timelimitstring; // 回执时间
	
	private String recvtype; // 邮件类型
	
	private String mailbody; // 正文
	
	private boolean isread; // 是否已读

	private boolean flag; // 是否是重要邮件
	
	private boolean isdelete; // 邮件是否已删除

	private boolean ishasbody; // 是否有body
	
	private int attachmentcount; // 附件数量
	
	private int mailsize; // 邮件大小

	private String mailuid;
	
	private String mailname; // 显示时的名称

	/**
	 * Selection state for list screens: clone does not copy it and equals ignores it, so a copy
	 * always starts unselected.
	 */
	private boolean mIsSelected = false;

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public Date getReverttimestring() {
		return reverttimestring;
	}

	public void setReverttimestring(Date reverttimestring) {
		this.reverttimestring = reverttimestring;
	}

	public Date getTimelimitstring() {
		return timelimitstring;
	}

	public void setTimelimitstring(Date timelimitstring) {
		this.timelimitstring = timelimitstring;
	}
	
	public String getMailuid() {
		return mailuid;
	}
	
	public void reverseSelectState(){
		mIsSelected = !mIsSelected;
	}
	
	public boolean getSelectState(){
		return mIsSelected;
	}
	
	public void setSelectState(boolean selectState){
		mIsSelected = selectState;
	}

	public void setMailuid(String mailuid) {
		this.mailuid = mailuid;
	}

	public String getAccountid() {
		return accountid;
	}

	public void setAccountid(String accountid) {
		this.accountid = accountid;
	}


	public int getMailsize() {
		return mailsize;
	}

	public void setMailsize(int mailsize) {
		this.mailsize = mailsize;
	}

	public Date getReceivetime() {
		return receivetime;
	}

	public void setReceivetime(Date receivetime) {
		this.receivetime = receivetime;
	}
	
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String[] getMailfrom() {
		return mailfrom;
	}

	public void setMailfrom(String[] mailfrom) {
		this.mailfrom = mailfrom;
	}

	public String[] getMailto() {
		return mailto;
	}

	public void setMailto(String[] mailto) {
		this.mailto  = mailto;
	}
	
	public String[] getMailcc() {
		return mailcc;
	}

	public void setMailcc(String[] mailcc) {
		this.mailcc = mailcc;
	}

	public String[] getMailbcc() {
		return mailbcc;
	}

	public void setMailbcc(String[] mailbcc) {
		this.mailbcc = mailbcc;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isReadreply() {
		return readreply;
	}

	public void setReadreply(boolean readreply) {
		this.readreply = readreply;
	}

	public String getRecvtype() {
		return recvtype;
	}

	public void setRecvtype(String recvtype) {
		this.recvtype = recvtype;
	}

	public String getMailbody() {
		return mailbody;
	}

	public void setMailbody(String mailbody) {
		this.mailbody = mailbody;
	}

	public int getAttachmentcount() {
		return attachmentcount;
	}

	public void setAttachmentcount(int attachmentcount) {
		this.attachmentcount = attachmentcount;
	}

	public boolean isRead() {
		return isread;
	}

	public void setIsread(boolean isread) {
		this.isread = isread;
	}

	public String getMailaccount() {
		return mailaccount;
	}

	public void setMailaccount(String mailaccount) {
		this.mailaccount = mailaccount;
	}

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean isdelete() {
		return isdelete;
	}

	public void setIsdelete(boolean isdelete) {
		this.isdelete = isdelete;
	}

	public boolean isHasbody() {
		return ishasbody;
	}

	public void setIshasbody(boolean ishasbody) {
		this.ishasbody = ishasbody;
	}

	

	public String getMailname() {
		return mailname;
	}

	public void setMailname(String mailname) {
		this.mailname = mailname;
	}

	/**
	 * Returns an empty string when there is no receive time. It goes through getReceivetime, so an
	 * override of that getter changes which date is described.
	 */
	public String getShowTime() {
		return getReceivetime() == null ? "" : Global
				.generateTimeDescription(getReceivetime());
	}
	
	/**
	 * Arrays are handed over by reference, so the copy and the original share the same address
	 * arrays, and changing an element in one shows in the other. The copy's selection flag stays
	 * false.
	 */
	@Override
	public Mailinfo clone(){
		Mailinfo m = new Mailinfo();
		m.setAccountid(this.accountid);
		m.setAttachmentcount(this.attachmentcount);
		m.setFlag(this.flag);
		m.setIsdelete(this.isdelete);
		m.setIshasbody(this.ishasbody);
		m.setIsread(this.isread);
		m.setMailaccount(this.mailaccount);
		m.setMailbody(this.mailbody);
		m.setMailcc(this.mailcc);
		m.setMailbcc(this.mailbcc);
		m.setMailfrom(this.mailfrom);
		m.setMailname(this.mailname);
		m.setMailsize(this.mailsize);
		m.setMailto(this.mailto);
		m.setMailuid(this.mailuid);
		m.setPriority(this.priority);
		m.setReadreply(this.readreply);
		m.setReceivetime(this.receivetime);
		m.setRecvtype(recvtype);
		m.setSubject(subject);
		m.setTimelimitstring(timelimitstring);
		m.setReverttimestring(reverttimestring);
		m.setMessageid(messageid);
		return m;
	}

	/**
	 * Flags are read through isdelete() and getFlag(), so subclass overrides apply. Example: type
	 * 4 on a flagged, undeleted mail gives true, and the same mail once deleted gives false. Type
	 * 6 or -1 falls to default and always gives false.
	 */
	public boolean fitType(int type) {

		boolean result = true;

		// 0-2: 全部匹配; 3: 未删除; 4: 重要且未删除; 5: 已删除
		switch (type) {
		case 0:
		case 1:
		case 2:
			break;
		case 3:
			if (isdelete()) {
				result = false;
			}
			break;
		case 4:
			if (!getFlag() || isdelete()) {
				result = false;
			}
			break;
		case 5:
			if (!isdelete()) {
				result = false;
			}
			break;
		default:
			result = false;
			break;
		}

		return result;
	}

	/**
	 * True if res occurs in the subject, the first sender, any To entry or any Cc entry; Bcc is
	 * not searched. Requires a non-null subject and sender array.
	 */
	public boolean containsKeys(String res, int[] outpos) {
		boolean bCon = false;
		// res itself is not lowercased, so only lower-case text in res can match the subject or
		// sender. For example, subject "Hello" with res "ell" gives subjectPos 1, while res "Ell"
		// gives -1.
		String subject = getSubject().toLowerCase();
		// A draft saved before any recipient was entered has no address here.
		String fromsrc = getMailfrom().length > 0 ? getMailfrom()[0].toLowerCase() : "";
		String from = Utils.formatMailAddress(fromsrc);
		
		int fromPos = -1;
		int subjectPos = -1;
		int mailToPos = -1;
		int mailCcPos = -1;
		
		subjectPos = subject.indexOf(res);
		fromPos = from.indexOf(res);
		
		// To and Cc entries are compared as they stand, without lowercasing. Null or empty entries
		// are skipped, and only the position in the first matching entry is kept.
		if(getMailto() != null){
			for(int i=0; i<getMailto().length; i++){
				if(TextUtils.isEmpty(getMailto()[i])){
					continue;
				}
				if(getMailto()[i].indexOf(res)>-1){
					mailToPos = getMailto()[i].indexOf(res);
					break;
				}
			}
		}
		
		if(getMailcc() != null){
			for(int i=0; i<getMailcc().length; i++){
				if(TextUtils.isEmpty(getMailcc()[i])){
					continue;
				}
				if(getMailcc()[i].indexOf(res)>-1){
					mailCcPos = getMailcc()[i].indexOf(res);
					break;
				}
			}
		}
		
		// When given, outpos needs at least two slots. Only the subject and sender positions are
		// written, each -1 when absent. The To and Cc positions only feed the boolean result.
		if (outpos != null) {
			outpos[0] = subjectPos;
			outpos[1] = fromPos;
		}

		if (subjectPos > -1 || fromPos > -1 || mailToPos > -1 || mailCcPos > -1) {
			bCon = true;
		}

		return bCon;
	}
	
	/**
	 * Equal when both are the same object or both carry a non-null, equal uid. Two distinct
	 * instances without a uid are never equal.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && (o instanceof Mailinfo)) {
			Mailinfo mail = (Mailinfo) o;
			if (this == o || (mailuid != null && mail.mailuid != null && mailuid.equals(mail.mailuid))) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Consistent with equals: equal uids give equal hashes, and without a uid the identity hash
	 * keeps distinct objects apart.
	 */
	@Override
	public int hashCode() {
		return mailuid != null ? mailuid.hashCode() : System.identityHashCode(this);
	}
}
