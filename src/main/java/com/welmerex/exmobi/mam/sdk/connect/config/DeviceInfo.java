/*
 * Fills three public fields from the platform's Build values and Utils.getImeiString; they stay
 * null until initDeviceInfo is called.
 */
package com.welmerex.exmobi.mam.sdk.connect.config;

import android.content.Context;
import android.os.Build;

import com.welmerex.exmobi.mam.sdk.util.Utils;

/**
 * 客户端设备信息：型号、系统版本与设备标识
 */
public class DeviceInfo {

	public String model;
	public String osVersion;
	public String deviceId;

	public void initDeviceInfo(Context context) {
		model = Build.MODEL;
		osVersion = Build.VERSION.RELEASE;
		deviceId = Utils.getImeiString(context);
	}
}
