/*
 * Tests the upload path and the pickers that feed it, with alice logged in before each test.
 * Uploads start when the library receives the picker's result, a list of paths. Their state is
 * read from the DocUploadManager singleton, which FileTransActivity also displays. uploading()
 * pairs an entry in the manager's list with the transfer screen's row at the same index, so a test
 * can press that row's button. Other tests check that a destroyed transfer screen stops redrawing,
 * and that the IM file picker and the video picker load and bind their items as expected.
 */
package com.welmerex.exmobi.mcm;

import static com.welmerex.exmobi.mcm.McmServerSupport.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DataSetObserver;
import android.provider.MediaStore;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.welmerex.exmobi.mam.sdk.manager.DocDownloadManager;
import com.welmerex.exmobi.mam.sdk.manager.DocUploadManager;
import com.welmerex.exmobi.mam.ui.activity.mcm.EnterpriseDocActivity;
import com.welmerex.exmobi.mam.ui.activity.mcm.FileTransActivity;
import com.welmerex.exmobi.mcm.fileexplorer.IMFileExplorerActivity;
import com.welmerex.exmobi.mcm.fileexplorer.VideoExplorerActivity;
import com.zenvinex.MamWorkSpackComponent.stub.ResManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Uploading two files into the personal library: both are paused with "pause all" in the transfer
 * screen, then continued one by one from their rows, and arrive in the library. Also the IM file
 * and video pickers that choose the files.
 */
@RunWith(RobolectricTestRunner.class)
public class DocUploadJobTest {

	private McmServerSupport mcm;

	@Before
	public void setUp() throws Exception {
		mcm = new McmServerSupport();
		mcm.login("alice", "alice123");
	}

	@After
	public void tearDown() {
		mcm.stop();
	}

	/**
	 * Builds a resource lookup from a type and a short name, e.g. ("drawable", "doc_op_menu00")
	 * becomes "R.drawable.exmobi_mam_sdk_doc_op_menu00".
	 */
	private static int res(String type, String name) {
		return ResManager.getInstance().getResourcesIdentifier("R." + type + ".exmobi_mam_sdk_" + name);
	}

