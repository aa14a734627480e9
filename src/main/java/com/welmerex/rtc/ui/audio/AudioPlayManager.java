/*
 * Plays voice files through one shared MediaPlayer. Each play stops and releases the previous
 * player first, and the player releases itself when a clip finishes.
 */
package com.welmerex.rtc.ui.audio;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one voice message at a time.
 */
public class AudioPlayManager {
	private static AudioPlayManager sInstance;
	private MediaPlayer mPlayer;

	public static synchronized AudioPlayManager instance() {
		if (sInstance == null) {
			sInstance = new AudioPlayManager();
		}
		return sInstance;
	}

	public void onCreate(Activity activity) {
		// Makes the volume keys change the music stream while this activity is shown.
		activity.setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
	}

	public void onDestroy(Activity activity) {
		stopPlayer();
	}

	/** Stops any playing voice and plays the file. */
	public void play(String path) {
		stopPlayer();
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(path);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					stopPlayer();
				}
			});
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			Log.e("AudioPlayManager", "play fail " + path, e);
			stopPlayer();
		}
	}

	public void stopPlayer() {
		if (mPlayer != null) {
			try {
				// stop throws if the player was never prepared or started; release still runs
				// after it.
				mPlayer.stop();
			} catch (Exception e) {
				// not started
			}
			mPlayer.release();
			mPlayer = null;
		}
	}
}
