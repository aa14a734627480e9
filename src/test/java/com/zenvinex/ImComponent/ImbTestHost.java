package com.zenvinex.ImComponent;

import android.app.Activity;
import android.view.View;

import com.welmerex.gaea.client.base.HostLog;
import com.welmerex.speedtong.im.SdkIMEngine;
import com.welmerex.speedtong.im.storage.AbstractSQLManager;

import org.robolectric.shadows.ShadowLooper;

import stubserver.im.ContactInfoRoutes;
import stubserver.im.ImServer;

/** Starts the IM engine as the host does: the seed user 1001 on the SDK stand-in, contacts from the IM server stand-in. */
public final class ImbTestHost {

	public static ImServer start(Activity host) throws Exception {
		HostLog.clear();
		AbstractSQLManager.releaseDb();
		ImServer server = ImServer.start(0, null);
		ContactInfoRoutes.addTo(server, null);
		String base = "http://" + server.getHost() + ":" + server.getPort();
		SdkIMEngine.start(host, "imb", "imb,imbtoken,1001,tok1001,Alice", base + ContactInfoRoutes.USER_INFO,
				base + ContactInfoRoutes.USER_ICON);
		idle();
		return server;
	}

	/** Runs what is posted to the main thread, including what other threads post meanwhile. */
	public static void idle() throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T view(View root, String id) {
		return (T) root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
	}

	/** Idles the main thread until the condition holds (at most 60 s), for work done on other threads. */
	public static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 600 && !condition.call(); i++) {
			idle();
		}
		return condition.call();
	}

	/** The first view of this class in the tree. */
	public static <T> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T found = find(g.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
