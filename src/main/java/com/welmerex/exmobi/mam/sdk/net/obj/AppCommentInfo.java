/*
 * Serializable holder for one app review: the reviewer's login id, the star count, the comment
 * text and its time. All four fields are strings, so a caller needing the star count as a number
 * must parse it.
 */
package com.welmerex.exmobi.mam.sdk.net.obj;

import java.io.Serializable;

/**
 * 一条应用评价
 */
public class AppCommentInfo implements Serializable {

	/**
	 * Fixed at 1 so serialized instances stay readable while this field set is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String loginid;
	private String starnumber;
	private String commentinfo;
	private String commenttime;

	public String getLoginid() {
		return loginid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	public String getStarnumber() {
		return starnumber;
	}

	public void setStarnumber(String starnumber) {
		this.starnumber = starnumber;
	}

	public String getCommentinfo() {
		return commentinfo;
	}

	public void setCommentinfo(String commentinfo) {
		this.commentinfo = commentinfo;
	}

	public String getCommenttime() {
		return commenttime;
	}

	public void setCommenttime(String commenttime) {
		this.commenttime = commenttime;
	}
}
