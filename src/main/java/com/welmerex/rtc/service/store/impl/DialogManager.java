/*
 * Keeps the recent-dialog list in memory, keyed by the dialog key string, and writes it back to
 * t_recent_dialog in batches. onMsg, removeDialog and setDialogReaded change the map and set
 * mDialogChanged. onTimer later rewrites the whole table in one transaction, and loadRecentDialogs
 * refills the map from the table in display_order. The map's insertion order is the display order,
 * so the sequence survives a save and reload. The unread total is read from the table, so changes
 * not yet flushed by onTimer are not counted.
 */
package com.welmerex.rtc.service.store.impl;

import android.database.Cursor;

import com.welmerex.common.components.db.TableRow;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.rtc.SystemConfig;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.rtc.service.store.dataobj.DialogKey;
import com.welmerex.rtc.service.store.dataobj.GroupEntity;
import com.welmerex.rtc.service.store.dataobj.RecentDialog;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DialogManager {
	/**
	 * Dirty flag; onTimer clears it before saving.
	 */
	boolean mDialogChanged;
	LinkedHashMap<String, RecentDialog> mRecentDialogs;
	IMStoreServiceImpl mImpl;

	DialogManager(IMStoreServiceImpl mIMStore) {
		mDialogChanged = false;
		// Insertion-ordered, so iteration follows display order.
		mRecentDialogs = new LinkedHashMap<String, RecentDialog>(128);
		this.mImpl = mIMStore;
	}

	void onTimer() {
		if (mDialogChanged) {
			mDialogChanged = false;
			mImpl.mImDb.beginTransaction();
			saveRecentDialog();
			mImpl.mImDb.endTransaction();
		}
	}

	List<RecentDialog> getRecentDialogs(){
		// The new list holds the same dialog objects as the map, so edits to them change the
		// stored dialogs.
		List<RecentDialog> dlgs = new ArrayList<RecentDialog>(mRecentDialogs.size());
		for(RecentDialog dlg : mRecentDialogs.values()){
			dlgs.add(dlg);
		}
		return dlgs;
	}
	/**
	 * 去掉未使用的dialog
	 */
	void removeUnUnsedDialog() {
		List<RecentDialog> dlgs = new ArrayList<RecentDialog>(
				mRecentDialogs.size());
		String myName = SystemConfig.instance().getStrConfig(SystemConfig.SysCfgItems.USERNAME);
		for (RecentDialog dlg : mRecentDialogs.values()) {
			if (dlg.peerid != 0 && myName == null) {
				dlgs.add(dlg);
			}
		}
		for (RecentDialog dlg : dlgs) {
			mRecentDialogs.remove(dlg.dlg_key);
		}
		mDialogChanged = true;
	}

	void removeDialog(String key) {
		mRecentDialogs.remove(key);
		mDialogChanged = true;
	}

	void setDialogReaded(String dlgKey) {
		RecentDialog dlg = mRecentDialogs.get(dlgKey);
		if (dlg != null) {
			// Only a dialog already in the map is cleared and notified; an unknown key does
			// nothing.
			dlg.unreaded = 0;
			mDialogChanged = true;
			mImpl.mNotifier.notifyMsgReadedChanged();
		}
	}

	void onMsg(IMCommNormalMessage msg) {
		DialogKey dlgKey = DialogKey.getDialogKey(msg);

		String sDlgKey = dlgKey.toString();
		RecentDialog dlg = mRecentDialogs.get(sDlgKey);
		if (dlg == null) {
			dlg = new RecentDialog();
			dlg.dlg_key = sDlgKey;
			dlg.dlg_type = (dlgKey.isGroup ? 1 : 0);
			// New dialogs go to the end: with 3 dialogs stored, the new one gets display_order 4.
			dlg.display_order = mRecentDialogs.size() + 1;
			dlg.peerid = msg.getPeerId(mImpl.mImNo);
			dlg.groupid = dlgKey.groupId;
			
			dlg.dlg_name = getDialogName(msg);
			dlg.upd_time = msg.time;
			dlg.unreaded = (msg.readed ? 0 : 1);
			dlg.last_talker = msg.sender;
			if(null == (msg.senderName)) dlg.last_talkername="";
			else dlg.last_talkername = msg.senderName;
			
			dlg.last_msgtext = ContentParser.getDisplayContent(msg);;
			
			dlg.last_readmsgid = 0L;
			
			// A new dialog is not stored when the message is a notice sent by the current user,
			// yet mDialogChanged is still set below.
			if(!(msg.mime.equals("notice")&&IMStoreService.instance.getMyImNo()==msg.sender)){
			mRecentDialogs.put(sDlgKey, dlg);
			}
		} else {
			dlg.dlg_name = getDialogName(msg);
			dlg.upd_time = msg.time;
			// The unread count grows by one per unread message, e.g. 2 becomes 3.
			dlg.unreaded += (msg.readed ? 0 : 1);
			dlg.last_talker = msg.sender;
			dlg.last_talkername = msg.senderName;
			dlg.last_msgtext = ContentParser.getDisplayContent(msg);;
		}
		mDialogChanged = true;
	}

	/**
	 * For a one-to-one message the name is the other party's, chosen by whether the current user
	 * sent it. For a group, the cached group name wins, then the message's group name, then a
	 * fixed fallback.
	 */
	private String getDialogName(IMCommNormalMessage msg) {
		if (msg.group == 0) {
			// 个人消息
			if (mImpl.mImNo == msg.sender) {
				// 自己发出的
				return msg.receiverName;
			} else {
				// 对方发来的
				return msg.senderName;
			}
		} else {
			// 群组
			GroupEntity grp = mImpl.mGroupMng.getGroupInfo(msg.group);
			if (grp != null) {
				return grp.name;
			} else {
				return (msg.groupName==null? "群组" : msg.groupName);
			}
		}
	}

	private void saveRecentDialog() {
		// Clears the table and reinserts every dialog, renumbering display_order 1..n in map
		// order, so gaps left by removals disappear.
		mImpl.mImDb.update("DELETE FROM t_recent_dialog", new Object[0]);
		int i = 0;
		for (RecentDialog dlg : mRecentDialogs.values()) {
			i++;
			dlg.display_order = i;
			mImpl.mImDb
					.update("INSERT INTO t_recent_dialog(dlg_key,dlg_type,display_order,peerid,groupid,dlg_name,upd_time,unreaded,last_talker,last_talkername,last_msgtext,last_readmsgid)"
							+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?);",
							new Object[]{dlg.dlg_key, dlg.dlg_type, dlg.display_order,
							dlg.peerid, dlg.groupid, dlg.dlg_name,
							dlg.upd_time, dlg.unreaded, dlg.last_talker,
							dlg.last_talkername, dlg.last_msgtext,
							dlg.last_readmsgid});
		}
	}

	void loadRecentDialogs() {
		// Existing entries are discarded; the table becomes the only source.
		mRecentDialogs.clear();
		List<TableRow> rows = mImpl.mImDb.queryMultiRows("select dlg_key,dlg_type,dlg_type,display_order,peerid,groupid,dlg_name,upd_time,unreaded,last_talker,last_talkername,last_msgtext,last_readmsgid "
						+ "  from t_recent_dialog ORDER BY display_order", new Object[0]);
		for (int i = 0; i < rows.size(); i++) {
			TableRow row = rows.get(i);
			RecentDialog dlg = new RecentDialog();
			dlg.dlg_key = row.getString("dlg_key");
			dlg.dlg_type = row.getInt("dlg_type");
			dlg.display_order = row.getInt("display_order");
			dlg.peerid = row.getInt("peerid");
			dlg.groupid = row.getLong("groupid");
			dlg.dlg_name = row.getString("dlg_name");
			dlg.upd_time = row.getInt("upd_time");
			dlg.unreaded = row.getInt("unreaded");
			dlg.last_talker = row.getInt("last_talker");
			if(null != (row.getString("last_talkername")))
				dlg.last_talkername = row.getString("last_talkername");
			else dlg.last_talkername = "";
			dlg.last_msgtext = row.getString("last_msgtext");
			dlg.last_readmsgid = row.getLong("last_readmsgid");
			// Rows arrive sorted by display_order, so the map's order matches it.
			mRecentDialogs.put(dlg.dlg_key, dlg);
		}
	}
	
	/**
	 * 查询所有未读信息数量
	 * @return int 
	 */
	public int qureyAllMembersSessionUnreadCount() {
		int count = 0;
		String[] columnsList = {"sum(unreaded)"};
		Cursor cursor = null;
		try {
			// Sums unreaded over every row of t_recent_dialog; any exception is printed and leaves
			// the count at 0.
			cursor = mImpl.mImDb.query("t_recent_dialog", columnsList, null, null, null, null, null);
			if (cursor != null&&cursor.getCount()>0 && cursor.moveToFirst()) {
				count = cursor.getInt(cursor.getColumnIndex("sum(unreaded)"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return count;
	}
}
