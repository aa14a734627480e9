package com.yuntongxun.ecsdk;

import android.view.SurfaceView;

import com.yuntongxun.ecsdk.voip.video.ECCaptureView;

/** Stand-in for the closed SDK's call settings: no video or audio device is driven. */
public class ECVoIPSetupManager {

	private boolean loudSpeaker;

	public void setVideoView(SurfaceView remote, ECCaptureView local) {
	}

	public void enableLoudSpeaker(boolean enable) {
		loudSpeaker = enable;
	}

	public boolean getLoudSpeakerStatus() {
		return loudSpeaker;
	}
}
