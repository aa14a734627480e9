package com.yuntongxun.ecsdk;

import android.media.MediaRecorder;

import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the closed SDK's chat manager. No network: a sent message is kept in the sent
 * store and its result is reported to the sender's listener as the SDK would (success while the
 * device is logged in, failure otherwise); a message addressed to this device's own user also
 * arrives through the receive listener. Voice is recorded with the device's recorder.
 */
public class ECChatManager {

	public interface OnSendMessageListener {
		void onSendMessageComplete(ECError error, ECMessage message);
	}

	public interface OnRecordTimeoutListener {
		void onRecordingTimeOut(long duration);

		void onRecordingAmplitude(double amplitude);
	}

	public interface OnStopVoiceRecordingListener {
		void onRecordingComplete();
	}

	/** Longest voice message, in ms. */
	public static final long MAX_RECORD_TIME = 60 * 1000;

	private final List<ECMessage> sent = Collections.synchronizedList(new ArrayList<ECMessage>());
	private MediaRecorder recorder;
	private long recordStart;

	/** Messages accepted for sending, oldest first. */
	public List<ECMessage> getSentMessages() {
		synchronized (sent) {
			return new ArrayList<ECMessage>(sent);
		}
	}

	/** Sends (or sends again) a message; the result comes later on the main thread. */
	public ECMessage sendMessage(final ECMessage message, final OnSendMessageListener listener) {
		message.setMsgStatus(ECMessage.MessageStatus.SENDING);
		final boolean ok = ECDevice.isConnected();
		ECDevice.UI.post(new Runnable() {
			public void run() {
				ECError error;
				if (ok) {
					sent.add(message);
					message.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
					error = new ECError(ECError.SUCCESS, "");
				} else {
					message.setMsgStatus(ECMessage.MessageStatus.FAILED);
					error = new ECError(ECError.NOT_CONNECTED, "not connected");
				}
				if (listener != null) {
					listener.onSendMessageComplete(error, message);
				}
				if (ok && message.getTo() != null && message.getTo().equals(ECDevice.getUserId())) {
					ECMessage in = message.copy();
					in.setMsgId(java.util.UUID.randomUUID().toString());
					in.setDirection(ECMessage.Direction.RECEIVE);
					in.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
					in.setSessionId(message.getForm());
					ECDevice.deliver(in, null);
				}
			}
		});
		return message;
	}

	public void startVoiceRecording(ECVoiceMessageBody body, final OnRecordTimeoutListener listener) {
		stopRecorder();
		recordStart = System.currentTimeMillis();
		try {
			body.getLocalFile().getParentFile().mkdirs();
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(body.getLocalFile().getAbsolutePath());
			recorder.setMaxDuration((int) MAX_RECORD_TIME);
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				public void onInfo(MediaRecorder mr, int what, int extra) {
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && listener != null) {
						listener.onRecordingTimeOut(MAX_RECORD_TIME);
					}
				}
			});
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			recorder = null;
		}
	}

	public void stopVoiceRecording(OnStopVoiceRecordingListener listener) {
		stopRecorder();
		if (listener != null) {
			listener.onRecordingComplete();
		}
	}

	private void stopRecorder() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// nothing was recorded
			}
			recorder.release();
			recorder = null;
		}
	}
}
