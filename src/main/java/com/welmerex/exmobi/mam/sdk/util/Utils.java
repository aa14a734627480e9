/*
 * Static helpers for the SDK client. Most path methods build on root(), which reads the file root
 * through the Global singleton's context, so Global must hold a context before they are called;
 * those that go through dir also create the folder. Other methods parse numbers and sizes, escape
 * XML and make a round bitmap. Others open, install or remove apps by type, passing ExMobi and
 * HTML5 apps to ExmobiUtil. Account helpers write through Global.savePerson, and clearPersonData
 * wipes the account along with the working folders.
 */
package com.welmerex.exmobi.mam.sdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.model.AppConstant;
import com.welmerex.exmobi.mam.sdk.model.Constant;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.model.PersonInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.net.rsp.LoginRsp;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 工作目录、数值解析与应用打开安装等通用方法。目录都在 AppConstant.getFileRootPath 之下：
 * apps/[ecid/]appid/、modules/、downloadcache/app|appE/、data/sys/。
 */
public class Utils {

	private static final String TAG = Utils.class.getSimpleName();

	/** "R.type.name" 形式的资源名转为资源 id，找不到为 0 */
	public static int getResourcesIdentifier(Context context, String tag) {
		if (context == null || tag == null) {
			return 0;
		}
		// Example: "R.drawable.logo" splits into R, drawable and logo and resolves as
		// getIdentifier("logo", "drawable", package); any other number of parts returns 0.
		String[] sp = tag.split("\\.");
		if (sp.length != 3) {
			return 0;
		}
		return context.getResources().getIdentifier(sp[2], sp[1], context.getPackageName());
	}

	/** SD 卡可用时为其路径，否则为应用私有目录 */
	public static String getSdCardPath(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return context.getFilesDir().getAbsolutePath();
	}

	private static String root() {
		return AppConstant.getFileRootPath(Global.getInstance().getContext());
	}

	private static String dir(String path) {
		File f = new File(path);
		if (!f.exists()) {
			// The mkdirs result is ignored, so the path is returned even when the folder could not
			// be made.
			f.mkdirs();
		}
		return path;
	}

	/** 系统文件的路径 root/data/dir/name（目录不存在时建立） */
	public static String getSysFilePath(String dir, String name) {
		return getSysDirectory(dir) + "/" + name;
	}

	/** 系统目录的绝对路径 root/data/dir（不带结尾 /） */
	public static String getSysDirectory(String dir) {
		return dir(root() + Constant.SYSTEM_DIRECTORY_DATA + "/" + dir);
	}

	public static String getAppSysPath() {
		return root();
	}

	/** 应用目录 root/apps/[ecid/] */
	public static String getAppDirectory() {
		StringBuilder sb = new StringBuilder(root()).append(Constant.SYSTEM_DIRECTORY_APPS).append('/');
		// With an ecid set, the layout is root/apps/ecid/appid/; without one, apps sit directly
		// under root/apps/.
		String ecid = Global.getInstance().getSettinfo().getEcid();
		if (StringUtils.isNotEmpty(ecid)) {
			sb.append(ecid).append('/');
		}
		return sb.toString();
	}

	public static String getAppDirectory(String appid) {
		// The appid is lowercased, so "MyApp" and "myapp" share one folder; delAppFolder and
		// installAndroidApp also go through this method.
		return getAppDirectory() + appid.toLowerCase() + "/";
	}

	public static String getAppDownLoadDirectory() {
		return dir(root() + Constant.DOWNLOADCACHEDIR + "/" + Constant.DOWNLOADCACHEDIR_APP + "/");
	}

	public static String getAppDownLoadFilePath(String name) {
		return getAppDownLoadDirectory() + name;
	}

	public static String getExmobiAppDownLoadFilePath(String name) {
		return dir(root() + Constant.DOWNLOADCACHEDIR + "/" + Constant.DOWNLOADCACHEDIR_APP_EXMOBI + "/") + name;
	}

	/** 模块根目录 root/modules（不带结尾 /） */
	public static String getModulesDirectory() {
		return dir(root() + Constant.SYSTEM_DIRECTORY_MODULES);
	}

	/** 模块目录，appid 为空时为模块根目录；带结尾 / */
	public static String getModuleDirectory(String appid) {
		// An empty appid yields "root/modules/", the modules root with a trailing slash.
		return getModulesDirectory() + "/" + (StringUtils.isEmpty(appid) ? "" : appid + "/");
	}

	public static boolean isModuleFolderExist(String appid, String apptype) {
		// Module folders are named appid&&apptype, e.g. appid 12 with type 3 gives modules/12&&3.
		return new File(getModulesDirectory() + "/" + appid + "&&" + apptype).exists();
	}

	public static void delAppFolder(String appid) {
		if (StringUtils.isNotEmpty(appid)) {
			FileUtils.deleteFolder(new File(getAppDirectory(appid)));
		}
	}

