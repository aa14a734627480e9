/*
 * Tablet-configuration tests of the settings and account screens, each logging in as bob against a
 * fresh MailServerStub. The first test walks from the main screen through the side menu to
 * SettingActivity and on to GmailAccountActivity. Each screen is built from the intent the
 * previous one started. The second test checks that the progress dialog of adding a mailbox closes
 * even when the stored account was deleted.
 */
package com.welmerex.evvevik.pad.activity;

import static com.welmerex.evvevik.MailUiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvevik.welmerex.ExMobiEngineSDKEvvevik;
import com.welmerex.evvevik.activity.EvveVikMainAcitivity;
import com.welmerex.evvevik.manage.Services;

import stubserver.mail.MailServerStub;

/** On a tablet the main screen's settings entry opens the tablet settings, which open the tablet account list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SettingActivityTest {

	private MailServerStub server;

	@After
	public void tearDown() throws Exception {
		stop(server);
	}

	@Test
	public void tabletSettingsListTheMailboxes() throws Exception {
		server = start(true);
		ExMobiEngineSDKEvvevik.initEvveVik(app(), true);
		Intent next = logIn("bob", "bob123");
		assertEquals(EvveVikMainAcitivity.class.getName(), next.getComponent().getClassName());
		EvveVikMainAcitivity main = Robolectric.buildActivity(EvveVikMainAcitivity.class, next).setup().get();
		click(main, "setting_text_left");
		ListView folders = firstList(view(main, "slidingmenu_category_panel"));
		// Position 6 of the first list in the category panel is expected to lead to
		// SettingActivity.
		folders.performItemClick(null, 6, 6);
		next = waitForActivity(main);
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
		click(settings, "setting_account_man");
		next = startedForResult(settings);
		assertEquals(GmailAccountActivity.class.getName(), next.getComponent().getClassName());
		GmailAccountActivity accounts = Robolectric.buildActivity(GmailAccountActivity.class, next).setup().get();
		// bob's account screen must list two mailboxes.
		assertEquals(2, ((ViewGroup) view(accounts, "accountlist")).getChildCount());
	}

	@Test
	public void fetchingTheMailboxesWithoutTheLoginRecordEndsTheProgress() throws Exception {
		server = start(true);
		logIn("bob", "bob123");
		GmailAccountActivity accounts = Robolectric.buildActivity(GmailAccountActivity.class).setup().get();
		click(accounts, "addmailbutton");
		// Removed after the add screen was requested but before its result arrives, so the result
		// handler runs with no login record for bob.
		Services.accountMng.deleteAccount("bob");
		shadowOf(accounts).receiveResult(startedForResult(accounts), Activity.RESULT_OK, new Intent().putExtra("addmailtype", "OK"));
		// Waits until the latest dialog, the progress shown for the fetch, stops showing.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
