/*
 * Tests sharing from the personal library, with alice logged in first through McmServerSupport and
 * the server stopped after each test. shareWithBob drives the whole chain by hand: select rows,
 * open the share screen, search for bob and pick him, return that result to the share screen, then
 * confirm. Later steps log in as bob, which replaces the session, and open library "3" to see what
 * bob receives. The link test goes through another path: the link screen copies a URL to the
 * clipboard, and bob opens that URL with its password through DocBiz.forwardShareDetailActivity.
 */
package com.welmerex.exmobi.mcm;

import static com.welmerex.exmobi.mcm.McmServerSupport.click;
import static com.welmerex.exmobi.mcm.McmServerSupport.names;
import static com.welmerex.exmobi.mcm.McmServerSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.welmerex.exmobi.mam.ui.activity.mcm.EnterpriseDocActivity;
import com.welmerex.exmobi.mam.ui.activity.mcm.McmFxActivity;
import com.welmerex.exmobi.mam.ui.activity.mcm.McmShareActivity;
import com.welmerex.exmobi.mam.ui.activity.mcm.McmShareFilePickActivity;
import com.welmerex.exmobi.mam.ui.activity.mcm.ShareUserSearchActivity;
import com.zenvinex.MamWorkSpackComponent.stub.ResManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing a document with a colleague, and by a link, and opening it as the receiver. */
@RunWith(RobolectricTestRunner.class)
public class DocShareTest {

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

	private static int id(String name) {
		return ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_" + name);
	}

	/**
	 * Waits for the given name rather than for any entry, so the rows the caller then looks up by
	 * that name are sure to be bound.
	 */
	private static EnterpriseDocActivity library(String type, String expect) throws Exception {
		EnterpriseDocActivity act = Robolectric.buildActivity(EnterpriseDocActivity.class,
				new Intent().putExtra("type", type)).setup().get();
		McmTestSupport.waitFor(() -> names(act).contains(expect));
		return act;
	}

	/** Long press starts selection; the items are checked for the bottom bar. */
	private static void select(EnterpriseDocActivity act, String... names) {
		// Only the first name's row gets the long press, which turns on selection; then every
		// listed name, the first one included, has its checkbox set.
		row(act, names[0]).findViewById(id("item_fileleft")).performLongClick();
		for (String name : names) {
			((android.widget.CompoundButton) row(act, name).findViewById(id("file_checkbox"))).setChecked(true);
		}
	}

	/** Shares the items of the user's library "2" with bob. */
	private static void shareWithBob(String... names) throws Exception {
		EnterpriseDocActivity act = library("2", names[0]);
		select(act, names);
		// The bottom bar's share button starts McmShareActivity for a result, and the test builds
		// that screen from the captured intent.
		act.findViewById(id("person_gx_btn")).performClick();
		Intent shareIntent = shadowOf(act).getNextStartedActivityForResult().intent;
		McmShareActivity share = Robolectric.buildActivity(McmShareActivity.class, shareIntent).setup().get();

		// The search screen runs the same way: type "bob", run the search, wait until exactly one
		// user is listed, tap that user's freshly bound row, then confirm with img_third.
		share.findViewById(id("search_layout_btn")).performClick();
		Intent searchIntent = shadowOf(share).getNextStartedActivityForResult().intent;
		ShareUserSearchActivity search = Robolectric.buildActivity(ShareUserSearchActivity.class, searchIntent).setup().get();
		EditText input = (EditText) search.findViewById(id("searchbar_input_txt"));
		input.setText("bob");
		input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		ListView users = (ListView) search.findViewById(id("user_list"));
		McmTestSupport.waitFor(() -> users.getAdapter().getCount() == 1);
		users.getAdapter().getView(0, null, users).performClick();
		search.findViewById(id("img_third")).performClick();
		// bob reaches the share screen only when the search screen's result is delivered under the
		// intent that started it.
		shadowOf(share).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());

