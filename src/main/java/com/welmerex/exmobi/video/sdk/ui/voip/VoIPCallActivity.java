package com.welmerex.exmobi.video.sdk.ui.voip;

import android.view.View;
import android.widget.TextView;

/**
 * The voice call screen: the peer, the call's state and a hang-up button. Hanging up before the
 * call connects leaves a cancel record in the chat.
 */
public class VoIPCallActivity extends ECVoIPBaseActivity implements View.OnClickListener {

	private TextView mStateTv;

	@Override
	protected int getLayoutId() {
		return CallFailReason.getResourcesIdentifier(this, "R.layout.implugin_voip_call");
	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCallName = getIntent().getStringExtra("con.welmerex.exmobi.VoIP_CALL_NAME");
		mCallNumber = getIntent().getStringExtra("con.welmerex.exmobi.VoIP_CALL_NUMBER");
		((TextView) findViewById(CallFailReason.getResourcesIdentifier(this, "R.id.implugin_voip_name")))
				.setText(mCallName == null || mCallName.length() == 0 ? mCallNumber : mCallName);
		mStateTv = (TextView) findViewById(CallFailReason.getResourcesIdentifier(this, "R.id.implugin_voip_state"));
		mStateTv.setText(CallFailReason.getResourcesIdentifier(this, "R.string.implugin_video_ec_voip_call_connecting_server"));
		findViewById(CallFailReason.getResourcesIdentifier(this, "R.id.implugin_voip_hangup")).setOnClickListener(this);
		mCallId = VoIPCallHelper.makeCall(mCallType, mCallNumber);
	}

	@Override
	public void onClick(View v) {
		if (!isConnect) {
			handleSendCallMessage(getString(CallFailReason.getCallFailReason(VideoActivity.CALL_CANCEL_FROM, this)),
					mCallNumber, mCallName, mCallType);
			isSendCallMsg = true;
		}
		VoIPCallHelper.releaseCall(mCallId);
		finish();
	}

	@Override
	public void onCallProceeding(String callId) {
		if (callId != null && callId.equals(mCallId)) {
			mStateTv.setText(CallFailReason.getResourcesIdentifier(this, "R.string.implugin_video_ec_voip_call_connect"));
		}
	}

	@Override
	public void onCallReleased(String callId) {
		if (callId != null && callId.equals(mCallId)) {
			VoIPCallHelper.releaseMuteAndHandFree();
			finish();
		}
	}

	@Override
	public void setDialerpadUI() {
	}
}
