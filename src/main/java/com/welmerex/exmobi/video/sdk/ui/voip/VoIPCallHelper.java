package com.welmerex.exmobi.video.sdk.ui.voip;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

/** Calls through the SDK; the open call screen is told how its call goes. */
public class VoIPCallHelper implements ECVoIPCallManager.OnVoIPListener {

	/** True while the call being made is a video call. */
	public static boolean mHandlerVideoCall = false;

	private static final VoIPCallHelper sInstance = new VoIPCallHelper();
	private static ECVoIPBaseActivity sScreen;

	static void setCallScreen(ECVoIPBaseActivity screen) {
		sScreen = screen;
	}

	/** Starts a call and returns its id, or null when the SDK is not started. */
	public static String makeCall(ECVoIPCallManager.CallType type, String called) {
		ECVoIPCallManager m = ECDevice.getECVoIPCallManager();
		if (m == null) {
			return null;
		}
		m.setOnVoIPListener(sInstance);
		return m.makeCall(type, called);
	}

	public static void acceptCall(String callId) {
		ECVoIPCallManager m = ECDevice.getECVoIPCallManager();
		if (m == null || callId == null) {
			return;
		}
		m.setOnVoIPListener(sInstance);
		m.acceptCall(callId);
		if (sScreen != null) {
			sScreen.onCallAnswered(callId);
		}
	}

	public static void rejectCall(String callId) {
		releaseCall(callId);
	}

	public static void releaseCall(String callId) {
		ECVoIPCallManager m = ECDevice.getECVoIPCallManager();
		if (m != null && callId != null) {
			m.releaseCall(callId);
		}
	}

	/** Turns the loudspeaker off again after a call. */
	public static void releaseMuteAndHandFree() {
		if (ECDevice.getECVoIPSetupManager() != null) {
			ECDevice.getECVoIPSetupManager().enableLoudSpeaker(false);
		}
	}

	@Override
	public void onCallProceeding(String callId) {
		if (sScreen != null) {
			sScreen.onCallProceeding(callId);
		}
	}

	@Override
	public void onCallReleased(String callId) {
		if (sScreen != null) {
			sScreen.onCallReleased(callId);
		}
	}
}