		// Confirming the share must finish the screen with RESULT_OK; the assertion runs only
		// after isFinishing turns true.
		share.findViewById(id("img_third")).performClick();
		McmTestSupport.waitFor(() -> share.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
	}

	@Test
	public void shareWithBobWhoFindsItInSharedLibrary() throws Exception {
		shareWithBob("meeting-notes.txt");
		// The second login replaces alice's session, and library "3" then lists what has been
		// shared with bob.
		mcm.login("bob", "bob123");
		EnterpriseDocActivity shared = library("3", "meeting-notes.txt");
		assertTrue(names(shared).toString(), names(shared).contains("meeting-notes.txt"));
	}

	@Test
	public void ownerWithdrawsAShareFromSharedLibrary() throws Exception {
		// A document and a folder are shared together, so that after the document is withdrawn
		// Drafts remains as proof that only the selected item was removed.
		shareWithBob("meeting-notes.txt", "Drafts");
		// alice finds what she shares in library "3" and may cancel its sharing there
		EnterpriseDocActivity shared = library("3", "meeting-notes.txt");
		select(shared, "meeting-notes.txt");
		// For the owner the withdraw button must be enabled once a row is selected; pressing it
		// must leave exactly ["Drafts"] in the list.
		assertTrue(shared.findViewById(id("fx_btn")).isEnabled());
		shared.findViewById(id("fx_btn")).performClick();
		McmTestSupport.waitFor(() -> names(shared).equals(java.util.Arrays.asList("Drafts")));

		mcm.login("bob", "bob123");
		// bob's shared list is waited on by Drafts, which is still shared, and the withdrawn
		// document must be absent from it.
		EnterpriseDocActivity bobs = library("3", "Drafts");
		assertFalse(names(bobs).toString(), names(bobs).contains("meeting-notes.txt"));
	}

	@Test
	public void shareLinkIsCopiedAndOpensForTheReceiver() throws Exception {
		EnterpriseDocActivity act = library("2", "meeting-notes.txt");
		// The link screen is built directly, with the library's list item as the "obj" extra, so
		// the item must be Serializable.
		McmFxActivity fx = Robolectric.buildActivity(McmFxActivity.class, new Intent(act, McmFxActivity.class)
				.putExtra("obj", (java.io.Serializable) McmServerSupport.item(act, "meeting-notes.txt"))).setup().get();
		((EditText) fx.findViewById(id("fx_pwd_txt"))).setText("k1");
		// With the password set to "k1", position 0 of the ops grid produces the link and puts it
		// on the clipboard, and the link must contain "/p/".
		GridView ops = (GridView) fx.findViewById(id("fx_ops_grid"));
		ops.performItemClick(null, 0, 0);
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		McmTestSupport.waitFor(() -> clip.hasPrimaryClip());
		String link = clip.getPrimaryClip().getItemAt(0).getText().toString();
		assertTrue(link, link.contains("/p/"));

		mcm.login("bob", "bob123");
		// As bob, the copied link and a sharer name open the file pick screen from the host's main
		// activity, and that screen asks for the password.
		DocBiz.forwardShareDetailActivity(mcm.main, link, "Alice Wang");
		Intent pick = shadowOf(mcm.main).getNextStartedActivity();
		McmShareFilePickActivity picker = Robolectric.buildActivity(McmShareFilePickActivity.class, pick).setup().get();
		((EditText) picker.findViewById(id("docpick_input_txt"))).setText("k1");
		// Submitting the same "k1" makes the picker start the share listing, which is built from
		// that intent and must show the document.
		picker.findViewById(id("docpick_input_btn")).performClick();
		McmTestSupport.waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);
		Activity listing = Robolectric.buildActivity(
				com.welmerex.exmobi.mam.ui.activity.mcm.EnterpriseDocShareActivity.class, shadowOf(picker).getNextStartedActivity())
				.setup().get();
		McmTestSupport.waitFor(() -> names(listing).contains("meeting-notes.txt"));
	}
}
