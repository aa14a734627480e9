package com.welmerex.speedtong.im.ui.chatting;

import com.welmerex.speedtong.im.SdkIMEngine;
import com.welmerex.speedtong.im.storage.GroupNoticeSqlManager;
import com.welmerex.speedtong.im.storage.GroupSqlManager;
import com.welmerex.speedtong.im.storage.IMessageSqlManager;
import com.welmerex.speedtong.im.storage.ImgInfoSqlManager;
import com.welmerex.speedtong.im.ui.chatting.mode.ImgInfo;
import com.welmerex.speedtong.im.ui.manager.CCPAppManager;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;
import com.zenvinex.ImComponent.ImlistComponent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends chat messages through the SDK and stores them with their send state; stores what arrives
 * for this user and tells the open chat and the list.
 */
public class IMChattingHelper implements ECChatManager.OnSendMessageListener, ECDevice.OnChatReceiveListener {

	/** What the open chat is told: a send result, and messages pushed to a session. */
	public interface OnMessageReportCallback {
		void onMessageReport(ECError error, ECMessage message);

		void onPushMessage(String sessionId, List<ECMessage> msgs);
	}

	private static IMChattingHelper sInstance;
	private static OnMessageReportCallback mOnMessageReportCallback;
	/** True while offline messages are being fetched; the SDK stand-in hands them on as received ones, so it stays false. */
	private static boolean isSyncOffline = false;

	public int mServicePersonVersion = 0;

	public static synchronized IMChattingHelper getInstance() {
		if (sInstance == null) {
			sInstance = new IMChattingHelper();
		}
		return sInstance;
	}

	public static void setOnMessageReportCallback(OnMessageReportCallback callback) {
		mOnMessageReportCallback = callback;
	}

	public static boolean isSyncOffline() {
		return isSyncOffline;
	}

	/** Messages left in sending (the app stopped before the result came) are marked failed. */
	public static void checkDownFailMsg() {
		IMessageSqlManager.markSendingFailed();
	}

	/** The user's own profile is the account the host logged in with. */
	public void getPersonInfo() {
		if (CCPAppManager.getClientUser() != null) {
			CCPAppManager.getInstance().sendRequestUserInfo(CCPAppManager.getClientUser().getUserId());
		}
	}

	/** Stores and sends a message; returns its row id. Without a connection it is stored as failed. */
	public static long sendECMessage(ECMessage msg) {
		ECChatManager manager = ECDevice.getECChatManager();
		msg.setMsgStatus(manager == null ? ECMessage.MessageStatus.FAILED : ECMessage.MessageStatus.SENDING);
		long id = IMessageSqlManager.insertIMessage(msg, msg.getMsgStatus().ordinal());
		msg.setId(id);
		if (manager != null) {
			manager.sendMessage(msg, getInstance());
		}
		return id;
	}

	/** Sends a failed message again; returns its row id, or -1 when the SDK is not started. */
	public static long reSendECMessage(ECMessage msg) {
		ECChatManager manager = ECDevice.getECChatManager();
		if (manager == null) {
			return -1;
		}
		msg.setMsgStatus(ECMessage.MessageStatus.SENDING);
		IMessageSqlManager.setIMessageSendStatus(msg.getMsgId(), ECMessage.MessageStatus.SENDING.ordinal());
		manager.sendMessage(msg, getInstance());
		return msg.getId();
	}

	/** Sends an image message and records its picture for the image viewer. */
	public static long sendImageMessage(ImgInfo info, ECMessage msg) {
		info.setMsglocalid(msg.getMsgId());
		ImgInfoSqlManager.getInstance().insertImageInfo(info);
		return sendECMessage(msg);
	}

	@Override
	public void onSendMessageComplete(ECError error, ECMessage message) {
		IMessageSqlManager.setIMessageSendStatus(message.getMsgId(), message.getMsgStatus().ordinal());
		IMessageSqlManager.notifyConvChanged(message.getSessionId());
		if (mOnMessageReportCallback != null) {
			mOnMessageReportCallback.onMessageReport(error.errorCode == ECError.SUCCESS ? null : error, message);
		}
	}

	@Override
	public void onReceivedMessage(ECMessage msg) {
		if (msg.getType() == ECMessage.Type.IMAGE) {
			ImgInfo info = ImgInfoSqlManager.getInstance().createImgInfo(((ECFileMessageBody) msg.getBody()).getLocalUrl());
			info.setMsglocalid(msg.getMsgId());
			ImgInfoSqlManager.getInstance().insertImageInfo(info);
		}
		msg.setId(IMessageSqlManager.insertIMessage(msg, ECMessage.MessageStatus.RECEIVE.ordinal()));
		if (mOnMessageReportCallback != null) {
			List<ECMessage> list = new ArrayList<ECMessage>();
			list.add(msg);
			mOnMessageReportCallback.onPushMessage(msg.getSessionId(), list);
		}
		if (ImlistComponent.imlistcom != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("sessionId", msg.getSessionId());
				json.put("type", msg.getType().name());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ImlistComponent.imlistcom.notifyOnmessage(json.toString());
		}
		SdkIMEngine.notifyUnReadNumChange();
	}

	@Override
	public void onReceiveGroupNoticeMessage(ECGroupNoticeMessage notice) {
		if (GroupSqlManager.getECGroup(notice.getGroupId()) == null) {
			GroupSqlManager.insertGroup(notice.getGroupId(), notice.getGroupName(), false);
		}
		String text = notice.getType() == ECGroupNoticeMessage.ECGroupMessageType.INVITE
				? notice.getAdmin() + "邀请您加入群组" + notice.getGroupName()
				: notice.getMember() + "申请加入群组" + notice.getGroupName();
		GroupNoticeSqlManager.insertNoticeMessage(notice, text);
		SdkIMEngine.notifyUnReadNumChange();
	}
}
