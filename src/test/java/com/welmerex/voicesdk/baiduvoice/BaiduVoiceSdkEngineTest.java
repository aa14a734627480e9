/*
 * Checks the voice-recognition path. startVoice takes a JSON option string and starts
 * BaiduVoiceTransparentActivity from the application. That activity starts the recognition dialog
 * for a result, and its outcome is reported as JSON under the "ExmobiSdkBaiduVoiceEngine" HostLog
 * tag. Language, prompt and theme travel from startVoice through both intents to the dialog. A
 * success reports errCode 0 with the first recognition candidate, and a cancel reports -1 and
 * finishes the activity.
 */
package com.welmerex.voicesdk.baiduvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.speech.SpeechRecognizer;

import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.welmerex.gaea.client.base.HostLog;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BaiduVoiceSdkEngineTest {

	@Test
	public void startsRecognitionAndHandsTheBestTextToTheHost() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Empty key and secret are enough for init in these tests.
		BaiduVoiceSdkEngine.init(app, "", "");
		BaiduVoiceSdkEngine.startVoice("{\"language\":\"en-US\",\"prompt\":\"Speak\"}");
		// The activity was started from the application context, so the application's shadow
		// recorded the intent.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(BaiduVoiceTransparentActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Speak", started.getStringExtra("prompt"));

		// Setting up the activity is what starts the dialog for a result. Robolectric records that
		// start without running the dialog.
		Activity voice = Robolectric.buildActivity(BaiduVoiceTransparentActivity.class, started).setup().get();
		ShadowActivity.IntentForResult dialog = shadowOf(voice).getNextStartedActivityForResult();
		assertEquals(BaiduASRDigitalDialog.class.getName(), dialog.intent.getComponent().getClassName());
		// Two candidates in order. The expected result is the first, "hello there", not the
		// shorter one.
		Intent result = new Intent().putStringArrayListExtra(SpeechRecognizer.RESULTS_RECOGNITION,
				new ArrayList<String>(Arrays.asList("hello there", "hello")));
		// Feeds the result to the transparent activity as if the dialog had returned it.
		shadowOf(voice).receiveResult(dialog.intent, Activity.RESULT_OK, result);
		JSONObject answer = new JSONObject(HostLog.last("ExmobiSdkBaiduVoiceEngine"));
		assertEquals(0, answer.getInt("errCode"));
		assertEquals("hello there", answer.getString("result"));
	}

	@Test
	public void theDialogGetsTheLanguagePromptAndTheme() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BaiduVoiceSdkEngine.init(app, "", "");
		BaiduVoiceSdkEngine.startVoice("{\"language\":\"en-GB\",\"prompt\":\"Speak\",\"theme\":\"red_deep\"}");
		Activity voice = Robolectric.buildActivity(BaiduVoiceTransparentActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		Intent dialog = shadowOf(voice).getNextStartedActivityForResult().intent;
		assertEquals("en-GB", dialog.getStringExtra("language"));
		assertEquals("Speak", dialog.getStringExtra("prompt"));
		// The theme name given as a string reaches the dialog as an int extra.
		assertEquals(33554434, dialog.getIntExtra("theme", 0));
	}

	@Test
	public void aCancelledRecognitionIsReportedToTheHost() throws Exception {
		HostLog.clear();
		Application app = RuntimeEnvironment.getApplication();
		BaiduVoiceSdkEngine.init(app, "", "");
		// Null options still start the whole flow.
		BaiduVoiceSdkEngine.startVoice(null);
		Activity voice = Robolectric.buildActivity(BaiduVoiceTransparentActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		shadowOf(voice).receiveResult(shadowOf(voice).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// String.valueOf turns a missing log entry into "null", which JSONObject rejects with a
		// JSONException instead of a NullPointerException.
		assertEquals(-1, new JSONObject(String.valueOf(HostLog.last("ExmobiSdkBaiduVoiceEngine"))).getInt("errCode"));
		assertTrue(voice.isFinishing());
	}
}
