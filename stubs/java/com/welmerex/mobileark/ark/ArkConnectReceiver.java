package com.welmerex.mobileark.ark;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.welmerex.mobiark.sso_v2.util.KAesUtil;
import com.welmerex.mobileark.common.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;

/**
 * Stand-in for the companion management app (another app on the device, not available here): it
 * answers the single sign-on connect broadcast ("com.welmerex.mobileark.sso_v2.connect") with its
 * key material and the paths of its settings file (the app-management server, system properties
 * mam.server=&lt;host&gt;:&lt;port&gt; and mam.ec) and of its register file (the signed-in user,
 * mam.user and mam.password, encrypted), writing them when they are missing ("savefile" too), and
 * creates the app's gesture-lock pause file beside them (&lt;Base64 package&gt;/gtemp.ti).
 * The first protocol ("com.welmerex.mobileark.sso.connect") is answered with the account and
 * enterprise. All extras are Base64, as the protocol has them.
 */
public class ArkConnectReceiver extends BroadcastReceiver {

	public static final String CONNECT = "com.welmerex.mobileark.sso_v2.connect";
	/** The first protocol: answered at once with the signed-in user's account and enterprise. */
	public static final String CONNECT_V1 = "com.welmerex.mobileark.sso.connect";
	private static String hex;
	private static String pwd;

	@Override
	public void onReceive(Context context, Intent intent) {
		String appid = decode(intent.getStringExtra("appid"));
		String action = decode(intent.getStringExtra("action"));
		if (CONNECT_V1.equals(intent.getAction()) && appid != null) {
			Intent rsp = new Intent("com.welmerex.mobark3.sdk.sso.connect");
			rsp.setPackage(appid);
			rsp.putExtra("resultcode", encode("0"));
			rsp.putExtra("resultmessage", encode(""));
			rsp.putExtra("appid", encode(appid));
			rsp.putExtra("account", encode(System.getProperty("mam.user", "")));
			rsp.putExtra("ecid", encode(System.getProperty("mam.ec", "")));
			context.sendBroadcast(rsp);
			return;
		}
		if (appid == null || action == null) {
			return;
		}
		if (hex == null) {
			byte[] k = new byte[16];
			new SecureRandom().nextBytes(k);
			StringBuilder sb = new StringBuilder();
			for (byte b : k) {
				sb.append(String.format("%02x", b));
			}
			hex = sb.toString();
			pwd = Long.toHexString(new SecureRandom().nextLong());
		}
		File dir = new File(context.getFilesDir(), "mobileark");
		File setting = new File(dir, "setting.xml");
		File register = new File(dir, "register.xml");
		String code = "0";
		String message = "";
		try {
			dir.mkdirs();
			if (!setting.exists() || "savefile".equals(action)) {
				String server = System.getProperty("mam.server", "");
				int colon = server.lastIndexOf(':');
				write(setting, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><setting><ip>" + (colon > 0 ? server.substring(0, colon) : server)
						+ "</ip><port>" + server.substring(colon + 1) + "</port><ec>" + System.getProperty("mam.ec", "") + "</ec></setting>");
			}
			if (!register.exists() || "savefile".equals(action)) {
				write(register, KAesUtil.getInstance(hex, pwd).encrypt("<?xml version=\"1.0\" encoding=\"UTF-8\"?><register><account>"
						+ System.getProperty("mam.user", "") + "</account><password>" + System.getProperty("mam.password", "")
						+ "</password><esn>" + context.getPackageName() + "</esn><token></token><tokentimeout>0</tokentimeout></register>"));
			}
			// the app's pause time for its gesture lock, which the app only overwrites; empty: never paused
			File pause = new File(dir, Utils.base64Encode(appid) + "/gtemp.ti");
			if (!pause.exists()) {
				pause.getParentFile().mkdirs();
				pause.createNewFile();
			}
		} catch (Exception e) {
			code = "1";
			message = e.toString();
		}
		Intent rsp = new Intent(CONNECT + ".rsp");
		rsp.setPackage(appid);
		rsp.putExtra("resultcode", encode(code));
		rsp.putExtra("resultmessage", encode(message));
		rsp.putExtra("appid", encode(appid));
		rsp.putExtra("action", encode(action));
		rsp.putExtra("HEX", encode(hex));
		rsp.putExtra("PWD", encode(pwd));
		rsp.putExtra("registerpath", encode(register.getAbsolutePath()));
		rsp.putExtra("settingpath", encode(setting.getAbsolutePath()));
		context.sendBroadcast(rsp);
	}

	private static void write(File f, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	private static String encode(String s) {
		return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
	}

	private static String decode(String s) {
		return s == null ? null : new String(Base64.decode(s, Base64.DEFAULT));
	}
}
