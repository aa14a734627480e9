/*
 * Each test logs in against a fresh MailServerStub, builds the settings activity, clicks a row by
 * its view name, and checks the row's shown value or Global.getGlobal().mailPolicy. Child screens
 * opened for a result are built by hand from the captured intent. Their result code and intent are
 * then fed back through receiveResult, since Robolectric does not run them on its own. Leaving
 * clicks setting_text_left and then polls until the activity is finishing, because the work done
 * on leaving completes asynchronously. tearDown stops whichever server the test started.
 */
package com.welmerex.evvevik.activity;

import static com.welmerex.evvevik.MailUiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welmerex.evvevik.LoginInActivity;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;

import stubserver.mail.MailServerStub;

/** Settings: what each row changes is kept, and goes to the server when the screen is left. */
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
		// The intent SettingActivity passed to startActivityForResult serves both as the child's
		// launch intent and as the request key for receiveResult.
		Intent pick = startedForResult(settings);
		SettingMailSignatureActivity signature = Robolectric.buildActivity(SettingMailSignatureActivity.class, pick).setup().get();
		type(signature, "setting_mail_signatureuser", "Alice, Sales team");
		click(signature, "setting_text_right");
		shadowOf(settings).receiveResult(pick, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
		// The signature row's evvevik_setting_tip must show the new text as soon as the result is
		// delivered.
		assertEquals("Alice, Sales team", ((TextView) view(view(settings, "setting_mail_signature"), "evvevik_setting_tip")).getText().toString());

		click(settings, "setting_text_left");
		// Polls for up to 600 rounds of idle(100), so the work done on leaving can finish before
		// the assertion.
		for (int i = 0; i < 600 && !settings.isFinishing(); i++) {
			idle(100);
		}
		assertTrue(settings.isFinishing());
		// mailPolicy holding the text shows that the exit path stored what the signature screen
		// returned.
		assertEquals("Alice, Sales team", Global.getGlobal().mailPolicy.get(AppConstants.sign));
	}

	@Test
	public void pushTurnedOffIsKept() throws Exception {
		SettingActivity settings = loggedInSettings();
		CheckBox push = (CheckBox) view(view(settings, "setting_push_service"), "evvevik_setting_switch_checkbox");
		assertTrue(push.isChecked());
		click(settings, "setting_push_service");
		assertFalse(push.isChecked());
		// Turning push off also sends the package-prefixed close-push-service broadcast, found
		// through broadcastSent.
		assertTrue(broadcastSent(settings.getPackageName() + ".broadcast.close.push.service"));
		leave(settings);
		// Read after a fresh login, so the value must have outlived leaving the screen.
		logIn("alice", "alice123");
		assertEquals("N", Global.getGlobal().mailPolicy.get(AppConstants.pnsenable));
	}

	@Test
	public void pushPeriodIsKept() throws Exception {
		SettingActivity settings = loggedInSettings();
		click(settings, "setting_push_time");
		Intent pick = startedForResult(settings);
		SettingPushPeriodActivity period = Robolectric.buildActivity(SettingPushPeriodActivity.class, pick).setup().get();
		// Only the Saturday checkbox is clicked; the expected tip and workDay string below follow
		// from that single change.
		view(view(period, "setting_push_period_sat"), "pushperiod_dayselect_checkbox").performClick();
		click(period, "setting_text_left");
		shadowOf(settings).receiveResult(pick, shadowOf(period).getResultCode(), shadowOf(period).getResultIntent());
		assertEquals("一二三四五六", ((TextView) view(view(settings, "setting_push_time"), "evvevik_setting_tip1")).getText().toString());
		leave(settings);
		assertEquals("1111110", Global.getGlobal().mailPolicy.get(AppConstants.workDay));
	}

	@Test
	public void filterListIsKept() throws Exception {
		SettingActivity settings = loggedInSettings();
		click(settings, "editing_mail_filter");
		Intent pick = startedForResult(settings);
		SettingEditFilterActivity filters = Robolectric.buildActivity(SettingEditFilterActivity.class, pick).setup().get();
		ViewGroup pager = (ViewGroup) view(filters, "evvevik_setting_filter_pager");
		View blackList = pager.getChildAt(pager.getChildCount() - 1); // the first page; each page is added in front
		view(blackList, "evvevik_setting_filter_addmore").performClick();
		((TextView) view(blackList, "evvevik_setting_filter_addmore_edit")).setText("spam@corp.test");
		click(filters, "setting_text_right");
		shadowOf(settings).receiveResult(pick, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
		leave(settings);
		assertEquals("spam@corp.test", Global.getGlobal().mailPolicy.get(AppConstants.blacklist));
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		SettingActivity settings = loggedInSettings();
		click(settings, "setting_about_us");
		Intent next = shadowOf(settings).getNextStartedActivity();
		CopyRightInfoActivity about = Robolectric.buildActivity(CopyRightInfoActivity.class, next).setup().get();
		assertEquals("版本 " + ActivityUtil.getSoftwareVersion(about), ((TextView) view(about, "current_version")).getText().toString());
	}

	@Test
	public void checkUpdateFindsNoNewerVersion() throws Exception {
		SettingActivity settings = loggedInSettings();
		click(settings, "setting_check_update");
		// Waits up to 600 rounds for any alert dialog, since the update check answers
		// asynchronously.
		for (int i = 0; i < 600 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			idle(100);
		}
		// The expected message is the evvevik_getclientinfono string resource looked up by name,
		// so the test follows the app's own text.
		assertEquals(settings.getString(ActivityUtil.getResourcesIdentifier(settings, "R.string.evvevik_getclientinfono")),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void unbindTheDevice() throws Exception {
		JsonObject seed = seed();
		// The seeded policies carry a DEVICEBIND value, so the account starts bound and the unbind
		// row has a binding to remove.
		seed.getAsJsonObject("policies").addProperty(AppConstants.DEVICEBIND, "device-1");
		server = start(true, writeSeed(seed, Files.createTempDirectory("seed").toFile()));
		logIn("alice", "alice123");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(settings, "setting_bind");
		// Unbinding counts as done once DEVICEBIND is gone from mailPolicy; the loop waits for
		// that before reading the dialog.
		for (int i = 0; i < 600 && Global.getGlobal().mailPolicy.containsKey(AppConstants.DEVICEBIND); i++) {
			idle(100);
		}
		assertEquals("解绑成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.GONE, view(settings, "setting_bind").getVisibility());
	}

	@Test
	public void logOutOpensTheLoginScreen() throws Exception {
		SettingActivity settings = loggedInSettings();
		click(settings, "loginoutlinearlayout");
		// Checked right after the click without idling, so logging out must finish the screen at
		// once.
		assertTrue(settings.isFinishing());
		assertEquals(LoginInActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Starts a fresh server, logs alice in and builds SettingActivity; the server is kept in the
	 * field so tearDown can stop it.
	 */
	private SettingActivity loggedInSettings() throws Exception {
		server = start(true);
		logIn("alice", "alice123");
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * Clicks the left title button and waits up to 600 rounds of idle(100) for the screen to
	 * finish, failing if it has not.
	 */
	private static void leave(SettingActivity settings) throws Exception {
		click(settings, "setting_text_left");
		for (int i = 0; i < 600 && !settings.isFinishing(); i++) {
			idle(100);
		}
		assertTrue(settings.isFinishing());
	}

	/**
	 * Scans every broadcast the application has sent so far for one whose action equals the given
	 * string; a null action never matches.
	 */
	private static boolean broadcastSent(String action) {
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}
}
