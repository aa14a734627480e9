/*
 * Collects usage analytics for the app: init builds the upload URL and client identity, and each
 * session gets a new log file that is handed to UAAUploadService. onResume and onPause bracket an
 * activity visit and add it to the file's normallog array, onEvent adds to customlog and onError
 * to errorinfo. Each of these reads the whole JSON document through UAAFileUtil, appends one entry
 * and writes it all back. A gap longer than the session time between a pause and the next resume
 * starts a new session. The logging calls use clientInfo and fileUtil, which are first set during
 * init.
 */
package com.welmerex.mobiark.uaa;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welmerex.mobiark.domain.ClientInfo;
import com.welmerex.mobiark.http.utils.NetworkUtil;
import com.welmerex.mobiark.uaacrash.CrashHandler;
import com.welmerex.mobiark.utils.UAAFileUtil;
import com.welmerex.mobiark.utils.Utils;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.uaa.UAAUploadService;

import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UAAAgent
 * 
 * 
 */
public class _UAAAgent {

	private final String TAG = _UAAAgent.class.getSimpleName();

	private String mUrl;
	private Context mContext;

	/**
	 * Wall-clock milliseconds of the last resume and pause, each -1 until first set; while
	 * endMillis is -1, a resume never starts a new session.
	 */
	private Long startMillis = -1L;
	private Long endMillis = -1L;
	/**
	 * Path of the last resumed activity; onPause records a visit only for this same path.
	 */
	private String normalActivityId = null;

	private UAAFileUtil fileUtil;

	/**
	 * Session gap in milliseconds; -1 makes onResume, onPause and onEvent return without doing
	 * anything.
	 */
	private int mSessionTime = -1;

	private ClientInfo clientInfo;

	private static _UAAAgent mInstance;

	public static final String sdkVersion = "1.0";

	/**
	 * The upload service is started here with no extras, once, when the singleton is first built.
	 */
	private _UAAAgent(Context context) {
		mContext = context;
		Intent intent = new Intent();
		intent.setClass(mContext, UAAUploadService.class);
		mContext.startService(intent);
	}

