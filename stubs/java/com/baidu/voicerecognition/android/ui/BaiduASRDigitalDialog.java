package com.baidu.voicerecognition.android.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the speech SDK's recognition dialog (the SDK and its cloud recogniser are not
 * available here). It hands on to the device's own speech recogniser and returns, as the SDK's
 * dialog does, the best texts under "results_recognition" and the raw answer as JSON under
 * "origin_result". Without a recogniser on the device it returns RESULT_CANCELED.
 */
public class BaiduASRDigitalDialog extends Activity {

	private static final int RECOGNIZE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		try {
			startActivityForResult(intent, RECOGNIZE);
		} catch (ActivityNotFoundException e) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ArrayList<String> texts = data == null ? null : data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		if (resultCode == RESULT_OK && texts != null && !texts.isEmpty()) {
			Intent result = new Intent();
			result.putStringArrayListExtra(SpeechRecognizer.RESULTS_RECOGNITION, texts);
			try {
				result.putExtra("origin_result", new JSONObject().put("results", new JSONArray(texts)).toString());
			} catch (Exception e) {
				result.putExtra("origin_result", "");
			}
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
