package com.yuntongxun.ecsdk.voip.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** Stand-in for the closed SDK's local camera preview: a plain surface, no camera is opened. */
public class ECCaptureView extends SurfaceView {

	private OnCameraInitListener listener;

	public ECCaptureView(Context context) {
		super(context);
	}

	public ECCaptureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCameraInitListener(OnCameraInitListener l) {
		listener = l;
	}

	public void switchCamera() {
	}

	public void onResume() {
	}
}
