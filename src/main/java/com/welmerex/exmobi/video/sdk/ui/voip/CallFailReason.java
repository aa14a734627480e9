package com.welmerex.exmobi.video.sdk.ui.voip;

import android.content.Context;

import com.welmerex.speedtong.im.ui.manager.CCPAppManager;

/** The texts of a call's end: cancelled or refused by either side, or why it failed. */
public class CallFailReason {

	/** The called user did not answer. */
	public static final int NO_ANSWER = 175486;

	public static int getResourcesIdentifier(Context context, String id) {
		return CCPAppManager.getResourcesIdentifier(context, id);
	}

	/** The string resource telling the reason. */
	public static int getCallFailReason(int reason, Context context) {
		String name;
		switch (reason) {
		case VideoActivity.CALL_CANCEL_TO:
			name = "implugin_video_call_cancel_to";
			break;
		case VideoActivity.CALL_CANCEL_FROM:
			name = "implugin_video_call_cancel_from";
			break;
		case VideoActivity.CALL_CANCEL_reject_TO:
			name = "implugin_video_call_reject_to";
			break;
		case VideoActivity.CALL_CANCEL_reject_FROM:
			name = "implugin_video_call_reject_from";
			break;
		case NO_ANSWER:
			name = "implugin_video_call_no_answer";
			break;
		default:
			name = "implugin_video_call_failed";
			break;
		}
		return getResourcesIdentifier(context, "R.string." + name);
	}
}
