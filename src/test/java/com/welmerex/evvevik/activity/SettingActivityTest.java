package com.welmerex.evvevik.activity;

import static com.welmerex.evvevik.MailUiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.TextView;

import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.util.AppConstants;

import stubserver.mail.MailServerStub;

/** Settings: a changed signature goes to the server when the screen is left. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private MailServerStub server;

	@After
	public void tearDown() throws Exception {
		stop(server);
	}

	@Test
	public void changedSignatureIsSentOnExit() throws Exception {
		server = start(true);
		logIn("alice", "alice123");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(settings, "setting_mail_signature");
		Intent pick = startedForResult(settings);
		SettingMailSignatureActivity signature = Robolectric.buildActivity(SettingMailSignatureActivity.class, pick).setup().get();
		type(signature, "setting_mail_signatureuser", "Alice, Sales team");
		click(signature, "setting_text_right");
		shadowOf(settings).receiveResult(pick, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
		assertEquals("Alice, Sales team", ((TextView) view(view(settings, "setting_mail_signature"), "evvevik_setting_tip")).getText().toString());

		click(settings, "setting_text_left");
		for (int i = 0; i < 100 && !settings.isFinishing(); i++) {
			idle(100);
		}
		assertTrue(settings.isFinishing());
		assertEquals("Alice, Sales team", Global.getGlobal().mailPolicy.get(AppConstants.sign));
	}
}
