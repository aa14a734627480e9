package com.welmerex.speedtong.im.ui.group;

import com.welmerex.speedtong.im.storage.GroupSqlManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECAckType;

/** Group requests to the SDK; the screen that listens is told about group changes. */
public class GroupService {

	public interface Callback {
		void onSyncGroup();

		void onSyncGroupInfo(String groupId);

		void onGroupDel(String groupId);

		void onError(ECError error);
	}

	public interface OnAckGroupServiceListener {
		void onAckGroupService(boolean success);
	}

	private static Callback sCallback;

	public static void addListener(Callback callback) {
		sCallback = callback;
	}

	/**
	 * Answers an invitation (to its admin) or a join request (for its member). An accepted
	 * invitation makes this user a member of the group.
	 */
	public static void operationGroupApplyOrInvite(final boolean isInvite, String groupId, String member,
			final ECAckType type, final OnAckGroupServiceListener listener) {
		ECGroupManager gm = ECDevice.getECGroupManager();
		if (gm == null) {
			listener.onAckGroupService(false);
			return;
		}
		gm.ackGroupNotice(isInvite, groupId, member, type, new ECGroupManager.OnAckGroupNoticeListener() {
			public void onAckGroupNoticeComplete(ECError error, String groupId, String member) {
				boolean ok = error.errorCode == ECError.SUCCESS;
				if (ok && isInvite && type == ECAckType.AGREE) {
					GroupSqlManager.insertGroup(groupId, GroupSqlManager.getECGroup(groupId), true);
					if (sCallback != null) {
						sCallback.onSyncGroupInfo(groupId);
					}
				} else if (!ok && sCallback != null) {
					sCallback.onError(error);
				}
				listener.onAckGroupService(ok);
			}
		});
	}
}
