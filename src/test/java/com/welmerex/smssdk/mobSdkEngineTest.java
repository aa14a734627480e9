/*
 * Exercises mobSdkEngine's code flow. register sets up the engine, each request posts its outcome
 * to the main looper, and answer() drains that looper and reads the newest "ExmobiSdkMobEngine"
 * entry from HostLog. The SMS code is taken from the last four characters of the first
 * notification's text. The verify calls are ordered to show that a wrong code fails, the right one
 * passes once, and a reuse fails.
 */
package com.welmerex.smssdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.welmerex.gaea.client.base.HostLog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class mobSdkEngineTest {

	private String answer() {
		// Runs the posted messages first, so the answer is logged before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return HostLog.last("ExmobiSdkMobEngine");
	}

	@Test
	public void requestsACodeAndVerifiesItOnceAsTheHostDoes() {
		Application app = RuntimeEnvironment.getApplication();
		mobSdkEngine.register(app, "key", "secret");
		// The number is padded with spaces, yet the request still answers errCode 0.
		mobSdkEngine.sendSms(" 13800000000 ");
		assertEquals("{\"errCode\":0}", answer());
		List<Notification> texts = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		String text = texts.get(0).extras.getString(Notification.EXTRA_TEXT);
		// Takes a four-character code from the end of the text. A text ending in "1234" gives
		// "1234".
		String code = text.substring(text.length() - 4);

		// Each result unregisters the handler, so the host registers again before the next request.
		mobSdkEngine.register(app, null, null);
		// A leading "x" makes the code wrong, so -1 is expected before the correct attempt.
		mobSdkEngine.verifyCode("13800000000", "x" + code);
		assertEquals("{\"errCode\":-1}", answer());
		mobSdkEngine.register(app, null, null);
		mobSdkEngine.verifyCode("13800000000", code);
		assertEquals("{\"errCode\":0}", answer());
		mobSdkEngine.register(app, null, null);
		// The code already passed once, so the same code now gets -1.
		mobSdkEngine.verifyCode("13800000000", code);
		assertEquals("{\"errCode\":-1}", answer());
		// A spoken code goes the same way (event 8).
		mobSdkEngine.register(app, null, null);
		mobSdkEngine.sendVoice("13800000001");
		assertEquals("{\"errCode\":0}", answer());
	}

	@Test
	public void registeringAgainAnswersEachRequestOnce() {
		HostLog.clear();
		mobSdkEngine.register(RuntimeEnvironment.getApplication(), "key", "secret");
		mobSdkEngine.register(RuntimeEnvironment.getApplication(), null, null);
		mobSdkEngine.sendSms("13800000002");
		answer();
		// Splitting on the tag and subtracting one counts its occurrences. One logged answer gives
		// two pieces, or 1, which shows the second register did not double the answer.
		assertEquals(1, HostLog.text().split("ExmobiSdkMobEngine").length - 1);
	}
}
