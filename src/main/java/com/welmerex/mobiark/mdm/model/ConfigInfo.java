package com.welmerex.mobiark.mdm.model;

import android.content.Context;

import com.welmerex.mobiark.mdm.os.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The device configuration the server sent last (mdm_reloadconf), kept as key=value lines in
 * the SDK's folder; empty when none was sent.
 */
public class ConfigInfo {

	public final Properties values = new Properties();

	public static File getFile() {
		return new File(Global.getFileRootPath(), Global.configname);
	}

	public static ConfigInfo loadSetting(Context context) {
		ConfigInfo info = new ConfigInfo();
		File f = getFile();
		if (f.exists()) {
			try {
				InputStream in = new FileInputStream(f);
				try {
					info.values.load(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}
}
