/*
 * Checks the app download records and the download engine without a device. Records written by
 * AppDBUtil are rewritten by AppBiz.initAppDownDb, and later pause and delete calls act on one row
 * at a time. DownloadFile is driven against a JDK HttpServer on loopback, so each test sees the
 * exact Range header and bytes the client asked for. Tests that touch the network set the Global
 * context first and stop their server in a finally block, so a failed assertion does not leave the
 * port open.
 */
package com.welmerex.exmobi.mam.sdk.biz.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.welmerex.exmobi.mam.afinal.http.AjaxCallBack;
import com.welmerex.exmobi.mam.exmobi.MamTestSupport;
import com.welmerex.exmobi.mam.sdk.model.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Download records across a restart, and resuming a half-downloaded package. */
@RunWith(RobolectricTestRunner.class)
public class DownloadStateTest {

	/**
	 * Builds a record of app type "2" with the given id and numeric download state; every record
	 * in these tests uses the same type.
	 */
	private static AppDownloadItem item(String id, int state) {
		AppDownloadItem d = new AppDownloadItem();
		d.setAppid_(id);
		d.setApptype("2");
		d.setDownloadState(state);
		return d;
	}

	/**
	 * Reads back the state of the first row whose appid_ matches, so it assumes the id was
	 * inserted exactly once.
	 */
	private static int state(AppDBUtil db, String id) {
		return db.findItemsByWhereAndWhereValue("appid_", id, AppDownloadItem.class, null).get(0).getDownloadState();
	}

	@Test
	public void unfinishedDownloadsFailOnRestartAndPauseAndDeleteAreKept() {
		Context ctx = RuntimeEnvironment.getApplication();
		AppDBUtil db = new AppDBUtil(ctx);
		// Four records cover states 2, 7, 3 and 6, so one restart pass checks both the states that
		// get rewritten and those that are left alone.
		for (AppDownloadItem d : Arrays.asList(item("a", 2), item("b", 7), item("c", 3), item("d", 6))) {
			db.insertObject(d);
		}
		// After this pass, rows in state 2 or 7 read back as 5, while 3 and 6 keep their values.
		AppBiz.initAppDownDb(ctx);
		assertEquals(5, state(db, "a"));
		assertEquals(5, state(db, "b"));
		assertEquals(3, state(db, "c"));
		assertEquals(6, state(db, "d"));

		// The pause call is keyed by appid and app type; here it moves "d" from 6 to 3.
		db.pauseAppDownload("d", "2");
		assertEquals(3, state(db, "d"));
		// Deletion matches on the appid of the passed record, so a fresh item with state 0 is
		// enough to remove "c".
		db.delAppDownloadByAppId(item("c", 0));
		assertTrue(db.findItemsByWhereAndWhereValue("appid_", "c", AppDownloadItem.class, null).isEmpty());
		// A null column and value read every row: four inserted minus the deleted "c" leaves 3.
		assertEquals(3, db.findItemsByWhereAndWhereValue(null, null, AppDownloadItem.class, null).size());
	}

	@Test
	public void theDatabaseCopyStaysInTheAppsOwnFolder() {
		Context ctx = RuntimeEnvironment.getApplication();
		new AppDBUtil(ctx).insertObject(item("a", 2));
		AppBiz.copyDB(ctx);
		// The copy must land in the app's own external files folder and not be empty.
		assertTrue(new File(ctx.getExternalFilesDir(null), AppDBUtil.DB_NAME).length() > 0);
		// The shared external storage root must not get a copy.
		assertTrue(!new File(android.os.Environment.getExternalStorageDirectory(), AppDBUtil.DB_NAME).exists());
	}

