/*
 * Keeps one shared instance that tracks in-progress app downloads in downLoadingList_, a combined
 * list of downloaded records and apps waiting for install in appDownloadedList, and TaskObserver
 * listeners held by weak reference. Callers add a download with addDownloadingList, report byte
 * progress through updateAppDownLoadProgress and report completion through updateAppData. These
 * find the matching item by app id and app type, then send onNewTask, onUpdateProgress or
 * onFinishTask to every live observer while holding lock. searchDownloadedApp rebuilds
 * appDownloadedList from the AppDBUtil store plus AppManager's wait-install list.
 */
package com.welmerex.exmobi.mam.sdk.manager;

import android.content.Context;
import android.util.Log;

import com.welmerex.exmobi.mam.sdk.biz.app.AppDBUtil;
import com.welmerex.exmobi.mam.sdk.biz.app.AppDownloadItem;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * @ClassName: AppDownloadManager
 * @Description: app下载管理
 * 
 */
public class AppDownloadManager {

	public final static String TAG = "AppDownloadManager";

	/**
	 * Created lazily by getInstance; the constructor's init call makes the download directory on
	 * first use.
	 */
	static public AppDownloadManager gInstance_;
	
	/**
	 * Taken by observer registration and removal, and by the notify loops.
	 */
	public byte[] lock = new byte[0];
	/**
	 * Weak references let observers be garbage-collected without unregistering; each notify loop
	 * drops cleared entries as it reaches them.
	 */
	private ArrayList<WeakReference<TaskObserver>> mObservers = new ArrayList<WeakReference<TaskObserver>>();

	/**
	 * addDownloadingList replaces an item with the same file path instead of adding a second one.
	 */
	public ArrayList<AppDownloadItem> downLoadingList_ = new ArrayList<AppDownloadItem>();
	
	public ArrayList<AppDownloadItem> mList_ = new ArrayList<AppDownloadItem>();
	
	/**
	 * Holds mixed element types: AppDownloadItem records and AppDataInfo entries from AppManager,
	 * hence the Object element type and the instanceof checks in the lookups.
	 */
	public ArrayList<Object> appDownloadedList = new ArrayList<Object>();

	private AppDownloadManager() {
		init();
	}
	
	static public AppDownloadManager getInstance() {
		if (gInstance_ == null) 
		{
			gInstance_ = new AppDownloadManager();
		}
		return gInstance_;
	}
	

	
	/**
	 * Removal goes by AppDownloadItem.equals and takes out only the first equal element.
	 */
	public void removeAppDownloaded(AppDownloadItem app)
	{
		if(appDownloadedList!=null)
		{
			if(appDownloadedList.contains(app))
			{
				appDownloadedList.remove(app);
			}
		}
	}

	public void init() {
		checkCacheDirectory();
	}

	/**
	 * Returns true even when mkdirs fails; the failure is only logged.
	 */
	private boolean checkCacheDirectory() {
		String directory = Utils.getAppDownLoadDirectory();

		File ApptDir = new File(directory);

		if (!ApptDir.exists()) {
			if (!ApptDir.mkdirs()) {
				Log.e(TAG, "app download CacheDirectory():"
						+ "Can NOT make directory, path = " + directory);
			}
		}

		return true;
	}

	public void loadData(Context context) {

		loadDataBaseData();

	}
	

	private void loadDataBaseData() {

	}

	/**
	 * Registering the same observer twice makes two entries, so it is notified twice until
	 * removelObserver removes both.
	 */
	public void addObserver(TaskObserver observer) {
		synchronized (lock) {
			WeakReference<TaskObserver> obs = new WeakReference<TaskObserver>(
					observer);
			mObservers.add(obs);
		}
	}
	public void removeAllObserver() {
		synchronized (lock) {
			if(mObservers!=null)
			{
				mObservers.clear();
			}
		}
	}

