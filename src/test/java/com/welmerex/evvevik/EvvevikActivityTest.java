package com.welmerex.evvevik;

import static com.welmerex.evvevik.MailUiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.welmerex.evvevik.activity.EvveVikMainAcitivity;
import com.welmerex.evvevik.activity.SettingActivity;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.gaea.client.base.GaeaMain;

import stubserver.mail.MailServerStub;

/** Welcome and login from the launcher's Mail entry: a new user sets the server first, a wrong password keeps the login screen; the server screen reopens as saved. */
@RunWith(RobolectricTestRunner.class)
public class EvvevikActivityTest {

	private MailServerStub server;

	@After
	public void tearDown() throws Exception {
		stop(server);
	}

	@Test
	public void newUserSetsTheServerThenLogsIn() throws Exception {
		// "wrong" is not the test account's password, alice123, so the login must fail.
		LoginInActivity login = setServerWithoutEncryptionThenLogIn("wrong");
		final String passError = login.getString(ActivityUtil.getResourcesIdentifier(login, "R.string.evvevik_login_passerror"));
		// Waits for the password-error toast, then allows 15 s in which no screen may start,
		// showing that the login screen stays.
		idleUntil(() -> passError.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(waitForActivity(login, 15000));
		assertEquals(passError, ShadowToast.getTextOfLatestToast());

		// The same screen is used again with the right password, and this time the main screen
		// must start.
		type(login, "aleartloginpasswordinfo", "alice123");
		click(login, "buttonlogin");
		Intent next = waitForActivity(login);
		assertNotNull(next);
		assertEquals(EvveVikMainAcitivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void serverScreenFromSettingsKeepsEncryptionOffAsSaved() throws Exception {
		// With the right password, the inbox intent is kept to build the main screen later.
		LoginInActivity login = setServerWithoutEncryptionThenLogIn("alice123");
		Intent inbox = waitForActivity(login);

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(settings, "setting_server_man");
		// startedForResult takes the intent off both started lists, so later waits do not see it
		// again.
		ServerSettingActivity setting = Robolectric.buildActivity(ServerSettingActivity.class, startedForResult(settings)).setup().get();
		// Stays unticked because the first-run save stored encryption off.
		assertFalse(((CheckBox) view(setting, "checkencrypt")).isChecked());
		// Saving the server screen again must leave mail fetching working; the inbox is then
		// expected to reach two rows within 60 s.
		click(setting, "setting_text_right");
		ListView list = (ListView) view(Robolectric.buildActivity(EvveVikMainAcitivity.class, inbox).setup().get(), "evvevik_mail_list");
		idleUntil(() -> list.getCount() == 2);
		assertEquals(2, list.getCount());
	}

	/** Opens Mail from the launcher as a new user, saves a new stand-in's address with encryption unticked, and logs in as alice with the password; returns the login screen. */
	private LoginInActivity setServerWithoutEncryptionThenLogIn(String password) throws Exception {
		// host false leaves the module uninitialised, as for a new user of a standalone build.
		server = start(false);
		GaeaMain launcher = Robolectric.buildActivity(GaeaMain.class).setup().get();
		// The entry starts the welcome screen, whose intent is taken from the launcher's started
		// list.
		launcher.openEntry("Mail");
		ActivityController<EvvevikActivity> welcome = Robolectric.buildActivity(EvvevikActivity.class,
				shadowOf(launcher).getNextStartedActivity()).setup();
		Intent next = waitForActivity(welcome.get());
		// The welcome screen is destroyed once its next screen has been taken.
		welcome.destroy();
		assertEquals(ServerSettingActivity.class.getName(), next.getComponent().getClassName());
		// The default true makes the assertion fail when the extra is missing, so a new user must
		// get an explicit false.
		assertFalse(next.getBooleanExtra("ipexisted", true));

		ServerSettingActivity setting = Robolectric.buildActivity(ServerSettingActivity.class, next).setup().get();
		// Address, unticked encryption and port are entered before saving, which must lead to the
		// login screen.
		type(setting, "editaddress", server.getHost());
		((CheckBox) view(setting, "checkencrypt")).setChecked(false);
		type(setting, "editport", String.valueOf(server.getPort()));
		click(setting, "setting_text_right");
		next = waitForActivity(setting);
		assertEquals(LoginInActivity.class.getName(), next.getComponent().getClassName());
		LoginInActivity login = Robolectric.buildActivity(LoginInActivity.class, next).setup().get();
		type(login, "saleartlogininfo", "alice");
		type(login, "aleartloginpasswordinfo", password);
		click(login, "buttonlogin");
		return login;
	}
}
