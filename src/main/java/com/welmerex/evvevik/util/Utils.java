package com.welmerex.evvevik.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.pminterface.ContactDetails;
import com.welmerex.evvevik.store.Database;

/**
 * Helpers of the mail module: notices, text and number parsing, file names and types, and the
 * wipe of local data (processBom). FileUtil holds the file reading and writing.
 */
public class Utils {

	/** The icon of an APK file, as getApkFileInfo reads it. */
	public static class AppInfoData {
		public Drawable mLauncherIcon;
	}

	public static void showToast(String text, Context context) {
		showToast(text, context, Toast.LENGTH_SHORT);
	}

	public static void showToast(String text, Context context, int duration) {
		if (context != null && text != null) {
			Toast.makeText(context, text, duration).show();
		}
	}

	public static void showAlert(String title, String message, Context context) {
		if (context == null) {
			return;
		}
		try {
			new AlertDialog.Builder(context).setTitle(title).setMessage(message)
					.setPositiveButton(android.R.string.ok, null).show();
		} catch (Exception e) {
			// A non-activity context cannot show a dialog; the text is shown as a toast instead.
			showToast(message, context);
		}
	}

	/**
	 * Asks the host's single sign-on for a token. There is no sign-on service here (see README),
	 * so the handler gets what=401 with arg1=1 and the error text.
	 */
	public static void checkSSOLogin(Context context, Handler handler, boolean restart, boolean showDialog) {
		Log.i("checkSSOLogin: no single sign-on service");
		if (handler != null) {
			Message msg = handler.obtainMessage(401);
			msg.arg1 = 1;
			msg.obj = "single sign-on is not available";
			handler.sendMessage(msg);
		}
	}

	public static int parseToInt(String value, int def) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static long parseToLong(String value, long def) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static boolean isNumber(String value) {
		return value != null && value.trim().matches("-?\\d+");
	}

	public static boolean areNotEmpty(String... values) {
		if (values == null) {
			return false;
		}
		for (String v : values) {
			if (v == null || v.length() == 0) {
				return false;
			}
		}
		return true;
	}

