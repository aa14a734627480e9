/*
 * Provides a lazily created singleton with two jobs: loading drawables from a per-app folder on
 * external storage, cached by appId and file name, and resolving resource ids from dotted names
 * such as R.layout.main. init sets the context, appId and project folder name used in the file
 * paths. Before init runs, appId is empty and the folder name keeps its default.
 */
package com.welmerex.voicesdk.baiduvoice;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

public class ResManager {

	private static ResManager instance = null;
	private HashMap<String, Drawable> resources = new HashMap<String, Drawable>();

	public static synchronized ResManager getInstance() {
		if (instance == null) {
			instance = new ResManager();
		}
		return instance;
	}

	private String appId = "";
	private Context mContext;
	private String projectName_ = "ExMobi";

	public ResManager() {
	}

	public void init(Context activity, String appid, String projectname) {
		mContext = activity;
		appId = appid;
		projectName_ = projectname;
		Log.i("ResManager", "Init resourcemanager , by testactivity  appid="
				+ appId + "projectName = " + projectName_);

	}

	public String getAppId() {
		return appId;
	}

	/**
	 * 从文件中加载图片
	 * 
	 * @param filename
	 *            文件名,可带res:前缀
	 * @return 加载的图片,文件不存在或加载失败时为null
	 */
	public Drawable getResource(String filename) {
		Log.d("ResManager", "Get resource , filename= " + filename
				+ " projectName = " + projectName_);
		// The key uses the name exactly as given, so the same file requested with and without the
		// res: prefix gets two cache entries.
		String key = appId + "@" + filename;
		Drawable result = resources.get(key);
		// 没有加载过，则进行加载
		if (result == null) {
			// 去掉开头的res：标记
			String filenameWithoutTag;
			if (filename.startsWith("res:")) {
				filenameWithoutTag = filename.substring(4);
			} else {
				filenameWithoutTag = filename;
			}
			// For "res:img/a.png", the path is the external storage root, then projectName_, then
			// apps/, then appId, then img/a.png.
			String filepath = String.format("%s/%s/apps/%s/%s", Environment
					.getExternalStorageDirectory().toString(), projectName_,
					appId, filenameWithoutTag);
			File file = new File(filepath);
			// Missing files and failed loads are not cached, so every later call for them checks
			// the disk again.
			if (!file.exists()) {
				result = null;
			} else {
				try {
					result = Drawable.createFromPath(filepath);
					resources.put(key, result);
				} catch (Throwable e) {
					Log.e("ResManager", "Can not load resource image "
							+ filepath);
					e.printStackTrace();
					result = null;
				}
			}
		}
		return result;
	}


	public int getResourcesIdentifier(Context context, String resId) {

		int result = 0;

		if (resId != null && resId.trim().length() > 0) {

			// The name is split on literal dots and must have exactly three parts: "R.layout.main"
			// looks up name main of type layout in the app's package. Any other shape, or an
			// unknown name, returns 0.
			String[] sp = resId.split("\\.");
			if (sp != null && sp.length == 3) {
				result = context.getResources().getIdentifier(sp[2], sp[1],
						context.getApplicationInfo().packageName);
			}
		}

		return result;
	}
}
