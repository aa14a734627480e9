/*
 * Records one voice clip from the microphone as AMR-NB into a fixed path, and drives a 200 ms tick
 * on the main thread. prapareAudio starts the recorder and the tick. Each tick reports a volume
 * level to the listener until recording stops; once MAX_SECONDS have passed, the tick stops
 * recording and tells the listener. stopRecording stamps the stop time so getRecordTime then gives
 * the full length. reset cancels the tick and releases the recorder.
 */
package com.welmerex.rtc.ui.audio;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Records one voice message as AMR into the given file, for at most MAX_SECONDS; the listener
 * hears the volume level while recording and the cap when it is reached.
 */
public class AudioManager {
	private static final String TAG = "AudioManager";
	/**
	 * The cap is checked only by the tick, so recording ends at the first tick at or past it.
	 */
	public static final int MAX_SECONDS = 8;
	/** Volume level steps reported to the listener (1..7). */
	private static final int LEVELS = 7;

	public interface AudioRecordListener {
		void AudioRecordHandler_onTimerReached();

		void AudioRecordHandler_setMaxVolue(int level);
	}

	private final String mPath;
	private MediaRecorder mRecorder;
	private long mStartTime;
	private long mStopTime;
	private AudioRecordListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private AudioManager(String path) {
		mPath = path;
	}

	/**
	 * Each call gives a new recorder for the path; nothing is shared between calls.
	 */
	public static AudioManager getInstance(String path) {
		return new AudioManager(path);
	}

	/** Starts recording. */
	public void prapareAudio(AudioRecordListener listener) {
		mListener = listener;
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mPath);
			mRecorder.prepare();
			mRecorder.start();
			mStartTime = System.currentTimeMillis();
			mStopTime = 0;
			mHandler.post(mTick);
		} catch (Exception e) {
			Log.e(TAG, "record fail", e);
			// On any setup failure the half-built recorder is released, so isRecording stays false
			// and no tick runs.
			reset();
		}
	}

	private final Runnable mTick = new Runnable() {
		public void run() {
			if (!isRecording()) {
				return;
			}
			if (getRecordTime() >= MAX_SECONDS) {
				stopRecording();
				mListener.AudioRecordHandler_onTimerReached();
				return;
			}
			int amplitude = 0;
			try {
				amplitude = mRecorder.getMaxAmplitude();
			} catch (Exception e) {
				// not started
			}
			// Maps amplitude 0..32767 onto levels 1..7. For example, 0 gives 1, 16384 gives 1 +
			// 98304/32767 = 4, and 32767 gives 7.
			mListener.AudioRecordHandler_setMaxVolue(1 + amplitude * (LEVELS - 1) / 32767);
			mHandler.postDelayed(this, 200);
		}
	};

	public void stopRecording() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (Exception e) {
				Log.e(TAG, "stop fail", e);
			}
			// Stamped even if stop threw, so getRecordTime stops growing from here on.
			mStopTime = System.currentTimeMillis();
			reset();
		}
	}

	public void reset() {
		mHandler.removeCallbacks(mTick);
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	public boolean isRecording() {
		return mRecorder != null;
	}

	/** Seconds recorded so far, or in all once stopped. */
	public float getRecordTime() {
		// Zero before any start has happened.
		if (mStartTime == 0) {
			return 0;
		}
		long end = mStopTime != 0 ? mStopTime : System.currentTimeMillis();
		return (end - mStartTime) / 1000f;
	}
}
