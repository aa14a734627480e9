/*
 * Lets a listener subclass override only the store events it needs; IMNotificationService, for
 * example, overrides just the new-message and offline-message callbacks.
 */
package com.welmerex.rtc.service.store;

import com.welmerex.imsdk.network.IMCommNormalMessage;

/**
 * A default implementation of IMStoreListener
 * 
 * All the event handling methods are EMPTY by default.
 *
 */
public class IMStoreBasicListener implements IMStoreListener {

	@Override
	public void IMStore_onConnecting() {
	}

	@Override
	public void IMStore_onConnectResult(boolean success) {
	}

	@Override
	public void IMStore_onConnectionClosed() {
	}

	@Override
	public void IMStore_onLoginResult(int errcode, String errmsg) {
	}

	@Override
	public void IMStore_onKickoff() {
	}

	/**
	 * Takes no message argument, so a listener fetches it itself, as IMNotificationService does
	 * through IMStoreService.getLastReceivedMsg.
	 */
	@Override
	public void IMStore_onNewMsg() {
	}

	@Override
	public void IMStore_onMsgSent(IMCommNormalMessage msg, int errcode, String errmsg) {
	}

	@Override
	public void IMStore_onOnlineStatusChanged() {
	}

	@Override
	public void IMStore_onMsgReadedChanged() {
	}

	@Override
	public void IMStore_onGroupChanged(long gid) {
	}

	@Override
	public void IMStore_onDialogChanged() {
	}

	@Override
	public void IMStore_onGetOfflineMsgs() {
	}
}
