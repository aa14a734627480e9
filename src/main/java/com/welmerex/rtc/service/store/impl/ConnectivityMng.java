/*
 * Watches the IM connection and either keeps it up or drops it. Three things drive it:
 * connectivity broadcasts, periodic onTimer calls and foreground/background notices from the
 * owner. Every decision ends in mImpl.login() or mCommService.logout(null), and nothing is done
 * while mImNo is 0. A visible-activity counter decides background state: in background a connected
 * socket is logged out after staying there longer than mMaxSecondsInBackground, while in
 * foreground a dropped socket is reconnected. onConnected resets the heartbeat timestamps,
 * sendHeratbeat and onReceiveHeartbeat advance them, and checkHeartbeat compares them.
 */
package com.welmerex.rtc.service.store.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;

import com.welmerex.imsdk.network.impl.IMUtil;

public class ConnectivityMng {
	private static final String TAG = "ConnectivityMng";
	/**
	 * Raised and lowered by the foreground and background calls, so those calls must stay paired.
	 * Zero or below counts as background.
	 */
	private int mAppActivityDisplayedCount;
	/**
	 * Time of the last foreground/background switch, used to measure how long the app has stayed
	 * in background.
	 */
	private long mAppSwitchTimestamp;
	private int mMaxSecondsInBackground;
	private int mHeartbeatIntervalSeconds;
	private int mHeartbeatMaxResponseSeconds;
	private long mLastSendHeartbeatTimestamp;
	private long mLastReceiveHeartbeatTimestamp;
	private IMStoreServiceImpl mImpl;

	ConnectivityMng(IMStoreServiceImpl mIMStore) {
		mAppActivityDisplayedCount = 0;
		mAppSwitchTimestamp = System.currentTimeMillis();
		mMaxSecondsInBackground = 300;
		mHeartbeatIntervalSeconds = 60;
		mHeartbeatMaxResponseSeconds = 5;
		this.mImpl = mIMStore;
	}

	void onCreate() {
		IntentFilter commFilter;
		commFilter = new IntentFilter();
		commFilter
				.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		commFilter.setPriority(1000);
		mImpl.mContext.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						ConnectivityManager.CONNECTIVITY_ACTION)) {
					onNetworkChange();
				}
			}
		}, commFilter);
	}

	void setMaxSecondsInBackground(int seconds) {
		mMaxSecondsInBackground = seconds;
	}

	private void onNetworkChange() {
		if (mImpl.mImNo == 0) {
			return;
		}
		if (IMUtil.isNetWorkAvalible(mImpl.mContext)) {
			if (!isAppBackground()) {
				mImpl.login();
			}
		} else {
			Log.d(TAG, "Network unavailable, quit");
			mImpl.mCommService.logout(null);
		}
	}

	void onConnectionClosed() {
	}

	void onConnected() {
		mLastSendHeartbeatTimestamp = System.currentTimeMillis();
		mLastReceiveHeartbeatTimestamp = System.currentTimeMillis();
	}

	void onTimer() {
		checkConnectivity();
	}

	private boolean isAppBackground() {
		return (mAppActivityDisplayedCount <= 0);
	}

	/**
	 * Created while the object is constructed, so it posts to the Looper of the thread that built
	 * this object.
	 */
	Handler mUIHandler = new Handler();

	void onAppBecomeForeground() {
		mAppActivityDisplayedCount++;
		mAppSwitchTimestamp = System.currentTimeMillis();
		Log.d(TAG, "=========onAppBecomeForeground, now isBackground="
				+ isAppBackground());
		// Runs the check 50 ms later on mUIHandler rather than inside this call.
		mUIHandler.postDelayed(new Runnable() {
			public void run() {
				checkConnectivity();
			}
		}, 50);
	}

	void onAppBecomeBackground() {
		mAppActivityDisplayedCount--;
		mAppSwitchTimestamp = System.currentTimeMillis();
		Log.d(TAG, "=========onAppBecomeBackground, now isBackground="
				+ isAppBackground());
	}

	void onReceiveHeartbeat() {
		mLastReceiveHeartbeatTimestamp = System.currentTimeMillis();
		Log.d(TAG, "=========onReceiveHeartbeat");
	}

	private void checkConnectivity() {
		if(mImpl.mIsKickoff){
			// 被挤下线
			return;
		}
		if (mImpl.mImNo==0) {
			// 没有登录
			return;
		}

		if (isAppBackground()) {
			if (mImpl.mCommService.isWebsocketConnected()) {
				// With the default 300 s, an app backgrounded 301 s ago gives secs 301 > 300 and
				// is logged out; at exactly 300 s it only checks heartbeats.
				long secs = (System.currentTimeMillis() - mAppSwitchTimestamp) / 1000;
				if (secs > mMaxSecondsInBackground) {
					Log.d(TAG, "=====background timeout , logout connection");
					mImpl.mCommService.logout(null);
				} else {
					checkHeartbeat();
				}
			}
		} else {
			if (IMUtil.isNetWorkAvalible(mImpl.mContext)) {
				if (mImpl.mCommService.isWebsocketConnected()) {
					checkMsgTimeout();
					checkHeartbeat();
				} else if (mImpl.mCommService.isWebsocketConnecting()) {
					// 正在连接中..等待
					Log.d(TAG, "is connecting");
				} else {
					Log.d(TAG, "not connected, connect..");
					mImpl.login();
				}
			} else {
				Log.d(TAG, "=====network not available, logout connection");
				mImpl.mCommService.logout(null);
			}
		}
	}

	private void checkMsgTimeout() {
		long sMsg = mImpl.mCommService.getLastSendMsgTimestamp();
		long rMsg = mImpl.mCommService.getLastReceiveMsgTimestamp();
		// A send counts as pending only if it is newer than the last receive. With the 5 s limit,
		// a message sent 5 s or more ago with nothing received since triggers a fresh login.
		if (sMsg != 0 && rMsg < sMsg) {
			// 未发送过消息时不检测
			long s = (System.currentTimeMillis() - sMsg) / 1000;
			if (s >= mHeartbeatMaxResponseSeconds) {
				// 消息响应超时
				Log.d(TAG, "=====check msg send and receive time, invalid, reconnect");
				mImpl.login();
			}
		}
	}

	private void checkHeartbeat() {
		// A heartbeat is outstanding while the last receive is older than the last send. Sent at
		// 100 s, with nothing received and a check at 105 s, gives 5 >= 5 and the connection is
		// cut. Once answered, the next heartbeat goes out 60 s after the last send.
		if (mLastReceiveHeartbeatTimestamp < mLastSendHeartbeatTimestamp) {
			long s = (System.currentTimeMillis() - mLastSendHeartbeatTimestamp) / 1000;
			if (s >= mHeartbeatMaxResponseSeconds) {
				// 心跳超时
				Log.w(TAG, "NOT get heartbeat response, cut connection");
				mImpl.mCommService.logout(null);
			}
		} else {
			long s = (System.currentTimeMillis() - mLastSendHeartbeatTimestamp) / 1000;
			if (s >= mHeartbeatIntervalSeconds) {
				sendHeratbeat();
			}
		}
	}

	private void sendHeratbeat() {
		Log.d(TAG, "====send heartbeat");
		// The send time is recorded first, so checks treat the heartbeat as outstanding until
		// onReceiveHeartbeat moves the receive time past it.
		mLastSendHeartbeatTimestamp = System.currentTimeMillis();
		mImpl.mCommService.sendHeartbeat();
	}
}
