/*
 * Holds three app lists behind one shared instance, chosen by int type codes: server apps in
 * mWidgets (SERVICE_WIDGET), installed apps in mInstalledWidgets (INSTALLED_WIDGET) and search
 * results in resultWidgets (RESULT_WIDGET). Most mutators call notifyObservers, which sends
 * onChanged to every still-reachable DataSetObserver. searchInstalledWidget rebuilds the installed
 * list from AppUtils and carries update details over from the previous scan; the filter and
 * grouping methods derive views from that list, asking AppUtils whether apps marked waitInstall
 * are now installed. removeWidget runs an app's unload script, deletes its module folder and
 * database rows, and drops it from the list.
 */
package com.welmerex.exmobi.mam.sdk.manager;

import android.content.Context;
import android.database.DataSetObserver;

import com.welmerex.exmobi.mam.exmobi.ExmobiDB;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import com.welmerex.exmobi.mam.sdk.util.AppUtils;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.menu.MenuUtil;
import com.welmerex.exmobi.mam.sdk.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AppManager {

	public static final int INSTALLED_WIDGET = 1;
	public static final int SERVICE_WIDGET = 2;
	public static final int RESULT_WIDGET = 3;
	/**
	 * Has the same value as RESULT_WIDGET, so passing it to clear, size or get selects
	 * resultWidgets.
	 */
	public static final int UNINSTALLED_WIDGET = 3;

	/**安装分组显示的更新和已安装*/
	public static final String APPUPDATE_STRING = "应用更新";
	/**
	 * Together with APPUPDATE_STRING, inserted as a header ahead of its non-empty group in
	 * getGroupInstalledApp's mixed list.
	 */
	public static final String APPINSTALLED_STRING = "已安装";

	private static AppManager sInstance;
	private final ArrayList<AppDataInfo> mWidgets = new ArrayList<AppDataInfo>();
	private final ArrayList<AppDataInfo> mInstalledWidgets = new ArrayList<AppDataInfo>();
	private final ArrayList<AppDataInfo> resultWidgets = new ArrayList<AppDataInfo>();
	/**
	 * Weak references let observers be collected without unregistering; notifyObservers drops
	 * cleared entries.
	 */
	private final ArrayList<WeakReference<DataSetObserver>> mObservers = new ArrayList<WeakReference<DataSetObserver>>();
	
	private AppManager() {

	}

	/**
	 * In this class it is taken only by removelObserver; addObserver and notifyObservers do not
	 * synchronize on it.
	 */
	public byte[] lock = new byte[0];

	static public AppManager getInstance() {
		if (sInstance == null) {
			sInstance = new AppManager();
		}
		return sInstance;
	}

	/**
	 * An unknown type clears nothing but still notifies observers.
	 */
	public void clear(int Type) {

		switch (Type) {
		case INSTALLED_WIDGET:
			mInstalledWidgets.clear();
			break;
		case SERVICE_WIDGET:
			mWidgets.clear();
			break;
		case RESULT_WIDGET:
			resultWidgets.clear();
			break;
		default:
			break;
		}
		notifyObservers();
	}

	/**
	 * Only the installed and server lists are searched; RESULT_WIDGET or any other type gives
	 * null.
	 */
	public AppDataInfo getAppinfoByAppId(String appId, int type) {
		AppDataInfo appinfo = null;
		switch (type) {
		case INSTALLED_WIDGET:
			appinfo = getAppById(mInstalledWidgets, appId);
			break;
		case SERVICE_WIDGET:
			appinfo = getAppById(mWidgets, appId);

			break;
		default:
			break;
		}
		return appinfo;
	}

	/**
	 * Returns the first entry whose appid_ matches ignoring case, or null; each entry's appid_ is
	 * dereferenced, so it must be non-null.
	 */
	private AppDataInfo getAppById(ArrayList<AppDataInfo> list, String appId) {
		if (list.size() > 0) {
			AppDataInfo appInfo;
			for (int i = 0; i < list.size(); i++) {
				appInfo = list.get(i);
				if (appInfo.appid_.equalsIgnoreCase(appId)) {
					return appInfo;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Unlike add, does not notify; observers only see the new item after a later notifyObservers
	 * call.
	 */
	public void addApp(AppDataInfo item) {
		mWidgets.add(item);

	}

	public void addInstalledApp(AppDataInfo item) {
		mInstalledWidgets.add(item);
		notifyObservers();
	}

	public void add(AppDataInfo item) {
		mWidgets.add(item);
		notifyObservers();
	}

	public void addServerList(ArrayList<AppDataInfo> apps) {
		mWidgets.addAll(apps);
		notifyObservers();
	}

	/**
	 * Replaces the search results; addResultList2 below appends to them instead.
	 */
	public void addResultList(ArrayList<AppDataInfo> apps) {
		resultWidgets.clear();
		resultWidgets.addAll(apps);
		notifyObservers();
	}

	public void addResultList2(ArrayList<AppDataInfo> apps) {
		resultWidgets.addAll(apps);
		notifyObservers();
	}

	/**
	 * Replaces the whole server list in one step and notifies once.
	 */
	public void reAddServerList(ArrayList<AppDataInfo> apps) {
		mWidgets.clear();
		mWidgets.addAll(apps);
		notifyObservers();
	}

	/**
	 * Notifies even when the item was not in the list.
	 */
	public void remove(AppDataInfo item) {
		if (mWidgets.contains(item)) {
			mWidgets.remove(item);
		}
		notifyObservers();
	}

	/**
	 * Unknown types give 0.
	 */
	public int size(int type) {
		int count = 0;
		switch (type) {
		case INSTALLED_WIDGET:
			count = mInstalledWidgets.size();
			break;
		case SERVICE_WIDGET:
			count = mWidgets.size();
			break;
		case RESULT_WIDGET:
			count = resultWidgets.size();
			L.d("count", count + "");
			break;
		default:
			break;
		}

		return count;
	}

	/**
	 * An unknown type gives null; a position outside the chosen list throws
	 * IndexOutOfBoundsException.
	 */
	public AppDataInfo get(int position, int type) {
		AppDataInfo bean = null;
		switch (type) {
		case INSTALLED_WIDGET:
			bean = mInstalledWidgets.get(position);
			break;
		case SERVICE_WIDGET:
			bean = mWidgets.get(position);
			break;
		case RESULT_WIDGET:
			bean = resultWidgets.get(position);
			break;
		default:
			break;
		}
		return bean;
	}

	/**
	 * Returns the live list; this and the two getters below expose internal state without copying.
	 */
	public ArrayList<AppDataInfo> getAllWidgets() {
		return mWidgets;
	}

	public ArrayList<AppDataInfo> getInstalledWidgets() {
		return mInstalledWidgets;
	}

	public ArrayList<AppDataInfo> getSearchWidgets() {
		return resultWidgets;
	}

	public ArrayList<AppDataInfo> getCompeleteInstalledApp()
	{
		// Skips the self app, keeps an Android entry marked waitInstall only when AppUtils reports
		// its package as installed, and keeps every other entry. Example: [self app, Android
		// waitInstall not yet installed, non-Android app] gives [non-Android app].
		ArrayList<AppDataInfo> datas = new ArrayList<AppDataInfo>();
		
		if (mInstalledWidgets != null) 
		{
			boolean isInstalled = false;
			for (AppDataInfo appInfo : mInstalledWidgets) 
			{
				//移除Exmobi自己
				if(appInfo.isSelfApp())
				{
					continue;
				}
				if(appInfo.isAndroid())
				{
					if(appInfo.waitInstall)
					{
						isInstalled = AppUtils.appIsInstalled(appInfo.appid_, Global.getInstance().getContext());
						if (isInstalled)
						{
							datas.add(appInfo);
						}
					}
					else
					{
						datas.add(appInfo);
					}
				}
				else
				{
					datas.add(appInfo);
				}
			}
			return datas;
		} 
		else 
		{
			return datas;
		}
	}
	/**获得已经安装的App，isUpdate为true时返回有更新的App，否则返回其余的App*/
	public ArrayList<AppDataInfo> getInstalledApp(boolean isUpdate)
	{
		// With isUpdate true the result is entries with hasUpdateVersion plus waitInstall entries
		// now installed; with false it is entries with neither flag. A non-Android waitInstall
		// entry passes the filter above, but if AppUtils reports it as not installed it lands in
		// neither result.
		ArrayList<AppDataInfo> resultList = new ArrayList<AppDataInfo>();
		
		ArrayList<AppDataInfo> list = getCompeleteInstalledApp();
		

		for(AppDataInfo appDataInfo:list)
		{
			//有新版本
			if(appDataInfo.hasUpdateVersion)
			{
				if(isUpdate)
				{
					resultList.add(appDataInfo);
				}
			}
			else
			{
				if(appDataInfo.waitInstall)
				{
					///未安装，下载后还未装
					boolean isInstalled = AppUtils.appIsInstalled(appDataInfo.appid_, Global.getInstance().getContext());
					if(isInstalled)
					{
						if (isUpdate) 
						{
							resultList.add(appDataInfo);
						}
					}
				}
				else
				{
					
					if (!isUpdate) 
					{
						resultList.add(appDataInfo);
					} 
					
				}
			}
			
		}

		return resultList;
	}
	
	public ArrayList<Object> getGroupInstalledApp()
	{
		// Splits entries with the same rules as getInstalledApp into one mixed list with header
		// strings. Example: updated [A] and installed [B, C] give [APPUPDATE_STRING, A,
		// APPINSTALLED_STRING, B, C]; an empty group gets no header.
		ArrayList<Object> datas = new ArrayList<Object>();
		ArrayList<AppDataInfo> installed = new ArrayList<AppDataInfo>();
		ArrayList<AppDataInfo> updated = new ArrayList<AppDataInfo>();
		
		ArrayList<AppDataInfo> list = getCompeleteInstalledApp();
		
		for(AppDataInfo appDataInfo:list)
		{
			//有新版本，归入更新分组
			if(appDataInfo.hasUpdateVersion)
			{
				updated.add(appDataInfo);
			}
			else
			{
				if(appDataInfo.waitInstall)
				{
					///未安装，下载后还未装
					boolean isInstalled = AppUtils.appIsInstalled(appDataInfo.appid_, Global.getInstance().getContext());
					if(isInstalled)
					{
						updated.add(appDataInfo);
					}
				}
				else
				{
					installed.add(appDataInfo);
				}
			}
			
		}
		
		/*****
		 * 列表类型标签
		 * 
		 *****/
		if(updated.size()>0)
		{
			datas.add(APPUPDATE_STRING);
		}
		datas.addAll(updated);
		
		if(installed.size()>0)
		{
			datas.add(APPINSTALLED_STRING);
		}
		datas.addAll(installed);
		
		return datas;
	}
	/**获得已下载未安装的App*/
	public ArrayList<AppDataInfo> getWaitInstallApp() 
	{
		// Unlike getCompeleteInstalledApp, keeps Android waitInstall entries without checking
		// whether they have since been installed, and ignores non-Android entries;
		// AppDownloadManager.searchDownloadedApp adds this result to its downloaded list.
		ArrayList<AppDataInfo> datas = new ArrayList<AppDataInfo>();
		if (mInstalledWidgets != null) 
		{
			for (AppDataInfo appInfo : mInstalledWidgets) 
			{
				if(appInfo.isAndroid())
				{
					if(appInfo.waitInstall)
					{
						datas.add(appInfo);
					}
				} 
			}
			return datas;
		} 
		else 
		{
			return datas;
		}
	}
	/**
	 * Not done under lock, and a repeated observer is added as a second entry.
	 */
	public void addObserver(DataSetObserver observer) {
		WeakReference<DataSetObserver> obs = new WeakReference<DataSetObserver>(
				observer);
		mObservers.add(obs);
	}

	public void clearAllObserver() {
		if(mObservers!=null)
		{
			mObservers.clear();
		}
	}

	/**
	 * Walks backwards so remove(i) on a cleared reference does not shift entries still to be
	 * visited.
	 */
	public void notifyObservers() {

		final ArrayList<WeakReference<DataSetObserver>> observers = mObservers;
		final int count = observers.size();

		for (int i = count - 1; i >= 0; i--) {
			WeakReference<DataSetObserver> weak = observers.get(i);
			DataSetObserver obs = weak.get();
			if (obs != null) {
				obs.onChanged();
			} else {
				observers.remove(i);
			}
		}
	}

	/**
	 * Compares by identity and removes every entry referring to ob.
	 */
	public void removelObserver(DataSetObserver ob) {
		synchronized (lock) {
			final ArrayList<WeakReference<DataSetObserver>> observers = mObservers;
			final int count = observers.size();

			for (int i = count - 1; i >= 0; i--) {
				WeakReference<DataSetObserver> weak = observers.get(i);
				DataSetObserver obs = weak.get();
				if (obs == ob) {
					mObservers.remove(weak);
				}
			}
		}
	}

	public void searchInstalledWidget() {

		// The shallow clone keeps the old entries so their update details can be copied onto
		// freshly scanned ones after the list is cleared.
		ArrayList<AppDataInfo> oldInfos = ( ArrayList<AppDataInfo>)mInstalledWidgets.clone();
		mInstalledWidgets.clear();

		// The self entry is added first, and only when the "content" licence module is present and
		// the device is not a pad.
		if (MenuUtil.isLicenseModule(Global.getInstance().getContext(), "content") && !ActivityUtil.isPad(Global.getInstance().getContext())) {
			addSelfApp();
		}
		
		ArrayList<AppDataInfo> items = AppUtils.getAllAppDataInfo();
		if(items != null) {
			int count = items.size();
			for (int i = 0; i < count; i++) {
				AppDataInfo info = items.get(i);
				mInstalledWidgets.add(info);
			}
		}
	
		//同步老列表中的更新信息到新列表
		for (AppDataInfo oldInfo : oldInfos) {
			// indexOf relies on AppDataInfo.equals to pair an old entry with its rescanned
			// counterpart.
			int index = mInstalledWidgets.indexOf(oldInfo);
			if (index != -1) {
				AppDataInfo newInfo = mInstalledWidgets.get(index);
				// Update details are copied only when the version is unchanged, so an app whose
				// version changed since the last scan starts with the new entry's own update
				// fields.
				if (newInfo.version_.equals(oldInfo.version_)) {
					//旧版本的信息同步到新版本中
					newInfo.hasUpdateVersion = oldInfo.hasUpdateVersion;
					newInfo.updateflag = oldInfo.updateflag;
					newInfo.serversion_ = oldInfo.serversion_;
					newInfo.downloadurl = oldInfo.downloadurl;
				}
			}
		}

		// When AppUtils returns null, the list holds at most the self entry and observers are not
		// told.
		if(items != null) {
			notifyObservers();
		}
	}
		
	/**
	 * Sets only name and type; the entry is recognised as the self app by isSelfApp and is skipped
	 * by getCompeleteInstalledApp.
	 */
	private void addSelfApp() {
		AppDataInfo info = new AppDataInfo();
		info.name_ = "文档";
		info.apptype = "22";
		mInstalledWidgets.add(info);
	}
	
	/**
	 * The apptype filter applies only to the installed list; a server lookup ignores it.
	 */
	public AppDataInfo getAppinfoByAppId(String appId, int type, AppDataInfo.APP_TYPE apptype) {
		AppDataInfo appinfo = null;
		switch (type) {
		case INSTALLED_WIDGET:
			appinfo = getAppById(mInstalledWidgets, appId, apptype);
			break;
		case SERVICE_WIDGET:
			appinfo = getAppById(mWidgets, appId);
			break;
		default:
			break;
		}
		return appinfo;
	}
	
	/**
	 * An apptype other than Android, ExMobi or HTML5 skips every id match and gives null.
	 * Otherwise the first id match of that kind wins: for TYPE_EXMOBI with entries [X Android, X
	 * ExMobi], the second is returned.
	 */
	private AppDataInfo getAppById(ArrayList<AppDataInfo> list, String appId, AppDataInfo.APP_TYPE apptype) {
		if (list.size() > 0) {
			AppDataInfo appInfo;
			for (int i = 0; i < list.size(); i++) {
				appInfo = list.get(i);
				if (appInfo.appid_.equalsIgnoreCase(appId)) {
					if (apptype != AppDataInfo.APP_TYPE.TYPE_ANDROID
							&& apptype != AppDataInfo.APP_TYPE.TYPE_EXMOBI
							&& apptype != AppDataInfo.APP_TYPE.TYPE_HTML5)
					{
						continue;
					}
					if (apptype == AppDataInfo.APP_TYPE.TYPE_ANDROID && !appInfo.isAndroid()) 
					{
						continue;
					}
					if (apptype == AppDataInfo.APP_TYPE.TYPE_EXMOBI && !appInfo.isExmobi()) 
					{
						continue;
					}
					if (apptype == AppDataInfo.APP_TYPE.TYPE_HTML5 && !appInfo.isHtml5()) 
					{
						continue;
					}
					return appInfo;
				}
			}
			return null;
		}
		return null;
	}

	public void removeWidget(AppDataInfo app, Context context) {

		// Matching needs the id ignoring case and the apptype exactly. The unload script runs
		// before the module folder and database rows are removed. Only the first match is handled,
		// and the method returns straight after remove(i), so the loop never reads past the
		// shrunken list. With no match or an empty id nothing changes and no notification is sent.
		if (StringUtils.isNotEmpty(app.appid_)) {
			
			int count = mInstalledWidgets.size();
			for (int i = 0; i < count; i++) 
			{
				AppDataInfo it = mInstalledWidgets.get(i);				
				if (it.appid_.equalsIgnoreCase(app.appid_)) {
					if (!app.apptype.equals(it.apptype)) 
					{
						continue;
					}
					//调用应用卸载脚本
					Utils.processUnloadScript(app, context);
					//删除模块脚本文件
					delModuleFolder(app.appid_, app.apptype);	
					
					ExmobiDB.getInstance().deleteAppModlueByAppId(app.appid_,app.apptype);
					ExmobiDB.getInstance().deleteModluesByAppId(app.appid_,app.apptype);
					mInstalledWidgets.remove(i);
					notifyObservers();
					return;
				}
			}
		}
	}
	
	/**
	 * 删除应用的模块文件夹
	 */
	public static void delModuleFolder(String id, String appType) {
		// The folder is named id + "&&" + appType under the module directory. It is renamed to a
		// timestamp-named path before deleteFolder runs, so the original path is vacated before
		// deletion starts.
		String appDirectory = Utils.getModuleDirectory(null);
		File oriFile = new File(appDirectory + id + "&&" + appType);
		if (oriFile.exists()) {
			// 先重命名，然后再删除
			String path = appDirectory + System.currentTimeMillis(); 
			File to = new File(path);
			oriFile.renameTo(to);
			FileUtils.deleteFolder(to);
		}
	}
	/**
	 * Matches the id ignoring case and the apptype exactly; app.apptype must be non-null.
	 */
	public AppDataInfo getAppByAppId(AppDataInfo app) {
		
		if (mInstalledWidgets.size() > 0) {
			AppDataInfo appInfo;

			for (int i = 0; i < mInstalledWidgets.size(); i++) 
			{
				appInfo = mInstalledWidgets.get(i);
				if (appInfo.appid_.equalsIgnoreCase(app.appid_)) 
				{
					if(app.apptype.equals(appInfo.apptype))
					{
						return appInfo;
					}
				}
			}
			return null;
		}
		return null;
	}
	/**
	 * Same matching as getAppByAppId, taking the id and type as strings; appType must be non-null.
	 */
	public AppDataInfo getApp(String appid,String appType) {
		
		if (mInstalledWidgets.size() > 0) {
			AppDataInfo appInfo;

			for (int i = 0; i < mInstalledWidgets.size(); i++) 
			{
				appInfo = mInstalledWidgets.get(i);
				if (appInfo.appid_.equalsIgnoreCase(appid)) 
				{
					if(appType.equals(appInfo.apptype))
					{
						return appInfo;
					}
				}
			}
			return null;
		}
		return null;
	}
	/**
	 * Returns the first installed entry whose id matches ignoring case, whatever its app type.
	 */
	public AppDataInfo getAppDataInfo(String appid) {
		if(mInstalledWidgets.size()>0)
		{
			for(int i=0;i<mInstalledWidgets.size();i++)
			{
				AppDataInfo app = mInstalledWidgets.get(i);
				if(app.appid_.equalsIgnoreCase(appid))
				{
					return app;
				}
			}
			return null;
		}
		return null;
		
	}

}
