/*
 * Extracts a zip archive into a directory, rejecting any entry whose path would land outside that
 * directory.
 */
package com.welmerex.exmobi.mam.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压 zip 包
 */
public class ZipUtil {

	/** 把 zipFile 解压到 directory；条目不得跳出该目录 */
	public static void unZip(String zipFile, String directory) throws IOException {
		File dir = new File(directory);
		dir.mkdirs();
		// The trailing separator stops a sibling such as "/data/out2" from passing a prefix check
		// against "/data/out".
		String base = dir.getCanonicalPath() + File.separator;
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try {
			byte[] buf = new byte[8192];
			for (ZipEntry entry; (entry = zis.getNextEntry()) != null;) {
				File out = new File(dir, entry.getName());
				// Canonical paths resolve ".." parts, so an entry named "../x" resolves above the
				// base and aborts the whole extraction with an IOException.
				if (!out.getCanonicalPath().startsWith(base)) {
					throw new IOException("bad zip entry " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Entries can arrive without their directory entries, so parent folders are
				// created before each file is written.
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					// Reads from the zip stream stop at the end of the current entry, so each copy
					// writes exactly one file; the buffer is reused across entries.
					copy(zis, os, buf);
				} finally {
					os.close();
				}
			}
		} finally {
			zis.close();
		}
	}

	public static void upZipFile(File zipFile, String directory) throws IOException {
		unZip(zipFile.getAbsolutePath(), directory);
	}

	private static void copy(InputStream in, OutputStream out, byte[] buf) throws IOException {
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}
}
