package com.welmerex.exmobi.mcm.view;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files and folders whose names do not start with a dot.
 */
public class NoHiddenFileFilter implements FileFilter {
	@Override
	public boolean accept(File f) {
		return !f.isHidden() && !f.getName().startsWith(".");
	}
}