	/** Reads up to count numbers from s, in order, skipping any other characters. */
	public static Vector<Integer> numericalScanf(String s, int count) {
		Vector<Integer> v = new Vector<Integer>();
		if (s == null) {
			return v;
		}
		int i = 0;
		while (i < s.length() && v.size() < count) {
			if (Character.isDigit(s.charAt(i))) {
				int j = i;
				while (j < s.length() && Character.isDigit(s.charAt(j))) {
					j++;
				}
				v.add(Integer.valueOf(s.substring(i, j)));
				i = j;
			} else {
				i++;
			}
		}
		return v;
	}

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String md5(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** "Name<a@b>" or "\"Name\" <a@b>" gives Name; without a name the address. */
	public static String formatMailAddress(String address) {
		if (address == null) {
			return "";
		}
		String a = address.trim();
		int lt = a.indexOf('<');
		if (lt < 0) {
			return a;
		}
		String name = a.substring(0, lt).replace("\"", "").trim();
		if (name.length() > 0 && !"null".equals(name)) {
			return name;
		}
		int gt = a.indexOf('>', lt);
		return (gt > lt ? a.substring(lt + 1, gt) : a.substring(lt + 1)).trim();
	}

	/** The non-empty entries formatted and joined with ",". */
	public static String formatMailAddress(String[] addresses) {
		StringBuilder sb = new StringBuilder();
		if (addresses != null) {
			for (String a : addresses) {
				if (a == null || a.trim().length() == 0) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(formatMailAddress(a));
			}
		}
		return sb.toString();
	}

	/** "Name<a@b>" as a contact (name may be empty), or null for empty text. */
	public static ContactDetails string2EmailContacts(String address) {
		if (address == null || address.trim().length() == 0) {
			return null;
		}
		ContactDetails c = new ContactDetails();
		String a = address.trim();
		int lt = a.indexOf('<');
		if (lt >= 0) {
			int gt = a.indexOf('>', lt);
			c.email = (gt > lt ? a.substring(lt + 1, gt) : a.substring(lt + 1)).trim();
			c.name = a.substring(0, lt).replace("\"", "").trim();
		} else {
			c.email = a;
			c.name = "";
		}
		return c;
	}

	public static String base64Encode(String text) {
		if (text == null) {
			return "";
		}
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	public static String antSplitStr(String[] values, char sep) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (String v : values) {
				if (v == null || v.length() == 0) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(sep);
				}
				sb.append(v);
			}
		}
		return sb.toString();
	}

	public static String escapexml(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String formatFilelen(long len) {
		DecimalFormat df = new DecimalFormat("0.##");
		if (len < 1024) {
			return len + "B";
		} else if (len < 1024 * 1024) {
			return df.format(len / 1024.0) + "K";
		} else if (len < 1024L * 1024 * 1024) {
			return df.format(len / (1024.0 * 1024)) + "M";
		}
		return df.format(len / (1024.0 * 1024 * 1024)) + "G";
	}

	public static String getCurrentDateAndTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String getCurrentMilliSeconds() {
		return String.valueOf(System.currentTimeMillis());
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void deleteFolder(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFolder(child);
			}
		}
		file.delete();
	}

	/** The folder where attachments are saved (created when missing), ending without "/". */
	public static String getFileMode(Context context) {
		Global.getGlobal();
		return makeDir(Global.mSdCardPath + AppConstants.attachLocation);
	}

	/** The folder of attachment previews (created when missing). */
	public static String getCatchFileMode(Context context) {
		Global.getGlobal();
		return makeDir(Global.mSdCardPath + AppConstants.mailattachLocation + "/cache");
	}

	private static String makeDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/**
	 * Removes every local trace of the mail data: the databases, the attachment folders and the
	 * preferences. Called when the server locks the account or local password tries run out.
	 */
	public static void processBom(Context context) {
		Log.i("processBom: wiping local mail data");
		try {
			Global.getGlobal();
			if (Global.dataRootPath != null) {
				deleteFolder(new File(Global.dataRootPath, Database.SYSTEM_DIRECTORY_DATA_DATABASES));
			}
			deleteFolder(new File(Global.mSdCardPath + AppConstants.mailattachLocation));
			deleteFolder(new File(Database.FILEROOTPATH));
			Global.getGlobal().mailPolicy.clear();
			if (context != null) {
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
				new File(context.getFilesDir(), "sys/shared_prefs.xml").delete();
			}
		} catch (Exception e) {
			Log.e("processBom: " + e.getMessage());
		}
	}

	private static final HashMap<String, String> TYPE_EXT = new HashMap<String, String>();
	static {
		TYPE_EXT.put("text/plain", "txt");
		TYPE_EXT.put("text/html", "html");
		TYPE_EXT.put("text/xml", "xml");
		TYPE_EXT.put("application/xml", "xml");
		TYPE_EXT.put("image/png", "png");
		TYPE_EXT.put("image/jpeg", "jpg");
		TYPE_EXT.put("image/gif", "gif");
		TYPE_EXT.put("application/zip", "zip");
	}

	/** The file extension for a Content-Type header value ("text/html; charset=UTF-8" gives html). */
	public static String getContentType(String contentType) {
		if (contentType == null) {
			return "";
		}
		String type = contentType.split(";")[0].trim().toLowerCase();
		String ext = TYPE_EXT.get(type);
		if (ext == null) {
			ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
		}
		return ext != null ? ext : "";
	}

	/** name, or name(1), name(2), ... so that no file of that name is in dir yet. */
	public static String getAttachFileName(String dir, String name) {
		if (name == null || name.length() == 0) {
			name = String.valueOf(System.currentTimeMillis());
		}
		if (!new File(dir, name).exists()) {
			return name;
		}
		String ext = getExtension(name);
		String base = ext.length() > 0 ? name.substring(0, name.length() - ext.length() - 1) : name;
		for (int i = 1;; i++) {
			String candidate = base + "(" + i + ")" + (ext.length() > 0 ? "." + ext : "");
			if (!new File(dir, candidate).exists()) {
				return candidate;
			}
		}
	}

	public static String getMIMEType(File file) {
		return getMIMEType(getExtension(file.getName()));
	}

	public static String getMIMEType(String ext) {
		String type = null;
		if (ext != null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		}
		return type != null ? type : "*/*";
	}

	/** The extension without the dot, "" when there is none (FileUtil's, null taken as ""). */
	public static String getExtension(String name) {
		String ext = FileUtil.getExtension(name);
		return ext != null ? ext : "";
	}

	/** How the server previews an attachment: "2" archive listing, "3" text, "1" page images. */
	public static String getPreviewType(String name) {
		String ext = (name != null && name.indexOf('.') < 0 ? name : getExtension(name)).toLowerCase();
		if (ext.equals("zip") || ext.equals("rar") || ext.equals("7z") || ext.equals("tar") || ext.equals("gz")) {
			return "2";
		}
		if (ext.equals("txt")) {
			return "3";
		}
		return "1";
	}

	/** The icon shown for a file name or extension. */
	public static Drawable getDrawableByMimetype(Context context, String nameOrExt) {
		int id = ActivityUtil.getResourcesIdentifier(context, "R.drawable.evvevik_icon");
		return id != 0 ? context.getResources().getDrawable(id) : null;
	}

	public static AppInfoData getApkFileInfo(Context context, String path) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path, 0);
		if (info == null || info.applicationInfo == null) {
			return null;
		}
		ApplicationInfo ai = info.applicationInfo;
		ai.sourceDir = path;
		ai.publicSourceDir = path;
		AppInfoData data = new AppInfoData();
		data.mLauncherIcon = ai.loadIcon(pm);
		return data;
	}

	public static Bitmap decodeStream(InputStream is) {
		return BitmapFactory.decodeStream(is);
	}

	/** Appends the lines of a UTF-8 text file to sb. */
	public static void readTxtFile(String path, StringBuffer sb) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} catch (Exception e) {
			Log.e("readTxtFile: " + e.getMessage());
		} finally {
			FileUtil.closeQuietly(reader);
		}
	}

	/** True when offline login is allowed and switched on (policy OFFLINELOGIN "11"). */
	public static boolean getOffline(Context context) {
		return "11".equals(Global.getGlobal().mailPolicy.get(AppConstants.offlinelogin));
	}

	public static boolean getOffline(String account) {
		HashMap<String, String> policy = Services.mailPolicy.getMailPolicyInfoListByAccountId(account);
		return policy != null && "11".equals(policy.get(AppConstants.offlinelogin));
	}

	/** True when the user has signed in (or checked the local password) in this run. */
	public static boolean getOfflineStatus(Context context) {
		return Boolean.valueOf(ActivityUtil.getPreference(context, AppConstants.loginstatus, "false"));
	}
}
