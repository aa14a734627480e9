/*
 * Drives the mail-reading screen end to end under Robolectric, against a MailServerStub that each
 * test starts and tearDown stops. Every test reaches a ReceiveActivity through openFirstMail,
 * which logs in, waits for the inbox list and taps its first mail. Each screen the read screen
 * starts is then built from the intent it was launched with. Toolbar buttons are picked by child
 * position, so answer depends on the order reply, reply all, forward.
 */
package com.welmerex.evvevik;

import static com.welmerex.evvevik.MailUiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.evvevik.activity.EvveVikMainAcitivity;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.model.Mailinfo;
import com.welmerex.evvevik.util.ActivityUtil;

import stubserver.mail.MailServerStub;

/** Reading a mail: body, attachment preview, reply, reply all, forward; attachment download. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveActivityTest {

	/**
	 * Assigned in openFirstMail, which every test here calls, so tearDown always has a server to
	 * stop.
	 */
	private MailServerStub server;

	@After
	public void tearDown() throws Exception {
		stop(server);
	}

	@Test
	public void openAMailPreviewItsAttachmentAndReply() throws Exception {
		ReceiveActivity read = openWelcomeMail();
		assertEquals("Welcome", ((TextView) view(read, "textwelcome")).getText().toString());
		// The read screen fills the body only after it opens, so the loop idles in steps of 100
		// until the text is non-empty, for at most 600 rounds. If the body never comes, the
		// assertion below fails instead of the test hanging.
		for (int i = 0; i < 600 && ((TextView) view(read, "textmailbody")).getText().length() == 0; i++) {
			idle(100);
		}
		assertTrue(((TextView) view(read, "textmailbody")).getText().toString().contains("the notes of our meeting"));

		// The mail carries one attachment, so filelayout must hold exactly one child. Clicking it
		// opens a dialog whose preview and download items are found by resource name.
		ViewGroup files = (ViewGroup) view(read, "filelayout");
		assertEquals(1, files.getChildCount());
		files.getChildAt(0).performClick();
		Dialog choice = ShadowDialog.getLatestDialog();
		choice.findViewById(ActivityUtil.getResourcesIdentifier(read, "R.id.preivewitem")).performClick();
		// The preview is checked by its target class and then built from that same intent, so
		// TextViewActivity sees the extras the read screen put in.
		Intent preview = waitForActivity(read);
		assertEquals(TextViewActivity.class.getName(), preview.getComponent().getClassName());
		TextViewActivity text = Robolectric.buildActivity(TextViewActivity.class, preview).setup().get();
		// The preview text also arrives later, so it is polled the same way as the body.
		for (int i = 0; i < 600 && ((TextView) view(text, "bodytext")).getText().length() == 0; i++) {
			idle(100);
		}
		assertTrue(((TextView) view(text, "bodytext")).getText().toString().contains("Travel plan"));

		// Child 0 is reply: the compose screen must address only the sender, shown as "Bob," with
		// its trailing comma, and keep the original subject at the end.
		ViewGroup toolbar = (ViewGroup) view(read, "menbar_button_layout");
		toolbar.getChildAt(0).performClick();
		Intent reply = waitForActivity(read);
		assertEquals(SentMailbodyActivity.class.getName(), reply.getComponent().getClassName());
		SentMailbodyActivity write = Robolectric.buildActivity(SentMailbodyActivity.class, reply).setup().get();
		assertEquals("Bob,", ((TextView) view(write, "senttoinfo")).getText().toString());
		assertTrue(((TextView) view(write, "senttosubjectinfo")).getText().toString().endsWith("Welcome"));
	}

	@Test
	public void downloadedAttachmentOpensInAViewer() throws Exception {
		ReceiveActivity read = openWelcomeMail();
		((ViewGroup) view(read, "filelayout")).getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(ActivityUtil.getResourcesIdentifier(read, "R.id.downloaditem")).performClick();
		Intent open = waitForActivity(read);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The file is read back from the path in the VIEW intent's data, so the download must have
		// finished before the intent was started.
		assertTrue(new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), "UTF-8").contains("Travel plan"));
		// the viewer may read it, but no other app may change it
		assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(open.getData().getPath()).toPath())));
	}

	@Test
	public void replyAllAddressesTheSenderAndTheCopiesButNotMe() throws Exception {
		// bob opens his first mail and taps button 1, reply all. The sender goes to the to field
		// and the copies to cc, and bob's own address is left out.
		SentMailbodyActivity write = answer(openFirstMail("bob", "bob123", false), 1);
		assertEquals("Alice,", ((TextView) view(write, "senttoinfo")).getText().toString());
		assertTrue(((TextView) view(write, "senttoccinfo")).getText().toString().contains("carol"));
		assertTrue(((TextView) view(write, "senttosubjectinfo")).getText().toString().endsWith("Team lunch"));
	}

	@Test
	public void forwardKeepsTheAttachmentAndLeavesTheRecipientsEmpty() throws Exception {
		SentMailbodyActivity write = answer(openWelcomeMail(), 2);
		// Forward, button 2, leaves the to field empty, puts a fixed prefix before the subject and
		// carries the attachment over under its own name.
		assertEquals("", ((TextView) view(write, "senttoinfo")).getText().toString());
		assertEquals("转发：Welcome", ((TextView) view(write, "senttosubjectinfo")).getText().toString());
		assertEquals("notes.txt", ((TextView) view(write, "attach_name")).getText().toString());
	}

	@Test
	public void aNewMailShowsItsBodyAtTheFirstOpenAfterTheComposeScreen() throws Exception {
		// With compose true, the compose screen is opened before the mail. The wait ends on either
		// a body or a toast, and the null toast check turns an error toast into a failure instead
		// of a wasted wait.
		ReceiveActivity read = openFirstMail("alice", "alice123", true);
		TextView body = (TextView) view(read, "textmailbody");
		idleUntil(() -> body.getText().length() > 0 || ShadowToast.getLatestToast() != null);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(body.getText().toString().contains("the notes of our meeting"));
	}

	/** Taps the given button of the mail's toolbar (0 reply, 1 reply all, 2 forward) and opens the screen it starts. */
	private static SentMailbodyActivity answer(ReceiveActivity read, int button) throws Exception {
		((ViewGroup) view(read, "menbar_button_layout")).getChildAt(button).performClick();
		// The target is checked before the screen is built, so a wrong screen fails here with a
		// clear message.
		Intent write = waitForActivity(read);
		assertEquals(SentMailbodyActivity.class.getName(), write.getComponent().getClassName());
		return Robolectric.buildActivity(SentMailbodyActivity.class, write).setup().get();
	}

	/** Alice logs in and opens the mail "Welcome" (with the attachment notes.txt) from her inbox. */
	private ReceiveActivity openWelcomeMail() throws Exception {
		return openFirstMail("alice", "alice123", false);
	}

	/** The account logs in (opening the compose screen first, if asked) and opens the first mail of its inbox. */
	private ReceiveActivity openFirstMail(String account, String password, boolean compose) throws Exception {
		// Started here rather than in a setup method, so each test gets a fresh server with the
		// seeded mail.
		server = start(true);
		EvveVikMainAcitivity main = Robolectric.buildActivity(EvveVikMainAcitivity.class, logIn(account, password)).setup().get();
		if (compose) {
			click(main, "evvevik_write_new_mail");
			// The compose screen is built and left open; that earlier screen is what the new-mail
			// test needs before the first read.
			Robolectric.buildActivity(SentMailbodyActivity.class, waitForActivity(main)).setup();
		}
		ListView list = (ListView) view(main, "evvevik_mail_list");
		// Position 0 is the list's header row, so the inbox is ready once the count reaches 2, and
		// the first mail is item 1.
		for (int i = 0; i < 600 && list.getCount() < 2; i++) {
			idle(100);
		}
		// no body stored yet: the read screen fetches it
		assertEquals(0, Services.messageMng.getMessageInfoListByMailuid(((Mailinfo) list.getAdapter().getItem(1)).getMailuid()).ishasbody);
		// A fresh row view from the adapter stands in for the tapped row at position 1; the intent
		// this starts is used to build the returned ReceiveActivity.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		return Robolectric.buildActivity(ReceiveActivity.class, waitForActivity(main)).setup().get();
	}
}
