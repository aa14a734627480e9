/*
 * Sets a local PIN through the settings screen and its PIN pad, then checks it on a second pad
 * opened with checkpw. The pad's result code and intent are handed back to the settings screen
 * with receiveResult, and the PIN is then read from the global mail policy.
 */
package com.welmerex.evvevik;

import static com.welmerex.evvevik.MailUiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;

import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.util.AppConstants;

import stubserver.mail.MailServerStub;

/** Settings: a local PIN is set on the PIN pad (typed twice), then asked for; a wrong PIN counts down the tries. */
@RunWith(RobolectricTestRunner.class)
public class SettingLocalPasswordActivityTest {

	private MailServerStub server;

	@After
	public void tearDown() throws Exception {
		stop(server);
	}

	@Test
	public void setThePinThenCheckIt() throws Exception {
		server = start(true);
		logIn("alice", "alice123");
		SettingLocalPasswordActivity setting = Robolectric.buildActivity(SettingLocalPasswordActivity.class).setup().get();
		click(setting, "setting_old_psw_edit");
		Intent pad = startedForResult(setting);
		SettingLocalPassword2Activity pins = Robolectric.buildActivity(SettingLocalPassword2Activity.class, pad).setup().get();
		// The digits are pressed twice, entry then confirmation, before the pad's result goes back
		// unchanged.
		press(pins, "1234");
		press(pins, "1234");
		shadowOf(setting).receiveResult(pad, shadowOf(pins).getResultCode(), shadowOf(pins).getResultIntent());
		assertEquals("1234", Global.getGlobal().mailPolicy.get(AppConstants.localpassword));

		// With checkpw set, the pad checks the stored PIN. A wrong entry shows the exact toast
		// text for a first wrong PIN and keeps the pad open; the right one finishes it.
		Intent check = new Intent(app(), SettingLocalPassword2Activity.class).putExtra("checkpw", true);
		pins = Robolectric.buildActivity(SettingLocalPassword2Activity.class, check).setup().get();
		press(pins, "9999");
		assertEquals("密码有误，请重新输入,还可以尝试4次 ！", ShadowToast.getTextOfLatestToast());
		assertFalse(pins.isFinishing());
		press(pins, "1234");
		assertTrue(pins.isFinishing());
	}

	private static void press(Activity pins, String digits) {
		// Each character picks the button named "pb" plus that digit, so "1234" clicks pb1, pb2,
		// pb3 and pb4 in order.
		for (char c : digits.toCharArray()) {
			click(pins, "pb" + c);
		}
	}
}
