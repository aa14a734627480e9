/*
 * Reloads both lists from McmDbUpUtil when the logged-in account differs from the last loaded one,
 * and refreshAllData forces a reload. After a load each uploading row is swapped for the item
 * DocUploadBiz is running, if any, so progress set on that object shows in the list. Entries are
 * replaced by equals, removed by equals or by identity, and changed in memory only; observers are
 * weak references pruned on each notify.
 */
package com.welmerex.exmobi.mam.sdk.manager;

import android.content.Context;

import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mcm.DocUploadBiz;
import com.welmerex.exmobi.mcm.DocUploadItem;
import com.welmerex.exmobi.mcm.McmDbUpUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * @ClassName: DocUploadManager
 * @Description: 文档上传管理. Holds the current account's and ecid's uploading ("loading") and
 *               uploaded ("loaded") items, read from the database. An item whose upload is
 *               running is kept as the running object, so its progress shows in the lists.
 */
public class DocUploadManager {

	private static DocUploadManager gInstance_;

	private ArrayList<WeakReference<DocUploadTaskObserver>> mObservers = new ArrayList<WeakReference<DocUploadTaskObserver>>();

	private ArrayList<DocUploadItem> upLoadingList_ = new ArrayList<DocUploadItem>();
	private ArrayList<DocUploadItem> upLoadedList_ = new ArrayList<DocUploadItem>();
	/**
	 * Account of the last load; ecid is read at load time but never compared, so an ecid change
	 * alone does not reload.
	 */
	private String account;

	private DocUploadManager() {
	}

	public static DocUploadManager getInstance() {
		if (gInstance_ == null) {
			gInstance_ = new DocUploadManager();
		}
		return gInstance_;
	}

	/**
	 * On the first load no upload runs yet, so rows left uploading or queued by an earlier run
	 * become paused (3).
	 */
	private void loadData() {
		Context context = Global.getInstance().getContext();
		McmDbUpUtil db = McmDbUpUtil.getInstance(context);
		// The reset runs only before the first load and only when DocUploadBiz holds no task.
		if (account == null && DocUploadBiz.getInstance().getCurrentTaskSize() < 1) {
			db.resetDocUploadQueen(3);
		}
		account = Global.getInstance().getPersonInfo().getAccount();
		String ecid = Global.getInstance().getSettinfo().getEcid();
		upLoadingList_ = db.findUploadDoc("ownAccount=? and ecid=? and categoryName=?", new String[] { account, ecid, "loading" },
				DocUploadItem.class, null);
		upLoadedList_ = db.findUploadDoc("ownAccount=? and ecid=? and categoryName=?", new String[] { account, ecid, "loaded" },
				DocUploadItem.class, "createtime desc");
		for (int i = 0; i < upLoadingList_.size(); i++) {
			DocUploadItem running = DocUploadBiz.getInstance().getRunningItem(upLoadingList_.get(i));
			if (running != null) {
				upLoadingList_.set(i, running);
			}
		}
	}

	private void ensureLoaded() {
		String current = Global.getInstance().getPersonInfo().getAccount();
		if (account == null || !account.equals(current)) {
			loadData();
		}
	}

	public ArrayList<DocUploadItem> getUpLoadingList_() {
		ensureLoaded();
		return upLoadingList_;
	}

	public ArrayList<DocUploadItem> getUpLoadedList_() {
		ensureLoaded();
		return upLoadedList_;
	}

	/**
	 * The uploading item with this folder and path, or null.
	 */
	public DocUploadItem getItemAtLoadingList(String folderid, String foldertype, String filePath) {
		// The three arguments must be non-null, since equals is called on them; the item fields
		// may be null.
		for (DocUploadItem item : getUpLoadingList_()) {
			if (folderid.equals(item.getFolderid()) && foldertype.equals(item.getFolderType())
					&& filePath.equals(item.getFilePath())) {
				return item;
			}
		}
		return null;
	}

	public void refreshAllData() {
		loadData();
		notifyObservers();
	}

	/**
	 * Only notifies; the lists are left as they are.
	 */
	public void onFinish(DocUploadItem item) {
		for (DocUploadTaskObserver obs : observers()) {
			obs.onFinishTask(item);
		}
	}

	/**
	 * The item replaces its equal in the uploading list, then the lists redraw.
	 */
	public void refreshLoadingItem(DocUploadItem item) {
		// An item with no equal in the uploading list is not added.
		replace(item);
		notifyObservers();
	}

	public void updateDocUpLoadProgress(DocUploadItem item) {
		replace(item);
		for (DocUploadTaskObserver obs : observers()) {
			obs.onUpdateProgress(item);
		}
	}

	public void removeLoading(DocUploadItem item) {
		// Removes by equals, in memory only.
		getUpLoadingList_().remove(item);
		notifyObservers();
	}

	public void removeLoaded(DocUploadItem item) {
		ArrayList<DocUploadItem> list = getUpLoadedList_();
		for (int i = 0; i < list.size(); i++) {
			// Matches by identity, so an equal copy removes nothing; no observer is notified.
			if (list.get(i) == item) {
				list.remove(i);
				break;
			}
		}
	}

	public void removeAllLoaded() {
		// Clears memory only; observers are not notified.
		getUpLoadedList_().clear();
	}

	public void addObserver(DocUploadTaskObserver observer) {
		mObservers.add(new WeakReference<DocUploadTaskObserver>(observer));
	}

	public void removeObserver(DocUploadTaskObserver observer) {
		// Walks backwards so a removal does not skip the next entry; every registration of the
		// observer is dropped.
		for (int i = mObservers.size() - 1; i >= 0; i--) {
			if (mObservers.get(i).get() == observer) {
				mObservers.remove(i);
			}
		}
	}

	private void replace(DocUploadItem item) {
		ArrayList<DocUploadItem> list = getUpLoadingList_();
		// indexOf uses DocUploadItem.equals, so the replacement need not be the same instance.
		int index = list.indexOf(item);
		if (index >= 0) {
			list.set(index, item);
		}
	}

	private void notifyObservers() {
		for (DocUploadTaskObserver obs : observers()) {
			obs.onNewTask();
		}
	}

	private ArrayList<DocUploadTaskObserver> observers() {
		ArrayList<DocUploadTaskObserver> live = new ArrayList<DocUploadTaskObserver>();
		// Walks backwards so removing cleared references keeps the indexes valid; live observers
		// come back in reverse order of registration.
		for (int i = mObservers.size() - 1; i >= 0; i--) {
			DocUploadTaskObserver obs = mObservers.get(i).get();
			if (obs == null) {
				mObservers.remove(i);
			} else {
				live.add(obs);
			}
		}
		return live;
	}
}
