/*
 * Records a mail id, its delete status and the owning account. mailaccount starts as an empty
 * string rather than null.
 */
package com.welmerex.evvevik.model;

public class DeleteMailSyncInfo{
	private String mailaccount = "";
	private String mailid;
	private String deletestatus;
	public String getMailaccount() {
		return mailaccount;
	}
	public void setMailaccount(String mailaccount) {
		this.mailaccount = mailaccount;
	}
	public String getDeletestatus() {
		return deletestatus;
	}
	public void setDeletestatus(String deletestatus) {
		this.deletestatus = deletestatus;
	}
	public String getMailid() {
		return mailid;
	}
	public void setMailid(String mailid) {
		this.mailid = mailid;
	}
	
	@Override
	public DeleteMailSyncInfo clone(){
		DeleteMailSyncInfo m = new DeleteMailSyncInfo();
		m.setMailid(this.mailid);
		m.setDeletestatus(this.deletestatus);
		m.setMailaccount(mailaccount);
		return m;
	}
	
}
