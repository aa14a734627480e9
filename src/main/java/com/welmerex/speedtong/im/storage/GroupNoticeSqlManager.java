package com.welmerex.speedtong.im.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.welmerex.speedtong.im.ui.contact.ECContacts;
import com.welmerex.speedtong.im.ui.manager.CCPAppManager;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;
import com.zenvinex.ImComponent.stub.ResManager;

/**
 * Group notices (invitations and join requests) of the notice session "10089". A notice waits
 * for an answer (confirm 1) until it is accepted (3) or refused (4).
 */
public class GroupNoticeSqlManager extends AbstractSQLManager {

	public static final String NOTICE_SESSION = "10089";
	public static final int CONFIRM_WAIT = 1;
	public static final int CONFIRM_ACCEPTED = 3;
	public static final int CONFIRM_REFUSED = 4;

	/**
	 * Stores a notice and shows it, unread, in the notice session of the conversation list (named
	 * there as the group notices).
	 */
	public static long insertNoticeMessage(ECGroupNoticeMessage notice, String content) {
		ContentValues v = new ContentValues();
		v.put("auditType", notice.getType().ordinal());
		v.put("groupId", notice.getGroupId());
		v.put("groupName", notice.getGroupName());
		v.put("admin", notice.getAdmin());
		v.put("member", notice.getMember());
		v.put("declared", notice.getDeclared());
		v.put("dateCreate", notice.getDateCreated());
		v.put("confirm", CONFIRM_WAIT);
		v.put("isRead", 0);
		v.put("content", content);
		long id = db().insert("group_notice", null, v);
		if (ContactSqlManager.getContact(NOTICE_SESSION) == null) {
			ECContacts session = new ECContacts(NOTICE_SESSION);
			session.setNickname(CCPAppManager.getContext().getString(ResManager.getInstance()
					.getResourcesIdentifier("R.string.implugin_group_notice_title")));
			ContactSqlManager.insertContact(session);
		}
		ConversationSqlManager.updateSession(NOTICE_SESSION, content, notice.getDateCreated(), 0, true);
		IMessageSqlManager.notifyMsgChanged(NOTICE_SESSION);
		return id;
	}

	public static Cursor getCursor() {
		return db().query("group_notice", null, null, null, null, null, "dateCreate DESC, id DESC");
	}

	public static void setAllSessionRead() {
		ContentValues v = new ContentValues();
		v.put("isRead", 1);
		db().update("group_notice", v, null, null);
		ConversationSqlManager.setChattingSessionRead(ConversationSqlManager.querySessionIdForBySessionId(NOTICE_SESSION));
	}

	/** Records the answer to a notice; returns the number of notices changed. */
	public static long updateNoticeOperation(int id, boolean accept) {
		ContentValues v = new ContentValues();
		v.put("confirm", accept ? CONFIRM_ACCEPTED : CONFIRM_REFUSED);
		long n = db().update("group_notice", v, "id=?", new String[] { String.valueOf(id) });
		IMessageSqlManager.notifyMsgChanged(NOTICE_SESSION);
		return n;
	}

	public static void delSessions() {
		db().delete("group_notice", null, null);
	}

	public static void registerMsgObserver(OnMessageChange o) {
		IMessageSqlManager.registerMsgObserver(o);
	}

	public static void unregisterMsgObserver(OnMessageChange o) {
		IMessageSqlManager.unregisterMsgObserver(o);
	}
}
