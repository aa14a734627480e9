/*
 * Lets the user pick a file to attach, or a directory to save into, and hands it back to the
 * caller as a "filepath" extra with result code 10. onCreate reads the "filepath", "showfile" and
 * "savefile" extras, chooses rootFile, builds a spinner of storage roots and opens the start
 * directory. browseTo changes currentDirectory and rebuilds the list through refreshList. showPath
 * copies the current choice into the EditText, whose tag holds the path that pickFileOrDirectory
 * resolves and checks. mStepsBack, isPathExist and rootFile together decide whether Back climbs
 * one directory or leaves the screen.
 */
package com.welmerex.evvevik;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.DialogUtil;
import com.welmerex.evvevik.util.FileUtil;
import com.welmerex.evvevik.util.Utils;
import com.welmerex.evvevik.view.IconText;
import com.welmerex.evvevik.view.IconTextListAdapter;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 此类负责文件路径的选择, 页面文件信息: evvevik_filelist*
 */
public class FileManagerActivity extends ListActivity {

	private IconTextListAdapter mAdapter = null;
	/**
	 * Spinner labels; positions 0 and 1 map to fileroots, and getSDCardPath2 replaces the array
	 * with these two labels followed by the names of readable storage volumes.
	 */
	String[] filerootsshow = { "附件目录", "根目录" };
	private List<IconText> mListDir = new ArrayList<IconText>(); // 保存文件夹
	private List<IconText> mListFile = new ArrayList<IconText>(); // 保存文件
	/**
	 * Holds a child directory whose absolute path equals mSdCardPath; refreshList places it ahead
	 * of the sorted directories.
	 */
	private List<IconText> mListSdCard = new ArrayList<IconText>();
	/**
	 * The list given to the adapter, so onListItemClick can index it by the clicked position;
	 * refreshList clears and refills it in place.
	 */
	private List<IconText> directoryEntries = new ArrayList<IconText>();
	/**
	 * Starts as an empty path, so the first browseTo to a real directory never equals it and
	 * always builds the list.
	 */
	private File currentDirectory = new File(""); // 当前目录

	private String mSdCardPath = ""; // SD卡路径
	/**
	 * Paths behind spinner positions 0 and 1, filled in onCreate with the attachment directory and
	 * mSdCardPath.
	 */
	private String[] fileroots = { "", "" };
	/**
	 * When non-blank, showPath displays this in place of mSdCardPath, while the EditText tag keeps
	 * the unreplaced path.
	 */
	private String replaceStr = "";
	private final static int MENU_BACK_FOLDER = 2;

	private static final String BUNDLE_CURRENT_DIRECTORY = "current_directory"; // 当前目录
	private static final String BUNDLE_CONTEXT_FILE = "context_file";
	private static final String BUNDLE_CONTEXT_TEXT = "context_text";
	private static final String BUNDLE_SHOW_DIRECTORY_INPUT = "show_directory_input";
	private static final String BUNDLE_STEPS_BACK = "steps_back";

	private LinearLayout mDirectoryInput; // 用于手输路径
	private EditText mEditFilename; // 用于显示文件路径
	private Button mButtonPick;
	/**
	 * Saved to and restored from the instance state together with mContextText.
	 */
	private File mContextFile = new File("");
	private String mContextText;

	private int mStepsBack; // 记录由根目录点击进入了多少级子目录

	private boolean isforsave = false;// 是否选择保存路径 true保存 false 选择
	private boolean isSdcard = false; // 选择手机文件系统
	private boolean showFile = false;// 显示文件
	private boolean isPathExist = false; // 选择的路径是否存在

