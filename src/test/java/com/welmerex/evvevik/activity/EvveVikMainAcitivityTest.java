/*
 * Tests the mailbox list screen against a seeded MailServerStub: first sync and pull to refresh,
 * delete to trash and restore, starring, marking read, search filtering and highlighting,
 * switching between an account's addresses, and the side menu's folders. Every test treats list
 * position 0 as the refresh header, so mail rows start at 1 and counts include the header. Most
 * tests go through inbox, which logs in, waits for a set row count and settles, so later syncs
 * cannot reload the list in the middle of a step. Folders are opened by side menu position: 0
 * inbox, 1 starred, 2 trash, 4 failed sends and 5 drafts.
 */
package com.welmerex.evvevik.activity;

import static com.welmerex.evvevik.MailUiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.model.Mailinfo;
import com.welmerex.evvevik.store.SentMessageInfo;
import com.welmerex.evvevik.util.ActivityUtil;

import stubserver.mail.MailServerStub;

/** The mailbox list: first sync, pull to refresh, account switch, search, edit mode and the side menu's folders. */
@RunWith(RobolectricTestRunner.class)
public class EvveVikMainAcitivityTest {

	private MailServerStub server;

	@After
	public void tearDown() throws Exception {
		stop(server);
	}

	@Test
	public void inboxSyncsThenADeletedMailMovesToTrash() throws Exception {
		server = start(true);
		EvveVikMainAcitivity main = Robolectric.buildActivity(EvveVikMainAcitivity.class, logIn("alice", "alice123")).setup().get();
		ListView list = (ListView) view(main, "evvevik_mail_list");
		// Two rows means the header plus the one seeded mail for alice.
		for (int i = 0; i < 600 && list.getCount() < 2; i++) {
			idle(100);
		}
		assertEquals(2, list.getCount());
		assertEquals("Welcome", text(rowOf(list, 1), "evvevik_mail_content_digest"));

		// After the drag, row 0 must show the loading text, and the loop waits until the header is
		// GONE again.
		pullDown(list);
		TextView header = (TextView) rowOf(list, 0);
		assertEquals(main.getString(ActivityUtil.getResourcesIdentifier(main, "R.string.evvevik_refresh_loading")), header.getText().toString());
		for (int i = 0; i < 600 && header.getVisibility() == View.VISIBLE; i++) {
			idle(100);
		}
		assertEquals(View.GONE, header.getVisibility());
		// the sync of the other requests may still reload the list, dropping the choice below
		settle();

		// The right title button enters edit mode. Clicking row 1 selects it, and delete removes
		// it at once, leaving only the header.
		click(main, "setting_text_right");
		list.performItemClick(rowOf(list, 1), 1, 0);
		click(main, "evvevik_del_mails_text");
		assertEquals(1, list.getCount());

		click(main, "setting_text_left");
		assertTrue(main.getSlidingMenu().isMenuShowing());
		ListView folders = firstList(view(main, "slidingmenu_category_panel"));
		// Trash reloads after the click, so the test waits for 2 rows; the left title then reads
		// the folder name after an angle bracket.
		folders.performItemClick(null, 2, 2);
		idleUntil(() -> list.getCount() == 2);
		assertEquals("〈 " + main.getString(ActivityUtil.getResourcesIdentifier(main, "R.string.evvevik_trash")),
				((TextView) view(main, "setting_text_left")).getText().toString());
		assertEquals(2, list.getCount());
		assertEquals("Welcome", text(rowOf(list, 1), "evvevik_mail_content_digest"));
	}

	@Test
	public void switchingAccountShowsOnlyThatAddressesMail() throws Exception {
		server = start(true);
		EvveVikMainAcitivity main = inbox("bob", "bob123", 2);
		ListView list = (ListView) view(main, "evvevik_mail_list");
		// bob's list starts with 2 rows. Choosing the plain "Bob" address leaves only the header,
		// and choosing "Bob (team)" brings back Team lunch and sets the title.
		chooseAddress(main, "Bob");
		idleUntil(() -> list.getCount() == 1);
		assertEquals(1, list.getCount());

		chooseAddress(main, "Bob (team)");
		idleUntil(() -> list.getCount() == 2);
		assertEquals("Bob (team)", ((TextView) view(main, "setting_text")).getText().toString());
		assertEquals("Team lunch", text(rowOf(list, 1), "evvevik_mail_content_digest"));
	}

