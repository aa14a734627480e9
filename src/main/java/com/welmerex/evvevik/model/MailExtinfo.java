/*
 * Holds extra data for one mail, identified by its mail uid: a limit time and a reply time, both
 * kept as strings and exposed through plain getters and setters.
 */
package com.welmerex.evvevik.model;

public class MailExtinfo {

	private String mailuid;
    private String limittime;
    private String replytime;
	public String getMailuid() {
		return mailuid;
	}
	public void setMailuid(String mailuid) {
		this.mailuid = mailuid;
	}
	public String getLimittime() {
		return limittime;
	}
	public void setLimittime(String limittime) {
		this.limittime = limittime;
	}
	public String getReplytime() {
		return replytime;
	}
	public void setReplytime(String replytime) {
		this.replytime = replytime;
	}
    
    
}