	/**
	 * Walks from the end so removing an entry does not shift indices still to be visited; compares
	 * by identity and removes every entry that refers to ob.
	 */
	public void removelObserver(TaskObserver ob) {
		synchronized (lock) {
			final ArrayList<WeakReference<TaskObserver>> observers = mObservers;
			final int count = observers.size();

			for (int i = count - 1; i >= 0; i--) {
				WeakReference<TaskObserver> weak = observers.get(i);
				TaskObserver obs = weak.get();
				if (obs == ob) {
					mObservers.remove(weak);
				}
			}
		}
	}
	public void removeAllDownLoading() {

		if(downLoadingList_!=null)
		{
			downLoadingList_.clear();
		}

	}

	/**
	 * The backward walk keeps removal safe: with three entries where index 1 is cleared, i=2 is
	 * notified, i=1 is removed and i=0 is notified. Callbacks run while lock is held.
	 */
	public void notifyObservers() {
		synchronized (lock) {
			final ArrayList<WeakReference<TaskObserver>> observers = mObservers;
			final int count = observers.size();

			for (int i = count - 1; i >= 0; i--) {
				WeakReference<TaskObserver> weak = observers.get(i);
				TaskObserver obs = weak.get();
				if (obs != null) {
					obs.onNewTask();
				} else {
					observers.remove(weak);
				}
			}
		}
	}
	public int getDownloadingCount(int type) {
		return downLoadingList_.size();
	}
	public int getDownloadIngCount() {
		return downLoadingList_.size();
	}
	
	/**
	 * Throws IndexOutOfBoundsException for a position outside the downloading list.
	 */
	public AppDownloadItem getItem(int position) {
		return downLoadingList_.get(position);
	}
	
	/**
	 * Returns the live list, so callers' changes alter the manager's state directly.
	 */
	public  ArrayList<AppDownloadItem> getDownloadList()
	{
		return downLoadingList_;
	}

	public  ArrayList<Object> getAppDownloadedList()
	{
		return appDownloadedList;
	}
	public int getAppDownloadedListCount() {
		return appDownloadedList.size();
	}

	/**
	 * Only the first item with an equal file path is removed (the loop breaks), and each existing
	 * item's getFilePath must be non-null. The new item then goes to the end, is also recorded in
	 * appDownloadedList, and observers get onNewTask.
	 */
	public void addDownloadingList(AppDownloadItem download) {
		int size = downLoadingList_.size();
		for(int i=0;i<size;i++)
		{
			AppDownloadItem info =(AppDownloadItem)downLoadingList_.get(i);
			if(info.getFilePath().equals(download.getFilePath()))
			{
				downLoadingList_.remove(i);
				break;
			}
		}
		downLoadingList_.add(download);
		addDownloadApp(download);
		notifyObservers();
	}
	/**
	 * Same backward weak-reference walk as notifyObservers, delivering onUpdateProgress with the
	 * given item.
	 */
	public void fireUpdateEvent(AppDownloadItem task) {
		
		Log.d(TAG, "fireUpdateEvent:"+task.getAppid_());
		
		synchronized (lock) {
			final ArrayList<WeakReference<TaskObserver>> observers = mObservers;
			final int count = observers.size();

			for (int i = count - 1; i >= 0; i--) {
				WeakReference<TaskObserver> weak = observers.get(i);
				TaskObserver obs = weak.get();
				if (obs != null) {
					obs.onUpdateProgress(task);
				} else {
					observers.remove(weak);
				}
			}
		}
	}
	
	public void searchDownloadedApp(Context context) {
		// Cleared first so repeated calls do not pile up duplicates; database rows come first,
		// then the wait-install entries.
		appDownloadedList.clear();
		AppDBUtil appDb = new AppDBUtil(context);
		ArrayList<AppDownloadItem> list = appDb.findItemsByWhereAndWhereValue(null, null,
				AppDownloadItem.class, null);
		// addAll needs a non-null list from the query.
		appDownloadedList.addAll(list);
		/**已下载APP等待安装列表*/
		ArrayList<AppDataInfo> waitInstallApp  = AppManager.getInstance().getWaitInstallApp();
		appDownloadedList.addAll(waitInstallApp);
	}
	
