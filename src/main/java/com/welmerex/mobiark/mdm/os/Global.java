/*
 * Holds process-wide static device and configuration values for the MDM module. init fills them in
 * a fixed order: storage root path, device identifier, ecid and report URL from preferences, then
 * ConfigInfo. Each loader writes its static field and returns it, so a caller can also refresh one
 * value alone. getFileRootPath and loadConfig keep their first result, while loadESN, loadEcid and
 * loadUrl overwrite their field on every call.
 */
package com.welmerex.mobiark.mdm.os;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.welmerex.mobiark.mdm.model.ConfigInfo;
import com.welmerex.mobiark.mdm.util.Utils;
import com.welmerex.mobileark.export.MAEngineManager;

public class Global {

	/**
	 * Cached by getFileRootPath; a blank value is treated like null and rebuilt on the next call.
	 */
	public static String fileRootPath_ = null;

	/** ESN */
	public static String esn_ = null;

	/** ECID */
	public static String ecid_ = null;

	/** URL Back */
	public static String backurl_ = null;

	/** ConfigInfo */
	public static ConfigInfo config_ = null;

	public static boolean printLog = true;

	public static String projectName = "MobileArk";
	
	public static final String MDMPROJECTNAME = "mdmprojectName";

	public static String configname = "config";
	
	public static String outnetIPandPort="";
	
	public static boolean isNeedOutNet=false;
	

	public static void init(Context context) {
		getFileRootPath();
		loadESN(context);
		loadEcid(context);
		loadUrl(context);
		loadConfig(context);
	}

	/**
	 * The folder name comes from the mdmprojectName preference, read through
	 * MAEngineManager.mContext rather than a passed context and defaulting to MobileArk. With a
	 * storage root of /sdcard this gives /sdcard/MobileArk/MdmSDK/.
	 */
	public static String getFileRootPath() {
		if (fileRootPath_ == null || fileRootPath_.trim().length() == 0) {
			String mSdCardPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			String projiectname=Utils.getPreference(MAEngineManager.mContext, MDMPROJECTNAME, "MobileArk");
			fileRootPath_ = mSdCardPath + System.getProperty("file.separator")+ projiectname + "/MdmSDK/";
		}
		return fileRootPath_;
	}

	/**
	 * Built on getFileRootPath, so it sits under the cached root, and the trailing slash lets
	 * callers append file names directly.
	 */
	public static String getFilecertificationPath() {
		return getFileRootPath() + "certificate/";
	}


	public static String getMdmLogFilePath() {
		return getFileRootPath() + "mdmLog.txt";
	}

	/**
	 * Uses the telephony device ID when it is non-empty. Otherwise it uses the Wi-Fi MAC, or
	 * ANDROID_ID (if non-empty) when the MAC is empty or equals the fixed address below. That
	 * fallback is hashed with Utils.md5 and cut to 15 characters, the length of a 15-digit IMEI.
	 */
	public static String loadESN(Context context) {
		TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
		String imei=tm.getDeviceId();
        if (null == imei || imei.length() == 0) {
                // 取不到IMEI 则使用MAC 做IMEI
        	String MAC=getDeviceMac(context);
        	if (MAC.length() == 0 || "02:00:00:00:00:00".equals(MAC)) {
        		// 取不到真实MAC 则使用ANDROID_ID
        		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        		if (androidId != null && androidId.length() > 0) {
        			MAC = androidId;
        		}
        	}
        	imei=Utils.md5(MAC).substring(0, 15);
        	
        }
		esn_ = imei;
		return esn_;
	}
	/**
	 * Returns the connected Wi-Fi MAC, an empty string when the platform reports none, or null
	 * when context is null.
	 */
	public static String getDeviceMac(Context context) {   
        String macAddress= null; 
        if(null!=context){
             WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);   
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();   
            macAddress = wifiInfo.getMacAddress();   
            // 如果没有wifi硬件或打不开wifi，macAddress可能为null   
            if(null==macAddress){
                macAddress=""; 
            }  
        }
        return macAddress;   
    }

	/**
	 * load ecid
	 * 
	 * @param context
	 * @return
	 */
	public static String loadEcid(Context context) {
		ecid_ = Utils.getPreference(context, "ecid", "");
		return ecid_;
	}

	/**
	 * load backurl
	 * 
	 * @param context
	 * @return
	 */
	public static String loadUrl(Context context) {
		backurl_ = Utils.getPreference(context, "mdm_report_url", "");
		return backurl_;
	}

	/**
	 * Loaded once; later calls return the cached ConfigInfo until config_ is set back to null.
	 */
	public static ConfigInfo loadConfig(Context context) {
		if (config_ == null) {
			config_ = ConfigInfo.loadSetting(context);
		}
		return config_;
	}

}