	@Test
	public void deletingInOneMailboxKeepsShowingOnlyThatMailbox() throws Exception {
		// Here the first seed mail also goes to bob, giving him 3 rows. After deleting in "Bob
		// (team)", the list must stay filtered to that address with only the header left.
		server = startWithTheFirstMailAlsoToBob();
		EvveVikMainAcitivity main = inbox("bob", "bob123", 3);
		ListView list = (ListView) view(main, "evvevik_mail_list");
		chooseAddress(main, "Bob (team)");
		idleUntil(() -> list.getCount() == 2);
		click(main, "setting_text_right");
		list.performItemClick(rowOf(list, 1), 1, 0);
		click(main, "evvevik_del_mails_text");
		assertEquals(1, list.getCount());
	}

	/** Taps the title and picks the address shown under the given name. */
	private static void chooseAddress(EvveVikMainAcitivity main, String name) {
		// The title opens a dialog that must list 3 entries. Each entry whose toString equals name
		// is clicked; if none matches, nothing is chosen.
		click(main, "setting_text");
		ListView addresses = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(3, addresses.getCount());
		for (int i = 0; i < addresses.getCount(); i++) {
			if (name.equals(addresses.getAdapter().getItem(i).toString())) {
				addresses.performItemClick(null, i, i);
			}
		}
	}

	@Test
	public void searchHidesMailsThatDoNotMatch() throws Exception {
		server = start(true);
		EvveVikMainAcitivity main = inbox("alice", "alice123", 2);
		ListView list = (ListView) view(main, "evvevik_mail_list");
		// "welc" matches the subject Welcome, so the row's item layout stays visible. "invoice"
		// hides it, though the row stays in the adapter.
		type(main, "inbox_searchEditArea", "welc");
		assertEquals(View.VISIBLE, view(rowOf(list, 1), "evvevik_mail_item_layout").getVisibility());
		type(main, "inbox_searchEditArea", "invoice");
		assertEquals(View.GONE, view(rowOf(list, 1), "evvevik_mail_item_layout").getVisibility());
	}

