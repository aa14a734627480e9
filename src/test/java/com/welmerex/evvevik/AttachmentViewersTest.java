package com.welmerex.evvevik;

import static com.welmerex.evvevik.MailUiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welmerex.evvevik.activity.EvveVikMainAcitivity;
import com.welmerex.evvevik.util.ActivityUtil;

import stubserver.mail.MailServerStub;

/** Attachment previews: a picture in the image viewer, an archive in the list viewer and a file inside it, a page in the HTML viewer. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentViewersTest {

	/**
	 * Assigned in previewOf through start(true, …) and stopped by tearDown after each test.
	 */
	private MailServerStub server;

	@After
	public void tearDown() throws Exception {
		stop(server);
	}

	@Test
	public void pictureOpensInTheImageViewer() throws Exception {
		// Index 0 is expected to be the picture, the first entry of the seeded attachments array.
		Intent preview = previewOf(0);
		assertEquals(ImageViewActivity.class.getName(), preview.getComponent().getClassName());
		// setup() runs create, start and resume, so the image is loaded before the drawable is
		// checked.
		ImageViewActivity image = Robolectric.buildActivity(ImageViewActivity.class, preview).setup().get();
		assertNotNull(((ImageView) view(image, "imageView")).getDrawable());
	}

	@Test
	public void archiveListsItsFilesAndOpensOne() throws Exception {
		// Index 1 is expected to be the archive.
		Intent preview = previewOf(1);
		assertEquals(ListItemActivity.class.getName(), preview.getComponent().getClassName());
		ListItemActivity archive = Robolectric.buildActivity(ListItemActivity.class, preview).setup().get();
		ListView rows = (ListView) view(archive, "listView");
		// The zip holds "guide/readme.txt" and "plan.txt", which the viewer is expected to list as
		// three rows; row 0 is not checked here.
		assertEquals(3, rows.getCount());
		assertEquals("guide", text(rows, 1));
		assertEquals("plan.txt", text(rows, 2));
		// Position 2 and id 2 pick the plan.txt row, whose text entry must open in the text
		// viewer.
		rows.performItemClick(null, 2, 2);
		Intent page = waitForActivity(archive);
		assertEquals(TextViewActivity.class.getName(), page.getComponent().getClassName());
		TextViewActivity text = Robolectric.buildActivity(TextViewActivity.class, page).setup().get();
		// "Step one" comes from the content written for plan.txt.
		assertTrue(((TextView) view(text, "bodytext")).getText().toString().contains("Step one"));
	}

	@Test
	public void pageOpensInTheHtmlViewer() throws Exception {
		// Index 2 is the page, which the seed gives by inline text rather than by a file.
		Intent preview = previewOf(2);
		assertEquals(HtmlViewActivity.class.getName(), preview.getComponent().getClassName());
		HtmlViewActivity html = Robolectric.buildActivity(HtmlViewActivity.class, preview).setup().get();
		String url = shadowOf((WebView) view(html, "imageView")).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://" + server.getHost() + ":" + server.getPort() + "/pms/"));
		InputStream in = new URL(url).openStream();
		assertTrue(new String(readAll(in), "UTF-8").contains("Agenda"));
		in.close();
	}

	/** Alice opens a mail holding a picture and an archive and asks for the preview of one attachment. */
	private Intent previewOf(int attachment) throws Exception {
		// One temporary directory holds the attachment files and seed.json, because writeSeed
		// expects the files the attachments name to lie beside the seed.
		File dir = Files.createTempDirectory("seed").toFile();
		// A PNG drawable from the project's resources serves as the picture; the path is relative
		// to the working directory.
		Files.copy(Paths.get("src/main/res/drawable/evvevik_slidingmenu_shadow.png"), new File(dir, "chart.png").toPath());
		// One entry sits in a subfolder and one at the top, so the archive viewer has a folder row
		// and a file row.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "docs.zip")));
		zip.putNextEntry(new ZipEntry("guide/readme.txt"));
		zip.write("Read me".getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("plan.txt"));
		zip.write("Step one: budget".getBytes("UTF-8"));
		zip.close();
		JsonObject seed = seed();
		JsonObject mail = new JsonObject();
		mail.addProperty("from", "Bob<bob@corp.test>");
		JsonArray to = new JsonArray();
		to.add("alice@corp.test");
		mail.add("to", to);
		mail.addProperty("subject", "Files");
		mail.addProperty("body", "Chart and documents.");
		mail.addProperty("time", "2026-01-07 10:00:00");
		JsonArray files = new JsonArray();
		// For both files, "filename" (the shown name) and "file" (the file in dir) are the same.
		for (String name : new String[] { "chart.png", "docs.zip" }) {
			JsonObject a = new JsonObject();
			a.addProperty("filename", name);
			a.addProperty("file", name);
			files.add(a);
		}
		JsonObject page = new JsonObject();
		page.addProperty("filename", "agenda.html");
		page.addProperty("text", "<html><body>Agenda</body></html>");
		files.add(page);
		mail.add("attachments", files);
		seed.getAsJsonArray("mails").add(mail);
		server = start(true, writeSeed(seed, dir));

		// logIn returns the intent the welcome screen started, from which the main screen is
		// built.
		EvveVikMainAcitivity main = Robolectric.buildActivity(EvveVikMainAcitivity.class, logIn("alice", "alice123")).setup().get();
		ListView list = (ListView) view(main, "evvevik_mail_list");
		// Waits up to 600 × 100 ms = 60 s until the list holds at least three rows.
		for (int i = 0; i < 600 && list.getCount() < 3; i++) {
			idle(100);
		}
		// Rows from position 1 on are built and the one whose digest view shows the subject
		// "Files" is clicked.
		for (int i = 1; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if ("Files".equals(((TextView) view(row, "evvevik_mail_content_digest")).getText().toString())) {
				list.performItemClick(row, i, 0);
			}
		}
		// The reading screen is built from the intent the row click started.
		ReceiveActivity read = Robolectric.buildActivity(ReceiveActivity.class, waitForActivity(main)).setup().get();
		ViewGroup attachments = (ViewGroup) view(read, "filelayout");
		// One child per attachment: the picture, the archive and the page.
		assertEquals(3, attachments.getChildCount());
		attachments.getChildAt(attachment).performClick();
		// Clicking an attachment opens a dialog, and its preview item starts the viewer whose
		// intent is returned.
		ShadowDialog.getLatestDialog().findViewById(ActivityUtil.getResourcesIdentifier(read, "R.id.preivewitem")).performClick();
		return waitForActivity(read);
	}

	/**
	 * Copies the stream in 4096-byte chunks until read returns no more bytes.
	 */
	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Reads the text_high view of the row the adapter builds at that position.
	 */
	private static String text(ListView list, int position) {
		return ((TextView) view(list.getAdapter().getView(position, null, list), "text_high")).getText().toString();
	}
}