	/**
	 * Upper bound for going up a level, and the base that relative paths are resolved against when
	 * isSdcard is false.
	 */
	private File rootFile; // 手机存储根目录

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		if (ActivityUtil.isPad(FileManagerActivity.this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(ActivityUtil.getResourcesIdentifier(FileManagerActivity.this.getApplicationContext(), "R.layout.evvevik_filelist"));

		initTitle();

		getListView().setEmptyView(findViewById(ActivityUtil.getResourcesIdentifier(FileManagerActivity.this.getApplicationContext(), "R.id.empty")));
		getListView().setCacheColorHint(0);

		// Must run before the readability check below, because that check and the sdcard button
		// both depend on mSdCardPath.
		getSdCardPath(null);

		if (ActivityUtil.activityList != null) {
			ActivityUtil.activityList.add(FileManagerActivity.this);
		}

		// 获得按钮，为生成多选列表做准备
		LinearLayout layout = (LinearLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(FileManagerActivity.this
						.getApplicationContext(), "R.id.directory_buttons"));
		// 显示SD卡按钮
		if (!TextUtils.isEmpty(mSdCardPath) && new File(mSdCardPath).canRead()) {
			// In sdcard mode, paths stay absolute in the text field and in pickFileOrDirectory.
			isSdcard = true;
			ImageButton homeButton = (ImageButton) findViewById(ActivityUtil
					.getResourcesIdentifier(FileManagerActivity.this
							.getApplicationContext(), "R.id.button_home_pick"));
			homeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Switches to relative mode under the parent of Global.fileRootPath_; unlike
					// the sdcard button, this does not reset mStepsBack.
					isSdcard = false;
					rootFile = new File(Global.fileRootPath_);
					rootFile = rootFile.getParentFile();
					browseTo(rootFile);
				}
			});

