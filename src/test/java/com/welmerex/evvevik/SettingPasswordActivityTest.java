/*
 * Changes the login password through the settings screens against a MailServerStub started per
 * test. A wrong old password must bring the matching error toast. The right one must bring a
 * success toast, change the stored account password, and let a login with the new password reach
 * the main screen. Expected texts are loaded from resources by name, so the test follows whatever
 * wording the resources hold.
 */
package com.welmerex.evvevik;

import static com.welmerex.evvevik.MailUiTestSupport.*;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.welmerex.evvevik.activity.EvveVikMainAcitivity;
import com.welmerex.evvevik.activity.SettingActivity;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.util.ActivityUtil;

import stubserver.mail.MailServerStub;

/** Settings: the login password is changed on the server; a wrong old password is refused first. */
@RunWith(RobolectricTestRunner.class)
public class SettingPasswordActivityTest {

	private MailServerStub server;

	@After
	public void tearDown() throws Exception {
		stop(server);
	}

	@Test
	public void changeTheLoginPassword() throws Exception {
		server = start(true);
		logIn("alice", "alice123");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(settings, "setting_psw_modify");
		SettingPasswordActivity change = Robolectric.buildActivity(SettingPasswordActivity.class, waitForActivity(settings)).setup().get();
		// The new passwords match and only the old one is wrong, so the old-password check is the
		// only one that can refuse.
		type(change, "setting_old_psw_edit", "alice000");
		type(change, "setting_new_psw_edit", "alice456");
		type(change, "setting_new_psw_again_edit", "alice456");
		click(change, "setting_text_right");
		assertEquals(text(change, "R.string.evvevik_ori_psw_error"), ShadowToast.getTextOfLatestToast());

		type(change, "setting_old_psw_edit", "alice123");
		click(change, "setting_text_right");
		// Success comes only after the change reaches the server, so the test waits for that exact
		// toast text.
		idleUntil(() -> text(change, "R.string.evvevik_modify_success1").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text(change, "R.string.evvevik_modify_success1"), ShadowToast.getTextOfLatestToast());
		assertEquals("alice456", Services.accountMng.getAccountInfoListByAccountId("alice").password);
		// The new password must pass a fresh login, whose returned intent must target the main
		// screen.
		assertEquals(EvveVikMainAcitivity.class.getName(), logIn("alice", "alice456").getComponent().getClassName());
	}

	private static String text(SettingPasswordActivity a, String name) {
		// name has the form "R.string.x", which getResourcesIdentifier turns into the id that
		// getString loads.
		return a.getString(ActivityUtil.getResourcesIdentifier(a, name));
	}
}
