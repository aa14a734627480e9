package com.baidu.navisdk.adapter;

import android.app.Activity;

import java.io.File;
import java.util.List;

/**
 * Stand-in for the navigation SDK's manager (its engine, maps and key check are not available
 * here). Init needs the SDK folder to exist and then reports success; a route needs a start and an
 * end with coordinates in range, and then goes to the guide screen; no route is computed.
 */
public class BaiduNaviManager {

	public interface NaviInitListener {
		void onAuthResult(int status, String msg);

		void initStart();

		void initSuccess();

		void initFailed();
	}

	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}

	private static final BaiduNaviManager instance = new BaiduNaviManager();
	private static boolean inited;

	public static BaiduNaviManager getInstance() {
		return instance;
	}

	public static boolean isNaviInited() {
		return inited;
	}

	public void setNativeLibraryPath(String path) {
	}

	public void init(Activity activity, String sdcardPath, String folder, NaviInitListener listener, Object ttsCallback) {
		listener.initStart();
		if (sdcardPath == null || !new File(sdcardPath, folder).isDirectory()) {
			listener.initFailed();
			return;
		}
		// The SDK's key check against its maker's service: there is none here, so it always refuses.
		listener.onAuthResult(1, "no key service here");
		inited = true;
		listener.initSuccess();
	}

	public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int mode, boolean real, RoutePlanListener listener) {
		boolean ok = nodes != null && nodes.size() >= 2;
		for (int i = 0; ok && i < nodes.size(); i++) {
			BNRoutePlanNode n = nodes.get(i);
			ok = Math.abs(n.getLatitude()) <= 90 && Math.abs(n.getLongitude()) <= 180
					&& (n.getLatitude() != 0 || n.getLongitude() != 0);
		}
		if (ok) {
			listener.onJumpToNavigator();
		} else {
			listener.onRoutePlanFailed();
		}
		return ok;
	}
}
