/*
 * Tests download, open and preview against the stub server, with alice logged in and her personal
 * library open before each test. setUp switches the device to Wi-Fi and waits until
 * meeting-notes.txt is listed, so both tests start from loaded rows in the shared act field.
 * Downloaded and previewed content is checked against the seed files the server serves, which
 * seed() reads from disk. A downloaded copy is compared byte for byte, while a preview page only
 * has to contain the document's first line.
 */
package com.welmerex.exmobi.mcm;

import static com.welmerex.exmobi.mcm.McmServerSupport.click;
import static com.welmerex.exmobi.mcm.McmServerSupport.names;
import static com.welmerex.exmobi.mcm.McmServerSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.exmobi.mam.exmobi.MamTestSupport;
import com.welmerex.exmobi.mam.sdk.manager.DocDownloadManager;
import com.welmerex.exmobi.mam.ui.activity.mcm.DocDownloadedActivity;
import com.welmerex.exmobi.mam.ui.activity.mcm.DocFilePreviewActivity;
import com.welmerex.exmobi.mam.ui.activity.mcm.EnterpriseDocActivity;
import com.zenvinex.MamWorkSpackComponent.stub.ResManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Download a document, find it in the downloaded list, open it, and preview another one. */
@RunWith(RobolectricTestRunner.class)
public class DocTransferJobTest {

	private McmServerSupport mcm;
	private EnterpriseDocActivity act;

	@Before
	public void setUp() throws Exception {
		mcm = new McmServerSupport();
		mcm.login("alice", "alice123");
		// Switches the device to Wi-Fi before the library opens.
		MamTestSupport.onWifi();
		act = Robolectric.buildActivity(EnterpriseDocActivity.class, new Intent().putExtra("type", "2")).setup().get();
		McmTestSupport.waitFor(() -> names(act).contains("meeting-notes.txt"));
	}

	@After
	public void tearDown() {
		mcm.stop();
	}

	private static int id(String name) {
		return ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_" + name);
	}

	/**
	 * Reads a seed document from alice's personal folder on the server, as a path relative to the
	 * working directory, e.g. seed("Drafts/portal-proposal.txt").
	 */
	private static String seed(String path) throws Exception {
		return new String(Files.readAllBytes(new File("stubs/mam-server/documents/personal/alice/" + path).toPath()),
				StandardCharsets.UTF_8);
	}

	@Test
	public void downloadThenFindInDownloadedListAndOpen() throws Exception {
		View notes = row(act, "meeting-notes.txt");
		click(notes, "downmenu_layout");
		click(notes, "d_download_btn");
		// The download runs in the background, so the test waits for the download manager's count
		// to reach one.
		McmTestSupport.waitFor(() -> DocDownloadManager.getInstance().getCount(1) == 1);

		DocDownloadedActivity downloaded = Robolectric.buildActivity(DocDownloadedActivity.class).setup().get();
		// The downloaded screen must show the count as the text "1" and exactly one row.
		assertEquals("1", ((TextView) downloaded.findViewById(id("result_txt"))).getText().toString());
		ListView list = (ListView) downloaded.findViewById(id("docresult_listview"));
		assertEquals(1, list.getAdapter().getCount());

		// a tap on the downloaded document opens its decrypted copy in a viewer
		click(row(act, "meeting-notes.txt"), "item_fileleft");
		// The tap starts an ACTION_VIEW intent whose data is a local file path, and that file must
		// equal the seed exactly when read as UTF-8.
		Intent view = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		String opened = new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8);
		assertEquals(seed("meeting-notes.txt"), opened);
	}

	@Test
	public void previewShowsThePagesOfADocument() throws Exception {
		// portal-proposal.txt lives in Drafts, so Drafts is opened before its row is looked up.
		act.doFolderClick((com.welmerex.exmobi.mcm.event.FolderList) McmServerSupport.item(act, "Drafts"));
		McmTestSupport.waitFor(() -> names(act).contains("portal-proposal.txt"));
		View doc = row(act, "portal-proposal.txt");
		click(doc, "downmenu_layout");
		click(doc, "d_yulan_btn");
		// The preview screen is started later, not within the click, so the test waits for the
		// started intent and then checks that it targets DocFilePreviewActivity.
		McmTestSupport.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent pages = shadowOf(act).getNextStartedActivity();
		assertEquals(DocFilePreviewActivity.class.getName(), pages.getComponent().getClassName());

		DocFilePreviewActivity preview = Robolectric.buildActivity(DocFilePreviewActivity.class, pages).setup().get();
		WebView web = (WebView) preview.findViewById(id("filep_wb"));
		McmTestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		File index = new File(shadowOf(web).getLastLoadedUrl().substring("file://".length()));
		String html = new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8);
		assertTrue(html, html.contains(seed("Drafts/portal-proposal.txt").split("\n")[0].trim()));
	}
}
