/*
 * Checks that the attachment picker refuses a folder and a file one byte over 2 MiB. A folder and
 * a large sparse file are created in the app's data directory, the picker is moved there with its
 * home button, and each entry is chosen and confirmed. Each refusal is checked by its toast, and
 * the screen must stay open with no result set.
 */
package com.welmerex.evvevik;

import static com.welmerex.evvevik.MailUiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListAdapter;

import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.view.IconText;

import stubserver.mail.MailServerStub;

/** Choosing an attachment: a folder and a file over 2 MiB are refused. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

	private MailServerStub server;

	@After
	public void tearDown() throws Exception {
		stop(server);
	}

	@Test
	public void folderAndOversizeFileAreRefused() throws Exception {
		server = start(true);
		// The parent of the files directory, where the home button is expected to lead.
		File home = app().getFilesDir().getParentFile();
		new File(home, "papers").mkdirs();
		RandomAccessFile big = new RandomAccessFile(new File(home, "big.bin"), "rw");
		// 2 × 1024 × 1024 + 1 = 2097153 bytes, one byte over the limit.
		big.setLength(2097153L);
		big.close();
		Intent pick = new Intent(app(), FileManagerActivity.class).putExtra("showfile", true);
		FileManagerActivity files = Robolectric.buildActivity(FileManagerActivity.class, pick).setup().get();
		click(files, "button_home_pick");

		choose(files, "big.bin");
		click(files, "button_directory_pick");
		assertEquals(files.getString(ActivityUtil.getResourcesIdentifier(files, "R.string.evvevik_attachment_overSize")), ShadowToast.getTextOfLatestToast());

		choose(files, "papers");
		click(files, "button_directory_pick");
		assertEquals("不支持选择文件夹,请重新选择!", ShadowToast.getTextOfLatestToast());
		assertFalse(files.isFinishing());
		// 0 is RESULT_CANCELED, so no file was handed back.
		assertEquals(0, shadowOf(files).getResultCode());
	}

	/**
	 * Finds the entry by its IconText text and clicks it; a missing entry fails with
	 * AssertionError rather than clicking nothing.
	 */
	private static void choose(FileManagerActivity files, String name) {
		ListAdapter entries = files.getListView().getAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			if (name.equals(((IconText) entries.getItem(i)).getText())) {
				files.getListView().performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no entry " + name);
	}
}
