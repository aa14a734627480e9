package com.welmerex.imsdk.network.impl;

import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welmerex.imsdk.network.IMCommEventListener;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.imsdk.network.IMCommService;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * The websocket link to the IM server. Frames are JSON objects told apart by "type":
 * 1 login result {result,msg}, 2 heartbeat, 3 normal message, 4 read receipt {msgids},
 * 5 group member change {groupId}, 6 online status change, 7 input status {userId,status},
 * 8 kick-off. Every event reaches the listener on the UI thread.
 */
public class WebsocketImpl {
	private static final String TAG = "WebsocketImpl";
	public static final int TYPE_LOGIN = 1;
	public static final int TYPE_HEARTBEAT = 2;
	public static final int TYPE_MSG = 3;
	public static final int TYPE_READED = 4;
	public static final int TYPE_GROUP_CHANGED = 5;
	public static final int TYPE_ONLINE_STATUS = 6;
	public static final int TYPE_INPUT_STATUS = 7;
	public static final int TYPE_KICKOFF = 8;

	private IMCommEventListener mListener;
	private Client mClient;
	private volatile boolean mConnecting;

	public void setListener(IMCommEventListener listener) {
		mListener = listener;
	}

	public synchronized void connectTo(String url) {
		if (mClient != null) {
			mClient.dropped = true;
			mClient.close();
		}
		try {
			mClient = new Client(new URI(url));
			if (url.startsWith("wss")) {
				SSLContext context = SSLContext.getInstance("TLS");
				TrustManager[] managers = IMCommService.instance.getSSLTrustManager();
				context.init(null, managers, new SecureRandom());
				mClient.setSocketFactory(context.getSocketFactory());
			}
			mConnecting = true;
			runOnUI(new Runnable() {
				public void run() {
					if (mListener != null) {
						mListener.IMComm_onConnecting();
					}
				}
			});
			mClient.connect();
		} catch (Exception e) {
			Log.e(TAG, "connect fail", e);
			mConnecting = false;
			mClient = null;
			runOnUI(new Runnable() {
				public void run() {
					if (mListener != null) {
						mListener.IMComm_onConnectResult(false);
					}
				}
			});
		}
	}

	public synchronized boolean isConnected() {
		return mClient != null && mClient.isOpen();
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	/**
	 * Closes the link, and then hands the handler RELOGIN (1001) after an open link or
	 * FIRSTLOGIN (1002) when there was none.
	 */
	public void close(final Handler h) {
		final boolean wasOpen;
		synchronized (this) {
			wasOpen = mClient != null && mClient.isOpen();
			if (mClient != null) {
				mClient.dropped = true;
				mClient.close();
				mClient = null;
			}
			mConnecting = false;
		}
		runOnUI(new Runnable() {
			public void run() {
				if (wasOpen && mListener != null) {
					mListener.IMComm_onConnectionClosed();
				}
				if (h != null) {
					h.sendEmptyMessage(wasOpen ? 1001 : 1002);
				}
			}
		});
	}

	public synchronized void sendHeartbeat() {
		if (mClient != null && mClient.isOpen()) {
			mClient.send("{\"type\":" + TYPE_HEARTBEAT + "}");
		}
	}

	private void runOnUI(Runnable run) {
		IMCommService.instance.runOnUI(run);
	}

	private void onFrame(String text) {
		IMCommService.instance.setLastReceiveMsgTimestamp();
		final JsonObject obj;
		try {
			obj = new JsonParser().parse(text).getAsJsonObject();
		} catch (Exception e) {
			Log.e(TAG, "bad frame " + text);
			return;
		}
		final int type = obj.has("type") ? obj.get("type").getAsInt() : 0;
		runOnUI(new Runnable() {
			public void run() {
				if (mListener != null) {
					dispatch(type, obj);
				}
			}
		});
	}

	private void dispatch(int type, JsonObject obj) {
		switch (type) {
		case TYPE_LOGIN:
			mListener.IMComm_onLoginResult(obj.get("result").getAsInt(),
					obj.has("msg") ? obj.get("msg").getAsString() : "");
			break;
		case TYPE_HEARTBEAT:
			mListener.IMComm_onHeartbeat();
			break;
		case TYPE_MSG:
			IMCommNormalMessage msg = new IMCommNormalMessage();
			try {
				msg.fromJson(obj);
			} catch (Exception e) {
				Log.e(TAG, "bad message " + obj);
				return;
			}
			mListener.IMComm_onNormalMessage(msg);
			break;
		case TYPE_READED:
			JsonArray ids = obj.getAsJsonArray("msgids");
			long[] msgids = new long[ids.size()];
			for (int i = 0; i < msgids.length; i++) {
				msgids[i] = ids.get(i).getAsLong();
			}
			mListener.IMComm_onMsgReaded(msgids);
			break;
		case TYPE_GROUP_CHANGED:
			mListener.IMComm_onGroupMemberChanged(obj.get("groupId").getAsLong());
			break;
		case TYPE_ONLINE_STATUS:
			mListener.IMComm_onOnlineStatusChanged();
			break;
		case TYPE_INPUT_STATUS:
			mListener.IMComm_onInputStatusChanged(obj.get("userId").getAsInt(), obj.get("status").getAsInt());
			break;
		case TYPE_KICKOFF:
			mListener.IMComm_onKickOff();
			break;
		default:
			Log.w(TAG, "unknown frame type " + type);
		}
	}

	private class Client extends WebSocketClient {
		volatile boolean dropped;

		Client(URI uri) {
			super(uri);
			setConnectionLostTimeout(0);
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			if (dropped) {
				return;
			}
			mConnecting = false;
			runOnUI(new Runnable() {
				public void run() {
					if (mListener != null) {
						mListener.IMComm_onConnectResult(true);
					}
				}
			});
		}

		@Override
		public void onMessage(String message) {
			if (!dropped) {
				onFrame(message);
			}
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			if (dropped) {
				return;
			}
			final boolean wasConnecting = mConnecting;
			mConnecting = false;
			runOnUI(new Runnable() {
				public void run() {
					if (mListener == null) {
						return;
					}
					if (wasConnecting) {
						mListener.IMComm_onConnectResult(false);
					} else {
						mListener.IMComm_onConnectionClosed();
					}
				}
			});
		}

		@Override
		public void onError(Exception ex) {
			Log.e(TAG, "websocket error", ex);
		}
	}
}
