/*
 * Base activity for call screens. onCreate reads the call's direction and type from the starting
 * intent, registers the screen with VoIPCallHelper and sets the subclass layout, and onDestroy
 * clears that registration. handleSendCallMessage stores a call record as a chat message and shows
 * it at once if the chat with that peer is open. The on… methods are empty hooks that subclasses
 * override to handle call events.
 */
package com.welmerex.exmobi.video.sdk.ui.voip;

import android.app.Activity;
import android.os.Bundle;

import com.welmerex.speedtong.im.storage.IMessageSqlManager;
import com.welmerex.speedtong.im.ui.manager.CCPAppManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.im.ECCallMessageBody;
import com.zenvinex.ImComponent.ImChatComponentRelativeLayout;

/**
 * Base of the call screens: which call it shows (from the starting intent), the call's events,
 * and the call record left in the chat with the peer.
 */
public abstract class ECVoIPBaseActivity extends Activity {

	protected boolean mIncomingCall;
	protected String mCallId;
	protected String mCallNumber;
	protected String mCallName;
	protected ECVoIPCallManager.CallType mCallType;
	protected boolean isConnect;
	/** True once a record of this call was left in the chat. */
	protected boolean isSendCallMsg;

	protected abstract int getLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A call is incoming unless the intent marks it outgoing, so a missing extra counts as
		// incoming.
		mIncomingCall = !getIntent().getBooleanExtra("con.welmerex.exmobi.VoIP_OUTGOING_CALL", false);
		mCallType = (ECVoIPCallManager.CallType) getIntent().getSerializableExtra("com.ccp.phone.call_type");
		// A missing call type falls back to a voice call.
		if (mCallType == null) {
			mCallType = ECVoIPCallManager.CallType.VOICE;
		}
		VoIPCallHelper.setCallScreen(this);
		setContentView(getLayoutId());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VoIPCallHelper.setCallScreen(null);
	}

	/** Leaves a record of the call (its text) in the chat with the peer. */
	protected void handleSendCallMessage(String text, String number, String name, ECVoIPCallManager.CallType type) {
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.CALL);
		msg.setDirection(mIncomingCall ? ECMessage.Direction.RECEIVE : ECMessage.Direction.SEND);
		// Uses an empty id when no client user is set.
		String me = CCPAppManager.getClientUser() == null ? "" : CCPAppManager.getClientUser().getUserId();
		// Incoming records go from the peer to the local user and outgoing ones the other way. The
		// session is the peer's number in both cases.
		msg.setFrom(mIncomingCall ? number : me);
		msg.setTo(mIncomingCall ? me : number);
		msg.setSessionId(number);
		msg.setNickName(name);
		msg.setUserData(type == ECVoIPCallManager.CallType.VIDEO ? "VIDEO" : "VOICE");
		msg.setMsgTime(System.currentTimeMillis());
		msg.setBody(new ECCallMessageBody(text));
		msg.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
		// Stored with SUCCESS status, and the id the store returns becomes the message id.
		msg.setId(IMessageSqlManager.insertIMessage(msg, ECMessage.MessageStatus.SUCCESS.ordinal()));
		// Only when the open chat is with this peer does its list receive the new message.
		if (number != null && number.equals(ImChatComponentRelativeLayout.mRecipients)) {
			ImChatComponentRelativeLayout.notifyIMessageListView(msg);
		}
	}

	public abstract void setDialerpadUI();

	public void onCallProceeding(String callId) {
	}

	public void onCallAlerting(String callId) {
	}

	public void onCallAnswered(String callId) {
	}

	public void onMakeCallFailed(String callId, int reason) {
	}

	public void onCallReleased(String callId) {
	}

	public void onMakeCallback(ECError error, String caller, String callee) {
	}

	public void onVideoRatioChanged(VideoRatio videoRatio) {
	}
}
