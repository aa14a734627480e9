/*
 * Receives connection, login and incoming-message events. IMCommService.setEventListener keeps the
 * implementation and also passes it to the websocket helper.
 */
package com.welmerex.imsdk.network;

public interface IMCommEventListener {
	
	void IMComm_onConnecting();

	void IMComm_onConnectResult(boolean bSuccess);

	void IMComm_onConnectionClosed();

	void IMComm_onKickOff();
	
	// 此方法用于收到心跳事件
	void IMComm_onHeartbeat();

	void IMComm_onLoginResult(int resultCode, String description);
	
	// --------------- normal message events  -----------------
	void IMComm_onNormalMessage(IMCommNormalMessage msg);

	void IMComm_onMsgReaded(long[] msgid);

	void IMComm_onGroupMemberChanged(long groupId);

	void IMComm_onOnlineStatusChanged();

	void IMComm_onInputStatusChanged(int userId, int status);
}