	/**
	 * Writes size pseudo-random bytes from a generator seeded with size, so a given size always
	 * gives the same content; e.g. small.txt gets 3000 bytes from new Random(3000).
	 */
	private static File file(Activity act, String name, int size) throws Exception {
		File f = new File(act.getExternalFilesDir(null), name);
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	/**
	 * Binds the transfer screen's row at the same index the path has in the manager's uploading
	 * list, so the rows must follow the list's order. Returns null if the path is not uploading.
	 */
	private static DocUploadItemView uploading(FileTransActivity trans, String path) {
		ArrayList<com.welmerex.exmobi.mcm.DocUploadItem> list = DocUploadManager.getInstance().getUpLoadingList_();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getFilePath().equals(path)) {
				ListView lv = (ListView) trans.findViewById(res("id", "docuploading_list"));
				if (lv == null) {
					// When the list cannot be found from the activity, it is looked up from the
					// root view of the vPager view.
					lv = (ListView) ((View) trans.findViewById(res("id", "vPager"))).getRootView().findViewById(res("id", "docuploading_list"));
				}
				return new DocUploadItemView(list.get(i), lv.getAdapter().getView(i, null, lv));
			}
		}
		return null;
	}

	private static class DocUploadItemView {
		final com.welmerex.exmobi.mcm.DocUploadItem item;
		final View row;

		DocUploadItemView(com.welmerex.exmobi.mcm.DocUploadItem item, View row) {
			this.item = item;
			this.row = row;
		}
	}

	@Test
	public void aClosedTransferScreenNoLongerFollowsTheTransfers() throws Exception {
		// A one-element array, so the anonymous observers can increment the count.
		final int[] redrawn = new int[1];
		ActivityController<FileTransActivity> trans = Robolectric.buildActivity(FileTransActivity.class).setup();
		// Reads both adapter fields of the screen by reflection and counts every onChanged call
		// either one receives.
		for (String list : new String[] { "uploadingAdapter", "loadingAdapter" }) {
			((BaseAdapter) ReflectionHelpers.getField(trans.get(), list)).registerDataSetObserver(new DataSetObserver() {
				public void onChanged() {
					redrawn[0]++;
				}
			});
		}
		// After the screen is destroyed, neither a refresh from the upload manager nor an update
		// event from the download manager may redraw its adapters, so the count must stay 0.
		trans.pause().stop().destroy();

		DocUploadManager.getInstance().refreshAllData();
		DocDownloadManager.getInstance().fireUpdateEvent(new DocDownloadItem());
		assertEquals(0, redrawn[0]);
	}

	@Test
	public void uploadTwoFilesPauseOneAndContinue() throws Exception {
		EnterpriseDocActivity act = Robolectric.buildActivity(EnterpriseDocActivity.class,
				new Intent().putExtra("type", "2")).setup().get();
		McmTestSupport.waitFor(() -> !names(act).isEmpty());
		// 4 * 1024 * 1024 = 4194304 bytes for big.bin, next to 3000 bytes for small.txt.
		File big = file(act, "big.bin", 4 * 1024 * 1024);
		File small = file(act, "small.txt", 3000);

		// the ops grid's "upload file" opens the file picker, which answers with the two files
		GridView ops = (GridView) act.findViewById(res("id", "ops_grid"));
		// Finds the grid item whose value is the upload icon's drawable id and clicks it, which
		// starts the file picker for a result.
		for (int i = 0; i < ops.getAdapter().getCount(); i++) {
			if ((Integer) ops.getAdapter().getItem(i) == res("drawable", "doc_op_menu00")) {
				ops.performItemClick(null, i, i);
			}
		}
		Intent picker = shadowOf(act).getNextStartedActivityForResult().intent;
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(big.getPath());
		picked.add(small.getPath());
		// "pause all" in the transfer screen, in the same turn that the two uploads start
		FileTransActivity trans = Robolectric.buildActivity(FileTransActivity.class).setup().get();
		// Delivering the result starts both uploads, and the next line presses pause all before
		// the main looper has run anything more.
		shadowOf(act).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data_callback", picked));
		trans.findViewById(res("id", "pauseallup_btn")).performClick();
		// Both uploads must end in state 3, the state that pause all leaves them in, and nothing
		// may count as uploaded yet.
		McmTestSupport.waitFor(() -> uploading(trans, big.getPath()).item.getUploadState() == 3);
		assertEquals(3, uploading(trans, small.getPath()).item.getUploadState().intValue());
		assertEquals(0, DocUploadManager.getInstance().getUpLoadedList_().size());

		// Continuing big.bin first and waiting until one item is uploaded, then small.txt, must
		// leave the uploading list empty, two uploaded items, and both names in the library.
		uploading(trans, big.getPath()).row.findViewById(res("id", "app_btnlayout")).performClick();
		McmTestSupport.waitFor(() -> DocUploadManager.getInstance().getUpLoadedList_().size() == 1);
		uploading(trans, small.getPath()).row.findViewById(res("id", "app_btnlayout")).performClick();
		McmTestSupport.waitFor(() -> DocUploadManager.getInstance().getUpLoadingList_().isEmpty());

		assertEquals(2, DocUploadManager.getInstance().getUpLoadedList_().size());
		McmTestSupport.waitFor(() -> names(act).contains("big.bin") && names(act).contains("small.txt"));
	}

	@Test
	public void imFilePickerScansOffTheMainThreadAndListsTheFiles() throws Exception {
		// The picker's root is dir.getParent(), the "im" directory, which holds only the folder
		// "sub", so one entry is expected.
		File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "im/sub");
		dir.mkdirs();
		new File(dir, "a.txt").createNewFile();
		// Only create() is run, so the first count is read before the scan's result reaches the
		// main thread.
		IMFileExplorerActivity picker = Robolectric.buildActivity(IMFileExplorerActivity.class,
				new Intent().putExtra("root", dir.getParent())).create().get();
		ListView list = (ListView) picker.findViewById(res("id", "lv_mobark_file_folder_content"));
		// onCreate returns before the scan's result reaches the main thread
		assertEquals(0, list.getAdapter().getCount());
		McmTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void recycledVideoCellShowsTheCheckOfItsOwnVideo() throws Exception {
		// Two video rows are inserted into the media store for the picker to list.
		for (String name : new String[] { "a.mp4", "b.mp4" }) {
			ContentValues video = new ContentValues();
			video.put(MediaStore.Video.Media.DISPLAY_NAME, name);
			video.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
		}
		VideoExplorerActivity picker = Robolectric.buildActivity(VideoExplorerActivity.class).setup().get();
		GridView grid = (GridView) picker.findViewById(res("id", "video_ex_gridview"));
		// The cells are bound only after the picker has hidden its progress bar, that is, once the
		// videos are loaded.
		McmTestSupport.waitFor(() -> !picker.isProgressBarShown());
		// Cell 0 is bound and checked, then the same view is reused for position 1, where it must
		// be unchecked; rebinding it to 0 must show it checked again.
		View cell = grid.getAdapter().getView(0, null, grid);
		((CheckBox) cell.findViewById(res("id", "choosedbt"))).setChecked(true);
		assertFalse(((CheckBox) grid.getAdapter().getView(1, cell, grid).findViewById(res("id", "choosedbt"))).isChecked());
		assertTrue(((CheckBox) grid.getAdapter().getView(0, cell, grid).findViewById(res("id", "choosedbt"))).isChecked());
	}
}
