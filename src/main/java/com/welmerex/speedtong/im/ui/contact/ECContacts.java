/*
 * Plain holder for one contact's fields. Only id, nickname, remark and infos have setters, and the
 * account and token fields stay null because nothing here assigns them.
 */
package com.welmerex.speedtong.im.ui.contact;

/** An IM contact: id, nickname, remark (avatar name) and details from the user-info server. */
public class ECContacts {
	private String contactid;
	private String nickname;
	private String remark;
	private String infos;
	private String subAccount;
	private String subToken;
	private String token;

	public ECContacts(String contactid) {
		this.contactid = contactid;
	}

	public String getContactid() { return contactid; }
	public void setContactid(String contactid) { this.contactid = contactid; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	/**
	 * ContactLogic.showAvatar uses a non-null remark as the name of the contact's default
	 * drawable.
	 */
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public String getInfos() { return infos; }
	public void setInfos(String infos) { this.infos = infos; }
	public String getSubAccount() { return subAccount; }
	public String getSubToken() { return subToken; }
	public String getToken() { return token; }
}
