/*
 * Mutable holder for one push message: an int id plus title, time, content, download url and
 * source as strings. Fields start at Java defaults, so id reads 0 and the strings null until set.
 */
package com.welmerex.exmobi.mam.sdk.util;

/**
 * 一条推送消息（PushMsgManager 存取）
 */
public class PushMessageInfo {

	private int id;
	private String title;
	private String messagetime;
	private String content;
	private String downloadurl;
	private String source;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessagetime() {
		return messagetime;
	}

	public void setMessagetime(String messagetime) {
		this.messagetime = messagetime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
