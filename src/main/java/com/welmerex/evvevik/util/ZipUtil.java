package com.welmerex.evvevik.util;

import java.io.File;
import java.io.FileInputStream;

/**
 * Unpacks a zip file into a folder through FileUtil.Unzip.
 */
public class ZipUtil {

	public static void upZipFile(File zipFile, String folderPath) throws Exception {
		FileUtil.Unzip(new FileInputStream(zipFile), folderPath);
	}
}
