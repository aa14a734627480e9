/*
 * Drives the main mail screen in a large landscape configuration against a MailServerStub started
 * by start(true), then taps the second mail of the list. The isfromthirdsetpad preference is saved
 * before the activity is built. The list is waited on until it holds two rows, and a fake running
 * task is registered; only after those steps is the tap made. The test passes when the
 * receivecontent fragment shows the mail's text and no new activity was started.
 */
package com.welmerex.evvevik.activity;

import static com.welmerex.evvevik.MailUiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.evvevik.fragment.ReceivecontentFragment;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;

import stubserver.mail.MailServerStub;

/** On a tablet the mailbox list shows a tapped mail in the reading pane beside it, not in a screen of its own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large-land")
public class PadReadingPaneTest {

	private MailServerStub server;

	@After
	public void tearDown() throws Exception {
		stop(server);
	}

	@Test
	public void aTappedMailShowsInTheReadingPane() throws Exception {
		server = start(true);
		// Saved before buildActivity so the main screen can read it during setup.
		ActivityUtil.savePreference(app(), AppConstants.isfromthirdsetpad, "true");
		EvveVikMainAcitivity main = Robolectric.buildActivity(EvveVikMainAcitivity.class, logIn("alice", "alice123")).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		ListView list = (ListView) view(main, "evvevik_mail_list");
		// Position 1 is tapped below, so at least two rows must be loaded first.
		idleUntil(() -> list.getCount() >= 2);
		settle();
		// a device lists the app's own task, with this screen on top; Robolectric lists none unless told
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = main.getComponentName();
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		ShadowLooper.idleMainLooper();
		Fragment pane = main.getSupportFragmentManager().findFragmentById(ActivityUtil.getResourcesIdentifier(main, "R.id.receivecontent"));
		assertTrue(pane instanceof ReceivecontentFragment);
		assertEquals("Welcome", ((TextView) view(pane.getView(), "textwelcome")).getText().toString());
		// Null here means the tap opened no separate screen.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
