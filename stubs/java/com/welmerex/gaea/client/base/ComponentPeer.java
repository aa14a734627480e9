package com.welmerex.gaea.client.base;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * Stand-in for the host's peer of a component: the public helper_* methods that each
 * component package's stub/Component looks up by reflection. Paths resolve under the app's
 * files folder, a folder per app id, as the host keeps its apps.
 */
public class ComponentPeer {

	private final Activity activity;
	private final String appId;
	private final Map<String, String> cache = new HashMap<String, String>();
	private String value;
	private Integer requestCode;

	public ComponentPeer(Activity activity, String appId) {
		this.activity = activity;
		this.appId = appId;
	}

	public Drawable helper_getImage(String imagepath) {
		String path = helper_getAbsolutePath(imagepath);
		return path != null && new File(path).exists() ? Drawable.createFromPath(path) : null;
	}

	public String helper_getRealpathOfUri(String uri) {
		return helper_getAbsolutePath(uri);
	}

	public void helper_setCacheItem(String key, String value) {
		cache.put(key, value);
	}

	public String helper_getCacheItem(String key) {
		return cache.get(key);
	}

	public void helper_removeCacheItem(String key) {
		cache.remove(key);
	}

	public boolean helper_callJsScript(String script) {
		HostLog.add("js", script);
		return true;
	}

	public boolean helper_callJsFunctionScript(String function, String args) {
		HostLog.add("js", function + "(" + args + ")");
		return true;
	}

	public void helper_setValue(String value) {
		this.value = value;
	}

	public String helper_getValue() {
		return value;
	}

	public void helper_setRequestCode(Integer requestCode) {
		this.requestCode = requestCode;
	}

	/** res:, file:// and plain relative paths, under files/apps/{appId}/. */
	public String helper_getAbsolutePath(String path) {
		if (path == null) {
			return null;
		}
		if (path.startsWith("file://")) {
			return Uri.parse(path).getPath();
		}
		if (path.startsWith("/")) {
			return path;
		}
		if (path.startsWith("res:")) {
			path = path.substring(4);
		}
		return new File(activity.getFilesDir(), "apps/" + appId + "/" + path).getAbsolutePath();
	}

	public void helper_closeWindow() {
		HostLog.add("js", "closeWindow");
	}
}
