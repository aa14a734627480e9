/*
 * Orders files for listing: directories before files, and within each group by name ignoring case,
 * so "b" sorts after "A".
 */
package com.welmerex.common.components.fileselector;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {

	@Override
	public int compare(File file1, File file2) {
		int nFlag = 0;
		if (file1.isDirectory() && file2.isDirectory()) {
			nFlag = file1.getName().compareToIgnoreCase(file2.getName());
		} else if (file1.isDirectory() && file2.isFile()) {
			nFlag = -1;
		} else if (file1.isFile() && file2.isDirectory()) {
			nFlag = 1;
		} else {
			nFlag = file1.getName().compareToIgnoreCase(file2.getName());
		}
		
		return nFlag;
	}
}