	@Test
	public void tappingTheListHeaderOpensNoMail() throws Exception {
		server = start(true);
		EvveVikMainAcitivity main = inbox("alice", "alice123", 2);
		ListView list = (ListView) view(main, "evvevik_mail_list");
		// Position 0 is the header, so the click must start no activity.
		list.performItemClick(rowOf(list, 0), 0, 0);
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void searchHighlightsTheMatchInTheSubject() throws Exception {
		server = start(true);
		EvveVikMainAcitivity main = inbox("alice", "alice123", 2);
		ListView list = (ListView) view(main, "evvevik_mail_list");
		// "elc" sits inside Welcome, so the subject must come back as a Spanned with exactly one
		// ForegroundColorSpan.
		type(main, "inbox_searchEditArea", "elc");
		CharSequence subject = ((TextView) view(rowOf(list, 1), "evvevik_mail_content_digest")).getText();
		assertTrue(subject instanceof Spanned);
		assertEquals(1, ((Spanned) subject).getSpans(0, subject.length(), ForegroundColorSpan.class).length);
	}

	@Test
	public void searchHighlightsTheMatchInTheSender() throws Exception {
		server = start(true);
		EvveVikMainAcitivity main = inbox("alice", "alice123", 2);
		ListView list = (ListView) view(main, "evvevik_mail_list");
		// "bo" matches the start of the sender Bob; the text stays "Bob" and carries one highlight
		// span.
		type(main, "inbox_searchEditArea", "bo");
		CharSequence sender = ((TextView) view(rowOf(list, 1), "evvevik_mail_item_sender")).getText();
		assertEquals("Bob", sender.toString());
		assertTrue(sender instanceof Spanned);
		assertEquals(1, ((Spanned) sender).getSpans(0, sender.length(), ForegroundColorSpan.class).length);
	}

	@Test
	public void editModeMarksAMailRead() throws Exception {
		server = start(true);
		EvveVikMainAcitivity main = inbox("alice", "alice123", 2);
		ListView list = (ListView) view(main, "evvevik_mail_list");
		// The unread marker shows before. Marking the selected mail in edit mode turns it
		// INVISIBLE, not GONE.
		assertEquals(View.VISIBLE, view(rowOf(list, 1), "evvevik_mail_item_read_state").getVisibility());
		click(main, "setting_text_right");
		list.performItemClick(rowOf(list, 1), 1, 0);
		click(main, "evvevik_sign_mails_text");
		assertEquals(View.INVISIBLE, view(rowOf(list, 1), "evvevik_mail_item_read_state").getVisibility());
	}

	@Test
	public void aMailRestoredFromTrashIsBackInTheInbox() throws Exception {
		server = start(true);
		EvveVikMainAcitivity main = inbox("alice", "alice123", 2);
		ListView list = (ListView) view(main, "evvevik_mail_list");
		click(main, "setting_text_right");
		list.performItemClick(rowOf(list, 1), 1, 0);
		click(main, "evvevik_del_mails_text");
		// The deleted mail is marked in trash, which takes it out of trash and back into the inbox
		// at row 1.
		openFolder(main, 2);
		idleUntil(() -> list.getCount() == 2);
		click(main, "setting_text_right");
		list.performItemClick(rowOf(list, 1), 1, 0);
		click(main, "evvevik_sign_mails_text");
		assertEquals(1, list.getCount());
		openFolder(main, 0);
		idleUntil(() -> list.getCount() == 2);
		assertEquals("Welcome", text(rowOf(list, 1), "evvevik_mail_content_digest"));
	}

	@Test
	public void aStarredMailIsListedInStarred() throws Exception {
		server = start(true);
		EvveVikMainAcitivity main = inbox("alice", "alice123", 2);
		ListView list = (ListView) view(main, "evvevik_mail_list");
		// The star icon is clicked on a freshly built row, and the starred folder must then list
		// that mail.
		view(rowOf(list, 1), "evvevik_mail_item_star").performClick();
		openFolder(main, 1);
		idleUntil(() -> list.getCount() == 2);
		assertEquals("Welcome", text(rowOf(list, 1), "evvevik_mail_content_digest"));
	}

	@Test
	public void sendFailedFolderShowsItsOwnTitle() throws Exception {
		server = start(true);
		EvveVikMainAcitivity main = inbox("alice", "alice123", 2);
		// Folder 4, failed sends, must put its own name in the left title.
		openFolder(main, 4);
		idle(200);
		assertEquals("〈 " + main.getString(ActivityUtil.getResourcesIdentifier(main, "R.string.evvevik_sendfailed")),
				((TextView) view(main, "setting_text_left")).getText().toString());
	}

	@Test
	public void draftsAndFailedSendsEachListOnlyTheirOwnKind() throws Exception {
		server = start(true);
		EvveVikMainAcitivity main = inbox("alice", "alice123", 2);
		// stored as the compose screen keeps a draft (issent 2) and the send's answer a failed send (issent 1)
		for (String subject : new String[] { "Travel request", "Offsite agenda" }) {
			SentMessageInfo mail = new SentMessageInfo();
			mail.accountid = "alice";
			mail.mailaccount = "alice@corp.test";
			mail.to = new String[] { "bob@corp.test" };
			mail.subject = subject;
			mail.messageid = "";
			mail.issented = subject.equals("Travel request") ? 2 : 1;
			Services.messageMng.addSentMessage(mail);
		}
		ListView list = (ListView) view(main, "evvevik_mail_list");
		openFolder(main, 4);
		idle(200);
		assertEquals(2, list.getCount());
		assertEquals("Offsite agenda", text(rowOf(list, 1), "evvevik_mail_content_digest"));
		openFolder(main, 5);
		idle(200);
		assertEquals(2, list.getCount());
		assertEquals("Travel request", text(rowOf(list, 1), "evvevik_mail_content_digest"));
	}

	@Test
	public void searchingTheDraftsFindsADraftWithNoRecipientYet() throws Exception {
		server = start(true);
		EvveVikMainAcitivity main = inbox("alice", "alice123", 2);
		SentMessageInfo mail = new SentMessageInfo();
		mail.accountid = "alice";
		mail.mailaccount = "alice@corp.test";
		// The draft has an empty to array, so search over drafts must match on the subject without
		// needing a recipient.
		mail.to = new String[0];
		mail.subject = "Travel request";
		mail.messageid = "";
		mail.issented = 2;
		Services.messageMng.addSentMessage(mail);
		ListView list = (ListView) view(main, "evvevik_mail_list");
		openFolder(main, 5);
		idle(200);
		type(main, "inbox_searchEditArea", "trav");
		assertEquals(View.VISIBLE, view(rowOf(list, 1), "evvevik_mail_item_layout").getVisibility());
	}

	@Test
	public void aSecondUserOnTheDeviceGetsTheMailTheFirstGotToo() throws Exception {
		server = startWithTheFirstMailAlsoToBob();
		ListView alices = (ListView) view(inbox("alice", "alice123", 2), "evvevik_mail_list");
		// The uid of alice's first mail is kept. After bob syncs the same mail on this device,
		// alice's list must still hold that uid at row 1.
		String uid = ((Mailinfo) alices.getAdapter().getItem(1)).getMailuid();
		inbox("bob", "bob123", 3);
		alices = (ListView) view(inbox("alice", "alice123", 2), "evvevik_mail_list");
		assertEquals(uid, ((Mailinfo) alices.getAdapter().getItem(1)).getMailuid());
	}

	/** The mail stand-in with the seed's first mail sent to bob@corp.test as well. */
	private static MailServerStub startWithTheFirstMailAlsoToBob() throws Exception {
		JsonObject seed = seed();
		// bob's address is added to the to array of the first seed mail, and the changed seed is
		// written into a new temp directory the server starts from.
		seed.getAsJsonArray("mails").get(0).getAsJsonObject().getAsJsonArray("to").add("bob@corp.test");
		return start(true, writeSeed(seed, Files.createTempDirectory("seed").toFile()));
	}

	/** Logs in and waits until the inbox list holds the given rows (its refresh header included). */
	private static EvveVikMainAcitivity inbox(String account, String password, int rows) throws Exception {
		EvveVikMainAcitivity main = Robolectric.buildActivity(EvveVikMainAcitivity.class, logIn(account, password)).setup().get();
		ListView list = (ListView) view(main, "evvevik_mail_list");
		// The wait stops at rows or more. After settle, the exact count is asserted, so a list
		// that grows past rows fails here.
		idleUntil(() -> list.getCount() >= rows);
		settle();
		assertEquals(rows, list.getCount());
		return main;
	}

	private static void openFolder(EvveVikMainAcitivity main, int position) {
		// The left title button opens the side menu, whose first list holds the folders clicked by
		// position.
		click(main, "setting_text_left");
		firstList(view(main, "slidingmenu_category_panel")).performItemClick(null, position, position);
	}

	private static void pullDown(ListView list) {
		// Three events share the down time t: down at (100, 10), move to (100, 500) after 100, up
		// there after 200, a downward drag of 490.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 500, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 500, 0));
	}

	private static View rowOf(ListView list, int position) {
		// A fresh row from the adapter, so checks read the adapter's current state rather than an
		// on-screen view.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, String id) {
		// id is the bare name; the "R.id." prefix is added before lookup through the row's own
		// context.
		return ((TextView) row.findViewById(ActivityUtil.getResourcesIdentifier(row.getContext(), "R.id." + id))).getText().toString();
	}
}