	@Test
	public void aPartialFileIsResumedFromWhereItStopped() throws Exception {
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
		// Each byte holds its index modulo 256, so a resumed file with a shifted or duplicated
		// chunk fails the array comparison.
		final byte[] content = new byte[10000];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) i;
		}
		final List<String> ranges = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app.zip", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			// Removing every non-digit turns "bytes=4000-" into 4000; with no header the whole
			// body is sent from 0.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			// For a resume from 4000 the reply is 206 with 10000 - 4000 = 6000 bytes; a plain
			// request gets 200 and all 10000.
			ex.sendResponseHeaders(range == null ? 200 : 206, content.length - from);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(content, from, content.length - from);
			}
		});
		server.start();
		try {
			File file = File.createTempFile("app", ".zip");
			FileOutputStream half = new FileOutputStream(file);
			// Leaves the first 4000 bytes on disk, as an interrupted download would.
			half.write(content, 0, 4000);
			half.close();
			// A one-slot array lets the callback, which runs on another thread, hand the finished
			// file back to the test.
			final File[] done = new File[1];
			new DownloadFile().startDownloadFileByUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/app.zip",
					file.getPath(), new AjaxCallBack<File>() {
						@Override
						public void onSuccess(File f, Header[] headers) {
							done[0] = f;
						}
					});
			MamTestSupport.waitFor(() -> done[0] != null);
			// Exactly one request must have been made, and it must start at the 4000 bytes already
			// on disk.
			assertEquals(Arrays.asList("bytes=4000-"), ranges);
			assertTrue(Arrays.equals(content, java.nio.file.Files.readAllBytes(done[0].toPath())));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void theSizeOfADownloadIsCountedOnADeviceWithCommaDecimals() {
		// (the first progress of a download sizes the package in KB)
		java.util.Locale before = java.util.Locale.getDefault();
		// Germany writes 1.5 as "1,5", so a size formatted and parsed back through the default
		// locale would break here.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			// 1536 bytes is 1536 / 1024 = 1.5 KB, compared with no tolerance.
			assertEquals(1.5, com.welmerex.exmobi.mam.sdk.util.FileUtils.byteToKB(1536), 0);
		} finally {
			// Restores the locale so later tests in the same JVM are not affected.
			java.util.Locale.setDefault(before);
		}
	}

	@Test
	public void aDownloadStartsWhileTwoOthersAreStillRunning() throws Exception {
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
		// Holds the second half of every "/big" reply until the finally block releases it.
		final CountDownLatch release = new CountDownLatch(1);
		final AtomicInteger asked = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets the blocked "/big" handlers and the "/small.zip" handler run at the
		// same time.
		server.setExecutor(Executors.newCachedThreadPool());
		// a large package: half of it at once, the rest only when the test lets it go
		server.createContext("/big", ex -> {
			// Declares 2000 bytes but sends only 1000 before blocking, so each large download
			// stays open.
			ex.sendResponseHeaders(200, 2000);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(new byte[1000]);
				out.flush();
				asked.incrementAndGet();
				// Counts the request after its first half is flushed; the third download waits on
				// this counter.
				release.await();
				out.write(new byte[1000]);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		server.createContext("/small.zip", ex -> {
			ex.sendResponseHeaders(200, 10);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(new byte[10]);
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		final File[] done = new File[3];
		final AtomicInteger ended = new AtomicInteger();
		try {
			for (int i = 0; i < 3; i++) {
				if (i == 2) {
					// The small download starts only once both large requests are being served, so
					// two transfers are truly under way.
					MamTestSupport.waitFor(() -> asked.get() == 2);
				}
				final int n = i;
				// Any path under "/big" reaches the blocking handler, since the server matches
				// contexts by prefix.
				new DownloadFile().startDownloadFileByUrl(base + (i < 2 ? "/big" + i + ".zip" : "/small.zip"),
						File.createTempFile("app", ".zip").getPath(), new AjaxCallBack<File>() {
							@Override
							public void onSuccess(File f, Header[] headers) {
								done[n] = f;
								ended.incrementAndGet();
							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								ended.incrementAndGet();
							}
						});
			}
			// the third package comes while the two large ones are still under way
			MamTestSupport.waitFor(() -> done[2] != null);
			// The small package must finish, at full length, while both large ones are still
			// blocked.
			assertEquals(10, done[2].length());
		} finally {
			// Lets the large replies complete so their client threads can end.
			release.countDown();
			// Waits until all three callbacks have reported, success or failure, before stopping
			// the server.
			MamTestSupport.waitFor(() -> ended.get() == 3);
			server.stop(0);
		}
	}
}
