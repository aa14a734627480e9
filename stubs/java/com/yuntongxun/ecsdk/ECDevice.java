package com.yuntongxun.ecsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

/**
 * Stand-in for the closed cloud-communications SDK's entry point. It does no network work: a
 * login succeeds locally for the given user, messages are handled by {@link ECChatManager},
 * calls by {@link ECVoIPCallManager}. Listeners are called on the main thread, as the SDK does.
 */
public class ECDevice {

	public enum ECConnectState { CONNECT_SUCCESS, CONNECTING, CONNECT_FAILED }

	/** Connection changes of the device. */
	public interface OnConnectListener {
		void onConnectState(ECConnectState state, ECError error);
	}

	/** What arrives for this device's user. */
	public interface OnChatReceiveListener {
		void onReceivedMessage(ECMessage msg);

		void onReceiveGroupNoticeMessage(ECGroupNoticeMessage notice);
	}

	static final Handler UI = new Handler(Looper.getMainLooper());

	private static ECConnectState state = ECConnectState.CONNECT_FAILED;
	private static String userId;
	private static OnConnectListener connectListener;
	private static OnChatReceiveListener receiveListener;
	private static ECChatManager chatManager;
	private static ECVoIPCallManager callManager;
	private static ECVoIPSetupManager setupManager;
	private static ECGroupManager groupManager;

	public static synchronized void initialize(Context context) {
		if (chatManager == null) {
			chatManager = new ECChatManager();
			callManager = new ECVoIPCallManager();
			setupManager = new ECVoIPSetupManager();
			groupManager = new ECGroupManager();
		}
	}

	public static void setOnConnectListener(OnConnectListener l) {
		connectListener = l;
	}

	public static void setOnChatReceiveListener(OnChatReceiveListener l) {
		receiveListener = l;
	}

	/** Logs the user in; the connection result comes through the connect listener. */
	public static void login(String user) {
		userId = user;
		setState(user == null || user.length() == 0 ? ECConnectState.CONNECT_FAILED : ECConnectState.CONNECT_SUCCESS);
	}

	public static void logout() {
		setState(ECConnectState.CONNECT_FAILED);
	}

	private static void setState(final ECConnectState s) {
		state = s;
		final OnConnectListener l = connectListener;
		if (l != null) {
			UI.post(new Runnable() {
				public void run() {
					l.onConnectState(s, new ECError(s == ECConnectState.CONNECT_SUCCESS ? ECError.SUCCESS : ECError.NOT_CONNECTED, ""));
				}
			});
		}
	}

	public static ECConnectState getConnectState() {
		return state;
	}

	public static String getUserId() {
		return userId;
	}

	public static ECChatManager getECChatManager() {
		return chatManager;
	}

	public static ECVoIPCallManager getECVoIPCallManager() {
		return callManager;
	}

	public static ECVoIPSetupManager getECVoIPSetupManager() {
		return setupManager;
	}

	public static ECGroupManager getECGroupManager() {
		return groupManager;
	}

	static boolean isConnected() {
		return state == ECConnectState.CONNECT_SUCCESS;
	}

	/** Hands something addressed to this device's user to the receive listener. */
	static void deliver(final ECMessage msg, final ECGroupNoticeMessage notice) {
		UI.post(new Runnable() {
			public void run() {
				OnChatReceiveListener l = receiveListener;
				if (l == null) {
					return;
				}
				if (msg != null) {
					l.onReceivedMessage(msg);
				} else {
					l.onReceiveGroupNoticeMessage(notice);
				}
			}
		});
	}
}
