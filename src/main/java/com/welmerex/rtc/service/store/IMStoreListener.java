/*
 * Defines the connection, login, message, group and dialog events the store pushes to listeners
 * registered through IMStoreService.addListener; IMStoreBasicListener gives every one of them an
 * empty body.
 */
package com.welmerex.rtc.service.store;

import com.welmerex.imsdk.network.IMCommNormalMessage;

public interface IMStoreListener {
	
	public void IMStore_onConnecting();
	
	public void IMStore_onConnectResult(boolean online);
	
	public void IMStore_onConnectionClosed();
	
	public void IMStore_onLoginResult(int errcode, String errmsg);
	
	public void IMStore_onKickoff();
	
	public void IMStore_onNewMsg();
	
	public void IMStore_onGetOfflineMsgs();
	
	public void IMStore_onMsgSent(IMCommNormalMessage msg, int errcode, String errmsg);
	
	public void IMStore_onOnlineStatusChanged();

	public void IMStore_onMsgReadedChanged();
	
	public void IMStore_onGroupChanged(long gid);
	
	public void IMStore_onDialogChanged();
}
