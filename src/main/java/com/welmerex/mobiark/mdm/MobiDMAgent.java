package com.welmerex.mobiark.mdm;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;

import com.welmerex.mobiark.mdm.model.ConfigInfo;
import com.welmerex.mobiark.mdm.os.Global;
import com.welmerex.mobiark.mdm.util.LogMDM;
import com.welmerex.mobiark.mdm.util.PushCommandManage;
import com.welmerex.mobiark.mdm.util.Utils;
import com.welmerex.mobiark.sso_v2.http.SSOHttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * Carries out the device-management commands pushed by the server: the device-admin actions
 * through DevicePolicyManager (they need the app to be an active device admin), and reports each
 * command's result ("0" done, "1" not done) to the report URL setting.
 */
public class MobiDMAgent {

	private static MobiDMAgent instance;
	private final Context context;

	private MobiDMAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized MobiDMAgent getMobiDMAgent(Context context) {
		if (instance == null) {
			instance = new MobiDMAgent(context);
		}
		return instance;
	}

	private DevicePolicyManager admin() {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (dpm != null && dpm.isAdminActive(new ComponentName(context, MDMAdminReceiver.class))) {
			return dpm;
		}
		LogMDM.debugMessage("mdm: not a device admin");
		return null;
	}

	public void mobiReloadconf(String id, String url) {
		try {
			File f = ConfigInfo.getFile();
			f.getParentFile().mkdirs();
			InputStream in = new URL(url).openStream();
			try {
				FileOutputStream out = new FileOutputStream(f);
				try {
					byte[] b = new byte[4096];
					int n;
					while ((n = in.read(b)) > 0) {
						out.write(b, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			Global.config_ = ConfigInfo.loadSetting(context);
			mobiUploadResult(id, "0");
		} catch (Exception e) {
			LogMDM.debugMessage("mdm_reloadconf failed: " + e);
			mobiUploadResult(id, "1");
		}
	}

	public void mobiRemoveconf(String id) {
		ConfigInfo.getFile().delete();
		Global.config_ = null;
		mobiUploadResult(id, "0");
	}

	public void mobiLock(String id) {
		DevicePolicyManager dpm = admin();
		if (dpm != null) {
			dpm.lockNow();
		}
		mobiUploadResult(id, dpm != null ? "0" : "1");
	}

	public void mobiClean(String id) {
		DevicePolicyManager dpm = admin();
		mobiUploadResult(id, dpm != null ? "0" : "1");
		if (dpm != null) {
			dpm.wipeData(0);
		}
	}

	public void cleanPassWord(String id) {
		lockScreenWithpswd(id, "");
	}

	@SuppressWarnings("deprecation")
	public void lockScreenWithpswd(String id, String password) {
		DevicePolicyManager dpm = admin();
		boolean done = false;
		try {
			if (dpm != null) {
				done = dpm.resetPassword(password, 0);
				dpm.lockNow();
			}
		} catch (SecurityException e) {
			LogMDM.debugMessage("mdm password: " + e);
		}
		mobiUploadResult(id, done ? "0" : "1");
	}

	public void alarmiabolo(String id) {
		Ringtone r = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
		if (r != null) {
			r.play();
		}
		mobiUploadResult(id, r != null ? "0" : "1");
	}

	public void mobiLocation(String id, Context ctx) {
		Location last = null;
		try {
			LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			for (String p : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(p);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			}
		} catch (SecurityException e) {
			LogMDM.debugMessage("mdm location: " + e);
		}
		if (last == null) {
			mobiUploadResult(id, "1");
		} else {
			report(id, "0", "location", last.getLongitude() + "," + last.getLatitude());
		}
	}

	public void mobiReport(String id) {
		report(id, "0", "device", Build.MANUFACTURER + "," + Build.MODEL + ",android " + Build.VERSION.RELEASE);
	}

	/** Remote wipe of the SDK's own data: its folder and its settings. */
	public void doBombSync() {
		delete(new File(Global.getFileRootPath()));
		Global.config_ = null;
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	public void mobiUploadResult(String id, String result) {
		report(id, result, null, null);
	}

	/** Keeps the result in the settings and sends it to the report URL, if one is set. */
	private void report(String id, String result, String key, String value) {
		Utils.savePreference(context, PushCommandManage.COMMAND_RESULT, id + ":" + result);
		final String url = Global.loadUrl(context);
		if (url == null || url.length() == 0) {
			return;
		}
		try {
			final JSONObject body = new JSONObject();
			body.put("commandid", id);
			body.put("result", result);
			body.put("esn", Global.esn_);
			body.put("ecid", Global.loadEcid(context));
			if (key != null) {
				body.put(key, value);
			}
			new Thread() {
				public void run() {
					try {
						SSOHttpHandler.post(url, null, body.toString());
					} catch (Exception e) {
						LogMDM.debugMessage("mdm report failed: " + e);
					}
				}
			}.start();
		} catch (Exception e) {
			LogMDM.debugMessage("mdm report: " + e);
		}
	}
}
