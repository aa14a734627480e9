/*
 * Connects this app to a component reached only by reflection on the class named in packageName.
 * Each wrapper looks up a public method by name and exact parameter types, invokes it with the
 * Class object as the receiver argument, and turns any exception into a printed stack trace plus a
 * null or false default. Public entry points such as isAppExist, openApp, getAppById and
 * getDifferencePath first ask isExmobiInit and call init with the GlobalSet URLs when it answers
 * false. The class also keeps a static table of per-module message counts and fills user and
 * session placeholders into scheme parameters, Base64-encoding their values. It holds download
 * callbacks that setupApp and upadateApp register and the onSetup/onUpadate methods resolve by
 * appid. Package add, replace and remove broadcasts update AppManager state, app folders and
 * ExmobiDB rows.
 */
package com.welmerex.exmobi.app.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.welmerex.exmobi.app.exmobi.ExmobiDB;
import com.welmerex.exmobi.app.exmobi.Module;
import com.welmerex.exmobi.app.sdk.biz.app.AppDownloadCallback;
import com.welmerex.exmobi.app.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.app.sdk.manager.AppDownloadManager;
import com.welmerex.exmobi.app.sdk.manager.AppManager;
import com.welmerex.exmobi.app.sdk.model.Global;
import com.welmerex.exmobi.app.sdk.model.GlobalSet;
import com.welmerex.exmobi.app.sdk.model.OaSetInfo;
import com.welmerex.exmobi.app.sdk.model.PersonInfo;
import com.welmerex.exmobi.app.sdk.net.obj.AppDataInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ExmobiUtil {
	private static final String TAG = ExmobiUtil.class.getSimpleName();
	/**
	 * Fully qualified class name that every reflective wrapper loads with Class.forName; if the
	 * class cannot be loaded, each wrapper catches the exception and returns its default.
	 */
	static String packageName = "com.welmerex.gaea.export.ExmobiApp.ExmobiUtil";
	/**
	 * Modules with their message counts, keyed by module name, appid and app type together; the
	 * two synchronized methods below lock on the class while walking it.
	 */
	public static ArrayList<Module> msgNums = new ArrayList<Module>();

	/**
	 * 解析 原生APP或 HTML5 的IP和PORT 的路径 为数组
	 * 
	 * @param url
	 * @return
	 */
	public static String[] formatUrl(String url) {
		String[] ipPort = null;
		if (StringUtils.isNotEmpty(url)) {
			String[] split = url.split(":");
			String ip;
			String port;
			if (split != null && split.length == 3) {
				ipPort = new String[2];
				port = split[2];
				ip = split[1].replace("/", "");
				// Only the three-part form can carry a path after the port, so it is cut at the
				// first slash rather than having slashes removed.
				if (port.contains("/")) {
					port = split[2].substring(0, port.indexOf("/"));
				}
				Log.d(TAG, ip + "---" + port);

				ipPort[0] = ip;
				ipPort[1] = port;

			} else if (split != null && split.length == 2) {
				ipPort = new String[2];
				ip = split[0].replace("/", "");
				port = split[1].replace("/", "");
				Log.d(TAG, ip + ":" + port);

				ipPort[0] = ip;
				ipPort[1] = port;
			}
		}

		return ipPort;
	}

	/**
	 * Returns the constant true without checking any state.
	 */
	public static boolean isExmobiRunning() {
		boolean isRunning = true;
		return isRunning;
	}

	public synchronized static void addModuleMsgNum(
			com.welmerex.exmobi.app.exmobi.Module module,
			HashMap<String, String> appMsgCountMap) {
	}

	/**
	 * Sets the count on the first entry whose three keys match; otherwise the caller's own module
	 * object is stored with the count. A null module is ignored.
	 */
	public synchronized static void addModuleMsgNum(
			com.welmerex.exmobi.app.exmobi.Module module, String msgNum) {
		if (module != null) {
			boolean flag = false;
			Iterator<Module> iterator = msgNums.iterator();
			while (iterator.hasNext()) {
				Module val = iterator.next();
				if (val.getModulename().equals(module.getModulename())
						&& val.getAppid().equals(module.getAppid())
						&& val.getAppType().equals(module.getAppType())) {
					val.setMsgNum(msgNum);
					flag = true;
					break;
				}
			}
			// No match was found, so the passed object itself joins the list, and later changes
			// made to it through other references show up in the table.
			if (!flag) {
				module.setMsgNum(msgNum);
				msgNums.add(module);
			}

		}
	}

	/**
	 * Returns null when the module is null or no entry matches all three keys.
	 */
	public synchronized static String getModuleMsgNum(
			com.welmerex.exmobi.app.exmobi.Module module) {
		String msgNum = null;
		if (module != null) {
			Iterator<Module> iterator = msgNums.iterator();
			while (iterator.hasNext()) {
				Module val = iterator.next();
				if (val.getModulename().equals(module.getModulename())
						&& val.getAppid().equals(module.getAppid())
						&& val.getAppType().equals(module.getAppType())) {
					msgNum = val.getMsgNum();
					break;
				}
			}
		}
		return msgNum;
	}

	/*
	 * get the ExmobiModule by appId
	 */
	public static AppDataInfo getExmobiModuleApp(String appId) {
		// Linear search of AppUtils.getExmobiApp() by appid_; returns the first match, or null for
		// an empty appId or no match.
		if (!StringUtils.isEmpty(appId)) {
			ArrayList<AppDataInfo> allApp = AppUtils.getExmobiApp();
			for (Iterator<AppDataInfo> iterator = allApp.iterator(); iterator
					.hasNext();) {
				AppDataInfo appDataInfo = (AppDataInfo) iterator.next();
				if (appId.equals(appDataInfo.appid_)) {
					return appDataInfo;
				}
			}
		}
		return null;
	}

	/**
	 * 加密 param参数
	 * 
	 * @param param
	 * @return
	 */
	private static String parseStr(String param) {
		// Splits on "&", encodes each pair's value through parseSp and rejoins with "&". For
		// example, "a=1&b=2" becomes "a=" + base64("1") + "&b=" + base64("2").
		StringBuffer sb = new StringBuffer();
		String[] split = param.split("&");
		if (split != null) {
			for (int i = 0; i < split.length; i++) {
				String sp = split[i];
				String decode = parseSp(sp);
				sb.append(decode);
				if (i != split.length - 1) {
					sb.append("&");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 加密 param 参数中的value值
	 * 
	 * @param param
	 * @return
	 */
	private static String parseSp(String param) {
		// The +1 keeps "=" in the key: "user=bob" gives key "user=" and value "bob". With no "=",
		// indexOf gives -1, so the key is empty and the whole segment is encoded.
		int indexOf = param.indexOf("=") + 1;
		String key = param.substring(0, indexOf);
		String value = param.substring(indexOf, param.length());
		String decode = Utils.base64Encode(value);
		return key + decode;
	}

	/**
	 * 替换 ip port 为相应机器参数
	 * 
	 * @param url
	 * @return
	 */
	public static String getModuleUrl(String url) {
		// Host and port come from GlobalSet.BCS_URL through formatUrl. Every ${ip} and ${port} in
		// url is replaced, and null is returned when BCS_URL does not parse into two parts.
		String moduleUrl = null;
		String[] ipPort = formatUrl(GlobalSet.BCS_URL);
		if (ipPort != null) {
			String ip = ipPort[0];
			String port = ipPort[1];

			moduleUrl = url.replace("${ip}", ip).replace("${port}", port);
			return moduleUrl;
		}
		return moduleUrl;
	}

	/**
	 * Returns "" rather than null for empty input. String.replace swaps every occurrence and
	 * throws NullPointerException for a null replacement, so account, password, token, ecid and
	 * timeout must all be non-null here.
	 */
	public static String replaceValue(String param) {
		String url = "";
		if (StringUtils.isEmpty(param)) {
			return url;
		}

		PersonInfo personInfo = Global.getInstance().getPersonInfo();
		String account = personInfo.getAccount();
		String password = personInfo.getPassword();

		OaSetInfo oaSet = Global.getInstance().getSettinfo();

		url = param.replace("${username}", account).replace("${password}",
				password);
		url = url.replace("${token}", GlobalSet.secrettoken);
		url = url.replace("${ecid}", oaSet.getEcid());
		url = url.replace("${tokentimeout}", GlobalSet.tokentimeout);
		return url;
	}

	/**
	 * 替换 param 参数中的占位符
	 * 
	 * @param param
	 * @return
	 */
	public static String getModuleParam(String param) {
		// Unlike replaceValue, empty input gives null here, not "".
		String moduleParam = null;
		if (StringUtils.isNotEmpty(param)) {
			moduleParam = replaceValue(param);
		}
		return moduleParam;
	}

	/**
	 * Returns null for an empty url. Segments without "=" are skipped, and the -1 limit keeps
	 * empty values. For example, "a=1&b=&c" gives {a=1, b=""}, and c is dropped. A later duplicate
	 * key overwrites an earlier one, and with baseEncode each value is Base64-encoded.
	 */
	public static HashMap<String, String> splitScheme(String url,
			boolean baseEncode) {
		HashMap<String, String> map = null;
		if (StringUtils.isNotEmpty(url)) {
			map = new HashMap<String, String>();
			String[] split = url.split("&");
			if (split != null) {
				for (int i = 0; i < split.length; i++) {
					String string = split[i];
					if (string.contains("=")) {
						// With more than one "=" in a segment, only the text between the first and
						// second "=" becomes the value.
						String[] split2 = string.split("=", -1);
						if (baseEncode) {
							String encodeToString = Utils
									.base64Encode(split2[1]);
							map.put(split2[0], encodeToString);
						} else {
							map.put(split2[0], split2[1]);
						}

					}
				}
			}
		}

		return map;
	}

	/**
	 * Initializes the component first when isExmobiInit reports false. Returns null when the path
	 * lookup fails or yields a non-String.
	 */
	public static String getDifferencePath(Context context, String appId) {
		String path = null;
		boolean haveInit = isExmobiInit();
		try {
			if (haveInit) {
				path = getExmobiDifferencePath(context, appId);
			} else {
				init(context, GlobalSet.BCS_URL,
						GlobalSet.BCSSSL_URL, ActivityUtil.isPad(context));
				path = getExmobiDifferencePath(context, appId);
			}
		} catch (Exception e) {
			L.d("Exmobi init", e.getMessage());
		}
		return path;
	}

	/**
	 * Uses the module's appid and scheme as the parameter string. When the app is absent, a short
	 * Toast is shown instead, which needs a thread with a Looper.
	 */
	public static void openApp(Module module, Context context) {
		String appId = module.getAppid();
		String param = module.getScheme();
		boolean appExist = isAppExist(context, appId);
		if (appExist) {
			openAppByScheme(context, appId, param);
		} else {
			Toast.makeText(context, "应用未安装", Toast.LENGTH_SHORT).show();
		}
	}

	public static void openApp(Context context, String appId, String param) {
		boolean appExist = isAppExist(context, appId);
		if (appExist) {
			openAppByScheme(context, appId, param);
		} else {
			Toast.makeText(context, "应用未安装", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Placeholders are substituted before encoding so that the substituted values themselves get
	 * Base64-encoded; in the other order the ${...} markers would be encoded and never replaced.
	 * An empty param is passed on as null.
	 */
	private static void openAppByScheme(Context context, String appId,
			String param) {
		String moduleParam = null;
		if (StringUtils.isNotEmpty(param)) {
			moduleParam = replaceValue(param);
			moduleParam = parseStr(moduleParam);
		}
		boolean haveInit = isExmobiInit();
		try {
			if (haveInit) {
				openExmobiApp(context, appId, moduleParam);
			} else {
				init(context, GlobalSet.BCS_URL,
						GlobalSet.BCSSSL_URL, ActivityUtil.isPad(context));
				openExmobiApp(context, appId, moduleParam);
			}
		} catch (Exception e) {
			L.d("Exmobi init", e.getMessage());
		}
	}

	// getPath
	private static String getExmobiDifferencePath(Context context,
			String appId) {
		String path = null;
		try {
			Class<?> forName = Class.forName(packageName);
			String methodName = "getDifferencePath";
			Method method = forName.getMethod(methodName, Context.class,
					String.class);
			method.setAccessible(true);
			Object invoke = method.invoke(forName, context, appId);
			// Only a String result is kept; anything else leaves the path null.
			if (invoke != null && invoke instanceof String) {
				path = String.valueOf(invoke);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	// openApp
	private static void openExmobiApp(Context context, String appId,
			String param) {
		try {
			Class<?> forName = Class.forName(packageName);
			String methodName = "openApp";
			Method method = forName.getMethod(methodName, Context.class,
					String.class, String.class);
			method.setAccessible(true);
			method.invoke(forName, context, appId, param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the map only when the reflective result is a HashMap; its String types are assumed
	 * by an unchecked cast.
	 */
	public static HashMap<String, String> getActivityAppParams(String appId) {
		try {
			Class<?> forName = Class.forName(packageName);
			String methodName = "getActivityAppParams";
			Method method = forName.getMethod(methodName, String.class);
			method.setAccessible(true);
			Object invoke = method.invoke(forName, appId);
			if (invoke != null && invoke instanceof HashMap<?, ?>) {
				return (HashMap<String, String>) invoke;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// openHtml5App
	public static void openHtml5App(Context context, String appid, String url,
			Integer hiddenbackbutton, Integer hiddenmenubutton, Integer hiddenclosebutton,
			Integer homeTypeButton, Integer isBridge,Boolean isPostMamParams) {
		try {
			Class<?> forName = Class.forName(packageName);
			String methodName = "openHtml5App";
			Method method = forName.getMethod(methodName, Context.class,
					String.class, String.class, Integer.class, Integer.class,
					Integer.class, Integer.class, Integer.class,Boolean.class);
			method.setAccessible(true);
			method.invoke(forName, context, appid, url, hiddenbackbutton, hiddenmenubutton,
					hiddenclosebutton, homeTypeButton, isBridge,isPostMamParams);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// isInit
	public static boolean isExmobiInit() {
		boolean haveInit = false;
		try {
			Class<?> forName = Class.forName(packageName);
			String methodName = "isInit";
			Method method = forName.getMethod(methodName);
			method.setAccessible(true);
			Object invoke = method.invoke(forName);
			if (invoke != null && invoke instanceof Boolean) {
				haveInit = (Boolean) invoke;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return haveInit;
	}

	// isAppExist
	private static boolean isExmobiAppExit(Context context, String appId) {
		boolean exist = false;
		try {
			Class<?> forName = Class.forName(packageName);
			String methodName = "isAppExist";
			Method method = forName.getMethod(methodName, Context.class,
					String.class);
			method.setAccessible(true);
			Object invoke = method.invoke(forName, context, appId);
			if (invoke != null && invoke instanceof Boolean) {
				exist = (Boolean) invoke;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exist;
	}

	/**
	 * Same initialize-if-needed pattern as isAppExist; null when the lookup fails.
	 */
	public static ExMobiAppInfo getAppById(Context context, String appId) {
		ExMobiAppInfo appInfo = null;
		boolean haveInit = isExmobiInit();
		try {
			if (haveInit) {
				appInfo = getExmobiAppInfo(context, appId);
			} else {
				init(context, GlobalSet.BCS_URL,
						GlobalSet.BCSSSL_URL, ActivityUtil.isPad(context));
				appInfo = getExmobiAppInfo(context, appId);
			}
		} catch (Exception e) {
			L.d("Exmobi init", e.getMessage());
		}
		return appInfo;
	}

	// getAppInfo
	public static ExMobiAppInfo getExmobiAppInfo(Context context, String appId) {
		ExMobiAppInfo appInfo = null;
		try {
			Class<?> forName = Class.forName(packageName);
			String methodName = "getAppInfo";
			Method method = forName.getMethod(methodName, Context.class,
					String.class);
			method.setAccessible(true);
			Object invoke = method.invoke(forName, context, appId);
			// An empty map or a non-map result leaves appInfo null.
			if (invoke != null && invoke instanceof HashMap<?, ?>) {
				HashMap<String, String> appMap = (HashMap<String, String>) invoke;
				if (appMap != null && appMap.size() > 0) {
					appInfo = new ExMobiAppInfo();
					// HashMap.get returns null for an absent key, so a missing key replaces the
					// field's "" default with null.
					appInfo.appId = appMap.get("appId");
					appInfo.appName = appMap.get("appName");
					appInfo.description = appMap.get("description");
					appInfo.version = appMap.get("version");
					appInfo.date = appMap.get("date");
					appInfo.homePageSrc = appMap.get("homePageSrc");
					appInfo.iconMain = appMap.get("iconMain");
					appInfo.iconLogo = appMap.get("iconLogo");
					appInfo.iconSelectedLogo = appMap.get("iconSelectedLogo");
					appInfo.author = appMap.get("author");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appInfo;
	}

	/**
	 * whether the responding app exist;
	 * 
	 * @param context
	 * @param appId
	 * @return
	 */
	public static boolean isAppExist(Context context, String appId) {
		boolean flag = false;
		boolean haveInit = isExmobiInit();
		try {
			if (haveInit) {
				flag = isExmobiAppExit(context, appId);
			} else {
				init(context, GlobalSet.BCS_URL,
						GlobalSet.BCSSSL_URL, ActivityUtil.isPad(context));
				flag = isExmobiAppExit(context, appId);
			}
		} catch (Exception e) {
			L.d("Exmobi init", e.getMessage());
		}
		return flag;
	}

	/**
	 * Plain holder filled by getExmobiAppInfo; fields start as "" but can become null there.
	 */
	public static class ExMobiAppInfo {
		public String appId = "";
		public String appName = "";
		public String description = "";
		public String version = "";
		public String date = "";
		public String homePageSrc = "";
		public String iconMain = "";
		public String iconLogo = "";
		public String iconSelectedLogo = "";
		public String author = "";
	}

	// init
	public static void init(Context context, String normalUrl,
			String sslUrl, boolean isPad) {
		// Skips the call only when both URLs are empty; one non-empty URL is enough to proceed.
		if (StringUtils.isEmpty(normalUrl)) {
			if (StringUtils.isEmpty(sslUrl)) {
				return;
			}
		}

		try {
			Class<?> forName = Class.forName(packageName);
			String methodName = "init";
			Method method = forName.getMethod(methodName, Context.class,
					String.class, String.class, Boolean.class, String.class,
					String.class);
			method.setAccessible(true);
			// isPad is autoboxed to match Boolean.class; ecid and account are read from Global at
			// call time.
			method.invoke(forName, context, normalUrl, sslUrl, isPad,
					Global.getInstance().getSettinfo().getEcid(), Global
							.getInstance().getPersonInfo().getAccount());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * getDisplayModules
	 * 
	 * @param context
	 * @return ArrayList<Module>
	 */
	public static ArrayList<Module> getDisplayModule(Context context) {
		// Queries modules for the current account and ecid, with the last two filters null, and
		// keeps only those whose app passes isAppExist. Each check may trigger init, and the
		// result is an empty list rather than null when nothing is found.
		ArrayList<Module> modules = ExmobiDB.getInstance().queryModules(
				Global.getInstance().getPersonInfo().getAccount(),
				Global.getInstance().getSettinfo().getEcid(), null, null);
		ArrayList<Module> ms = new ArrayList<Module>();
		if (modules != null) {
			for (Module module : modules) {
				boolean isExist = isAppExist(context, module.getAppid());
				if (isExist) {
					ms.add(module);
				}
			}
		}
		return ms;
	}

	// remove app
	public static void removeApp(Context context, String appId) {
		try {
			Class<?> forName = Class.forName(packageName);
			String methodName = "removeApp";
			Method method = forName.getMethod(methodName, Context.class,
					String.class);
			method.setAccessible(true);
			method.invoke(forName, context, appId);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pending download callbacks, matched by callback.downItem's appid; they are added by setupApp
	 * and upadateApp and removed when an outcome arrives.
	 */
	static ArrayList<AppDownloadCallback> appDownloadCallbackList = new ArrayList<AppDownloadCallback>();

	/**
	 * Removal outcomes are forwarded unchanged to AppUtils.
	 */
	public static void onRemoveAppSuccess(Integer operationType) {
		AppUtils.onRemoveAppSuccess(operationType);
	}

	public static void onRemoveAppError(Integer operationType, Integer errcode) {
		AppUtils.onRemoveAppError(operationType, errcode);
	}

	/**
	 * Passes oparetType through to each matching callback's onSetupAppSuccess.
	 */
	public static void onSetupAppSuccess(Integer oparetType, String appid) {
		AppDownloadCallback onSetupcallback = null;
		if (appDownloadCallbackList != null && appDownloadCallbackList.size() > 0) {
			// Every callback whose download item has this appid is notified and removed from the
			// list.
			for (Iterator<AppDownloadCallback> it = appDownloadCallbackList.iterator(); it.hasNext();) {
				AppDownloadCallback callback = it.next();
				if (callback != null && callback.downItem != null 
						&& callback.downItem.getAppid_().equals(appid)) {
					// Removing through the iterator instead of the list avoids
					// ConcurrentModificationException while the loop continues.
					it.remove();
					callback.onSetupAppSuccess(oparetType);
				}
			}
		}		
	}

	/**
	 * Mirrors onSetupAppSuccess for failures: every callback matching appid is removed and
	 * receives the operation type and error code.
	 */
	public static void onSetupAppError(Integer oparetType, Integer errcode, String appid) {
		AppDownloadCallback onSetupcallback = null;
		if (appDownloadCallbackList != null && appDownloadCallbackList.size() > 0) {
			for (Iterator<AppDownloadCallback> it = appDownloadCallbackList.iterator(); it.hasNext();) {
				AppDownloadCallback callback = it.next();
				if (callback != null && callback.downItem != null 
						&& callback.downItem.getAppid_().equals(appid)) {
					it.remove();
					callback.onSetupAppError(oparetType, errcode);
				}
			}
		}	
	}

	// setup
	public static void setupApp(Context context, String appId, String sourcePath,
			AppDownloadCallback callback) {
		// The callback is registered before the reflective call so that onSetupAppSuccess or
		// onSetupAppError can find it by appid; it is unregistered again if the call throws.
		appDownloadCallbackList.add(callback);
		try {
			Class<?> forName = Class.forName(packageName);
			String methodName = "setupApp";
			Method method = forName.getMethod(methodName, Context.class,
					String.class, String.class);
			method.setAccessible(true);
			method.invoke(forName, context, appId, sourcePath);
		} catch (Exception e) {
			e.printStackTrace();
			appDownloadCallbackList.remove(callback);
		}
	}

	// upadate
	public static void upadateApp(Context context, String appId, int updateType,
			String path, AppDownloadCallback callback) {
		appDownloadCallbackList.add(callback);
		try {
			Class<?> forName = Class.forName(packageName);
			String methodName = "upadateApp";
			Method method = forName.getMethod(methodName, Context.class,
					String.class, Integer.class, String.class);
			method.setAccessible(true);
			method.invoke(forName, context, appId, updateType, path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every matching callback is notified, but only the last match is removed after the loop. The
	 * removal waits until the for-each has finished, because removing inside it would throw
	 * ConcurrentModificationException.
	 */
	public static void onUpadateAppSuccess(Integer updateType, String appid) {
		AppDownloadCallback onSetupcallback = null;
		if (appDownloadCallbackList != null && appDownloadCallbackList.size() > 0) {
			for (AppDownloadCallback callback : appDownloadCallbackList) {
				if (callback != null && callback.downItem != null 
						&& callback.downItem.getAppid_().equals(appid)) {
					callback.onUpadateAppSuccess(updateType);
					onSetupcallback = callback;
				}
			}
			if (onSetupcallback != null) {
				appDownloadCallbackList.remove(onSetupcallback);
			}
		}	
	}

	/**
	 * Same match-notify-then-remove pattern as onUpadateAppSuccess, passing the error code to each
	 * match.
	 */
	public static void onUpadateAppError(Integer updateType, Integer errcode, String appid) {
		AppDownloadCallback onSetupcallback = null;
		if (appDownloadCallbackList != null && appDownloadCallbackList.size() > 0) {
			for (AppDownloadCallback callback : appDownloadCallbackList) {
				if (callback != null && callback.downItem != null 
						&& callback.downItem.getAppid_().equals(appid)) {
					callback.onUpadateAppError(updateType, errcode);
					onSetupcallback = callback;
				}
			}
			if (onSetupcallback != null) {
				appDownloadCallbackList.remove(onSetupcallback);
			}
		}	
	}
	
	/**
	 * Handles only PACKAGE_ADDED and PACKAGE_REPLACED. The data string "package:com.x" becomes
	 * "com.x", and only the first installed widget still waiting for install with that package is
	 * updated.
	 */
	public static void processAppInstallBroadCastReceiver(Context context,
			Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_PACKAGE_ADDED)
				|| action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
			String packagename = intent.getDataString();
			packagename = packagename.replace("package:", "").trim();
			L.d(TAG, "packageName:" + packagename + ",action:" + action);
			final ArrayList<AppDataInfo> widgets = AppManager.getInstance()
					.getInstalledWidgets();
			for (Iterator<AppDataInfo> iterator = widgets.iterator(); iterator
					.hasNext();) {
				AppDataInfo AppDataInfo = iterator.next();
				if (AppDataInfo.waitInstall
						&& AppDataInfo.apppackage.equals(packagename)) {
					AppDataInfo.waitInstall = false;
					// File.delete reports failure by returning false; the catch guards the path
					// lookup and file access.
					try {
						String apkpath = Utils.getAppDirectory(AppDataInfo.appid_)
								+ "application.apk";
						File file = new File(apkpath);
						file.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// observers are only notified when a waiting app was installed
					AppManager.getInstance().notifyObservers();
					AppDownloadManager.getInstance().notifyObservers();
					break;
				}
			}

		}
	}
	
	/**
	 * Handles only PACKAGE_REMOVED. The first widget with this package is checked with
	 * appIsInstalled; if the package is still installed, as when it was replaced, it is kept.
	 * Otherwise it is dropped from the list and searchInstalledWidget runs.
	 */
	public static void processAppUninstallBroadCastReceiver(Context context,
			Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_PACKAGE_REMOVED)
				) {
			boolean replaced = false;
			String packagename = intent.getDataString();
			packagename = packagename.replace("package:", "").trim();
			if (StringUtils.isNotEmpty(packagename)) {
				L.d(TAG, "packageName:" + packagename + ",action:" + action);
				
				final ArrayList<AppDataInfo> widgets = AppManager.getInstance().getInstalledWidgets();
				for (AppDataInfo AppDataInfo : widgets) {
					if (AppDataInfo.apppackage.equals(packagename)) {
						replaced = AppUtils.appIsInstalled(packagename,context);
						if(!replaced){
							// Removing from the list being iterated is followed at once by break,
							// so the for-each iterator is never advanced after the change.
							AppManager.getInstance().getInstalledWidgets().remove(AppDataInfo);
							AppManager.getInstance().searchInstalledWidget();
						}
						break;
					}
				}
				
				// replaced stays false when no widget matched, so folders and DB rows of type "2"
				// are deleted for any removed package not found installed.
				if(!replaced){
					L.d(TAG, "packageName:" + packagename + ",uninstall:" + action);
					Utils.delAppFolder(packagename);
					AppManager.delModuleFolder(packagename,"2");
					ExmobiDB.getInstance().deleteAppModlueByAppId(packagename,"2");
					ExmobiDB.getInstance().deleteModluesByAppId(packagename,"2");
				}else{
					L.d(TAG, "packageName:" + packagename + ",update:" + action);
				}
			}
			

		}
	}
}
