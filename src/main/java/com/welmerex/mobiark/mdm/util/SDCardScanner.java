package com.welmerex.mobiark.mdm.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the storage roots: first the phone's own external storage, then each removable card.
 */
public class SDCardScanner {

	/**
	 * The mounted storage paths; index 0 is the primary external storage when it is mounted, the
	 * paths after it are removable cards found in /proc/mounts.
	 */
	public static List<String> getExtSDCardPaths() {
		List<String> paths = new ArrayList<String>();
		String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			paths.add(primary);
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] f = line.split(" ");
					if (f.length < 3) {
						continue;
					}
					String point = f[1];
					boolean cardType = f[2].equals("vfat") || f[2].equals("exfat") || f[2].equals("sdcardfs")
							|| f[2].startsWith("fuse");
					if (cardType && point.startsWith("/storage/") && !point.startsWith(primary)
							&& !point.contains("emulated") && !paths.contains(point) && new File(point).canRead()) {
						paths.add(point);
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paths;
	}
}
