/*
 * Static holder that shares a map of files, keyed by string, and a size total.
 */
package com.welmerex.common.components.fileselector;

import java.io.File;
import java.util.HashMap;

public class SelectedFiles {
	public static HashMap<String, File> files;
	public static long totalFileSize;
}
