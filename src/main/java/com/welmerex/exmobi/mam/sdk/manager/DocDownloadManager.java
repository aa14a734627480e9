/*
 * Keeps both lists for the account currently logged in and reloads them from McmDbUtil whenever
 * that account differs from the one last loaded; each list accessor and mutator checks this first.
 * Changes are made to the in-memory lists only; the database is written here only by the queue
 * reset on the first load. Observers are held by weak reference and get onNewTask after list
 * changes, and onFinishTask or onUpdateProgress for a single item.
 */
package com.welmerex.exmobi.mam.sdk.manager;

import android.content.Context;

import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mcm.DocDownloadBiz;
import com.welmerex.exmobi.mcm.DocDownloadFileManager;
import com.welmerex.exmobi.mcm.DocDownloadItem;
import com.welmerex.exmobi.mcm.McmDbUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * @ClassName: DocDownloadManager
 * @Description: 文档下载管理. Holds the current account's downloading ("loading") and downloaded
 *               ("loaded") documents, read once from the database and then kept in step by
 *               DocBiz and DocDownloadCallback.
 */
public class DocDownloadManager {

	/**
	 * Created lazily on the first getInstance with no lock around it.
	 */
	private static DocDownloadManager gInstance_;

	/**
	 * Weak references let an observer that never unregisters be collected; observers() drops the
	 * cleared ones.
	 */
	private ArrayList<WeakReference<DocTaskObserver>> mObservers = new ArrayList<WeakReference<DocTaskObserver>>();

	private ArrayList<DocDownloadItem> downLoadingList_ = new ArrayList<DocDownloadItem>();
	private ArrayList<DocDownloadItem> downLoadedList_ = new ArrayList<DocDownloadItem>();
	/**
	 * Account the lists were loaded for; null until the first load, which is how loadData
	 * recognises the first load.
	 */
	private String account;

	private DocDownloadManager() {
	}

	public static DocDownloadManager getInstance() {
		if (gInstance_ == null) {
			gInstance_ = new DocDownloadManager();
		}
		return gInstance_;
	}

	public void loadData() {
		loadData(Global.getInstance().getContext());
	}

	/**
	 * On the first load no transfer runs yet, so rows left downloading or queued by an earlier run
	 * become paused (3).
	 */
	private void loadData(Context context) {
		McmDbUtil db = McmDbUtil.getInstance(context);
		if (account == null && DocDownloadBiz.getInstance().getCurrentTask(DocDownloadFileManager.class).isEmpty()) {
			db.resetDocDownloadQueen(3);
		}
		// Set only after the reset check, because that check relies on account still being null.
		account = Global.getInstance().getPersonInfo().getAccount();
		// Downloading rows keep database order; downloaded rows come newest completetime first.
		downLoadingList_ = db.findDoc("categoryName=? and ownAccount=?", new String[] { McmDbUtil.TYPE_LOADING, account },
				DocDownloadItem.class, null);
		downLoadedList_ = db.findDoc("categoryName=? and ownAccount=?", new String[] { McmDbUtil.TYPE_LOADED, account },
				DocDownloadItem.class, "completetime desc");
	}

	private void ensureLoaded(Context context) {
		String current = Global.getInstance().getPersonInfo().getAccount();
		// A change of account, e.g. from a to b, reloads both lists; the same account keeps them,
		// including items added only in memory.
		if (account == null || !account.equals(current)) {
			loadData(context != null ? context : Global.getInstance().getContext());
		}
	}

	public ArrayList<DocDownloadItem> getCurrentDownloadTasks(Context context) {
		ensureLoaded(context);
		// The stored list itself is returned, not a copy, so it reflects later changes.
		return downLoadingList_;
	}

	public int getCurrentDocTasks(Context context) {
		return getCurrentDownloadTasks(context).size();
	}

