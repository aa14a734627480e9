/*
 * Runs the usage SDK against a MAM server stub. Two page starts a few milliseconds apart, with a
 * session time of 0, split the visits into two session files under the uaa folder. The older file
 * is stored encrypted. The upload service is then started with the intent the SDK sent for the new
 * session. The first start points at an unreachable URL and leaves the file. The second start
 * uploads the file and deletes it, and the stub records exactly one upload. That upload carries
 * the client info, the page label and the custom event, while the current session's file stays.
 */
package com.welmerex.mobileark.uaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.welmerex.mobiark.Singletons;
import com.welmerex.mobiark.Wait;
import com.welmerex.mobiark.utils.KAesUtil;
import com.welmerex.sdk.mobileArkUaaSdk;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.mam.MamServerStub;

@RunWith(RobolectricTestRunner.class)
public class UAAUploadServiceTest {

	@Before
	public void clearSingletons() throws Exception {
		// These three singletons are reset so that init below builds them again with this test's
		// context and server.
		Singletons.clear(com.welmerex.mobiark.uaa._UAAAgent.class, "mInstance");
		Singletons.clear(MobileArkUAAAgent.class, "mInstance");
		Singletons.clear(com.welmerex.mobiark.utils.UAAFileUtil.class, "mInstance");
	}

	@Test
	public void recordsAPageVisitInAnEncryptedSessionFileAndUploadsItOnceTheSessionEnds() throws Exception {
		MamServerStub.trustThisServer();
		MamServerStub server = MamServerStub.start(0, null);
		Application app = RuntimeEnvironment.getApplication();
		// A session ends when the next page starts later than the session time (0 s) after the last one ended.
		mobileArkUaaSdk.init(server.getHost(), String.valueOf(server.getPort()), "corp", 1, 0, app, "app1", "2.0", "1");
		mobileArkUaaSdk.onPageStart("home");
		mobileArkUaaSdk.onPageEnd("home", "Home");
		mobileArkUaaSdk.onEvent("buy", "home", "tap");
		// A short pause so the next page starts strictly after the last one ended, which closes
		// the session.
		Thread.sleep(5);
		mobileArkUaaSdk.onPageStart("list");

		final File dir = new File(app.getExternalFilesDir(null), "uaa");
		File[] files = dir.listFiles();
		// The test relies on the sort placing the ended session's file first and the current one
		// second.
		Arrays.sort(files);
		assertEquals(2, files.length);
		String stored = new String(java.nio.file.Files.readAllBytes(files[0].toPath()), "UTF-8");
		// The stored text is not plain JSON. It only becomes JSON after KAesUtil.decrypt.
		assertFalse(stored.startsWith("{"));
		JSONObject first = new JSONObject(KAesUtil.decrypt(stored));
		assertEquals("home", first.getJSONArray("normallog").getJSONObject(0).getString("activity"));

		Intent newSession = null;
		// Drains every started-service intent and keeps the last one carrying currentFilePath,
		// which names the new session's file.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getStringExtra("currentFilePath") != null) {
				newSession = i;
			}
		}
		assertEquals(files[1].getAbsolutePath(), newSession.getStringExtra("currentFilePath"));
		// The server cannot be reached at first; the next start still sends the file.
		final UAAUploadService service = Robolectric.buildService(UAAUploadService.class, newSession).create().get();
		// Loopback port 1 cannot be connected to, so this attempt fails and the file must survive
		// it.
		service.onStartCommand(new Intent(newSession).putExtra("url", "http://127.0.0.1:1/uaaup"), 0, 1);
		// Polls the private uploading flag through reflection to find out when the failed attempt
		// is over.
		final Field uploading = UAAUploadService.class.getDeclaredField("uploading");
		uploading.setAccessible(true);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !uploading.getBoolean(service);
			}
		});
		assertTrue(files[0].exists());
		// The original intent has no url override, and this attempt reaches the stub.
		service.onStartCommand(newSession, 0, 2);
		final File sent = files[0];
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return !sent.exists();
			}
		});
		JSONArray uploads = new JSONArray(server.getUsageUploads());
		JSONObject body = uploads.getJSONObject(0);
		assertEquals("app1", body.getJSONObject("clientinfo").getString("appkey"));
		assertEquals("Home", body.getJSONArray("normallog").getJSONObject(0).getString("activitylabel"));
		assertEquals("buy", body.getJSONArray("customlog").getJSONObject(0).getString("eventid"));
		assertEquals("home", body.getJSONArray("customlog").getJSONObject(0).getString("activity"));
		assertEquals("tap", body.getJSONArray("customlog").getJSONObject(0).getString("eventlabel"));
		// Only one upload is recorded: the failed attempt reached no server, and the current
		// session is not sent.
		assertEquals(1, uploads.length());
		// The current session's file is not uploaded and stays.
		assertTrue(files[1].exists());
		server.stop();
	}
}