			ImageButton sdcardButton = (ImageButton) findViewById(ActivityUtil
					.getResourcesIdentifier(FileManagerActivity.this
							.getApplicationContext(), "R.id.button_sdcard_pick"));
			sdcardButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mStepsBack = 0;
					isSdcard = true;
					rootFile = new File(mSdCardPath);
					browseTo(rootFile);
				}
			});
			rootFile = new File(mSdCardPath);
		} else {
			isSdcard = false;
			// The spinner is added to this same layout further down, so hiding the layout hides
			// the spinner too.
			layout.setVisibility(View.GONE);
			rootFile = new File(Global.fileRootPath_);
			rootFile = rootFile.getParentFile();
		}

		mEditFilename = (EditText) findViewById(ActivityUtil.getResourcesIdentifier(FileManagerActivity.this.getApplicationContext(), "R.id.directory_text"));

		mButtonPick = (Button) findViewById(ActivityUtil.getResourcesIdentifier(
				FileManagerActivity.this.getApplicationContext(), "R.id.button_directory_pick"));
		mButtonPick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pickFileOrDirectory();

			}
		});

		mDirectoryInput = null;

		Intent intent = getIntent();
		String filepath = intent.getStringExtra("filepath");

		showFile = intent.getBooleanExtra("showfile", false);
		isforsave = intent.getBooleanExtra("savefile", false);
		File browseto = null;

		isPathExist = false;
		// A missing or nonexistent "filepath" falls back to rootFile and leaves isPathExist false,
		// which later affects the spinner and the Back key.
		if (filepath != null && filepath.length() > 0) {
			browseto = new File(filepath);
			if (browseto != null && browseto.exists()) {
				isPathExist = true;
			} else {
				browseto = rootFile;
			}
		} else {
			browseto = rootFile;
		}

		File file = browseto;
		if (file != null) {
			// If the start path is a file, its containing directory is listed, but the file itself
			// is still shown in the text field.
			File parentFile = FileUtil.getPathWithoutFilename(file);
			if (parentFile.isDirectory()) {
				browseto = parentFile;
			}
			showPath(file);
		}

		setTitle("请选择文件夹：");
		mStepsBack = 0;

		// Restored state overrides the start directory taken from the intent.
		if (icicle != null) {
			browseto = new File(icicle.getString(BUNDLE_CURRENT_DIRECTORY));
			mContextFile = new File(icicle.getString(BUNDLE_CONTEXT_FILE));
			mContextText = icicle.getString(BUNDLE_CONTEXT_TEXT);
			mStepsBack = icicle.getInt(BUNDLE_STEPS_BACK);
		}

		// Must run before the adapter below is built, so the spinner shows the volume names as
		// well as the two fixed labels.
		getSDCardPath2();
		Spinner filerootsp = new Spinner(FileManagerActivity.this);
		filerootsp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ArrayAdapter<String> ap = new ArrayAdapter<String>(FileManagerActivity.this,
				android.R.layout.simple_spinner_item, filerootsshow);
		ap
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		filerootsp.setAdapter(ap);
		layout.addView(filerootsp);

		mAdapter = new IconTextListAdapter(this);
		this.setListAdapter(mAdapter);

		fileroots[0] = Global.mSdCardPath
				+ AppConstants.mailattachLocation;// 附件目录
		fileroots[1] = mSdCardPath; // 根目录
		filerootsp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// The spinner reports its initial selection once. When the screen opened on an
			// existing path or restored state, that first report is skipped so position 0 does not
			// replace the start directory with the attachment directory.
			private boolean first = isPathExist || icicle != null;

			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				if (first) {
					first = false;
					return;
				}
				switch (position) {
				case 0:
					rootFile = new File(fileroots[0]);
					break;
				case 1:
					rootFile = new File(fileroots[1]);
					break;
				default:
					// Volume entries start at spinner position 2. For example, with two readable
					// volumes, position 3 opens sdcardpaths[1].
					if (sdcardpaths != null && sdcardpaths.length > 0)
						rootFile = new File(sdcardpaths[position - 2]);
					break;
				}
				browseTo(rootFile);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		browseTo(browseto);
		// browseTo just replaced the field with the directory, so the requested file is shown
		// again.
		if (icicle == null && file != null) {
			showPath(file);
		}

	}

	/* 设置标题栏 */
	private void initTitle() {
		// left btn
		TextView headerLeft = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(FileManagerActivity.this.getApplicationContext(), "R.id.setting_text_left"));
		headerLeft.setText(ActivityUtil.getResourcesIdentifier(FileManagerActivity.this.getApplicationContext(), "R.string.evvevik_goBack"));
		headerLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FileManagerActivity.this.finish();
			}
		});
		// middle
		TextView headerMiddle = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(FileManagerActivity.this.getApplicationContext(), "R.id.setting_text"));
		headerMiddle.setText(ActivityUtil.getResourcesIdentifier(FileManagerActivity.this.getApplicationContext(), "R.string.evvevik_select_file_text"));
		// right btn
		((TextView) findViewById(ActivityUtil.getResourcesIdentifier(FileManagerActivity.this.getApplicationContext(), "R.id.setting_text_right"))).setVisibility(View.INVISIBLE);
	}

	// 保存
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads back the directory, context file, context text and step count from these
		// keys.
		outState.putString(BUNDLE_CURRENT_DIRECTORY, currentDirectory
				.getAbsolutePath());
		outState.putString(BUNDLE_CONTEXT_FILE, mContextFile.getAbsolutePath());
		outState.putString(BUNDLE_CONTEXT_TEXT, mContextText);
		boolean show = isDirectoryInputVisible();
		outState.putBoolean(BUNDLE_SHOW_DIRECTORY_INPUT, show);
		outState.putInt(BUNDLE_STEPS_BACK, mStepsBack);
	}

	private void showPath(File file) {
		String absloutePath = transferToRelativePath(file);
		// In save mode a file is never written into the field, so the field and its tag keep
		// naming a directory.
		if (file.isFile() && isforsave)
			return;

		if (replaceStr.trim().length() > 0)
			mEditFilename.setText(absloutePath.replace(mSdCardPath, replaceStr));
		else
			mEditFilename.setText(absloutePath);
		// The tag holds the path without the replaceStr substitution; pickFileOrDirectory reads it
		// rather than the displayed text.
		mEditFilename.setTag(absloutePath);
		// Places the cursor at the end of the path.
		mEditFilename.setSelection(mEditFilename.getText().length());
	}

	private boolean isDirectoryInputVisible() {
		return mDirectoryInput != null
				&& mDirectoryInput.getVisibility() == View.VISIBLE;
	}

	// 选择文件或目录
	private void pickFileOrDirectory() {
		// The current path is kept in the tag of the EditText
		String editFileName = (String) mEditFilename.getTag();
		File file;
		if (isSdcard) {
			file = new File(editFileName);
		} else {
			// In relative mode the tag is relative to rootFile. For example, a tag of "/docs"
			// under root /data resolves to /data/docs.
			file = new File(rootFile, editFileName);
		}
		String filename = file.getAbsolutePath();

		// Save mode accepts only directories, and pick mode accepts only existing files.
		if (file.isDirectory()) {
			if (isforsave) {
				Intent intent = getIntent();
				intent.putExtra("filepath", filename);
				setResult(10, intent);
				finish();
			} else {
				Toast.makeText(FileManagerActivity.this, "不支持选择文件夹,请重新选择!",
						Toast.LENGTH_SHORT).show();

			}
		} else {
			if (isforsave) {
				Toast.makeText(FileManagerActivity.this, "不支持选择文件,请重新选择!",
						Toast.LENGTH_SHORT).show();
			} else if (!file.exists()) {
				Toast.makeText(FileManagerActivity.this, "选择的文件不存在,请重新选择!",
						Toast.LENGTH_SHORT).show();
			} else if (file.length() > 2097152L) {
				Toast.makeText(
						FileManagerActivity.this,
						ActivityUtil
								.getResourcesIdentifier(
										FileManagerActivity.this
												.getApplicationContext(),
										"R.string.evvevik_attachment_overSize"),
						Toast.LENGTH_SHORT).show();
			} else {
				// Returns the launching intent itself, with "filepath" set to the absolute path.
				Intent intent = getIntent();
				intent.putExtra("filepath", filename);
				setResult(10, intent);
				finish();
			}

		}
	}

	private void upOneLevel() {
		if (mStepsBack > 0) {
			mStepsBack--;
		}
		// Never climbs above rootFile, although mStepsBack is still decremented at the root.
		if (!currentDirectory.getAbsolutePath().equals(
				rootFile.getAbsolutePath())) {
			browseTo(currentDirectory.getParentFile());
		}
	}

	private boolean upOneLevel2() {
		boolean isLevel = false;
		// Used when mStepsBack is 0. It climbs only if the screen opened on an existing path, so
		// Back walks up to rootFile before it is allowed to leave.
		if (isPathExist) {
			if (!currentDirectory.getAbsolutePath().equals(
					rootFile.getAbsolutePath())) {
				isLevel = true;
				browseTo(currentDirectory.getParentFile());
			}
		}
		return isLevel;
	}

	private void browseTo(File aDirectory) {
		if (aDirectory != null) {
			// A file leaves the listing unchanged and only updates the path field.
			if (aDirectory.isDirectory()) {
				if (!aDirectory.equals(currentDirectory)) {
					File previousDirectory = currentDirectory;
					currentDirectory = aDirectory;
					refreshList();
					// After moving up, this highlights the child directory just left.
					selectInList(previousDirectory);
				}
			}
			showPath(aDirectory);
		}
	}

	private String transferToRelativePath(File file) {
		String path = file.getAbsolutePath();
		if (!isSdcard) {
			String rootpath = rootFile.getAbsolutePath();
			// For example, root /data and path /data/docs give "/docs", and the root itself
			// becomes "/".
			if (path.startsWith(rootpath)) {
				try {
					path = path.substring(rootpath.length());
				} catch (Exception e) {
					path = "/";
				}
				if (path.equals("")) {
					path = "/";
				}
			}
		}
		return path;
	}

	private void refreshList() {
		// 分别查出来所有文件夹和所有文件的资源文件
		File[] files = currentDirectory.listFiles();
		directoryEntries.clear();
		mListDir.clear();
		mListFile.clear();
		mListSdCard.clear();

		if (files != null) {
			for (File currentFile : files) {
				Drawable currentIcon = null;
				if (currentFile.isDirectory()) {
					// The directory matching mSdCardPath gets its own list so it sorts ahead of
					// the others.
					if (currentFile.getAbsolutePath().equals(mSdCardPath)) {
						currentIcon = getResources()
								.getDrawable(
										ActivityUtil
												.getResourcesIdentifier(
														FileManagerActivity.this
																.getApplicationContext(),
														"R.drawable.evvevik_folder"));
						IconText it = new IconText(currentFile.getName(),
								currentIcon);
						it.SetmTextColor(Color.BLACK);
						mListSdCard.add(it);
					} else {
						currentIcon = getResources()
								.getDrawable(
										ActivityUtil
												.getResourcesIdentifier(
														FileManagerActivity.this
																.getApplicationContext(),
														"R.drawable.evvevik_folder"));

						IconText it = new IconText(currentFile.getName(),
								currentIcon);
						it.SetmTextColor(Color.BLACK);
						// 不显示附件存储目录
						if(currentFile.getName()!=null && currentFile.getAbsolutePath().endsWith(Global.mSdCardPath
								+ AppConstants.attachLocation)){
							continue;
						}
						mListDir.add(it);
					}
				} else {
					// Plain files are listed only when the caller passed "showfile".
					if (showFile) {
						String name = currentFile.getName();
						String extName = FileUtil.getExtension(name);
						// An APK shows its launcher icon when Utils can read it; otherwise the
						// icon falls back to the one for its extension.
						if ("apk".equalsIgnoreCase(extName)) {
							Utils.AppInfoData data = Utils.getApkFileInfo(this,
									currentFile.getPath());
							if (data != null) {
								currentIcon = data.mLauncherIcon;
							} else {
								currentIcon = Utils.getDrawableByMimetype(this, extName);
							}
						} else {
							currentIcon = Utils.getDrawableByMimetype(this, extName);
						}
						IconText it = new IconText(currentFile.getName(), currentIcon);
						it.SetmTextColor(Color.BLACK);
						mListFile.add(it);

					}
				}
			}
		}
		// Sorted by IconText's natural ordering; mListSdCard stays in listing order.
		Collections.sort(mListDir);
		Collections.sort(mListFile);

		// Final order is the storage entry, then directories, then files, and onListItemClick
		// relies on this order matching the adapter's.
		addAllElements(directoryEntries, mListSdCard);
		addAllElements(directoryEntries, mListDir);
		addAllElements(directoryEntries, mListFile);
		mAdapter.setListItems(directoryEntries);
		mAdapter.notifyDataSetChanged();
	}

	private void selectInList(File selectFile) {
		String filename = selectFile.getName();
		IconTextListAdapter la = (IconTextListAdapter) getListAdapter();
		int count = la.getCount();
		// Matches on the name only and selects the first entry with that text.
		for (int i = 0; i < count; i++) {
			IconText it = (IconText) la.getItem(i);
			if (it.getText().equals(filename)) {
				getListView().setSelection(i);
				break;
			}
		}
	}

	// 往集合中依次插入元素
	private void addAllElements(List<IconText> addTo, List<IconText> addFrom) {
		int size = addFrom.size();
		for (int i = 0; i < size; i++) {
			addTo.add(addFrom.get(i));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		if (directoryEntries.get(position).getText().equals("..")) {
			upOneLevel();
		} else {
			String curdir = currentDirectory.getAbsolutePath();
			String file = directoryEntries.get(position).getText();
			// The entry is resolved against currentDirectory by its displayed name.
			File clickFile = FileUtil.getFile(curdir, file);
			if (clickFile != null) {
				// Only entering a directory counts as a step; clicking a file just updates the
				// path field.
				if (clickFile.isDirectory()) {
					mStepsBack++;
				}
				browseTo(clickFile);
			}
		}
	}

	private void getSdCardPath(File file) {
		// Climbs parent by parent, overwriting both fields at each level. For example, /mnt/sdcard
		// records /mnt, then /, and stops at / because it has no parent, so the topmost ancestor
		// wins.
		if (file != null) {
			if (file.getParentFile() != null) {
				mSdCardPath = file.getParentFile().getAbsolutePath();
				replaceStr = file.getParentFile().getName();
				getSdCardPath(file.getParentFile());
			}

		} else {

			// With a null argument, the walk starts from the external storage directory.
			if (Environment.getExternalStorageDirectory().getParentFile() != null) {
				mSdCardPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				replaceStr = Environment.getExternalStorageDirectory()
						.getName();
				getSdCardPath(Environment.getExternalStorageDirectory());
			} else {
				// A storage directory with no parent keeps its own path and shows a string
				// resource label instead of a name.
				mSdCardPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				replaceStr = getResources().getString(
						ActivityUtil
								.getResourcesIdentifier(
										FileManagerActivity.this
												.getApplicationContext(),
										"R.string.evvevik_sdCard"));

			}

		}
	}

	// 菜单选项
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Same action as the Back key's first branch: one level up, bounded by rootFile.
		menu.add(0, MENU_BACK_FOLDER, 0, "返回").setShortcut('0', 'f');
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case MENU_BACK_FOLDER:
			upOneLevel();
			handled = true;
			break;
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back first undoes clicked-in levels and then, if the start path existed, keeps
			// climbing to rootFile.
			if (mStepsBack > 0) {
				upOneLevel();
				handled = true;
			} else {
				handled = upOneLevel2();
			}
		}
		// When nothing was climbed, the default Back behaviour applies.
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);

		}
		return handled;
	}

	String[] sdcardpaths;

	private boolean getSDCardPath2() {
		boolean isfind = false;
		try {

			// getVolumePaths is reached by reflection, so any failure lands in the catch block and
			// leaves filerootsshow and sdcardpaths as they were.
			Class<?> stmc = Class.forName("android.os.storage.StorageManager");
			if (stmc != null) {
				Method getVolumePaths = stmc.getMethod("getVolumePaths");
				if (getVolumePaths != null) {
					String[] paths = (String[]) getVolumePaths.invoke(
							FileManagerActivity.this
									.getSystemService(STORAGE_SERVICE),
							(Object[]) null);
					if (paths != null) {
						ArrayList<String> list = new ArrayList<String>();
						ArrayList<String> listpath = new ArrayList<String>();
						for (String p : paths) {
							// Only readable volumes are kept, and names and paths are added in the
							// same order so spinner position minus 2 indexes sdcardpaths.
							if (new File(p).canRead()) {
								list.add(new File(p).getName());
								listpath.add(p);
							}
						}
						if (listpath != null && listpath.size() > 0) {
							sdcardpaths = new String[listpath.size()];
							sdcardpaths = listpath.toArray(sdcardpaths);
						}
						// Inserting at index 0 twice puts the two fixed labels first, in their
						// original order.
						list.add(0, filerootsshow[1]);
						list.add(0, filerootsshow[0]);
						// The list always has at least two entries, so the result fills the
						// existing array or replaces it with a larger one.
						filerootsshow = list.toArray(filerootsshow);
						isfind = true;
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			isfind = false;

		}
		return isfind;

	}

	/**
	 * Name of the system service passed to getSystemService for the StorageManager instance.
	 */
	final String STORAGE_SERVICE = "storage";
	private boolean isbackground = false;

	@Override
	protected void onRestart() {
		super.onRestart();
		// Set by onStop when the app left the foreground; on return the flag is cleared and
		// DialogUtil's dialog is shown once.
		if (isbackground) {
			isbackground = false;
			DialogUtil.showofflineLoginAlert(
					FileManagerActivity.this,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}, 3);
		}
	}

	@Override
	protected void onStop() {
		// Checked before super.onStop, and only the background case sets the flag.
		if (!ActivityUtil.isAppOnForeground(this)) {
			// 程序切换到后台
			isbackground = true;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Undoes the registration made in onCreate.
		if (ActivityUtil.activityList != null) {
			ActivityUtil.activityList.remove(this);
		}
	}
}
