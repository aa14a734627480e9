/*
 * A group notice read from a database row. setCursor fills the inherited id, text and time as well
 * as the group, people and answer fields, which afterwards have getters only.
 */
package com.welmerex.speedtong.im.ui.group;

import android.database.Cursor;

/** A group notice row: which group, who asked or invited, and the answer given. */
public class DemoGroupNotice extends NoticeSystemMessage {
	private int auditType;
	private String groupId;
	private String groupName;
	private String admin;
	private String member;
	private String declared;
	private int confirm;

	/**
	 * Looks up each column by name, so the query must select all ten columns. id, auditType and
	 * confirm are read as ints, and dateCreate as a long.
	 */
	public void setCursor(Cursor c) {
		id = c.getInt(c.getColumnIndex("id"));
		content = c.getString(c.getColumnIndex("content"));
		dateCreate = c.getLong(c.getColumnIndex("dateCreate"));
		auditType = c.getInt(c.getColumnIndex("auditType"));
		groupId = c.getString(c.getColumnIndex("groupId"));
		groupName = c.getString(c.getColumnIndex("groupName"));
		admin = c.getString(c.getColumnIndex("admin"));
		member = c.getString(c.getColumnIndex("member"));
		declared = c.getString(c.getColumnIndex("declared"));
		confirm = c.getInt(c.getColumnIndex("confirm"));
	}

	public int getAuditType() { return auditType; }
	public String getGroupId() { return groupId; }
	public String getGroupName() { return groupName; }
	public String getAdmin() { return admin; }
	public String getMember() { return member; }
	public String getDeclared() { return declared; }
	public int getConfirm() { return confirm; }
}
