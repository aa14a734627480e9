/*
 * Writes rows through Services.messageMng, OutboxManager and ContactManager, and checks what the
 * managers read back. setUp initialises the engine and makes carl the current mail account. It
 * also empties the received and sent messages and clears the account held by both mailbox
 * singletons, so each test starts from empty stores. Mails written with addMail are read back
 * through InboxManager.initInboxItems, whose list inbox() reduces to sorted uids. State changes go
 * through persistDirtyMails before the reload that checks them.
 */
package com.welmerex.evvevik.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import android.Manifest;
import android.app.Application;

import com.evvevik.welmerex.ExMobiEngineSDKEvvevik;
import com.welmerex.evvevik.contact.VcardAdapter;
import com.welmerex.evvevik.model.Contactinfo;
import com.welmerex.evvevik.model.Mailinfo;
import com.welmerex.evvevik.model.OutMailinfo;
import com.welmerex.evvevik.store.MessageInfo;
import com.welmerex.evvevik.store.SentMessageInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;

/** The local stores' queries (the raw SQL files) over what MessageMng writes. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ExMobiEngineSDKEvvevik.initEvveVik(app, false);
		ActivityUtil.savePreference(app, AppConstants.currentMail, "carl");
		Services.messageMng.deleteAllMessage();
		Services.messageMng.deleteAllSentMessage(2);
		// Both managers are singletons kept across tests; their mail account is set to null so
		// nothing an earlier test set carries over.
		InboxManager.getInstance().setMailAccount(null);
		OutboxManager.getInstance().setMailAccount(null);
	}

	/**
	 * Writes one received mail for carl; flag and isdelete decide which folder it is expected in.
	 */
	private void addMail(String uid, int flag, int isdelete) {
		MessageInfo m = new MessageInfo();
		m.mailuid = uid;
		m.accountid = "carl";
		m.mailaccount = "carl@corp.test";
		m.mailsize = "10";
		// The uid's second character becomes the day digit, so uids must have the form m1 to m9.
		m.receivetime = "2026-01-0" + uid.charAt(1) + " 10:00:00";
		m.from = "Dave<dave@corp.test>";
		m.flag = flag;
		m.isdelete = isdelete;
		Services.messageMng.addMessage(m);
	}

	private List<String> inbox(int type) {
		InboxManager.getInstance().initInboxItems(app, type);
		List<String> uids = new ArrayList<String>();
		for (Mailinfo m : InboxManager.getInstance().getMailList()) {
			uids.add(m.getMailuid());
		}
		// Sorted so the comparison does not depend on the order the manager returns.
		Collections.sort(uids);
		return uids;
	}

	@Test
	public void inboxFoldersSplitByDeleteAndFlag() {
		addMail("m1", 0, 0);
		addMail("m2", 2, 0);
		addMail("m3", 0, 1);
		// Expected split: m1 only in the inbox, m2 (flag 2) in both the inbox and TYPE_ATTR, and
		// m3 (isdelete 1) only in TYPE_DRAFT.
		assertEquals(java.util.Arrays.asList("m1", "m2"), inbox(InboxManager.TYPE_INBOX));
		assertEquals(java.util.Arrays.asList("m2"), inbox(InboxManager.TYPE_ATTR));
		assertEquals(java.util.Arrays.asList("m3"), inbox(InboxManager.TYPE_DRAFT));
	}

	@Test
	public void readStateIsPersisted() {
		addMail("m1", 0, 0);
		inbox(InboxManager.TYPE_INBOX);
		Mailinfo m = InboxManager.getInstance().getItem(0);
		InboxManager.getInstance().setMailReaded(m, true);
		// The read mark is checked only after this call and a fresh initInboxItems, so it must
		// reach the store and not just the cached Mailinfo.
		InboxManager.getInstance().persistDirtyMails();
		inbox(InboxManager.TYPE_INBOX);
		assertTrue(InboxManager.getInstance().getItem(0).isRead());
	}

	@Test
	public void bodyFlagIsPersisted() {
		addMail("m1", 0, 0);
		inbox(InboxManager.TYPE_INBOX);
		InboxManager.getInstance().setMailBody(InboxManager.getInstance().getItem(0));
		InboxManager.getInstance().persistDirtyMails();
		inbox(InboxManager.TYPE_INBOX);
		assertTrue(InboxManager.getInstance().getItem(0).isHasbody());
	}

	@Test
	public void draftKeepsItsReadReplyForBothReaders() {
		OutMailinfo draft = new OutMailinfo();
		draft.setAccountid("carl");
		draft.setMailaccount("carl@corp.test");
		draft.setMailto(new String[] { "dave@corp.test" });
		draft.setSubject("Plan");
		draft.setReadreply(true);
		draft.setSenttype(OutMailinfo.SENTTYPE_DRAFT);
		draft.setSenttime(new Date());
		OutboxManager.getInstance().insert(Collections.singletonList(draft));

		OutboxManager.getInstance().initOutboxItems(app, OutMailinfo.SENTTYPE_DRAFT);
		List<OutMailinfo> drafts = OutboxManager.getInstance().getMailList();
		assertEquals(1, drafts.size());
		assertEquals("Plan", drafts.get(0).getSubject());
		assertTrue(drafts.get(0).isReadreply());
		// The second reader is messageMng's own query for carl's drafts, which must hold readreply
		// as 1.
		List<SentMessageInfo> sent = Services.messageMng.getSentMessageInfoListByAccountId(OutMailinfo.SENTTYPE_DRAFT, -1, 0, "carl");
		assertEquals(1, sent.size());
		assertEquals(1, sent.get(0).readreply);
	}

	@Test
	public void readingAPhoneContactClosesItsCursors() {
		final int[] closed = new int[1];
		// Every cursor the content resolver returns counts its close calls in closed[0]; a count
		// of 0 makes each query look empty.
		shadowOf(app.getContentResolver()).setCursor(new BaseCursor() {
			public int getCount() { return 0; }
			public void close() { closed[0]++; }
		});
		VcardAdapter.getVcard("Ann", app);
		// One lookup is expected to open two cursors and close both.
		assertEquals(2, closed[0]);
	}

	@Test
	public void contactsReadByTwoScreensAtOnceKeepTheirOwnFields() throws Exception {
		List<Contactinfo> book = new ArrayList<Contactinfo>();
		for (int i = 0; i < 300; i++) {
			Contactinfo c = new Contactinfo();
			c.setEmail("c" + i + "@corp.test");
			c.setName("C" + i);
			c.setDept("dept-c" + i);
			book.add(c);
		}
		ContactManager store = new ContactManager(app);
		store.deleteAll(Collections.singletonList(new Contactinfo()));
		store.insert(book);
		// the compose screen and the contact picker each load the shared manager on their own thread
		final ContactManager shared = ContactManager.getInstance();
		final List<String> wrong = Collections.synchronizedList(new ArrayList<String>());
		Thread[] screens = new Thread[2];
		for (int t = 0; t < screens.length; t++) {
			// Each thread reloads the shared manager ten times and records any contact whose
			// fields do not match. Exceptions are recorded too, so a crash fails the test instead
			// of being lost in the thread.
			screens[t] = new Thread() {
				public void run() {
					try {
						for (int round = 0; round < 10; round++) {
							shared.initInboxItems(app, null);
							for (Contactinfo c : shared.getContactList()) {
								if (!("dept-" + c.getEmail().split("@")[0]).equals(c.getDept())) {
									wrong.add(c.getEmail() + "=" + c.getDept());
								}
							}
						}
					} catch (Exception e) {
						wrong.add(e.toString());
					}
				}
			};
			screens[t].start();
		}
		for (Thread screen : screens) {
			// Joined so every failure is recorded before the list is compared.
			screen.join();
		}
		// Comparing against an empty list prints every mismatch on failure.
		assertEquals(new ArrayList<String>(), wrong);
	}
}
