/*
 * Exercises the compose screen: picking a recipient from the contact list and an attachment from
 * the file manager, sending, refusing a send with no recipient, and saving a draft with Back.
 * Pickers are run by hand. Each is built from the intent the compose screen started for a result,
 * and its result code and intent are fed back through receiveResult or onActivityResult. Sent mail
 * is then looked for in a later login's list, with rows matched by text through rowWith and holds,
 * which search a row's whole view tree.
 */
package com.welmerex.evvevik;

import static com.welmerex.evvevik.MailUiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.evvevik.activity.EvveVikMainAcitivity;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.view.IconText;

import stubserver.mail.MailServerStub;

/** Writing a mail to a second account with a picked contact and attachment; that account then reads it. */
@RunWith(RobolectricTestRunner.class)
public class SentMailbodyActivityTest {

	/**
	 * Assigned by each test before its login; tearDown stops it.
	 */
	private MailServerStub server;

	@After
	public void tearDown() throws Exception {
		stop(server);
	}

	@Test
	public void sendWithContactAndAttachmentThenTheOtherAccountReadsIt() throws Exception {
		server = start(true);
		EvveVikMainAcitivity main = Robolectric.buildActivity(EvveVikMainAcitivity.class, logIn("alice", "alice123")).setup().get();
		click(main, "evvevik_write_new_mail");
		SentMailbodyActivity write = Robolectric.buildActivity(SentMailbodyActivity.class, waitForActivity(main)).setup().get();

		// A tap near the right edge of the to field must start the contact picker for a result,
		// which startedForResult then returns.
		tapRightEdge(view(write, "senttoinfo"));
		Intent pick = startedForResult(write);
		ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class, pick).setup().get();
		final ListView people = (ListView) view(contacts, "contactlist");
		// The contact list fills later, so the wait checks both that an adapter exists and that
		// dave's row is in it.
		idleUntil(() -> people.getAdapter() != null && rowWith(people, "dave@corp.test") != null);
		rowWith(people, "dave@corp.test").performClick();
		click(contacts, "evvevik_select_contact_ok");
		idle(300);
		// The picker's own result intent comes back with RESULT_OK against the same pick intent,
		// as the system would return it.
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());

		// The file goes in the parent of the files directory, the folder the file manager lists
		// after button_home_pick.
		File report = new File(write.getFilesDir().getParentFile(), "report.txt");
		FileOutputStream out = new FileOutputStream(report);
		out.write("Q1 figures".getBytes("UTF-8"));
		out.close();
		tapRightEdge(view(write, "senttosubjectinfo"));
		pick = startedForResult(write);
		FileManagerActivity files = Robolectric.buildActivity(FileManagerActivity.class, pick).setup().get();
		click(files, "button_home_pick");
		ListAdapter entries = files.getListView().getAdapter();
		// report.txt is selected by matching each IconText's text. The click passes a null view,
		// so the file manager has to select from the position alone.
		for (int i = 0; i < entries.getCount(); i++) {
			if ("report.txt".equals(((IconText) entries.getItem(i)).getText())) {
				files.getListView().performItemClick(null, i, i);
			}
		}
		click(files, "button_directory_pick");
		// The file manager answers with code 10, not RESULT_OK, and the compose screen is handed
		// that same code.
		assertEquals(10, shadowOf(files).getResultCode());
		shadowOf(write).receiveResult(pick, 10, shadowOf(files).getResultIntent());
		// The attachment row appears only after the result is handled, so attach_name may be
		// missing at first; the lambda checks for null before reading it.
		idleUntil(() -> {
			TextView name = (TextView) write.findViewById(ActivityUtil.getResourcesIdentifier(write, "R.id.attach_name"));
			return name != null && "report.txt".equals(name.getText().toString());
		});
		assertEquals("report.txt", ((TextView) view(write, "attach_name")).getText().toString());

		// The contact pick has already filled senttoinfo, so the second address is appended to its
		// text instead of replacing it.
		type(write, "senttoinfo", ((TextView) view(write, "senttoinfo")).getText() + "bob@team.test");
		type(write, "senttosubjectinfo", "Plan");
		type(write, "sentbodyinfo", "The plan is attached.");
		// Send opens a list dialog; picking item 0 must finish the compose screen, as the
		// assertion below checks.
		click(write, "setting_text_right");
		idle(300);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		assertTrue(write.isFinishing());
		// the mail's upload ends before bob logs in and fetches
		settle();

		EvveVikMainAcitivity bob = Robolectric.buildActivity(EvveVikMainAcitivity.class, logIn("bob", "bob123")).setup().get();
		ListView list = (ListView) view(bob, "evvevik_mail_list");
		View row = null;
		// bob's list fills after his login syncs, so up to 600 rounds of idle(100) are spent
		// looking for a row holding the subject.
		for (int i = 0; i < 600 && row == null; i++) {
			idle(100);
			row = rowWith(list, "Plan");
		}
		assertTrue(row != null);
	}

	@Test
	public void noRecipientIsRefusedAndBackSavesADraft() throws Exception {
		server = start(true);
		EvveVikMainAcitivity main = Robolectric.buildActivity(EvveVikMainAcitivity.class, logIn("alice", "alice123")).setup().get();
		click(main, "evvevik_write_new_mail");
		SentMailbodyActivity write = Robolectric.buildActivity(SentMailbodyActivity.class, waitForActivity(main)).setup().get();
		type(write, "senttosubjectinfo", "Draft plan");
		// With only a subject and no address, send is refused with a toast and the screen stays
		// open.
		click(write, "setting_text_right");
		assertEquals("未指定邮件地址", ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());

		// The left title button asks before leaving; its positive button keeps a draft, and the
		// screen finishes only after idling.
		click(write, "setting_text_left");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> write.isFinishing());
		assertTrue(write.isFinishing());
		click(main, "setting_text_left");
		// Side menu position 5 is the drafts folder, where the kept subject must show up.
		firstList(view(main, "slidingmenu_category_panel")).performItemClick(null, 5, 5);
		idleUntil(() -> rowWith((ListView) view(main, "evvevik_mail_list"), "Draft plan") != null);
		assertTrue(rowWith((ListView) view(main, "evvevik_mail_list"), "Draft plan") != null);
	}

	@Test
	public void aMailToMyselfArrivesWithItsAttachment() throws Exception {
		server = start(true);
		EvveVikMainAcitivity main = Robolectric.buildActivity(EvveVikMainAcitivity.class, logIn("alice", "alice123")).setup().get();
		click(main, "evvevik_write_new_mail");
		SentMailbodyActivity write = Robolectric.buildActivity(SentMailbodyActivity.class, waitForActivity(main)).setup().get();
		// The note is written into the files directory, and onActivityResult is called directly
		// with code 10 and a filepath extra, skipping the picker screen.
		File note = new File(write.getFilesDir(), "note.txt");
		Files.write(note.toPath(), "Keys at the desk".getBytes("UTF-8"));
		// the file manager's answer (FileManagerActivity, tried in the test above)
		write.onActivityResult(0, 10, new Intent().putExtra("filepath", note.getPath()));
		idleUntil(() -> write.findViewById(ActivityUtil.getResourcesIdentifier(write, "R.id.attach_name")) != null);
		// The mail goes to alice's own address, so a fresh login of the same account must list it
		// once settle has let the send finish.
		type(write, "senttoinfo", "alice@corp.test");
		type(write, "senttosubjectinfo", "Note to self");
		click(write, "setting_text_right");
		idle(300);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		settle();

		main = Robolectric.buildActivity(EvveVikMainAcitivity.class, logIn("alice", "alice123")).setup().get();
		ListView list = (ListView) view(main, "evvevik_mail_list");
		idleUntil(() -> rowWith(list, "Note to self") != null);
		// The row found by subject is passed with position 1, the first mail after the header.
		list.performItemClick(rowWith(list, "Note to self"), 1, 0);
		ReceiveActivity read = Robolectric.buildActivity(ReceiveActivity.class, waitForActivity(main)).setup().get();
		ViewGroup files = (ViewGroup) view(read, "filelayout");
		assertEquals(1, files.getChildCount());
		files.getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(ActivityUtil.getResourcesIdentifier(read, "R.id.downloaditem")).performClick();
		Intent open = waitForActivity(read);
		// The downloaded copy must equal the written text exactly, so the attachment travels
		// unchanged through send and fetch.
		assertEquals("Keys at the desk", new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), "UTF-8"));
	}

	private static void tapRightEdge(View field) {
		// The field is laid out at 400 by 60 so the touch point lies inside it. A down and an up
		// 50 apart then land at (390, 30), 10 pixels from the right edge.
		field.layout(0, 0, 400, 60);
		long now = SystemClock.uptimeMillis();
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 390, 30, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 390, 30, 0));
	}

	/** The row of the list whose texts hold the given text, or null. */
	private static View rowWith(ListView list, String text) {
		// getView builds a fresh row for each position, header included, so matching reads the
		// adapter's current data; the first match is returned, and null if none.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (holds(row, text)) {
				return row;
			}
		}
		return null;
	}

	private static boolean holds(View v, String text) {
		// Depth first: a TextView matches on contained text, the children of a ViewGroup are
		// searched in order, and any other view gives false.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		// The instanceof test in the loop condition ends the loop at once for a view that is not a
		// group, before any cast.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (holds(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
