package com.yuntongxun.ecsdk;

import android.media.MediaRecorder;

import com.google.gson.JsonObject;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the closed SDK's chat manager: a message goes to the IM server stand-in (see
 * {@link ECDevice}), which carries it to the addressed user or the group's members; what the
 * server accepted is kept in the sent store, and the result is reported to the sender's listener
 * as the SDK would. Voice is recorded with the device's recorder.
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

	/** Messages the server accepted, oldest first. */
	public List<ECMessage> getSentMessages() {
		synchronized (sent) {
			return new ArrayList<ECMessage>(sent);
		}
	}

	/**
	 * Sends (or sends again) a message through the server, to a user or to a group ("g" and its
	 * number); a file body is stored at the server first. The result comes later on the main thread.
	 */
	public ECMessage sendMessage(final ECMessage message, final OnSendMessageListener listener) {
		message.setMsgStatus(ECMessage.MessageStatus.SENDING);
		ECDevice.WORKER.execute(new Runnable() {
			public void run() {
				ECError result;
				try {
					result = ECDevice.isConnected() ? send(message) : new ECError(ECError.NOT_CONNECTED, "not connected");
				} catch (Exception e) {
					result = new ECError(ECError.NOT_CONNECTED, String.valueOf(e));
				}
				final ECError error = result;
				ECDevice.UI.post(new Runnable() {
					public void run() {
						if (error.errorCode == ECError.SUCCESS) {
							sent.add(message);
							message.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
						} else {
							message.setMsgStatus(ECMessage.MessageStatus.FAILED);
						}
						if (listener != null) {
							listener.onSendMessageComplete(error, message);
						}
					}
				});
			}
		});
		return message;
	}

	private ECError send(ECMessage message) throws Exception {
		JsonObject req = new JsonObject();
		req.addProperty("sender", ECDevice.getUserId());
		String to = message.getTo();
		if (to.startsWith("g")) {
			req.addProperty("group", Long.parseLong(to.substring(1)));
		} else {
			req.addProperty("receiver", Integer.parseInt(to));
		}
		req.addProperty("time", message.getMsgTime());
		req.addProperty("mime", message.getType().name());
		req.addProperty("userdata", message.getUserData());
		if (message.getBody() instanceof ECTextMessageBody) {
			req.addProperty("content", ((ECTextMessageBody) message.getBody()).getMessage());
		} else {
			ECFileMessageBody body = (ECFileMessageBody) message.getBody();
			byte[] data = Files.readAllBytes(new File(body.getLocalUrl()).toPath());
			String id = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
			ECDevice.http("/media/store?" + ECDevice.auth() + "&id=" + id, data);
			JsonObject file = new JsonObject();
			file.addProperty("id", id);
			file.addProperty("name", body.getFileName());
			file.addProperty("ext", body.getFileExt());
			if (body instanceof ECVoiceMessageBody) {
				file.addProperty("duration", ((ECVoiceMessageBody) body).getDuration());
			}
			req.addProperty("content", file.toString());
		}
		JsonObject rsp = ECDevice.post("/msg/SendMsg", req);
		return new ECError(rsp.get("result").getAsInt(), rsp.get("msg").getAsString());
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
