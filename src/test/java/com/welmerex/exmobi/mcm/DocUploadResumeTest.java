/*
 * Checks that an upload resumes when the server already holds part of the file. The test first
 * sends the first 100000 bytes of a 300000-byte file by hand, with the same event fields, URL and
 * headers the app uses and with the file's MD5 as its id. It then registers an upload observer and
 * starts a normal upload of the same path through DocBiz.uploadDocs. The first progress value
 * reported shows whether the transfer began from the server's offset or from zero.
 */
package com.welmerex.exmobi.mcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welmerex.exmobi.mam.sdk.manager.DocUploadManager;
import com.welmerex.exmobi.mam.sdk.manager.DocUploadTaskObserver;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mcm.event.DocUploadEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import com.welmerex.exmobi.mam.sdk.net.HttpFileUploadPost;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An upload the server already holds part of goes on from the server's index, not from 0. */
@RunWith(RobolectricTestRunner.class)
public class DocUploadResumeTest {

	private McmServerSupport mcm;
	/**
	 * Each progress value the observer reports, in the order it arrives.
	 */
	private final List<Integer> progress = new ArrayList<Integer>();
	/** Held here: the manager keeps its observers weakly. */
	private DocUploadTaskObserver observer;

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
	public void uploadGoesOnFromTheIndexTheServerHolds() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// 300000 bytes from Random(3), so the file's content and MD5 are the same on every run.
		byte[] data = new byte[300000];
		new Random(3).nextBytes(data);
		File f = new File(app.getExternalFilesDir(null), "half.bin");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		// an earlier try that broke off after the first 100000 bytes
		DocUploadEvent first = new DocUploadEvent();
		// The event is keyed by the file's MD5 and starts at index "0" with the full length, so
		// the bytes sent below are the file's first part.
		first.setFilePath(f.getPath());
		first.setFileid(FileUtils.getBigFileMD5(f.getPath()));
		first.setFileName(f.getName());
		first.setIndex("0");
		first.setLength(f.length());
		first.setType("document");
		first.setFoldertype("2");
		first.setFolderid("-1");
		// Builds the request by hand from the event's URL and headers, with only the first 100000
		// bytes as its body.
		HttpPost post = new HttpPost(first.getUrl());
		for (Header h : first.getHttpReqHead()) {
			post.addHeader(h);
		}
		post.setEntity(new ByteArrayEntity(Arrays.copyOf(data, 100000)));
		DefaultHttpClient client = HttpFileUploadPost.createTransferClient();
		try {
			client.execute(post).getEntity().consumeContent();
		} catch (java.net.SocketException e) {
			// the stand-in closes the connection after its reply; the bytes are stored by then
		}
		// Closes the client's connections before the real upload starts.
		client.getConnectionManager().shutdown();

		observer = new DocUploadTaskObserver() {
			public void onUpdateProgress(DocUploadItem item) {
				progress.add(item.getCurrentProgress());
			}

			public void onFinishTask(DocUploadItem item) {
			}

			public void onNewTask() {
			}
		};
		// Registered before the upload starts, so the first progress report is recorded.
		DocUploadManager.getInstance().addObserver(observer);
		// Uploads the same path into folder "-1", path "/", library "2", the values the hand-made
		// event used.
		DocBiz.uploadDocs(app, new ArrayList<String>(Arrays.asList(f.getPath())), "-1", "/", "2");
		McmTestSupport.waitFor(() -> DocUploadManager.getInstance().getUpLoadedList_().size() == 1);
		// The manager shows a success toast that names the file.
		assertEquals("half.bin上传成功.", ShadowToast.getTextOfLatestToast());
		// 100000 of 300000 bytes is 33%, so a first report of at least 33 shows the upload
		// continued from the server's index.
		assertTrue(progress.toString(), progress.get(0) >= 33);
	}
}
