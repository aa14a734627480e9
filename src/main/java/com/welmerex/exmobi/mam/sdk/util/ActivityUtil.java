/*
 * Static helpers for screens and small app state: tablet detection, dp-to-pixel conversion, one
 * private SharedPreferences file shared by every preference method here, folder path joining,
 * video thumbnails and copying to the clipboard.
 */
package com.welmerex.exmobi.mam.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.Window;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.welmerex.exmobi.mcm.event.FolderList;

import java.util.List;

/**
 * 界面与偏好设置的通用方法
 */
public class ActivityUtil {

	private static final String PREFERENCE_NAME = "exmobi_mam";
	private static final String CLIENT_APK_DOWNLOADING = "client_apk_downloading";

	/** 屏幕尺寸为 large 及以上即为平板 */
	public static boolean isPad(Context context) {
		// The size bits of screenLayout are ordered constants, so large and xlarge both count as a
		// pad.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static void setNoTitle(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static void savePreference(Context context, String key, String value) {
		// commit writes synchronously, and its success result is ignored.
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getPreference(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	/** 记下客户端安装包是否正在下载 */
	public static void saveClientApkDownloadState(Context context, boolean downloading) {
		// Kept in the same exmobi_mam file as the string preferences, under its own key.
		prefs(context).edit().putBoolean(CLIENT_APK_DOWNLOADING, downloading).commit();
	}

	/** 文件夹路径：各级文件夹名以 sep 连接 */
	public static String listToStringBySep(List<FolderList> list, String sep) {
		StringBuilder sb = new StringBuilder();
		// The separator goes before every name but the first: names a, b, c with "/" give "a/b/c";
		// an empty list gives "".
		for (int i = 0; i < list.size(); i++) {
			sb.append(i > 0 ? sep : "").append(list.get(i).getFoldername());
		}
		return sb.toString();
	}

	/** 视频缩略图，缩放到 width × height */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		// createVideoThumbnail returns null when no frame can be read; the scaling step recycles
		// that intermediate bitmap.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		return bitmap == null ? null
				: ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	public static void copyToClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip carries no label, only the plain text.
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}
}
