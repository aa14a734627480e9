/*
 * Plain mutable record for one recent conversation row: its key, name, type, unread count, last
 * message details and display order, with a short debug string.
 */
package com.welmerex.rtc.service.store.dataobj;

/**
 * 会话表
 *
 */
public class RecentDialog {
	/**
	 * 对话对象键值 user_{小id}_{大id}，或者group_{groupid}
	 */
	public String dlg_key = "";
	/**
	 * 对话对象名称
	 */
	public String dlg_name = "";
	/**
	 * 对话类型
	 */
	public int dlg_type;
	
	public int peerid;
	/**
	 * 未读数量
	 */
	public int unreaded;
	public long groupid;
	/**
	 * 最后更新时间
	 */
	public int upd_time;
	/**
	 * 最后发言者id
	 */
	public int last_talker;
	/**
	 * 发言者昵称
	 */
	public String last_talkername = "";
	/**
	 * 最后已读消息id
	 */
	public long last_readmsgid;
	/**
	 * 最后一条消息
	 */
	public String last_msgtext = "";
	
	public int display_order;
	
	@Override
	public String toString() {
		// The debug text shows only the name, update time and last talker name.
		String dbg = " " + dlg_name + ", " + upd_time + ", " + last_talkername;
		return "" + dbg;
	}
	
}
