package com.welmerex.mobileark.export;

import android.content.Context;

/**
 * Stand-in for the outside device-management (MDM) SDK's engine: keeps the settings and the
 * login result it is given and hands out one MdmAgent. It manages no device.
 */
public class MAEngineManager {

	public static Context mContext;

	private static MAEngineManager instance;

	private final MdmAgent mdmAgent = new MdmAgent();
	private SettingInfo settingInfo;
	private LoginResultInfo loginResultInfo;

	public static synchronized MAEngineManager getInstance() {
		if (instance == null) {
			instance = new MAEngineManager();
		}
		return instance;
	}

	public void init(Context context, SettingInfo setting) {
		mContext = context.getApplicationContext();
		this.settingInfo = setting;
	}

	public void setLoginResultInfo(LoginResultInfo info) {
		this.loginResultInfo = info;
	}

	public MdmAgent getMdmAgent() {
		return mdmAgent;
	}
}