	/**
	 * An equal entry already present is removed and the new object is appended, so the entry is
	 * replaced and moved to the end.
	 */
	private void addDownloadApp(AppDownloadItem appItem) 
	{
		if(!appDownloadedList.contains(appItem))
		{
			appDownloadedList.add(appItem);
		}
		else
		{
			appDownloadedList.remove(appItem);
			appDownloadedList.add(appItem);
		}
	}
	
	/**
	 * Rebuilds the list from storage on each call, so the count covers database rows plus
	 * wait-install apps.
	 */
	public int getDownloadAppCount(Context context) {
		searchDownloadedApp(context);
		return appDownloadedList.size();
	}
	
	public AppDownloadItem searchDownloadedAppById(Context context, String appid, String apptype) {
		AppDownloadItem app = null;
		// Only AppDownloadItem entries are compared; AppDataInfo entries are skipped, so an app
		// present only as a wait-install entry gives null.
		for(Object object:appDownloadedList)
		{
			if(object instanceof AppDownloadItem)
			{
				 app = (AppDownloadItem)object;
				if(app.getAppid_().equals(appid) && app.getApptype().equals(apptype))
				{
					return app;
				}
			}
		}
		return null;
	}

	/**
	 * Matching is by equals, and observers get onNewTask even though an item was removed.
	 */
	public void remove(AppDownloadItem downloadInfo) {
		downLoadingList_.remove(downloadInfo);
		notifyObservers();
	}

	
	/**
	 * Matches on app id and app type. It first syncs state into appDownloadedList, then stores the
	 * byte counts on the list's own item and passes that item, not app, to observers. With no
	 * match nothing happens.
	 */
	public void updateAppDownLoadProgress(AppDownloadItem app,long length,long totalBytes) {
		
		if(downLoadingList_!=null)
		{
			for(AppDownloadItem downloadInfo:downLoadingList_)
			{
				if(app.getAppid_().equals(downloadInfo.getAppid_()) && app.getApptype().equals(downloadInfo.getApptype()))
				{
					updateAppDownLoadInfo(app);
					downloadInfo.setCurrentProgress(length);
					downloadInfo.setProgressCount(totalBytes);
					fireUpdateEvent(downloadInfo);
					return;
				}
			}
		}
	}

	/**
	 * Copies the download state every time, but sets the file only when the stored item has none,
	 * so an existing file reference is kept.
	 */
	public void updateAppDownLoadInfo(AppDownloadItem app) {
		
		Log.d(TAG, "updateAppDownLoadInfo:"+app.getAppid_());
		
		if(appDownloadedList!=null)
		{
			for(Object downloadInfo:appDownloadedList)
			{
				if(downloadInfo instanceof AppDownloadItem)
				{
					AppDownloadItem ai = (AppDownloadItem)downloadInfo;
					if(app.getAppid_().equals(ai.getAppid_()) && app.getApptype().equals(ai.getApptype()))
					{
						ai.setDownloadState(app.getDownloadState());
						if(ai.getDownloadFile()==null){
							ai.setDownloadFile(app.getDownloadFile());
						}
						return;
					}
				}
			}
		}
	
	}
	
	/**
	 * Only notifies onFinishTask for the matched downloading item; it does not remove that item
	 * from downLoadingList_.
	 */
	public void updateAppData(AppDownloadItem app) {
		
		Log.d(TAG, "updateAppData:"+app.getAppid_());
		
			if(downLoadingList_!=null)
			{
				for(AppDownloadItem downloadInfo:downLoadingList_)
				{
					if(app.getAppid_().equals(downloadInfo.getAppid_()) && app.getApptype().equals(downloadInfo.getApptype()))
					{
						onFinish(downloadInfo);
						return;
					}
				}
			}
	}
	private void onFinish(AppDownloadItem task) {
		
		Log.d(TAG, "onFinish:"+task.getAppid_());
		
		synchronized (lock) {
			final ArrayList<WeakReference<TaskObserver>> observers = mObservers;
			final int count = observers.size();
			for (int i = count - 1; i >= 0; i--) {
				WeakReference<TaskObserver> weak = observers.get(i);
				TaskObserver obs = weak.get();
				if (obs != null) {
					obs.onFinishTask(task);
				} else {
					observers.remove(weak);
				}
			}
		}

	}
}
