package com.welmerex.exmobi.mam.exmobi;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerex.exmobi.mam.im.channel.db.ChannelDB;
import com.welmerex.exmobi.mam.im.remind.db.RemindDb;
import com.welmerex.exmobi.mam.sdk.manager.AppDownloadManager;
import com.welmerex.exmobi.mam.sdk.manager.AppManager;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.ui.activity.app.ActivityManager;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.base.HostLog;
import com.zenvinex.MamWorkSpackComponent.stub.ResManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import stubserver.mam.MamServerStub;

/**
 * Test setup for app management: the server stand-in on loopback (seed stubs/mam-server, user
 * alice), a login through the launcher, and fresh singletons, since Robolectric keeps static
 * fields from one test to the next.
 */
public class MamTestSupport {

	public final MamServerStub server;

	public MamTestSupport() throws Exception {
		reset(MamExmobiSdkEngine.class, Global.class, ChannelDB.class, RemindDb.class, AppManager.class,
				AppDownloadManager.class, ExmobiDB.class, ResManager.class, ActivityManager.class);
		HostLog.clear();
		MamServerStub.trustThisServer();
		server = MamServerStub.start(0, null);
		System.setProperty("mam.server", server.getHost() + ":" + server.getPort());
		System.setProperty("mam.user", "alice");
		System.setProperty("mam.password", "alice123");
		System.clearProperty("mam.ec");
	}

	/** Whether the server was asked this command (or "GET <path>"). */
	public boolean asked(String what) {
		for (String r : server.getRequests()) {
			if (r.equals(what) || r.startsWith(what + " ") || r.startsWith(what + "?")) {
				return true;
			}
		}
		return false;
	}

	/** Nulls each static singleton, handler, dialog, context and cached setting of the classes. */
	public static void reset(Class<?>... classes) throws Exception {
		for (Class<?> c : classes) {
			for (Field f : c.getDeclaredFields()) {
				Class<?> t = f.getType();
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && (t == c
						|| android.os.Handler.class.isAssignableFrom(t) || android.app.Dialog.class.isAssignableFrom(t)
						|| android.content.Context.class.isAssignableFrom(t) || t.getSimpleName().equals("HttpHandler")
						|| t == com.welmerex.exmobi.mam.sdk.model.OaSetInfo.class
						|| t == com.welmerex.exmobi.mam.sdk.model.PersonInfo.class)) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** The launcher with the user logged in. */
	public GaeaMain login() throws Exception {
		GaeaMain main = Robolectric.buildActivity(GaeaMain.class).setup().get();
		main.openEntry("MAM: log in");
		String rsp = waitForHost("onLoginResp");
		if (!rsp.contains("\"resultcode\":\"0\"")) {
			throw new AssertionError(rsp);
		}
		return main;
	}

	public void stop() {
		awaitRequests();
		server.stop();
		// the login ends with the test (static, so later tests would see it: IM counts reminders while logged in)
		MamExmobiSdkEngine.isLoginSuccess = false;
	}

	/**
	 * Lets the requests still under way end within the test (at most 60 s): what they post to the main
	 * looper is dropped with it, and no answer reaches the next test after its statics were reset.
	 */
	public static void awaitRequests() {
		long end = System.currentTimeMillis() + 60000;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getSimpleName().equals("HttpMsgThread")) {
				try {
					t.join(Math.max(1, end - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/** The text after prefix of what the host's ExMobMAMEngine was last handed. */
	public static String waitForHost(final String prefix) throws Exception {
		final String[] got = new String[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String last = HostLog.last("ExMobMAMEngine");
				got[0] = last != null && last.startsWith(prefix) ? last.substring(prefix.length()).trim() : null;
				return got[0] != null;
			}
		});
		return got[0];
	}

	/** Every view of the given type under root, root included. */
	public static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (type.isInstance(root)) {
			out.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return out;
	}

	/** Waits until a shown text of the activity contains text. */
	public static void waitForText(final Activity a, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (TextView t : find(a.getWindow().getDecorView(), TextView.class)) {
					if (t.isShown() && t.getText().toString().contains(text)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** The device is on WIFI, so downloads ask no data-usage question. */
	public static void onWifi() {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
				.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper (its delayed messages too) until the condition holds, for at most 60 s. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out; host log: " + HostLog.text());
	}
}
