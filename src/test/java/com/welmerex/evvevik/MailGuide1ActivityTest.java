/*
 * Adds a mailbox to the alice account through the two-step wizard started from the account list,
 * and checks that the list grows from one row to two. The list screen is paused and stopped while
 * the wizard runs, as when another screen covers it, and its row count is read again after it
 * restarts.
 */
package com.welmerex.evvevik;

import static com.welmerex.evvevik.MailUiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welmerex.evvevik.activity.SettingActivity;
import com.welmerex.evvevik.util.ActivityUtil;

import stubserver.mail.MailServerStub;

/** Settings: the mail account list and the add-mailbox wizard. */
@RunWith(RobolectricTestRunner.class)
public class MailGuide1ActivityTest {

	private MailServerStub server;

	@After
	public void tearDown() throws Exception {
		stop(server);
	}

	@Test
	public void addAMailboxFromTheAccountList() throws Exception {
		server = start(true);
		logIn("alice", "alice123");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(settings, "setting_account_man");
		// The account list is started for a result, so it is taken with startedForResult.
		Intent next = startedForResult(settings);
		ActivityController<GmailAccountActivity> listScreen = Robolectric.buildActivity(GmailAccountActivity.class, next).setup();
		GmailAccountActivity accounts = listScreen.get();
		assertEquals(1, ((ViewGroup) view(accounts, "accountlist")).getChildCount());

		click(accounts, "addmailbutton");
		// Robolectric lists no running task, which the background check of onStop reads; no process gives the same answer.
		shadowOf((ActivityManager) accounts.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
		// Stops the list screen while the wizard is in front, so that restarting it later reflects
		// the new mailbox.
		listScreen.pause().stop();
		MailGuide1Activity step1 = Robolectric.buildActivity(MailGuide1Activity.class, startedForResult(accounts)).setup().get();
		// The wizard's supported domains are read by reflection and filled after the screen
		// starts, so the domain dialog is opened only once there is at least one.
		final java.lang.reflect.Field domains0 = MailGuide1Activity.class.getDeclaredField("mSupportDomains");
		domains0.setAccessible(true);
		idleUntil(() -> ((String[]) domains0.get(step1)).length > 0);
		click(step1, "account_domain");
		ListView domains = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Picks the first supported domain for the new address.
		domains.performItemClick(null, 0, 0);
		type(step1, "mailaccountEdit", "carol");
		type(step1, "passwordEdit", "carolmail");
		click(step1, "setting_text_right");
		MailGuide2Activity step2 = Robolectric.buildActivity(MailGuide2Activity.class, waitForActivity(step1)).setup().get();
		type(step2, "shownameEdit", "Carol");
		click(step2, "setting_text_right");
		final String added = step2.getString(ActivityUtil.getResourcesIdentifier(step2, "R.string.evvevik_gmailset_success"));
		// The success toast marks the mailbox as added.
		idleUntil(() -> added.equals(ShadowToast.getTextOfLatestToast()));

		// Brings the list screen back through restart, start and resume before its rows are
		// counted.
		listScreen.restart().start().resume();
		assertEquals(2, ((ViewGroup) view(accounts, "accountlist")).getChildCount());
	}
}