	public static String getImeiString(Context context) {
		// Returns ANDROID_ID, not an IMEI. KAesUtil derives its key from this value, so changing
		// the source would make data it saved unreadable.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static boolean isSystemRoot() {
		// Reports root only when an su binary exists at one of these three paths.
		String[] dirs = { "/system/bin/su", "/system/xbin/su", "/sbin/su" };
		for (String d : dirs) {
			if (new File(d).exists()) {
				return true;
			}
		}
		return false;
	}

	public static Bitmap getRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// Uses the smaller side and copies the top-left square of that size, not the centre: a
		// 200×100 bitmap becomes a 100×100 circle cut from its left part.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawOval(new RectF(0, 0, size, size), paint);
		// SRC_IN keeps the bitmap's pixels only where the oval was drawn, which clips the image to
		// a circle.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(0, 0, size, size), new Rect(0, 0, size, size), paint);
		return out;
	}

	/** XML 特殊字符转义，null 为空串 */
	public static String escapexml(String s) {
		if (s == null) {
			return "";
		}
		// & is replaced first; replacing it later would turn the & of the new entities into &amp;.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	public static int parseToInt(String s, int defVal) {
		if (StringUtils.isEmpty(s)) {
			return defVal;
		}
		try {
			// A decimal string goes through float and truncates toward zero: "3.7" gives 3 and
			// "-3.7" gives -3. Anything unparsable returns defVal.
			return s.indexOf('.') != -1 ? (int) Float.parseFloat(s) : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return defVal;
		}
	}

	public static float parseToFloat(String s, float defVal) {
		if (StringUtils.isEmpty(s)) {
			return defVal;
		}
		try {
			return Float.parseFloat(s.trim());
		} catch (NumberFormatException e) {
			return defVal;
		}
	}

	/** 字节数转为 B/K/M/G 描述，如 1536 为 "1.5K" */
	public static String parseNetSize(float size) {
		// "0.#" keeps at most one decimal: 512 gives 512B, 1536 gives 1.5K and 5000000 gives 4.8M.
		DecimalFormat df = new DecimalFormat("0.#");
		if (size < 1024) {
			return df.format(size) + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024) + "K";
		} else if (size < 1024f * 1024 * 1024) {
			return df.format(size / 1024 / 1024) + "M";
		}
		return df.format(size / 1024 / 1024 / 1024) + "G";
	}

	public static String getFileSizeDescription(int size) {
		return parseNetSize(size);
	}

	public static String parseNetFileSize(float size) {
		return parseNetSize(size);
	}

	public static float round(float value, int scale, int roundingMode) {
		// Going through Float.toString rounds the decimal text of the float, not its binary value.
		// For example, round(2.35f, 1, BigDecimal.ROUND_HALF_UP) gives 2.4, whereas the float's
		// exact value, just under 2.35, would give 2.3.
		return new BigDecimal(Float.toString(value)).setScale(scale, roundingMode).floatValue();
	}

	public static String base64Encode(String s) {
		return com.welmerex.exmobi.utils.Utils.base64Encode(s);
	}

	/** 地址串拆为 {ip, port}，与 ExmobiUtil.formatUrl 相同 */
	public static String[] formatUrl(String url) {
		return ExmobiUtil.formatUrl(url);
	}

	/** 截取前 length 个字符，过长时加 "..." */
	public static String subTextString(String text, int length) {
		if (text == null || text.length() <= length) {
			// Null or short text is returned as is; "abcdefg" with length 5 gives "abcde...", so
			// the result can be three characters longer than length.
			return text;
		}
		return text.substring(0, length) + "...";
	}

	/** 非 WIFI 的网络下载大于 0 字节的应用时需提示流量 */
	public static boolean isNotWifiTip(Context context, int size) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A size of 0 or less never asks, nor does a disconnected network or a WIFI one.
		return size > 0 && info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI;
	}

	/** 安装应用目录下已下载的 application.apk */
	public static void installAndroidApp(String appid, Context context) {
		File apk = new File(getAppDirectory(appid) + "application.apk");
		if (!apk.exists()) {
			L.e(TAG, "apk not found: " + apk);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK is needed because the context need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void installApp(Context context, String appid) {
		installAndroidApp(appid, context);
	}

	/**
	 * 按应用类型打开：ExMobi 应用交宿主打开；Android 应用启动 apppackage/appactivity 并带上
	 * scheme；HTML5 应用在系统浏览器或宿主中打开 html5url。
	 */
	public static void openEmpApp(AppDataInfo app, Context context, boolean isFromPush) {
		if (app.isExmobi()) {
			ExmobiUtil.openApp(context, app.appid_, app.scheme);
		} else if (app.isAndroid()) {
			Intent intent;
			// An explicit activity name wins; otherwise the package's launcher intent is used,
			// which is null when the package is not installed.
			if (StringUtils.isNotEmpty(app.appactivity)) {
				intent = new Intent();
				intent.setClassName(app.apppackage, app.appactivity);
			} else {
				intent = context.getPackageManager().getLaunchIntentForPackage(app.apppackage);
			}
			if (intent == null) {
				Toast.makeText(context, "应用未安装", Toast.LENGTH_SHORT).show();
				return;
			}
			if (StringUtils.isNotEmpty(app.scheme)) {
				intent.putExtra("scheme", app.scheme);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context, "应用未安装", Toast.LENGTH_SHORT).show();
			}
		} else if (app.isHtml5()) {
			// Either the app's openSystembrowser flag or an html5opentype of "1" sends the page to
			// the system browser.
			if (app.openSystembrowser || "1".equals(app.html5opentype)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.html5url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				ExmobiUtil.openHtml5App(context, app.appid_, app.html5url, app.hiddenbackbutton,
						app.hiddenmenubutton, app.hiddenclosebutton, app.homeType, app.isBridge, Boolean.TRUE);
			}
		}
	}

	/** 卸载应用时删除其应用目录 */
	public static void processUnloadScript(AppDataInfo app, Context context) {
		// Only the app's folder under the apps directory is removed.
		delAppFolder(app.appid_);
	}

	/** 登录成功后保存账号及是否记住密码 */
	public static void saveUserInfo(LoginRsp loginRsp, String username, Context context) {
		PersonInfo person = Global.getInstance().getPersonInfo();
		person.setAccount(username);
		// An empty or missing rememberpasswd leaves the stored setting as it was.
		if (loginRsp != null && loginRsp.getPolicy() != null
				&& StringUtils.isNotEmpty(loginRsp.getPolicy().rememberpasswd)) {
			person.setIsallowrememberpasswd(loginRsp.getPolicy().rememberpasswd);
		}
		Global.getInstance().savePerson(person);
	}

	public static void savePasswordInfo(String password) {
		PersonInfo person = Global.getInstance().getPersonInfo();
		person.setPassword(password);
		Global.getInstance().savePerson(person);
	}

	/** 清除账号及本机的应用、模块、下载与数据目录 */
	public static void clearPersonData(Context context) {
		// The account is cleared first, then the folders. Under data only the database folder is
		// removed, so other data subfolders stay.
		Global.getInstance().clearAccountInfo();
		String root = AppConstant.getFileRootPath(context);
		String[] dirs = { Constant.SYSTEM_DIRECTORY_APPS, Constant.SYSTEM_DIRECTORY_MODULES,
				Constant.DOWNLOADCACHEDIR, Constant.SYSTEM_DIRECTORY_DATA + "/" + Constant.SYSTEM_DIRECTORY_DATABASE };
		for (String d : dirs) {
			FileUtils.deleteFolder(new File(root + d));
		}
	}

	/** 文档下载目录 root/data/doc/download（不带结尾 /） */
	public static String getDocDownLoadDirectory() {
		return dir(AppConstant.getDocDirectory() + "/" + Constant.SYSTEM_DIRECTORY_DOWNLOAD);
	}

	/** 文档解密后临时打开的目录 root/data/doc/tmp（不带结尾 /） */
	public static String getLocalDownDocTmpDirectory() {
		return dir(AppConstant.getDocDirectory() + "/" + Constant.SYSTEM_DIRECTORY_TMP);
	}

	/** 文件扩展名（小写、不带点），没有为空串 */
	public static String getFileExt(String path) {
		if (path == null) {
			return "";
		}
		int dot = path.lastIndexOf('.');
		// A dot before the last slash belongs to a folder name: "a.b/file" gives "" and
		// "x/Report.PDF" gives "pdf".
		return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1).toLowerCase();
	}

	/** 文件类型图标：有 exmobi_mam_sdk_icon_扩展名 图片时用它，否则为默认图标；供 FileUtils.getDrawable */
	public static String getEMPIcoName(String type) {
		String name = "exmobi_mam_sdk_icon_" + (type == null ? "" : type.toLowerCase());
		Context context = Global.getInstance().getContext();
		// Falls back to the default icon when no drawable with that name exists or Global has no
		// context.
		if (context == null || context.getResources().getIdentifier(name, "drawable", context.getPackageName()) == 0) {
			name = "exmobi_mam_sdk_icon_default";
		}
		return "./img/" + name + ".png";
	}

	/** 以系统中能打开该类型的应用打开文件 file（path 为其原存放路径，取类型用） */
	public static void openFile(String file, String path, Context context) {
		String ext = getFileExt(path);
		String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(file)), mime != null ? mime : "*/*");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
		}
	}

	/** 重新扫描已装与已下载的应用 */
	public static void initData(Context context) {
		AppConstant.initData(context);
	}
}
