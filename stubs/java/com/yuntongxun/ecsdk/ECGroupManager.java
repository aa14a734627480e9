package com.yuntongxun.ecsdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yuntongxun.ecsdk.im.ECAckType;

/**
 * Stand-in for the closed SDK's group manager, on the IM server stand-in (see {@link ECDevice});
 * a group "g" and its number is the server's group of that number. An invitation made there
 * (here for the admin named, as the launcher plays another user) reaches each invited user as a
 * group notice; refusing it leaves the group, accepting it is checked against the group.
 */
public class ECGroupManager {

	public interface OnAckGroupNoticeListener {
		void onAckGroupNoticeComplete(ECError error, String groupId, String member);
	}

	public void inviteJoinGroup(final String groupId, final String groupName, final String admin, final String declared,
			final String[] members) {
		ECDevice.WORKER.execute(new Runnable() {
			public void run() {
				JsonObject req = group(groupId);
				req.addProperty("name", groupName);
				req.addProperty("admin", admin);
				req.addProperty("declared", declared);
				JsonArray to = new JsonArray();
				for (String m : members) {
					to.add(m);
				}
				req.add("members", to);
				try {
					ECDevice.post("/group/InviteJoinGroup", req);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void ackGroupNotice(boolean invite, final String groupId, final String member, final ECAckType type,
			final OnAckGroupNoticeListener listener) {
		ECDevice.WORKER.execute(new Runnable() {
			public void run() {
				int code = ECError.NOT_CONNECTED;
				if (ECDevice.isConnected()) {
					JsonObject req = group(groupId);
					JsonArray self = new JsonArray();
					self.add(ECDevice.getUserId());
					req.add("members", self);
					try {
						code = ECDevice.post(type == ECAckType.REJECT ? "/group/RemoveGroupMember" : "/group/GetGroupInfo", req)
								.get("result").getAsInt();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				final int result = code;
				ECDevice.UI.post(new Runnable() {
					public void run() {
						listener.onAckGroupNoticeComplete(new ECError(result, ""), groupId, member);
					}
				});
			}
		});
	}

	private static JsonObject group(String groupId) {
		JsonObject req = new JsonObject();
		req.addProperty("groupId", Long.parseLong(groupId.substring(1)));
		return req;
	}
}
