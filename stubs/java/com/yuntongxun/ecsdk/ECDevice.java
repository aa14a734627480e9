package com.yuntongxun.ecsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the closed cloud-communications SDK's entry point. Its cloud is the IM server
 * stand-in (stubserver.im): the one that the system property im.server (host:port) names, else
 * the one started last in this JVM. A login opens the server's websocket with the user's token
 * (a wrong one fails), then takes the messages that came while the user was away; what the
 * server pushes for the user arrives through the receive listener. Messages are sent by
 * {@link ECChatManager}, calls by {@link ECVoIPCallManager}. The network work runs on one worker
 * thread in order; listeners are called on the main thread, as the SDK does.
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
	/** Frame types of the server's websocket. */
	private static final int WS_LOGIN = 1, WS_MSG = 3, WS_KICKOFF = 8, WS_GROUP_NOTICE = 9;
	static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ECDevice");
			t.setDaemon(true);
			return t;
		}
	});

	private static volatile ECConnectState state = ECConnectState.CONNECT_FAILED;
	private static volatile String userId;
	private static volatile String token;
	private static volatile String server;
	private static volatile Link link;
	private static Context context;
	private static OnConnectListener connectListener;
	private static OnChatReceiveListener receiveListener;
	private static ECChatManager chatManager;
	private static ECVoIPCallManager callManager;
	private static ECVoIPSetupManager setupManager;
	private static ECGroupManager groupManager;

	public static synchronized void initialize(Context context) {
		ECDevice.context = context.getApplicationContext();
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

	/** Logs the user in with its token; the connection result comes through the connect listener. */
	public static void login(String user, String userToken) {
		close();
		userId = user;
		token = userToken;
		setState(ECConnectState.CONNECTING, ECError.SUCCESS, "");
		WORKER.execute(new Runnable() {
			public void run() {
				connect();
			}
		});
	}

	public static void logout() {
		close();
		setState(ECConnectState.CONNECT_FAILED, ECError.NOT_CONNECTED, "");
	}

	private static void close() {
		Link old = link;
		link = null;
		if (old != null) {
			old.close();
		}
	}

	/** Opens the websocket as the user; on success, fetches what arrived while the user was away. */
	private static void connect() {
		close();
		String address = System.getProperty("im.server", stubserver.im.ImServer.latestAddress());
		Link l;
		try {
			l = new Link(new URI("ws://" + address + "/websocket?user=" + URLEncoder.encode(String.valueOf(userId), "UTF-8")
					+ "&sec=" + URLEncoder.encode(String.valueOf(token), "UTF-8") + "&dev=ecsdk"));
			link = l;
			server = address;
			if (!l.connectBlocking(10, TimeUnit.SECONDS) || !l.answered.await(10, TimeUnit.SECONDS) || l.result != ECError.SUCCESS) {
				link = null;
				l.close();
				setState(ECConnectState.CONNECT_FAILED, l.result, "login refused");
				return;
			}
		} catch (Exception e) {
			setState(ECConnectState.CONNECT_FAILED, ECError.NOT_CONNECTED, String.valueOf(e));
			return;
		}
		setState(ECConnectState.CONNECT_SUCCESS, ECError.SUCCESS, "");
		try {
			JsonObject req = new JsonObject();
			req.addProperty("max_msgid", lastMsgId());
			for (JsonElement m : post("/msg/GetOfflineMsgs", req).getAsJsonArray("offline_msgs")) {
				receive(m.getAsJsonObject());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void setState(final ECConnectState s, final int code, final String msg) {
		state = s;
		final OnConnectListener l = connectListener;
		if (l != null) {
			UI.post(new Runnable() {
				public void run() {
					l.onConnectState(s, new ECError(code, msg));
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

	/** An API call of the logged-in user: its id and token are added to the fields. */
	static JsonObject post(String path, JsonObject req) throws IOException {
		req.addProperty("userId", userId);
		req.addProperty("sec", token);
		return JsonParser.parseString(new String(http(path, req.toString().getBytes(StandardCharsets.UTF_8)),
				StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** The query that names the logged-in user to the media routes. */
	static String auth() throws IOException {
		return "user=" + URLEncoder.encode(userId, "UTF-8") + "&sec=" + URLEncoder.encode(token, "UTF-8");
	}

	/** POSTs the body (or GETs without one); the reply's body, or an IOException unless HTTP 200. */
	static byte[] http(String pathAndQuery, byte[] body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + server + pathAndQuery).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body);
			out.close();
		}
		if (c.getResponseCode() != 200) {
			throw new IOException(pathAndQuery + ": HTTP " + c.getResponseCode());
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			data.write(buf, 0, n);
		}
		in.close();
		return data.toByteArray();
	}

	private static SharedPreferences prefs() {
		return context.getSharedPreferences("ecsdk", Context.MODE_PRIVATE);
	}

	/** The newest server message id this device has taken for the user. */
	private static long lastMsgId() {
		return prefs().getLong("msgid_" + userId, 0);
	}

	/**
	 * Takes one message from the server, once: one to this user, or to one of its groups from
	 * someone else, is handed to the receive listener, with its file fetched first.
	 */
	private static void receive(JsonObject m) throws IOException {
		long msgid = m.get("msgid").getAsLong();
		if (msgid <= lastMsgId()) {
			return;
		}
		prefs().edit().putLong("msgid_" + userId, msgid).commit();
		long group = m.has("group") ? m.get("group").getAsLong() : 0;
		String sender = m.get("sender").getAsString();
		if (group == 0 ? !m.get("receiver").getAsString().equals(userId) : sender.equals(userId)) {
			return;
		}
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.valueOf(m.get("mime").getAsString()));
		msg.setMsgId(String.valueOf(msgid));
		msg.setFrom(sender);
		msg.setTo(group == 0 ? userId : "g" + group);
		msg.setSessionId(group == 0 ? sender : "g" + group);
		msg.setNickName(m.get("senderName").getAsString());
		msg.setDirection(ECMessage.Direction.RECEIVE);
		msg.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
		msg.setMsgTime(m.get("time").getAsLong());
		msg.setUserData(m.has("userdata") ? m.get("userdata").getAsString() : null);
		String content = m.get("content").getAsString();
		if (msg.getType() == ECMessage.Type.TXT) {
			msg.setBody(new ECTextMessageBody(content));
		} else {
			JsonObject f = JsonParser.parseString(content).getAsJsonObject();
			File dir = new File(context.getFilesDir(), "ecsdk/" + msgid);
			dir.mkdirs();
			File file = new File(dir, f.get("name").getAsString());
			FileOutputStream out = new FileOutputStream(file);
			out.write(http("/media/get?" + auth() + "&id=" + f.get("id").getAsString(), null));
			out.close();
			ECFileMessageBody body = msg.getType() == ECMessage.Type.VOICE ? new ECVoiceMessageBody(file, f.get("duration").getAsInt())
					: msg.getType() == ECMessage.Type.IMAGE ? new ECImageMessageBody() : new ECFileMessageBody();
			body.setFileName(file.getName());
			body.setFileExt(f.get("ext").getAsString());
			body.setLocalUrl(file.getAbsolutePath());
			body.setLength(file.length());
			msg.setBody(body);
		}
		deliver(msg, null);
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

	/** The websocket of one login: its answer, then what the server pushes. */
	private static final class Link extends WebSocketClient {
		final CountDownLatch answered = new CountDownLatch(1);
		volatile int result = ECError.NOT_CONNECTED;

		Link(URI uri) {
			super(uri);
			setConnectionLostTimeout(0);
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
		}

		@Override
		public void onMessage(String text) {
			final JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
			int type = frame.get("type").getAsInt();
			if (type == WS_LOGIN) {
				result = frame.get("result").getAsInt();
				answered.countDown();
			} else if (link != this) {
				return;
			} else if (type == WS_MSG) {
				WORKER.execute(new Runnable() {
					public void run() {
						try {
							receive(frame);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			} else if (type == WS_GROUP_NOTICE) {
				deliver(null, new ECGroupNoticeMessage(ECGroupNoticeMessage.ECGroupMessageType.INVITE, "g"
						+ frame.get("groupId").getAsLong(), frame.get("groupName").getAsString(), frame.get("admin").getAsString(),
						frame.get("member").getAsString(), frame.get("declared").getAsString(), System.currentTimeMillis()));
			} else if (type == WS_KICKOFF) {
				link = null;
				setState(ECConnectState.CONNECT_FAILED, ECError.NOT_CONNECTED, "logged in elsewhere");
			}
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			answered.countDown();
			if (link == this && result == ECError.SUCCESS) {
				link = null;
				setState(ECConnectState.CONNECT_FAILED, ECError.NOT_CONNECTED, reason);
			}
		}

		@Override
		public void onError(Exception e) {
		}
	}
}
