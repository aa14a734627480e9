package com.welmerex.speedtong.im;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welmerex.fhim.SdkFHIMEngine;
import com.welmerex.speedtong.im.common.utils.ECPreferenceSettings;
import com.welmerex.speedtong.im.common.utils.ECPreferences;
import com.welmerex.speedtong.im.core.SDKCoreHelper;
import com.welmerex.speedtong.im.storage.ConversationSqlManager;
import com.welmerex.speedtong.im.ui.manager.CCPAppManager;
import com.zenvinex.ImComponent.ImlistComponent;

import java.lang.reflect.Method;

/**
 * The IM engine on the cloud SDK: the host starts it, and app management reaches its unread and
 * badge members by name.
 */
public class SdkIMEngine {

	/**
	 * Sets the SDK going for the host's logged-in account
	 * ("subAccount,subToken,contactId,token,nickname"), with the app's contact-info server
	 * addresses (user data and icons).
	 */
	public static void start(Context context, String projectName, String account, String imDataUrl, String imIconUrl) throws Exception {
		CCPAppManager.setContext(context.getApplicationContext());
		CCPAppManager.setProjectName(projectName);
		IMSettingInfo info = new IMSettingInfo();
		info.imDataUrl = imDataUrl;
		info.imIconUrl = imIconUrl;
		CCPAppManager.getInstance().setIMSettingInfo(info);
		ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_REGIST_AUTO, account, true);
		CCPAppManager.setClientUser(null);
		// The chat's dialogs are the shared ones of rtc.ui.widget.msg. They find their resources
		// through that stack's ResManager, whose context falls back to its engine's.
		if (SdkFHIMEngine.mContext == null) {
			SdkFHIMEngine.mContext = context.getApplicationContext();
		}
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		SDKCoreHelper.init(context);
	}

	/** Tells the host the unread count: IM conversations plus app-management reminders. */
	public static void notifyUnReadNumChange() {
		if (CCPAppManager.getContext() == null) {
			return;
		}
		int count = ConversationSqlManager.getTotalUnreadCount();
		Object mam = callMam("getUnReadRemindNum", Context.class, CCPAppManager.getContext());
		if (mam instanceof Integer) {
			count += (Integer) mam;
		}
		try {
			Class<?> host = Class.forName("com.welmerex.gaea.export.im.ExMobIMEngine");
			host.getMethod("notifyUnReadNumChange", Integer.class).invoke(host, count);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** App management's items changed: the conversation list shows or hides its empty hint. */
	public static void notifyMamItemsChange(Boolean show) {
		if (ImlistComponent.imlistcom != null) {
			ImlistComponent.imlistcom.notifyMamItemsChange(show);
		}
	}

	/** True when app management has reminders or channels to show in the list. */
	public static boolean checkMamItems() {
		return Boolean.TRUE.equals(callMam("checkMamItems", null, null));
	}

	private static Object callMam(String name, Class<?> type, Object arg) {
		try {
			Class<?> mam = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
			Method m = type == null ? mam.getMethod(name) : mam.getMethod(name, type);
			return type == null ? m.invoke(mam) : m.invoke(mam, arg);
		} catch (Exception e) {
			return null;
		}
	}
}
