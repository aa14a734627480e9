package com.welmerex.fhim;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.welmerex.rtc.SystemConfig;
import com.welmerex.rtc.service.DemoContactService;
import com.welmerex.rtc.service.IMNotificationService;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.rtc.service.store.dataobj.RecentDialog;
import com.welmerex.rtc.utils.ImageLoaderUtil;

import java.lang.reflect.Method;

/**
 * The start of the IM module that the host calls: it keeps the user and server settings, starts the
 * store, the network layer and the notifications, and logs in.
 */
public class SdkFHIMEngine {
	private static final String TAG = "SdkFHIMEngine";
	/** The host's export told of unread count changes. */
	private static final String HOST_IM_ENGINE = "com.welmerex.gaea.export.im.ExMobIMEngine";

	public static Context mContext;
	/** The store whose foreground count follows the app's activities. */
	private static IMStoreService sTrackedStore;

	/**
	 * Starts IM for one user. ip and ports name the IM server; iconUrl is the avatar address the
	 * chat appends "?userId=" to. Call it on the main thread.
	 */
	public static void login(Context context, String projectName, String ip, Integer port, Integer sslPort,
			Boolean useSSL, Integer imno, String imsec, String userName, String iconUrl) {
		mContext = context.getApplicationContext();
		SystemConfig config = SystemConfig.instance();
		config.init(mContext);
		config.setStrConfig(SystemConfig.SysCfgItems.USERNAME, userName);
		config.setStrConfig(SystemConfig.SysCfgItems.ICONURL, iconUrl);
		config.setStrConfig(SystemConfig.SysCfgItems.IP, ip);
		config.setIntConfig(SystemConfig.SysCfgItems.PORT, port);
		config.setIntConfig(SystemConfig.SysCfgItems.SSLPORT, sslPort);
		config.setIntConfig(SystemConfig.SysCfgItems.ISSSL, useSSL ? 1 : 0);

		IMStoreService.setProjectName(projectName);
		IMStoreService.init(mContext);
		DemoContactService.init(mContext);
		ImageLoaderUtil.initImageLoaderConfig(mContext);
		IMNotificationService.init(mContext);
		IMStoreService.instance.setIMServerAddress(ip, port, sslPort, useSSL);
		IMStoreService.instance.login(imno, imsec);
		trackAppState();
	}

	/**
	 * The store keeps the link while the app is in front: one count for the activity that logs in,
	 * then one more for each activity started and one less for each stopped.
	 */
	private static void trackAppState() {
		if (sTrackedStore == IMStoreService.instance || !(mContext instanceof Application)) {
			return;
		}
		final IMStoreService store = IMStoreService.instance;
		sTrackedStore = store;
		store.onAppBecomeForeground();
		((Application) mContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityStarted(Activity activity) {
				store.onAppBecomeForeground();
			}

			public void onActivityStopped(Activity activity) {
				store.onAppBecomeBackground();
			}

			public void onActivityCreated(Activity activity, Bundle state) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/**
	 * Hands the total unread count to the host. It is summed over the dialogs in memory: the
	 * store writes them to its database only on its next timer tick.
	 */
	public static void notifyUnReadNumChange() {
		if (IMStoreService.instance == null) {
			return;
		}
		int count = 0;
		for (RecentDialog dialog : IMStoreService.instance.getRecentDialogs()) {
			count += dialog.unreaded;
		}
		try {
			Method method = Class.forName(HOST_IM_ENGINE).getMethod("notifyUnReadNumChange", Integer.class);
			method.invoke(null, count);
		} catch (Exception e) {
			Log.w(TAG, "host not told of unread count " + count + ": " + e);
		}
	}
}