	/**
	 * The first caller's Context is kept, and contexts passed in later calls are ignored.
	 */
	public static _UAAAgent getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new _UAAAgent(context);
		}
		return mInstance;
	}

	/**
	 * Converts seconds to milliseconds, e.g. 30 gives 30000; this alone does not enable logging,
	 * which also needs clientInfo from init.
	 */
	public void setSessionTime(int second) {
		mSessionTime = second * 1000;
	}

	/**
	 * UAAAgent、
	 * 
	 * 
	 * @param type
	 *            协议类型
	 * @param ip
	 *            服务器IP
	 * @param port
	 *            服务器Port
	 * @param ecid
	 *            企业ecid
	 * @param appId
	 *            应用ID
	 * @param appVersion
	 *            应用版本
	 * @param sessionTime
	 *            session接续最大时间间隔（秒）：本次事件与上次事件间隔时间超过此值时，作为新的session
	 * @param appType
	 *            APP类型
	 */
	public void init(MobileArkUAAAgent.HttpType type, String ip, String port, String ecid,
			String appId, String appVersion, int sessionTime, String appType) {

		this.mSessionTime = sessionTime * 1000;
		// The URL is the prefix from type, then host, a colon, the port and /uaaup, e.g. prefix +
		// "host:8080/uaaup".
		this.mUrl = type.getValue() + ip + ":" + port + "/uaaup";
		clientInfo = new ClientInfo();
		clientInfo.ecid = ecid;
		clientInfo.appkey = appId;
		clientInfo.appversion = appVersion;
		clientInfo.apptype = appType;

		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		clientInfo.deviceid = tm.getDeviceId();
		// Without a telephony device id, the id is the first 15 characters of the md5 of the Wi-Fi
		// MAC, or of the ANDROID_ID when no real MAC is available.
		if (clientInfo.deviceid == null || clientInfo.deviceid.length() == 0) {
			String deviceMac = null;
			if (mContext != null) {
				WifiManager wifi = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				deviceMac = info.getMacAddress();

				if (deviceMac == null) {
					deviceMac = "";
				}
				// The fixed placeholder MAC is handled the same as no MAC at all.
				if (deviceMac.length() == 0 || "02:00:00:00:00:00".equals(deviceMac)) {
					// 取不到真实MAC 则使用ANDROID_ID
					String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
					if (androidId != null && androidId.length() > 0) {
						deviceMac = androidId;
					}
				}
			}
			// If neither a MAC nor an ANDROID_ID is usable, deviceMac stays empty and the id is
			// taken from the md5 of the empty string.
			clientInfo.deviceid = Utils.md5(deviceMac).substring(0, 15);
		}

		// A session and its file exist from init onward, so events logged before any onResume
		// still have a file to go into.
		createNewSession();
		// init the crash handler
		CrashHandler.getInstance().init(mContext.getApplicationContext());
	}

	/**
	 * Records the start of an activity visit and starts a new session when
	 * the gap since the last pause exceeds the session time.
	 * 
	 * @param path
	 *            id of the resumed activity
	 */
	public void onResume(String path) {

		if (this.mSessionTime == -1 || clientInfo == null) {
			return;
		}

		this.startMillis = new Date().getTime();
		this.normalActivityId = path;
		if (this.endMillis != -1) {
			// Example: with sessionTime 30, a pause at 100000 and a resume at 145000 differ by
			// 45000 > 30000, so a new session starts; a resume at 125000 continues the old one.
			if (startMillis - endMillis > this.mSessionTime) {
				createNewSession();
			}
		}
	}

	private void createNewSession() {
		Log.d("UAA", "New Session");
		clientInfo.sessionid = String.valueOf(UUID.randomUUID());
		clientInfo.network = NetworkUtil.getCurrentNetworkType(mContext);
		fileUtil = UAAFileUtil.getInstance(mContext);
		// A null path is retried once; if that also fails, the service still receives a null
		// currentFilePath.
		String currentFilePath = fileUtil.createNewFile(clientInfo);
		if (currentFilePath == null) {
			currentFilePath = fileUtil.createNewFile(clientInfo);
		}
		Intent intent = new Intent();
		intent.setClass(mContext, UAAUploadService.class);
		intent.putExtra("newtask", "newtask");
		intent.putExtra("url", mUrl);
		intent.putExtra("currentFilePath", currentFilePath);
		mContext.startService(intent);

	}

	public void onPause(String path, String label) {

		if (this.mSessionTime == -1 || clientInfo == null
				|| startMillis == -1
				|| normalActivityId == null
				|| !normalActivityId.equals(path)) {
			return;
		}

		// endMillis is set before the file is read, so the next onResume measures its gap from
		// here even if the entry is not stored.
		endMillis = new Date().getTime();
		try {
			String saveText = fileUtil.readFile();
			// A null read drops this visit without logging anything.
			if (saveText == null) {
				return;
			}
			// Unparsable text or a missing normallog array throws JSONException, which is logged
			// and drops this entry.
			JSONObject saveInfo = new JSONObject(saveText);
			JSONArray normallog = saveInfo.getJSONArray("normallog");

			JSONObject logEntry = new JSONObject();
			logEntry.put("startmillis", startMillis);
			logEntry.put("endmillis", endMillis);
			logEntry.put("activity", path);
			// A null label is stored as an empty string; path is already known to match
			// normalActivityId.
			logEntry.put("activitylabel", label==null?"":label);

			normallog.put(logEntry);

			fileUtil.writeFile(saveInfo.toString());
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}

	}

	public void onEvent(String eventId, String eventLable, String path) {

		// onEvent needs no prior resume, so events are logged outside activity visits too; with
		// the org.json put, a null eventLable leaves the eventlabel key out.
		if (this.mSessionTime == -1 || clientInfo == null) {
			return;
		}
		try {
			String saveText = fileUtil.readFile();
			if (saveText == null) {
				return;
			}
			JSONObject saveInfo = new JSONObject(saveText);
			JSONArray customLog = saveInfo.getJSONArray("customlog");

			JSONObject logEntry = new JSONObject();
			logEntry.put("eventtime", (new Date().getTime()));
			logEntry.put("eventid", eventId);
			logEntry.put("eventlabel", eventLable);
			logEntry.put("activity", path);

			customLog.put(logEntry);

			fileUtil.writeFile(saveInfo.toString());
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Unlike the other logging calls, onError checks neither mSessionTime nor clientInfo, and it
	 * records the platform SDK level with an empty activity.
	 */
	public void onError(String errorMessage) {
		try {
			String saveText = fileUtil.readFile();
			if (saveText == null) {
				return;
			}
			JSONObject saveInfo = new JSONObject(saveText);
			JSONArray errorInfo = saveInfo.getJSONArray("errorinfo");
			JSONObject logEntry = new JSONObject();
			logEntry.put("stacktrace",  errorMessage);
			logEntry.put("time", (new Date().getTime()));
			logEntry.put("activity", "");
			logEntry.put("os_version", Build.VERSION.SDK_INT);

			errorInfo.put(logEntry);

			fileUtil.writeFile(saveInfo.toString());
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
	}

}
