/*
 * Pairs a file with a checked flag that starts false.
 */
package com.welmerex.common.components.fileselector;

import java.io.File;

public class MyFile {

	public File file;
	public boolean checked = false;
}
