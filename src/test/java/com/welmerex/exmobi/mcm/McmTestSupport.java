/*
 * Prepares the document tests in Robolectric. signIn nulls the cached instances of the download,
 * upload and database classes, then points the shared settings at the given server and stores a
 * signed-in user. waitFor pumps the main looper until a test's condition holds. Call signIn before
 * any of those classes is first used, because it clears their static instances.
 */
package com.welmerex.exmobi.mcm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.welmerex.exmobi.mam.sdk.manager.DocDownloadManager;
import com.welmerex.exmobi.mam.sdk.manager.DocUploadManager;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.model.OaSetInfo;
import com.welmerex.exmobi.mam.sdk.model.PersonInfo;
import com.zenvinex.MamWorkSpackComponent.stub.ResManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * Test setup for the document tests: a signed-in user, and fresh singletons, since Robolectric
 * keeps static fields from one test to the next.
 */
public class McmTestSupport {

	public static Application signIn(String account, String ip, int port) throws Exception {
		// Only static fields typed as the class itself are nulled, so each class builds a new
		// instance on its next use; any other static state stays as it was.
		for (Class<?> c : new Class<?>[] { McmDbUtil.class, McmDbUpUtil.class, McmDbManager.class,
				DocDownloadManager.class, DocUploadManager.class, DocDownloadBiz.class, DocUploadBiz.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		Application app = RuntimeEnvironment.getApplication();
		ResManager.getInstance().init(app, "", "ExMobi");
		Global.getInstance().setContext(app);
		OaSetInfo set = Global.getInstance().getSettinfo();
		set.setIp(ip);
		set.setPort(port);
		set.setEcid("ec1");
		Global.getInstance().saveSettinfo(set);
		PersonInfo p = new PersonInfo();
		p.setAccount(account);
		p.setPassword("pw");
		Global.getInstance().savePerson(p);
		// Global's static person and settingInfo are also set directly, so the in-memory values
		// are the ones just saved even if an earlier test left others there.
		Field f = Global.class.getDeclaredField("person");
		f.setAccessible(true);
		f.set(null, p);
		f = Global.class.getDeclaredField("settingInfo");
		f.setAccessible(true);
		f.set(null, set);
		return app;
	}

	/**
	 * Runs the main looper until the condition holds, for at most 60 seconds.
	 */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			// idle runs only what is already queued; the 20 ms sleep below gives worker threads
			// time to post more work back to the looper.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
