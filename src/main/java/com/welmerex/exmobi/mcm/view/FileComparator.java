/*
 * Sorts files for display with directories before files. Within each group, entries are ordered by
 * name, ignoring case.
 */
package com.welmerex.exmobi.mcm.view;

import java.io.File;
import java.util.Comparator;

public class FileComparator  implements Comparator<File>{

	@Override
	public int compare(File file1, File file2) {
        if (file1.isDirectory() && file2.isDirectory()) {
            return file1.getName().compareToIgnoreCase(file2.getName());//比较是否为文件夹，都为文件夹时按字母排序
        } else if (file1.isDirectory() && file2.isFile()) {
            return -1;//文件夹与文件比较
        } else if (file1.isFile() && file2.isDirectory()) {
            return 1;//文件夹与文件比较
        } else {
            // This branch also takes paths that are neither a file nor a directory, for example
            // ones that no longer exist.
            return file1.getName().compareToIgnoreCase(file2.getName());//都为文件时比较
        }
	}
}
