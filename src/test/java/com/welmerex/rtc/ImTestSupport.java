package com.welmerex.rtc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welmerex.fhim.SdkFHIMEngine;
import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.rtc.service.IMNotificationService;
import com.welmerex.rtc.service.store.IMStoreService;
import com.zenvinex.FHImComponent.FHImlistComponent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.im.ImServer;

/** IM tests: the IM server stand-in in this JVM, a login through the start engine, a peer over HTTP. */
public final class ImTestSupport {
	private static ImServer server;

	public static synchronized ImServer server() throws Exception {
		if (server == null) {
			server = ImServer.start(0, new File(ImServer.DEFAULT_USERS));
		}
		return server;
	}

	/** Drops the IM singletons of an earlier test, whose context is gone. */
	public static void reset() {
		if (IMStoreService.instance != null) {
			IMStoreService.instance.logout();
			IMStoreService.instance = null;
		}
		IMCommService.release();
		IMNotificationService.gInstance = null;
		FHImlistComponent.imlistcom = null;
	}

	/** Logs the user in through the start engine and waits until the store is online. */
	public static void login(Context context, int user) throws Exception {
		ImServer s = server();
		SdkFHIMEngine.login(context, "imtest", s.getHost(), s.getPort(), s.getPort(), false, user, "tok" + user,
				"user " + user, "");
		waitFor("login of " + user, new Callable<Boolean>() {
			public Boolean call() {
				return IMStoreService.instance.isOnline();
			}
		});
		idle(300);
	}

	/** Runs the main looper, its clock following real time, until the condition holds (at most 60 s). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Runs the main looper for the given time. */
	public static void idle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** An API call as another user, as that user's client sends it; fields are the body's own. */
	public static JsonObject call(int user, String path, String fields) throws Exception {
		return call(server(), user, path, fields);
	}

	/** The same at the given server. */
	public static JsonObject call(ImServer at, int user, String path, String fields) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + at.getHost() + ":" + at.getPort() + path).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("{userId:" + user + ",sec:tok" + user + (fields.length() > 0 ? "," : "") + fields + "}")
				.getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			body.write(buf, 0, n);
		}
		in.close();
		return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
	}

	/** A text from one user to another, sent as the peer's client does. */
	public static JsonObject sendText(int from, int to, String text) throws Exception {
		return call(from, "/msg/SendMsg", "type:3,sender:" + from + ",receiver:" + to + ",group:0,time:"
				+ System.currentTimeMillis() / 1000 + ",mime:\"txt\",content:\"" + text + "\"");
	}
}
