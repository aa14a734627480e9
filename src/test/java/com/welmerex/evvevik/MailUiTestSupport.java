package com.welmerex.evvevik;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvevik.welmerex.ExMobiEngineSDKEvvevik;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welmerex.evvevik.main.Current;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.ContactManager;
import com.welmerex.evvevik.manage.InboxManager;
import com.welmerex.evvevik.manage.OutboxManager;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.pminterface.PMailObject;
import com.welmerex.evvevik.store.Database;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.gaea.client.base.HostLog;

import stubserver.mail.MailServerStub;

/** Shared steps of the mail screen tests: the module as the launcher starts it, the mail server stand-in, views by name. */
public final class MailUiTestSupport {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts the stand-in; with host, the module is started as the launcher's Mail entry does and pointed at the stand-in,
	 * without, as a standalone build whose first screen is EvvevikActivity.
	 */
	public static MailServerStub start(boolean host) throws Exception {
		return start(host, null);
	}

	/** As start(host), the stand-in reading the given seed file (null: the one that ships beside it). */
	public static MailServerStub start(boolean host, File seed) throws Exception {
		resetModule();
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		MailServerStub server = MailServerStub.start(0, seed);
		PMailObject.isfromthird = false;
		if (host) {
			ExMobiEngineSDKEvvevik.initEvveVik(app(), false);
			ExMobiEngineSDKEvvevik.setPMSServer(server.getHost(), String.valueOf(server.getPort()));
		}
		return server;
	}

	/** The seed that ships beside the stand-in, for a test to change and write with writeSeed. */
	public static JsonObject seed() throws Exception {
		Reader in = new InputStreamReader(new FileInputStream(MailServerStub.DEFAULT_SEED), "UTF-8");
		try {
			return JsonParser.parseReader(in).getAsJsonObject();
		} finally {
			in.close();
		}
	}

	/** Writes the seed into dir (where the files its attachments name lie) and returns its file. */
	public static File writeSeed(JsonObject seed, File dir) throws Exception {
		File file = new File(dir, "seed.json");
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		out.write(seed.toString());
		out.close();
		return file;
	}

	/** Stops the stand-in and drops the module's singletons, so that later tests (of any part) start clean. */
	public static void stop(MailServerStub server) throws Exception {
		server.stop();
		resetModule();
	}

	/**
	 * The module keeps its state in singletons, made once per process; Robolectric gives each test a new application but
	 * keeps the classes, so the singletons of an earlier test (database, settings, lists) are dropped here.
	 */
	public static void resetModule() throws Exception {
		Object[][] singletons = { { Database.class, "database" }, { Global.class, "gInstance_" }, { PMailObject.class, "gInstance_" },
				{ InboxManager.class, "instance" }, { OutboxManager.class, "outboxManager" }, { ContactManager.class, "instance" },
				{ Current.class, "instance" } };
		for (Object[] s : singletons) {
			Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		Services.context = null;
		Services.mailwaitgetbody.clear();
		ActivityUtil.activityList.clear();
	}

	/**
	 * Logs in as the host does (account, then the sync that authenticates it) and opens Mail as the launcher's entry
	 * does; returns the screen the welcome screen opened next.
	 */
	public static Intent logIn(String account, String password) throws Exception {
		HostLog.clear();
		ExMobiEngineSDKEvvevik.setUserAccount(account, password);
		ExMobiEngineSDKEvvevik.startSyncStatus(app());
		for (int i = 0; i < 1200 && HostLog.last("JSPMailSyncStatus") == null; i++) {
			idle(50);
		}
		ActivityController<EvvevikActivity> welcome = Robolectric.buildActivity(EvvevikActivity.class).setup();
		Intent next = waitForActivity(welcome.get());
		welcome.destroy();
		return next;
	}

	public static View view(Activity a, String id) {
		return view(a.getWindow().getDecorView(), id);
	}

	public static View view(View parent, String id) {
		View v = parent.findViewById(ActivityUtil.getResourcesIdentifier(parent.getContext(), "R.id." + id));
		assertNotNull("no view " + id, v);
		return v;
	}

	public static void type(Activity a, String id, String text) {
		((TextView) view(a, id)).setText(text);
	}

	public static void click(Activity a, String id) {
		view(a, id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Runs the services the screens started, the requests' threads and the main looper until a screen is started (null after 60 s). */
	public static Intent waitForActivity(Activity from) throws Exception {
		return waitForActivity(from, 60000);
	}

	/** As waitForActivity, for at most the given time (where no screen is to start). */
	public static Intent waitForActivity(Activity from, long millis) throws Exception {
		for (long t = 0; t < millis; t += 50) {
			runStartedServices();
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	/** Lets the requests' threads answer and the main looper run until the condition holds (at most 60 s). */
	public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1200 && !condition.call(); i++) {
			idle(50);
		}
	}

	/** Lets the requests under way end and their answers be handled (at most 60 s). */
	public static void settle() throws Exception {
		idleUntil(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t instanceof com.welmerex.evvevik.http.HttpThread && t.isAlive()) {
					return false;
				}
			}
			return true;
		});
		idle(100);
	}

	/** The screen the activity started for a result (taken off both lists of started screens). */
	public static Intent startedForResult(Activity from) {
		shadowOf(from).getNextStartedActivity();
		return shadowOf(from).getNextStartedActivityForResult().intent;
	}

	/** Lets the requests' threads answer and the main looper run for the given time. */
	public static void idle(long millis) throws Exception {
		for (long t = 0; t < millis; t += 50) {
			runStartedServices();
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws Exception {
		Intent started;
		while ((started = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
			Robolectric.buildService(c, started).create().startCommand(0, 1);
		}
	}

	/** The first list in the view tree (the side menu's folders). */
	public static ListView firstList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = firstList(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
