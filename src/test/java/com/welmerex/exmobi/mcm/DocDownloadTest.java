/*
 * Exercises the document download engine against a loopback HTTP server that serves one fixed
 * 50,000-byte body. Setup signs a user in, sets the crypto password and starts a server whose
 * handler records each path and Range header, serves from the requested offset, and holds any path
 * ending in "/slow" until a latch opens. Records are built with item(), stored through DocBiz or
 * McmDbUtil, and read back with stored(). The tests check resume offsets, encrypted storage, the
 * queue that runs one download while the next waits, and the finished list. Teardown opens the
 * latch before stopping the server so held handlers can finish.
 */
package com.welmerex.exmobi.mcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.welmerex.exmobi.mam.sdk.manager.DocDownloadManager;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.mobileark.crpto.api.CryptoSDKManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules of the download engine: resume from a partial file, one download at a time with a queue,
 * pause, and the finished list. Files come from a small HTTP server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class DocDownloadTest {

	private HttpServer server;
	/**
	 * A fixed seed of 7 gives the same random bytes on every run, so any misplaced byte fails the
	 * comparison.
	 */
	private final byte[] content = new byte[50000];
	/**
	 * Synchronized because handlers run on pool threads while the test reads the list.
	 */
	private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Counted down only in teardown, so a "/slow" download stays blocked for the whole test unless
	 * it is paused.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private Application app;

	@Before
	public void setUp() throws Exception {
		new Random(7).nextBytes(content);
		app = McmTestSupport.signIn("alice", "127.0.0.1", 1);
		CryptoSDKManager.getInstance().getCryptoInterface().setPws("doc-key");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/files/", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(ex.getRequestURI().getPath() + " " + range);
			if (ex.getRequestURI().getPath().endsWith("/slow")) {
				try {
					// Waits at most 20 seconds, so a missed release cannot hang the server
					// forever.
					release.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// An interrupted handler returns without sending any response.
					return;
				}
			}
			// "bytes=20000-" becomes 20000, giving a 206 reply of 50000 - 20000 = 30000 bytes.
			int start = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			ex.sendResponseHeaders(range == null ? 200 : 206, content.length - start);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(content, start, content.length - start);
			} catch (Exception e) {
				// the client stopped
			}
		});
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
	}

	@After
	public void tearDown() {
		release.countDown();
		server.stop(0);
	}

	private DocDownloadItem item(String id, int state) {
		DocDownloadItem d = new DocDownloadItem();
		d.setDocumentid(id);
		d.setDocumentname("doc " + id);
		d.setType("bin");
		d.setFolderName("/");
		// Each record's URL path ends in its id, so "slow" reaches the blocking branch.
		d.setDownloadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + id);
		// The local file lives in the doc download directory, named after the id.
		d.setFilePath(Utils.getDocDownLoadDirectory() + "/" + id + ".bin");
		d.setLoadingCategoryName();
		d.setOwnAccount("alice");
		d.setDownloadState(state);
		return d;
	}

	/**
	 * Looks up a record by id with the given flag; the tests poll the false form to wait for a
	 * finished download.
	 */
	private DocDownloadItem stored(String id, boolean loading) {
		return McmDbUtil.getInstance(app).findDocById(id, loading);
	}

	@Test
	public void pausedDownloadResumesFromPartialFileAndIsStoredEncrypted() throws Exception {
		DocDownloadItem d = item("d1", 3);
		try (FileOutputStream out = new FileOutputStream(d.getFilePath())) {
			// Writes the first 20000 plain bytes as the partial file the engine must resume from.
			out.write(content, 0, 20000);
		}
		McmDbUtil.getInstance(app).insertDoc(d);

		DocBiz.continueDownloadDoc(app, d);
		McmTestSupport.waitFor(() -> stored("d1", false) != null);

		// Exactly one request, starting at byte 20000.
		assertEquals("[/files/d1 bytes=20000-]", ranges.toString());
		DocDownloadItem done = stored("d1", false);
		// The finished record has state 6 and a progress count equal to the full 50000 bytes.
		assertEquals(6, done.getDownloadState().intValue());
		assertEquals(content.length, done.getProgressCount());
		assertEquals(0, DocDownloadManager.getInstance().getCurrentDownloadTasks(app).size());
		assertEquals("d1", DocDownloadManager.getInstance().getDownLoadInfos(1).get(0).getDocumentid());
		// The finished table also gets a row of type "1" with the document's id and file type.
		ArrayList<DocFinishItem> finished = McmDbUtil.getInstance(app).findItemsByWhereAndWhereValue(
				McmDbManager.MCM_TABLE_FINISH, "type=?", new String[] { "1" }, DocFinishItem.class, null);
		assertEquals("d1", finished.get(0).getDocumentid());
		assertEquals("bin", finished.get(0).getfType());

		File plain = new File(app.getCacheDir(), "d1.plain");
		// The file on disk is stored encrypted; decrypting it with the password set in setUp must
		// give back the original bytes.
		CryptoSDKManager.getInstance().getFileMInterface(app).decryptFile(d.getFilePath(), plain.getPath());
		assertArrayEquals(content, Files.readAllBytes(plain.toPath()));
	}

	@Test
	public void secondDownloadWaitsInQueueAndStartsWhenFirstIsPaused() throws Exception {
		DocDownloadItem slow = item("slow", 7);
		DocBiz.addToDowloadQueen(app, slow);
		DocDownloadItem next = item("next", 7);
		DocBiz.addToDowloadQueen(app, next);
		// While "slow" holds the only running slot, "next" is stored in state 8, and two tasks are
		// counted.
		assertEquals(8, stored("next", true).getDownloadState().intValue());
		assertEquals(2, DocDownloadManager.getInstance().getCurrentDocTasks(app));

		// Pausing sets "slow" to 3 and frees the slot, so "next" starts and finishes.
		DocBiz.pauseDocDownload(slow, app, true);
		assertEquals(3, stored("slow", true).getDownloadState().intValue());
		McmTestSupport.waitFor(() -> stored("next", false) != null);

		// "slow" is still paused after "next" completes.
		assertEquals(3, stored("slow", true).getDownloadState().intValue());
		assertEquals(1, DocDownloadManager.getInstance().getCount(1));
		assertEquals(1, DocDownloadManager.getInstance().getCurrentDownloadTasks(app).size());
		// After "next" completes, no DocDownloadFileManager task remains running.
		assertTrue(DocDownloadBiz.getInstance().getCurrentTask(DocDownloadFileManager.class).isEmpty());
	}
}
