package com.yuntongxun.ecsdk;

/**
 * Stand-in for the closed SDK's call manager. A call connects to nothing: it is reported as
 * proceeding, then as ended. The listener is called on the main thread.
 */
public class ECVoIPCallManager {

	public enum CallType { VOICE, VIDEO }

	public interface OnVoIPListener {
		void onCallProceeding(String callId);

		void onCallReleased(String callId);
	}

	/** Delays of the reports after a call is made, in ms. */
	public static final long PROCEEDING_DELAY = 500;
	public static final long RELEASE_DELAY = 3000;

	private OnVoIPListener listener;
	private int seq;

	public void setOnVoIPListener(OnVoIPListener l) {
		listener = l;
	}

	public String makeCall(CallType type, String called) {
		final String callId = "call-" + (++seq) + "-" + called;
		ECDevice.UI.postDelayed(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onCallProceeding(callId);
				}
			}
		}, PROCEEDING_DELAY);
		ECDevice.UI.postDelayed(new Runnable() {
			public void run() {
				release(callId);
			}
		}, RELEASE_DELAY);
		return callId;
	}

	/** Answers an incoming call. Stand-in: it connects to nothing and is reported as ended, as a made call is. */
	public void acceptCall(final String callId) {
		ECDevice.UI.postDelayed(new Runnable() {
			public void run() {
				release(callId);
			}
		}, RELEASE_DELAY);
	}

	public void releaseCall(String callId) {
		release(callId);
	}

	private void release(String callId) {
		if (listener != null) {
			listener.onCallReleased(callId);
		}
	}
}
