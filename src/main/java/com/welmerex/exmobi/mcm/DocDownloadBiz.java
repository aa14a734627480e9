package com.welmerex.exmobi.mcm;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The running document transfers, keyed by URL.
 */
public class DocDownloadBiz {

	private static DocDownloadBiz instance;

	private final LinkedHashMap<String, BaseDownloadManager> tasks = new LinkedHashMap<String, BaseDownloadManager>();

	private DocDownloadBiz() {
	}

	public synchronized static DocDownloadBiz getInstance() {
		if (instance == null) {
			instance = new DocDownloadBiz();
		}
		return instance;
	}

	public synchronized void add(BaseDownloadManager task) {
		tasks.put(task.getUrl(), task);
	}

	/**
	 * Removes the task only while it is the one registered under its URL.
	 */
	public synchronized void remove(BaseDownloadManager task) {
		if (tasks.get(task.getUrl()) == task) {
			tasks.remove(task.getUrl());
		}
	}

	public synchronized BaseDownloadManager get(String url) {
		return tasks.get(url);
	}

	/**
	 * The running tasks of the given class (never null).
	 */
	public synchronized ArrayList<BaseDownloadManager> getCurrentTask(Class<? extends BaseDownloadManager> clasz) {
		ArrayList<BaseDownloadManager> list = new ArrayList<BaseDownloadManager>();
		for (BaseDownloadManager task : tasks.values()) {
			if (clasz.isInstance(task)) {
				list.add(task);
			}
		}
		return list;
	}
}
