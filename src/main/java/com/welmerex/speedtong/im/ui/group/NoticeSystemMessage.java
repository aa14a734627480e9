package com.welmerex.speedtong.im.ui.group;

/** A system notice: its id, text and time. */
public class NoticeSystemMessage {
	protected int id;
	protected String content;
	protected long dateCreate;

	public int getId() { return id; }
	public String getContent() { return content; }
	public long getDateCreate() { return dateCreate; }
}
