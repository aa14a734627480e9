/*
 * Checks that MDM push commands are dispatched by their type string, and that each one stores
 * "id:code" in a result preference, with 0 for success and 1 for failure. Commands fail until the
 * app's admin receiver is made active, and after that they succeed.
 */
package com.welmerex.mobiark.mdm.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.welmerex.mobiark.Singletons;
import com.welmerex.mobiark.mdm.MDMAdminReceiver;
import com.welmerex.mobiark.utils.KAesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushCommandManageTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs one command and reads back the result preference. A command that writes no result
	 * returns whatever the previous command stored.
	 */
	private String run(String id, String type, String param) {
		PushCommandManage.exeMdmCommand(app, id, type, param);
		return Utils.getPreference(app, PushCommandManage.COMMAND_RESULT, "");
	}

	@Before
	public void clearSingletons() throws Exception {
		// Resets the agent's instance field so this test does not start with an agent left over
		// from another test.
		Singletons.clear(com.welmerex.mobiark.mdm.MobiDMAgent.class, "instance");
	}

	@Test
	public void commandsAreDispatchedByTypeAndReportTheirResult() throws Exception {
		assertEquals("c1:1", run("c1", "mdm_lock", ""));
		assertEquals("c2:1", run("c2", "mdm_unknown", ""));
		// An idle command stores no result, so the preference still holds c2:1 from the previous
		// call.
		assertEquals("c2:1", run("c3", "idle", ""));

		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// The commands succeed (0) only once the admin receiver is active. c1 returned 1 before
		// this line.
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, MDMAdminReceiver.class));
		assertEquals("c4:0", run("c4", "mdm_lock", ""));
		// The new password is passed encrypted. The plain string given to c7 makes the same
		// command fail.
		assertEquals("c5:0", run("c5", "mdm_modifypassword", KAesUtil.encrypt("1234")));
		assertEquals("c6:0", run("c6", "mdm_bomb", ""));
		// a command that fails on its way reports so
		assertEquals("c7:1", run("c7", "mdm_modifypassword", "not encrypted"));
	}
}
