/*
 * A file browser built in code. The list shows ".." and then the sorted entries of the current
 * directory; tapping a directory moves into it and tapping a file toggles its check. Checked files
 * live in the static SelectedFiles map, keyed by absolute path, with a running byte total.
 * onCreate clears both, so picks survive moving between folders but not a new launch. The send
 * button returns the map's keys and closes.
 */
package com.welmerex.common.components.fileselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Lets the user pick files from the device storage. The chosen paths come back as an ArrayList of
 * strings under the result key given to actionStart.
 */
public class SelectFileActivity extends Activity {
	/**
	 * Intent extra that names the key under which the result list is returned.
	 */
	private static final String EXTRA_KEY = "resultKey";

	private File mDir;
	/**
	 * Entries of the directory on screen, in display order. List position p maps to mFiles[p - 1]
	 * because row 0 is "..".
	 */
	private final List<MyFile> mFiles = new ArrayList<MyFile>();
	private ArrayAdapter<String> mAdapter;
	private TextView mPath;

	public static void actionStart(Activity activity, int requestCode, String resultKey) {
		Intent intent = new Intent(activity, SelectFileActivity.class);
		intent.putExtra(EXTRA_KEY, resultKey);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets the shared selection so picks from an earlier launch are not carried over.
		SelectedFiles.files = new HashMap<String, File>();
		SelectedFiles.totalFileSize = 0;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mPath = new TextView(this);
		root.addView(mPath);
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				// The paths come from a HashMap key set, so their order follows no rule.
				data.putStringArrayListExtra(getIntent().getStringExtra(EXTRA_KEY),
						new ArrayList<String>(SelectedFiles.files.keySet()));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		root.addView(send);
		ListView list = new ListView(this);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onPick(position);
			}
		});
		// Weight 1 with zero height lets the list fill the space under the path line and the
		// button.
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		File start = Environment.getExternalStorageDirectory();
		// Falls back to the app's own external files directory when shared storage is missing or
		// unreadable.
		show(start != null && start.canRead() ? start : getExternalFilesDir(null));
	}

	private void onPick(int position) {
		if (position == 0) {
			// At the root, or when the parent can't be read, a tap on ".." does nothing.
			if (mDir.getParentFile() != null && mDir.getParentFile().canRead()) {
				show(mDir.getParentFile());
			}
			return;
		}
		MyFile item = mFiles.get(position - 1);
		if (item.file.isDirectory()) {
			show(item.file);
			return;
		}
		item.checked = !item.checked;
		if (item.checked) {
			// The total rises by the size at check time and falls by the size at uncheck time. For
			// example, checking a 1536-byte file and then a 512-byte one gives 2048, shown as
			// "2.0K".
			SelectedFiles.files.put(item.file.getAbsolutePath(), item.file);
			SelectedFiles.totalFileSize += item.file.length();
		} else {
			SelectedFiles.files.remove(item.file.getAbsolutePath());
			SelectedFiles.totalFileSize -= item.file.length();
		}
		refresh();
	}

	private void show(File dir) {
		mDir = dir;
		mFiles.clear();
		File[] files = dir.listFiles();
		// listFiles gives null for an unreadable directory, and the list then shows only "..".
		if (files != null) {
			Arrays.sort(files, new FileComparator());
			for (File f : files) {
				MyFile item = new MyFile();
				item.file = f;
				// Restores the check marks of files chosen before leaving and re-entering a
				// folder.
				item.checked = SelectedFiles.files.containsKey(f.getAbsolutePath());
				mFiles.add(item);
			}
		}
		refresh();
	}

	private void refresh() {
		mPath.setText(mDir.getAbsolutePath() + "  (" + SelectedFiles.files.size() + ", "
				+ FileHelper.formatFileSize(SelectedFiles.totalFileSize) + ")");
		mAdapter.clear();
		// Placeholder row for moving up, which keeps adapter positions one ahead of mFiles.
		mAdapter.add("..");
		for (MyFile item : mFiles) {
			mAdapter.add((item.file.isDirectory() ? item.file.getName() + "/" : (item.checked ? "[x] " : "[ ] ")
					+ item.file.getName() + "  " + FileHelper.formatFileSize(item.file.length())));
		}
	}
}
