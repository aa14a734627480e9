package com.welmerex.rtc.ui.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays a short video full screen. The recorder also hands its result through the two paths.
 */
public class VideoPlayFullScreenActivity extends Activity {
	public static String videoPath;
	public static String thumbnailVideoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView video = new VideoView(this);
		setContentView(video);
		video.setVideoPath(videoPath);
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		video.start();
	}
}
