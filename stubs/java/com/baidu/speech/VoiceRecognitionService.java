package com.baidu.speech;

import android.content.Intent;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

/**
 * Stand-in for the speech SDK's recognition service (its cloud recogniser is not available
 * here): every request is answered with a client error; the dialog hands on to the device's own
 * recogniser instead.
 */
public class VoiceRecognitionService extends RecognitionService {

	@Override
	protected void onStartListening(Intent recognizerIntent, Callback listener) {
		try {
			listener.error(SpeechRecognizer.ERROR_CLIENT);
		} catch (RemoteException e) {
		}
	}

	@Override
	protected void onCancel(Callback listener) {
	}

	@Override
	protected void onStopListening(Callback listener) {
	}
}
