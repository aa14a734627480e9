/*
 * Tests that the documents home screen fetches the document key after alice logs in, and that its
 * personal tile opens EnterpriseDocActivity with type "2".
 */
package com.welmerex.exmobi.mcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welmerex.exmobi.mam.sdk.model.GlobalSet;
import com.welmerex.exmobi.mam.ui.activity.mcm.EnterpriseDocActivity;
import com.welmerex.exmobi.mam.ui.activity.mcm.McmHomeActivity;
import com.zenvinex.MamWorkSpackComponent.stub.ResManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The documents home: it fetches the document key, then its tiles open the libraries. */
@RunWith(RobolectricTestRunner.class)
public class McmHomeTest {

	private McmServerSupport mcm;

	@Before
	public void setUp() throws Exception {
		mcm = new McmServerSupport();
		mcm.login("alice", "alice123");
	}

	@After
	public void tearDown() {
		mcm.stop();
	}

	@Test
	public void homeFetchesKeyAndOpensPersonalLibrary() throws Exception {
		McmHomeActivity home = Robolectric.buildActivity(McmHomeActivity.class).setup().get();
		// McmServerSupport resets encrykey to "", so any non-empty value here was fetched by the
		// home screen.
		McmTestSupport.waitFor(() -> GlobalSet.encrykey.length() > 0);

		// The grwj_layout tile must start the library with the "type" extra "2".
		home.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_grwj_layout")).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(EnterpriseDocActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("type"));
	}
}
