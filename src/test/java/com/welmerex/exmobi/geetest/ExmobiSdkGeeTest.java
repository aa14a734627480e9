/*
 * Shows the captcha dialog on a Robolectric page and checks what reaches the host's
 * ExmobiSdkGeeEngine log: nothing after a wrong sum, a success line naming ch1 after the right
 * one, and minus one after a cancel.
 */
package com.welmerex.exmobi.geetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welmerex.gaea.client.base.HostLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExmobiSdkGeeTest {

	private GtDialog show() {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		ExmobiSdkGee.show(page, "gt1", "ch1", true, null, null);
		return (GtDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void aSolvedCaptchaHandsTheValidationToTheHost() {
		GtDialog dialog = show();
		// The question is parsed as three space-separated tokens with the operands at 0 and 2: for
		// "3 + 4" the wrong try submits 8, then the right one submits 7.
		String[] sum = dialog.getQuestion().split(" ");
		dialog.submit(String.valueOf(Integer.parseInt(sum[0]) + Integer.parseInt(sum[2]) + 1));
		assertEquals(null, HostLog.last("ExmobiSdkGeeEngine"));
		// The question is read again because the wrong answer may have replaced it.
		sum = dialog.getQuestion().split(" ");
		dialog.submit(String.valueOf(Integer.parseInt(sum[0]) + Integer.parseInt(sum[2])));
		String[] answer = HostLog.last("ExmobiSdkGeeEngine").split(" ");
		assertEquals("0", answer[0]);
		assertEquals("ch1", answer[1]);
		assertTrue(answer[3].startsWith(answer[2]));
	}

	@Test
	public void aCancelledCaptchaReportsMinusOne() {
		show().cancel();
		// The cancel result is posted to the main looper, so it is idled before the log is read.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("-1 null null null", HostLog.last("ExmobiSdkGeeEngine"));
	}
}
