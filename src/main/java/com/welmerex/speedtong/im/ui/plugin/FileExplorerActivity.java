/*
 * Lets the user browse from external storage to a file. show refills two parallel lists, the File
 * objects and their labels, so a tapped position maps to its file. A folder opens in place, and a
 * file ends the screen with RESULT_OK and its absolute path under "choosed_file_path".
 */
package com.welmerex.speedtong.im.ui.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks a file to send: folders open, a file is returned as "choosed_file_path"; ".." goes up.
 */
public class FileExplorerActivity extends Activity {

	private File mDir;
	private final ArrayList<File> mFiles = new ArrayList<File>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File f = mFiles.get(position);
				if (f.isDirectory()) {
					show(f);
				} else {
					setResult(RESULT_OK, new Intent().putExtra("choosed_file_path", f.getAbsolutePath()));
					finish();
				}
			}
		});
		setContentView(list);
		show(Environment.getExternalStorageDirectory());
	}

	private void show(File dir) {
		mDir = dir;
		mFiles.clear();
		mAdapter.clear();
		// The parent is listed first as "..", except at the file-system root, where getParentFile
		// is null.
		if (dir.getParentFile() != null) {
			mFiles.add(dir.getParentFile());
			mAdapter.add("..");
		}
		// listFiles returns null for an unreadable folder, which then shows only the ".." entry.
		// Hidden entries are skipped, and names are sorted and given "/" when they are folders.
		File[] children = dir.listFiles();
		if (children != null) {
			Arrays.sort(children);
			for (File f : children) {
				if (!f.isHidden()) {
					mFiles.add(f);
					mAdapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
				}
			}
		}
	}
}
