package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECAckType;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

/**
 * Stand-in for the closed SDK's group manager (no network): an invitation addressed to this
 * device's user arrives as a group notice; answering a notice succeeds while logged in.
 */
public class ECGroupManager {

	public interface OnAckGroupNoticeListener {
		void onAckGroupNoticeComplete(ECError error, String groupId, String member);
	}

	public void inviteJoinGroup(String groupId, String groupName, String admin, String declared, String[] members) {
		for (String m : members) {
			if (m != null && m.equals(ECDevice.getUserId())) {
				ECGroupNoticeMessage notice = new ECGroupNoticeMessage(ECGroupNoticeMessage.ECGroupMessageType.INVITE,
						groupId, groupName, admin, m, declared, System.currentTimeMillis());
				ECDevice.deliver(null, notice);
			}
		}
	}

	public void ackGroupNotice(boolean invite, final String groupId, final String member, ECAckType type,
			final OnAckGroupNoticeListener listener) {
		final boolean ok = ECDevice.isConnected();
		ECDevice.UI.post(new Runnable() {
			public void run() {
				listener.onAckGroupNoticeComplete(new ECError(ok ? ECError.SUCCESS : ECError.NOT_CONNECTED, ""), groupId, member);
			}
		});
	}
}
