package com.evvevik.welmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.service.AccountAuthManageService;
import com.welmerex.gaea.client.base.HostLog;

import stubserver.mail.MailServerStub;

/** What the mail tests share: the host's start against the stand-in, log-in, waiting for callbacks. */
public class MailTestSupport {

	/** A server stand-in of its own, on the shipped seed as the test changes it (read as the server starts). */
	public static MailServerStub startServer(Consumer<JsonObject> change) throws Exception {
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(MailServerStub.DEFAULT_SEED)),
				StandardCharsets.UTF_8)).getAsJsonObject();
		change.accept(seed);
		File file = File.createTempFile("seed", ".json");
		try {
			Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
			return MailServerStub.start(0, file);
		} finally {
			file.delete();
		}
	}

	/** The host's start (initEvveVik), pointed at the stand-in, with no mail stored locally yet. */
	public static Application start(MailServerStub server) {
		Application app = RuntimeEnvironment.getApplication();
		// an earlier test's requests end first, so that their answers do not reach this one
		for (int i = 0; i < 1200 && requestsUnderWay(); i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		HostLog.clear();
		ExMobiEngineSDKEvvevik.initEvveVik(app, false);
		assertEquals(0, ExMobiEngineSDKEvvevik.setPMSServer(server.getHost(), String.valueOf(server.getPort())));
		Services.messageMng.deleteAllMessage();
		// the bodies still to fetch are kept in a static list, which would hold an earlier test's mails
		Services.mailwaitgetbody.clear();
		return app;
	}

	private static boolean requestsUnderWay() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof com.welmerex.evvevik.http.HttpThread && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/** Runs the login service the module started, as the system would, and the main looper until from got a callback. */
	public static String waitForCallback(Application app, String from) throws Exception {
		for (int i = 0; i < 1200; i++) {
			Intent started;
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				if (started.getComponent().getClassName().equals(AccountAuthManageService.class.getName())) {
					Robolectric.buildService(AccountAuthManageService.class, started).create().startCommand(0, 1);
				}
			}
			ShadowLooper.idleMainLooper();
			String last = HostLog.last(from);
			if (last != null) {
				return last;
			}
			Thread.sleep(50);
		}
		return null;
	}

	public static void logIn(Application app, String account, String password) throws Exception {
		ExMobiEngineSDKEvvevik.setUserAccount(account, password);
		assertEquals(0, ExMobiEngineSDKEvvevik.startSyncStatus(app));
		String result = waitForCallback(app, "JSPMailSyncStatus");
		assertNotNull("no login callback", result);
		assertTrue(result, result.startsWith("true"));
		HostLog.clear();
	}

	/** Idles the main looper until the address holds count mails (60 s at most). */
	public static void waitForMailCount(String address, int count) throws Exception {
		for (int i = 0; i < 1200 && ExMobiEngineSDKEvvevik.getAllMailCount(address) != count; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}
}
