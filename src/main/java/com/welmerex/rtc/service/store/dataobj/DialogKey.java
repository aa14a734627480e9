/*
 * Identifies a conversation either by a pair of user ids or by a group id, and converts between
 * that identity and a string key. toString puts the smaller user id first so both participants get
 * the same key, and the String constructor parses that key back.
 */
package com.welmerex.rtc.service.store.dataobj;

import com.welmerex.imsdk.network.IMCommNormalMessage;

public class DialogKey {

	public int user1;
	public int user2;

	public long groupId;
	
	public boolean isGroup = false;

	public DialogKey(int user1, int user2) {
		this.isGroup = false;
		this.user1 = user1;
		this.user2 = user2;
	}

	public DialogKey(long groupId) {
		this.isGroup = true;
		this.groupId = groupId;
	}

	public static DialogKey getDialogKey(IMCommNormalMessage msg) {
		if (msg.group == 0)
			return new DialogKey(msg.sender, msg.receiver);
		else
			return new DialogKey(msg.group);
	}

	public int getPeerId(int myid) {
		// Assumes myid is one of the pair; any other id returns user1.
		return myid == user1 ? user2 : user1;
	}
	
	public long getGroupId() {
		return groupId;
	}

	public DialogKey(String dlgkey) {
		if (dlgkey.startsWith("group_")) {
			isGroup = true;
			groupId = Long.parseLong(dlgkey.substring("group_".length()));
			return;
		}
		isGroup = false;
		// For "user_3_7" the split gives ["user", "3", "7"], so columns 1 and 2 hold the ids.
		String[] cols = dlgkey.split("_");
		user1 = Integer.parseInt(cols[1]);
		user2 = Integer.parseInt(cols[2]);
	}

	@Override
	public String toString() {
		String dstr = null;
		if (isGroup) {
			dstr = "group_" + groupId;
		} else {
			// Sorting makes the key symmetric: users 7 and 3 give "user_3_7" in either order.
			int mindstid = Math.min(user1, user2);
			int maxdstid = Math.max(user1, user2);
			dstr = "user_" + mindstid + "_" + maxdstid;
		}
		return dstr;
	}
	
	public static DialogKey createDialogKey(int myId, PeerEntity peer) {
		return peer.isGroup() ? new DialogKey(peer.getPeerId()) : new DialogKey(myId, peer.getPeerId());
	}

}
