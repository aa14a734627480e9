package com.welmerex.exmobi.mcm;

import com.welmerex.exmobi.mam.sdk.net.HttpFileUploadPost;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The running document uploads. Items are matched with DocUploadItem.equals (folder id, folder
 * type and file path), so a copy of an item read again from the database finds its upload.
 */
public class DocUploadBiz {

	private static DocUploadBiz instance;

	private final ArrayList<DocUploadItem> items = new ArrayList<DocUploadItem>();
	private final ArrayList<HttpFileUploadPost> posts = new ArrayList<HttpFileUploadPost>();
	private final Executor executor = Executors.newSingleThreadExecutor();

	private DocUploadBiz() {
	}

	public synchronized static DocUploadBiz getInstance() {
		if (instance == null) {
			instance = new DocUploadBiz();
		}
		return instance;
	}

	public synchronized void addUpload(DocUploadItem item, HttpFileUploadPost post) {
		int index = items.indexOf(item);
		if (index >= 0) {
			items.remove(index);
			posts.remove(index).abort();
		}
		items.add(item);
		posts.add(post);
	}

	public synchronized int getCurrentTaskSize() {
		return items.size();
	}

	/**
	 * Aborts the item's upload, if one runs, and forgets it.
	 */
	public synchronized void stopUpload(DocUploadItem item) {
		int index = items.indexOf(item);
		if (index >= 0) {
			items.remove(index);
			posts.remove(index).abort();
		}
	}

	/**
	 * The registered object for an item equal to the given one, or null.
	 */
	public synchronized DocUploadItem getRunningItem(DocUploadItem item) {
		int index = items.indexOf(item);
		return index >= 0 ? items.get(index) : null;
	}

	public Executor getExecutor() {
		return executor;
	}
}