	/**
	 * type 1: downloaded documents; any other type: documents still downloading.
	 */
	public ArrayList<DocDownloadItem> getDownLoadInfos(int type) {
		ensureLoaded(null);
		return type == 1 ? downLoadedList_ : downLoadingList_;
	}

	public int getCount(int type) {
		return getDownLoadInfos(type).size();
	}

	/**
	 * The item replaces the downloading entry with the same document id, or is appended.
	 */
	public void addOrUpdateLoadingItem(DocDownloadItem item, int state) {
		ensureLoaded(null);
		// The state is set on the passed item before the lookup, and that item replaces the stored
		// entry with the same id.
		item.setDownloadState(state);
		int index = indexOf(downLoadingList_, item);
		if (index >= 0) {
			downLoadingList_.set(index, item);
		} else {
			downLoadingList_.add(item);
		}
		notifyObservers();
	}

	public void updateDownloadStatus(DocDownloadItem item, int state) {
		ensureLoaded(null);
		item.setDownloadState(state);
		int index = indexOf(downLoadingList_, item);
		if (index >= 0) {
			// Also updates the stored object, which can be a different instance sharing the
			// document id.
			downLoadingList_.get(index).setDownloadState(state);
		}
		notifyObservers();
	}

	public void removeLocalDoc(DocDownloadItem item) {
		ensureLoaded(null);
		removeFromLists(item);
		notifyObservers();
	}

	private void removeFromLists(DocDownloadItem item) {
		int index = indexOf(downLoadingList_, item);
		if (index >= 0) {
			downLoadingList_.remove(index);
		}
		index = indexOf(downLoadedList_, item);
		if (index >= 0) {
			downLoadedList_.remove(index);
		}
	}

	/**
	 * Moves the item from the downloading list to the head of the downloaded list.
	 */
	public void onFinishTask(DocDownloadItem item) {
		ensureLoaded(null);
		// Removing from both lists first keeps a repeated finish from leaving a duplicate in the
		// downloaded list.
		removeFromLists(item);
		downLoadedList_.add(0, item);
		// Only onFinishTask is sent here, not onNewTask.
		for (DocTaskObserver obs : observers()) {
			obs.onFinishTask(item);
		}
	}

	/**
	 * The lists are not touched; observers take the progress from item.
	 */
	public void fireUpdateEvent(DocDownloadItem item) {
		for (DocTaskObserver obs : observers()) {
			obs.onUpdateProgress(item);
		}
	}

	public void addObserver(DocTaskObserver observer) {
		mObservers.add(new WeakReference<DocTaskObserver>(observer));
	}

	public void removeObserver(DocTaskObserver observer) {
		// Walks backwards so a removal does not skip the next entry; every registration of the
		// observer is dropped.
		for (int i = mObservers.size() - 1; i >= 0; i--) {
			if (mObservers.get(i).get() == observer) {
				mObservers.remove(i);
			}
		}
	}

	private void notifyObservers() {
		for (DocTaskObserver obs : observers()) {
			obs.onNewTask();
		}
	}

	/**
	 * The live observers; cleared references are dropped.
	 */
	private ArrayList<DocTaskObserver> observers() {
		ArrayList<DocTaskObserver> live = new ArrayList<DocTaskObserver>();
		// Walks backwards so removing cleared references keeps the indexes valid; the result is
		// therefore in reverse order of registration.
		for (int i = mObservers.size() - 1; i >= 0; i--) {
			DocTaskObserver obs = mObservers.get(i).get();
			if (obs == null) {
				mObservers.remove(i);
			} else {
				live.add(obs);
			}
		}
		return live;
	}

	private static int indexOf(ArrayList<DocDownloadItem> list, DocDownloadItem item) {
		for (int i = 0; i < list.size(); i++) {
			// Items match by document id; a stored item with a null id never matches, and an item
			// with a null id matches nothing.
			if (list.get(i).getDocumentid() != null && list.get(i).getDocumentid().equals(item.getDocumentid())) {
				return i;
			}
		}
		return -1;
	}
}
