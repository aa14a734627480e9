/*
 * Deletes one of the two mailboxes of the bob account from the account list. After host login, the
 * second row opens the edit screen, whose delete and confirming dialog remove that mailbox. The
 * stored list must then hold one mailbox, and not the deleted one.
 */
package com.welmerex.evvevik;

import static com.welmerex.evvevik.MailUiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.welmerex.evvevik.manage.Services;

import stubserver.mail.MailServerStub;

/** Settings: one mailbox of the account list is opened and deleted. */
@RunWith(RobolectricTestRunner.class)
public class GmailSetActivityTest {

	private MailServerStub server;

	@After
	public void tearDown() throws Exception {
		stop(server);
	}

	@Test
	public void deleteAMailbox() throws Exception {
		server = start(true);
		logIn("bob", "bob123");
		GmailAccountActivity accounts = Robolectric.buildActivity(GmailAccountActivity.class).setup().get();
		ViewGroup rows = (ViewGroup) view(accounts, "accountlist");
		assertEquals(2, rows.getChildCount());
		// Row 1 is the second mailbox.
		view(rows.getChildAt(1), "gmail_item").performClick();
		GmailSetActivity edit = Robolectric.buildActivity(GmailSetActivity.class, waitForActivity(accounts)).setup().get();
		String address = edit.getIntent().getStringExtra("mailaccount");
		click(edit, "delete_layout");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits up to 600 × 100 ms = 60 s for the edit screen to finish, which marks the deletion
		// as done.
		for (int i = 0; i < 600 && !edit.isFinishing(); i++) {
			idle(100);
		}
		assertEquals(1, Services.mailaccountMng.getMailAccountInfoListByAccountId("bob").size());
		// The remaining address must differ from the one the edit screen was opened for.
		assertFalse(address.equals(Services.mailaccountMng.getMailAccountInfoListByAccountId("bob").get(0).mailaccount));
	}
}
