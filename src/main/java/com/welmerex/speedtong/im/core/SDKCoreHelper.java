/*
 * Starts the cloud SDK, registers itself for connection events and the chat helper for incoming
 * messages, then logs in the user from CCPAppManager. The connection state it keeps starts as
 * failed and changes only at init and in onConnectState, which also has the IM list component
 * refresh.
 */
package com.welmerex.speedtong.im.core;

import android.content.Context;

import com.welmerex.speedtong.im.ui.chatting.IMChattingHelper;
import com.welmerex.speedtong.im.ui.manager.CCPAppManager;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.zenvinex.ImComponent.ImlistComponent;

/** Starts the cloud SDK for the logged-in user and follows its connection. */
public class SDKCoreHelper implements ECDevice.OnConnectListener {

	/** An update the server offers; none is known until the SDK reports one. */
	public static class SoftUpdate {
		public String version;
		public int mode;
	}

	public static SoftUpdate mSoftUpdate;

	private static SDKCoreHelper sInstance;
	private ECDevice.ECConnectState mConnect = ECDevice.ECConnectState.CONNECT_FAILED;

	/**
	 * Only the listener object is created once; every call initializes the SDK and logs in again.
	 */
	public static synchronized void init(Context context) {
		if (sInstance == null) {
			sInstance = new SDKCoreHelper();
		}
		ECDevice.initialize(context);
		ECDevice.setOnConnectListener(sInstance);
		ECDevice.setOnChatReceiveListener(IMChattingHelper.getInstance());
		ClientUser user = CCPAppManager.getClientUser();
		// With no logged-in user, a null id and password are passed to login.
		ECDevice.login(user == null ? null : user.getUserId(), user == null ? null : user.getPassword());
		sInstance.mConnect = ECDevice.getConnectState();
	}

	public static ECDevice.ECConnectState getConnectState() {
		return sInstance == null ? ECDevice.ECConnectState.CONNECT_FAILED : sInstance.mConnect;
	}

	/** The chat manager while connected, else null. */
	public static ECChatManager getECChatManager() {
		// Callers must handle null, which is returned for every state except connected.
		return getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS ? ECDevice.getECChatManager() : null;
	}

	@Override
	public void onConnectState(ECDevice.ECConnectState state, ECError error) {
		mConnect = state;
		if (ImlistComponent.imlistcom != null) {
			ImlistComponent.imlistcom.updateConnectState();
		}
	}
}
