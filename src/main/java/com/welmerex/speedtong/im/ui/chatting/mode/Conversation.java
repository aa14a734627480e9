/*
 * One conversation list entry. setCursor fills it from a database row, and afterwards only the
 * unread count can be changed.
 */
package com.welmerex.speedtong.im.ui.chatting.mode;

import android.database.Cursor;

/** One row of the conversation list. */
public class Conversation {
	private long id;
	private String sessionId;
	private String username;
	private int unreadCount;
	private long dateTime;
	private String content;
	private int sendStatus;

	/**
	 * Reads the cursor's current row by column name, so the query must select every column named
	 * here. The column "snippet" fills content.
	 */
	public void setCursor(Cursor c) {
		id = c.getLong(c.getColumnIndex("id"));
		sessionId = c.getString(c.getColumnIndex("sessionId"));
		username = c.getString(c.getColumnIndex("username"));
		unreadCount = c.getInt(c.getColumnIndex("unreadCount"));
		dateTime = c.getLong(c.getColumnIndex("dateTime"));
		content = c.getString(c.getColumnIndex("snippet"));
		sendStatus = c.getInt(c.getColumnIndex("sendStatus"));
	}

	public long getId() { return id; }
	public String getSessionId() { return sessionId; }
	public String getUsername() { return username; }
	public int getUnreadCount() { return unreadCount; }
	public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }
	public long getDateTime() { return dateTime; }
	public String getContent() { return content; }
	public int getSendStatus() { return sendStatus; }
}
