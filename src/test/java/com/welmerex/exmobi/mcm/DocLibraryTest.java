/*
 * Runs the personal document library against the stub server that McmServerSupport starts, with
 * alice logged in before each test and the server stopped after it. Each test opens
 * EnterpriseDocActivity by its "type" extra and waits for the list to fill. It then acts through
 * the activity's own operations (doOp, doFolderClick) or through row buttons, and checks the names
 * that the list shows. Robolectric does not launch started activities, so the test builds each one
 * from the captured intent and feeds its result back to the library by hand. The move step needs
 * its calls in this order: build the picker, choose a folder and confirm it, wait for the picker
 * to finish, then deliver its result.
 */
package com.welmerex.exmobi.mcm;

import static com.welmerex.exmobi.mcm.McmServerSupport.answerDialog;
import static com.welmerex.exmobi.mcm.McmServerSupport.click;
import static com.welmerex.exmobi.mcm.McmServerSupport.names;
import static com.welmerex.exmobi.mcm.McmServerSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.welmerex.exmobi.mam.ui.activity.mcm.DocFileSearchActivity;
import com.welmerex.exmobi.mam.ui.activity.mcm.EnterpriseDocActivity;
import com.welmerex.exmobi.mam.ui.activity.mcm.FolderListActivity;
import com.zenvinex.MamWorkSpackComponent.stub.ResManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The personal library: browse, new folder, rename, move, search and delete, on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DocLibraryTest {

	/**
	 * Created anew for each test, because its constructor clears the static state left by earlier
	 * tests and starts a fresh server.
	 */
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

	/**
	 * Returns only once the list shows at least one entry, so callers can look rows up by name
	 * straight away; a library with no entries never satisfies this wait.
	 */
	private EnterpriseDocActivity open(String type) throws Exception {
		EnterpriseDocActivity act = Robolectric.buildActivity(EnterpriseDocActivity.class,
				new Intent().putExtra("type", type)).setup().get();
		McmTestSupport.waitFor(() -> !names(act).isEmpty());
		return act;
	}

	/**
	 * Resolves the SDK's prefixed view ids by short name, e.g. "doc_list" becomes the lookup
	 * "R.id.exmobi_mam_sdk_doc_list".
	 */
	private static int id(String name) {
		return ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_" + name);
	}

	@Test
	public void makeFolderRenameMoveAndDelete() throws Exception {
		// Library type "2" is the one the home screen's personal tile opens; alice's seed holds
		// the document meeting-notes.txt and the folder Drafts.
		EnterpriseDocActivity act = open("2");
		assertTrue(names(act).toString(), names(act).contains("meeting-notes.txt"));
		assertTrue(names(act).contains("Drafts"));

		// An empty folder name must be refused with exactly this toast text.
		act.doOp(com.welmerex.exmobi.mcm.event.DocumentsOperatorEvent.OP.OP_NEWFOLDER, null, "", -99, false);
		McmTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("the folder name is not valid", ShadowToast.getTextOfLatestToast());

		act.doOp(com.welmerex.exmobi.mcm.event.DocumentsOperatorEvent.OP.OP_NEWFOLDER, null, "Reports", -99, false);
		McmTestSupport.waitFor(() -> names(act).contains("Reports"));

		// The new name is given without an extension; names() joins the document name and its
		// type, so "minutes" shows up as "minutes.txt".
		act.doOp(com.welmerex.exmobi.mcm.event.DocumentsOperatorEvent.OP.OP_RENAME,
				McmServerSupport.item(act, "meeting-notes.txt"), "minutes", names(act).indexOf("meeting-notes.txt"), false);
		McmTestSupport.waitFor(() -> names(act).contains("minutes.txt"));

		// move: the row's menu opens the folder picker, which is answered with "Reports"
		com.welmerex.exmobi.mcm.DocBiz.goFolderActivity(act, McmServerSupport.item(act, "minutes.txt"),
				com.welmerex.exmobi.mcm.event.DocumentsOperatorEvent.OP.OP_MOVE, "2");
		// goFolderActivity starts the folder picker for a result; its intent is taken here so the
		// same intent can be used later to deliver the result.
		Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
		FolderListActivity picker = Robolectric.buildActivity(FolderListActivity.class, pick).setup().get();
		ListView folders = (ListView) picker.findViewById(id("doc_list"));
		// Waits until the picker lists more than one folder, then finds Reports by name; reports
		// stays -1 if no row matches.
		McmTestSupport.waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() > 1);
		int reports = -1;
		for (int i = 0; i < folders.getAdapter().getCount(); i++) {
			if ("Reports".equals(((com.welmerex.exmobi.mcm.event.FolderList) folders.getAdapter().getItem(i)).getFoldername())) {
				reports = i;
			}
		}
		// Choosing the row and pressing OK makes the picker set its result and finish.
		folders.performItemClick(null, reports, reports);
		picker.findViewById(id("ok_btn")).performClick();
		McmTestSupport.waitFor(() -> picker.isFinishing());
		// Delivering the picker's result under the original intent is what makes the library run
		// the move, after which the file leaves the root list.
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		McmTestSupport.waitFor(() -> !names(act).contains("minutes.txt"));

		// Opens Reports to check that the moved file arrived, then deletes it through its row
		// menu.
		act.doFolderClick((com.welmerex.exmobi.mcm.event.FolderList) McmServerSupport.item(act, "Reports"));
		McmTestSupport.waitFor(() -> names(act).contains("minutes.txt"));
		android.view.View minutes = row(act, "minutes.txt");
		click(minutes, "downmenu_layout");
		click(minutes, "d_del_btn");
		// Passing null presses the dialog's button without typing, which confirms the delete;
		// Reports is then left empty.
		answerDialog(null);
		McmTestSupport.waitFor(() -> names(act).isEmpty());
	}

	@Test
	public void backWhileASubfolderLoadsShowsTheParentFolder() throws Exception {
		EnterpriseDocActivity act = open("2");
		act.doFolderClick((com.welmerex.exmobi.mcm.event.FolderList) McmServerSupport.item(act, "Drafts"));
		// Idling the main looper runs the work posted by the folder click, so the back press lands
		// while Drafts is still loading; back must then show the root list, in exactly this order.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		act.onBackPressed();
		McmTestSupport.waitFor(() -> !names(act).isEmpty());
		assertEquals("[Drafts, meeting-notes.txt]", names(act).toString());
	}

	@Test
	@Config(qualifiers = "large")
	public void libraryListsOnATablet() throws Exception {
		EnterpriseDocActivity act = open("2");
		android.widget.TextView name = (android.widget.TextView) row(act, "meeting-notes.txt").findViewById(id("filename_txt"));
		assertEquals("meeting-notes.txt", name.getText().toString());
	}

	@Test
	public void searchFindsDocumentInAllFolders() throws Exception {
		// folderid "-1" starts the search at the root; docall_btn widens it to all folders, so
		// portal-proposal.txt, which is inside Drafts, is still found.
		DocFileSearchActivity search = Robolectric.buildActivity(DocFileSearchActivity.class,
				new Intent().putExtra("type", "2").putExtra("folderid", "-1")).setup().get();
		search.findViewById(id("docall_btn")).performClick();
		EditText input = (EditText) search.findViewById(id("searchbar_input_txt"));
		input.setText("portal");
		// Starts the search the way the keyboard's search key would.
		input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		McmTestSupport.waitFor(() -> !names(search).isEmpty());
		assertEquals("[portal-proposal.txt]", names(search).toString());
	}
}
