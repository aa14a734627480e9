package com.yuntongxun.ecsdk.voip.video;

/** Stand-in for the closed SDK: told whether the camera could be opened. */
public interface OnCameraInitListener {
	void onCameraInit(boolean isInit);
}
