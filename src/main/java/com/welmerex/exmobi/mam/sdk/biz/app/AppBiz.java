/*
 * Starts, resumes and restarts app package downloads, and acts on the server's answer about
 * whether an app or module needs updating. The public download entry points may first ask the user
 * to confirm the data cost, then call doDown. doDown looks up a download record by appid_: with
 * none it builds, saves and registers a new one; with one it lets doContinueDownload choose, from
 * the file on disk and the stored state, between restarting, resuming and only showing a toast.
 * Each transfer stops any running download for the same URL, attaches a new DownloadFile and
 * reports to AppDownloadCallback. The check handlers open the app, offer an update or show the
 * server's message.
 */
package com.welmerex.exmobi.mam.sdk.biz.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.welmerex.exmobi.mam.exmobi.ExmobiDB;
import com.welmerex.exmobi.mam.sdk.biz.download.DownloadBiz;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.manager.AppDownloadManager;
import com.welmerex.exmobi.mam.sdk.manager.AppManager;
import com.welmerex.exmobi.mam.sdk.model.Constant;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.model.OaSetInfo;
import com.welmerex.exmobi.mam.sdk.model.PersonInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.CheckAppInfoMRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.exmobi.mam.sdk.util.ExmobiUtil;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.ui.widget.CustomDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 应用下载业务
 * 
 * 
 */
public class AppBiz {

	private static final String TAG = AppBiz.class.getSimpleName();

	
	/**
	 * 正式下载应用
	 * 
	 * @param appItem	应用对象
	 * @param appDb		应用和下载信息的公共数据库类
	 * @param context
	 * @param isInstall   安装标识
	 * @param isUpdate    升级标识
	 * @param isShowToast 是否进行提示
	 * @param isShowDialog 是否显示进度条
	 */
	private static void doDownloadApp(AppDataInfo appItem, AppDBUtil appDb, Context context, boolean isInstall, boolean isUpdate, boolean isShowToast, boolean isShowDialog) {
		// Builds a new download record from the server-side app info. It is inserted into the
		// database before the transfer starts, so a later doDown for the same appid_ finds it and
		// takes the continue path instead of creating a second record.
		AppDownloadItem d = new AppDownloadItem();
		d.setVersion_(appItem.serversion_);
		d.setApptype(appItem.apptype);
		d.setAppid_(appItem.appid_);
		d.setInstall_state(appItem.installState);
		d.setDefaultSrc_(appItem.artworkurl);
		d.setAppSize_(appItem.appSize_);
		d.setAppSizeDescription_(appItem.appSizeDescription_);
		// The URL is read once and used both for the record and for the transfer below, so both
		// hold the same address.
		String downloadUrl = appItem.getDownloadUrl();
		d.setDownloadurl(downloadUrl);
		if(appItem.isThirdDownload()){
			d.setThirdDownload();
		}
		d.setName_(appItem.name_);
		d.setDownloadState(Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_START);
		// The uuid doubles as the time this download was started, in milliseconds; redown compares
		// it with the clock to rate-limit repeated requests on a record still in the START state.
		d.setUuid(System.currentTimeMillis());
		if (isInstall) {
			d.setIsInstall(1);
		}
		// Exmobi apps and other apps are saved in different folders, always under the name
		// <appid_>.zip, e.g. appid_ "abc" gives "abc.zip".
		String path = null;
		if (appItem.isExmobi()) {
			path = Utils.getExmobiAppDownLoadFilePath(appItem.appid_ + ".zip");
		} else {
			path = Utils.getAppDownLoadFilePath(appItem.appid_ + ".zip");
		}
		File file = new File(path);
		// An empty file is created at once, so doContinueDownload finds the file present even
		// before any bytes arrive. If creation fails, only the stack trace is printed and the
		// download still goes ahead with this path.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		d.setFilePath(path);
		d.setCurrentProgress(0L);
		// Only Exmobi updates get a differential or full update state here, so the saved row
		// already carries it; non-Exmobi items keep the install state taken from appItem.
		if (isUpdate) {
			if (appItem.isExmobi()) {// 如果是eMPP应用，且是升级操作，有差分包时增量升级，否则全量升级
				d.setInstall_state(AppDataInfo.INSTALL_STATE.UPDATE.ordinal());
				String differencePath = ExmobiUtil.getDifferencePath(context, appItem.appid_);
				if (StringUtils.isNotEmpty(differencePath)) {
					d.setUpdate_State(AppDataInfo.UPDATE_STATE.ADD.ordinal());
				} else {
					d.setUpdate_State(AppDataInfo.UPDATE_STATE.ALL.ordinal());
				}
			} 
		}
		// Order matters: the record is persisted and put on the downloading list before the
		// transfer starts and the callback can fire.
		appDb.insertObject(d);
		AppDownloadManager.getInstance().addDownloadingList(d);
		downloadApp(d, context, isUpdate, downloadUrl, path, isShowToast, isShowDialog);
	}
	
	
	/**
	 * 重新下载 
	 * @param down			        		下载对象
	 * @param context			        ： context.
	 * @param isUpdate					是否升级
	 * @param isShowToast				是否提示
	 * @param isShowDialog 				是否显示进度条
	 */
	private static void reDownload(AppDownloadItem down, Context context, boolean isUpdate, 
			boolean isShowToast, boolean isShowDialog){
		// Reuses the URL and path stored in the record. Progress is reset to 0 so the restart
		// counts from the beginning. The uuid is left unchanged.
		String url = down.getDownloadurl();
		String path = down.getFilePath();
		down.setCurrentProgress(0L);
		downloadApp(down, context, isUpdate, url, path, isShowToast, isShowDialog);
	}
	
	/**
	 * 下载app
	 * @param down              下载对象
	 * @param context			View context.
	 * @param isUpdate			是否升级
	 * @param url 				url.
	 * @param path				文件路径
	 * @param isShowToast		是否提示
	 * @param isShowDialog 		是否显示进度条
	 */
	private static void downloadApp(AppDownloadItem down, Context context, boolean isUpdate, 
			String url, String path, boolean isShowToast, boolean isShowDialog) {
		// Only Exmobi updates that are not third-party downloads take the differential route with
		// a difference path. Every other case downloads the full file through doDownload.
		if (isUpdate) {
			// 判断是否为E应用
			if (down.isExmobi()) {
				down.setInstall_state(AppDataInfo.INSTALL_STATE.UPDATE.ordinal());
				// A third-party update is always treated as a full (ALL) update, whatever
				// difference data exists locally.
				if(down.isThirdDownload()){//升级请求默认大文件
					down.setUpdate_State(AppDataInfo.UPDATE_STATE.ALL.ordinal());
					doDownload(down, context, url, path, isShowToast, isShowDialog);
				} else {
					// A non-empty difference path selects an incremental (ADD) update and is
					// passed on to the transfer. An empty one selects ALL, and the empty path is
					// still passed on.
					String differencePath = ExmobiUtil.getDifferencePath(context,down.getAppid_());
					if (StringUtils.isNotEmpty(differencePath)) {
						down.setUpdate_State(AppDataInfo.UPDATE_STATE.ADD
								.ordinal());
					} else {
						down.setUpdate_State(AppDataInfo.UPDATE_STATE.ALL
								.ordinal());
					}
					// Any transfer already running for this URL is stopped first, so two
					// DownloadFile objects never write to the same path.
					if(DownloadBiz.getInstance().isExist(url)){
						DownloadBiz.getInstance().stopDownload(url);
					}
					// Unlike doDownload, this branch does not add the item to the downloading list
					// itself.
					DownloadFile downFile = new DownloadFile();
					down.setDownloadFile(downFile);
					downFile.startDownloadExmobiAppByUrl(url, differencePath,
							path, new AppDownloadCallback(down, context, isShowToast, isShowDialog));
				}
			} else { // 如果不为E应用，且是升级操作，那么就是全量升级
				doDownload(down, context, url, path, isShowToast, isShowDialog);
			}
		} else {
			doDownload(down, context, url, path, isShowToast, isShowDialog);
		}
	}
	
	/**
	 * 执行下载App动作，下载完成后调用callback监听器执行相关操作
	 * @param down          下载对象
	 * @param context       View context.
	 * @param url           下载地址
	 * @param path 			文件路径
	 * @param isShowToast	是否显示toast
	 * @param isShowDialog 	是否显示进度条
	 */
	private static void doDownload(AppDownloadItem down, Context context, String url, String path, boolean isShowToast, boolean isShowDialog) {
		// Same stop-before-start rule as the differential branch, keyed by URL.
		if(DownloadBiz.getInstance().isExist(url)){
			DownloadBiz.getInstance().stopDownload(url);
		}
		DownloadFile downFile = new DownloadFile();
		down.setDownloadFile(downFile);
		// Registered again on every start, including restarts of records that were loaded from the
		// database.
		AppDownloadManager.getInstance().addDownloadingList(down);
		downFile.startDownloadFileByUrl(url, path, new AppDownloadCallback(down, context, isShowToast, isShowDialog));
	}
	
	
	/**
	 * 下载应用
	 * @param btn			触发下载的控件
	 * @param appItem		应用对象
	 * @param context		View context.
	 * @param isInstall		是否安装
	 * @param isUpdate		是否升级
	 * @param isShowToast	是否显示toast
	 * @param isShowDialog	是否显示进度条
	 */
	public static void downloadApp( View btn, final AppDataInfo appItem, 
			final Context context, final boolean isInstall, final boolean isUpdate, 
			final boolean isShowToast, final boolean isShowDialog){
		// When Utils.isNotWifiTip returns true for this size, the download waits for the user to
		// confirm the data cost shown by appSizeDescription_. Otherwise doDown runs at once.
		if (Utils.isNotWifiTip(context,appItem.appSize_)) {
			String imageUrl=Global.getInstance().getImageUrl(appItem.artworkurl);
			final android.app.Dialog dialog = new CustomDialog.Builder(context)
					.setHrefIcon(imageUrl).setTitle("友情提醒")
					.setMessage("本次下载将消耗 " + appItem.appSizeDescription_ + " 流量")
					.setNegativeButton("继续下载", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The download starts inside the click handler, before the dialog is
					// dismissed.
					doDown(appItem,context, isInstall, isUpdate, isShowToast, isShowDialog);
					dialog.dismiss();
				}
			}).setPositiveButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
				}
			}).create();

			dialog.show();
		} else {
			doDown(appItem, context, isInstall, isUpdate, isShowToast, isShowDialog);
		}
	}
	
	/**
	 * 下载应用
	 * @param appItem		应用对象
	 * @param context		View context.
	 * @param isInstall		是否安装
	 * @param isUpdate		是否升级
	 * @param isShowToast	是否显示toast
	 * @param isShowDialog	是否显示进度条
	 */
	public static void downloadApp(final AppDataInfo appItem, 
			final Context context, final boolean isInstall, final boolean isUpdate, 
			final boolean isShowToast, final boolean isShowDialog){
		// Same confirmation flow as the overload above, for callers that have no triggering view.
		if (Utils.isNotWifiTip(context,appItem.appSize_)) {
			String imageUrl=Global.getInstance().getImageUrl(appItem.artworkurl);
			final android.app.Dialog dialog = new CustomDialog.Builder(context)
					.setHrefIcon(imageUrl).setTitle("友情提醒")
					.setMessage("本次下载将消耗 " + appItem.appSizeDescription_ + " 流量")
					.setNegativeButton("继续下载", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					doDown(appItem,context, isInstall, isUpdate, isShowToast, isShowDialog);
					dialog.dismiss();
				}
			}).setPositiveButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
				}
			}).create();

			dialog.show();
		} else {
			doDown(appItem, context, isInstall, isUpdate, isShowToast, isShowDialog);
		}
	}
	
	/**
	 * 下载应用
	 * @param appItem		应用对象
	 * @param context		View context.
	 * @param isInstall		是否安装
	 * @param isUpdate		是否升级
	 * @param isShowToast	是否显示toast
	 * @param isShowDialog	是否显示进度条
	 */
	public static void doDown(final AppDataInfo appItem,
			final Context context, final boolean isInstall, final boolean isUpdate, 
			final boolean isShowToast, final boolean isShowDialog){
		// The toast is shown before the lookup, so it also appears when the continue path later
		// decides only to show "请稍后...".
		if(isShowToast){
			Toast.makeText(context,"应用正在下载，请到我的应用或者下载管理查看详细.",Toast.LENGTH_SHORT).show();
		}
		AppDBUtil appDb = new AppDBUtil(context);
		// Records are matched on the appid_ column. A null or empty result means a new download;
		// otherwise only the first match is used.
		ArrayList<AppDownloadItem> findList = appDb.findItemsByWhereAndWhereValue(
				"appid_", appItem.appid_, AppDownloadItem.class, null);
		Log.d(TAG, "appid_: "+appItem.appid_);
		if (findList == null || findList.size() == 0) {
			Log.d(AppDownloadCallback.class.getSimpleName(), "findList is null or findList'size is 0");
			doDownloadApp(appItem, appDb, context, isInstall, isUpdate, isShowToast, isShowDialog);
		} else {
			Log.d(AppDownloadCallback.class.getSimpleName(), "findList'size is more than 0");
			AppDownloadItem appDownloadItem = findList.get(0);
			doContinueDownload(context, isInstall, isUpdate, isShowToast, isShowDialog, appDownloadItem);
		}
	}

	/**
	 * 执行继续下载逻辑
	 * @param context		View context.
	 * @param isInstall		是否安装
	 * @param isUpdate		是否升级
	 * @param isShowToast	是否显示toast
	 * @param isShowDialog 	是否显示进度条
	 * @param appDownloadItem 下载对象.
	 */
	private static void doContinueDownload(final Context context, final boolean isInstall,
			final boolean isUpdate, final boolean isShowToast, final boolean isShowDialog,
			final AppDownloadItem appDownloadItem) {
		// The file path stored in the record decides the branch; the record's state is only
		// consulted when that file exists.
		String fileFolder = appDownloadItem.getFilePath();
		File file = new File(fileFolder);
		// With the file present, a FAIL record is restarted from zero and a START or SUSPEND
		// record goes to redown. A state that is none of these three triggers nothing.
		if (file.exists()) {
			int downloadState = appDownloadItem.getDownloadState();
			Log.d(AppDownloadCallback.class.getSimpleName(),"app zip file exist and downloadState is " + downloadState);
			if (downloadState == Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_FAIL) {
				// The install flag is only ever set to 1 here, never cleared, so an earlier
				// request to install still stands.
				if (isInstall) {
					appDownloadItem.setIsInstall(1);
				}
				reDownload(appDownloadItem, context, isUpdate, isShowToast, isShowDialog);
			}
			if(downloadState == Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_START || downloadState == Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_SUSPEND) {
			    redown(context, isInstall, isUpdate, isShowToast, isShowDialog,appDownloadItem);
			}
		}else{
			// Without the file, redown runs for any state, so a suspended record restarts at once
			// and others follow the 30-second rule.
			Log.d(AppDownloadCallback.class.getSimpleName(),"app zip file not exist.");
		    redown(context, isInstall, isUpdate, isShowToast, isShowDialog,appDownloadItem);
		}
		
	}
		
	/**
	 * 重新下载
	 * @param context		View context.
	 * @param isInstall		是否安装
	 * @param isUpdate		是否升级
	 * @param isShowToast	是否显示toast
	 * @param isShowDialog 	是否显示进度条
	 * @param appDownloadItem 下载对象.
	 */
	private static void redown(final Context context, final boolean isInstall,
			final boolean isUpdate, final boolean isShowToast, final boolean isShowDialog,
			final AppDownloadItem appDownloadItem) {
		if (isInstall) {
			appDownloadItem.setIsInstall(1);
		}
		// A suspended download restarts immediately. Any other state falls under the time check
		// against the stored start time.
		if(appDownloadItem.getDownloadState() == Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_SUSPEND){
			reDownload(appDownloadItem, context, isUpdate, isShowToast, isShowDialog);
		} else {
			Long uuid = appDownloadItem.getUuid();
			// 距上次发起下载不超过30秒时只做提示
			int elapsedSeconds = (int) ((System.currentTimeMillis() - uuid) / 1000L);
			if (elapsedSeconds <= 30) {
				if(isShowToast){
					Toast.makeText(context, "请稍后...",Toast.LENGTH_SHORT).show();
				}
			} else {
				reDownload(appDownloadItem, context, isUpdate, isShowToast, isShowDialog);
			}

		}
	}
	
	/**
	 * 继续下载
	 * 
	 * @param context                         view context
	 * @param appItem                        下载对象
	 * @param showToast                    是否显示toast提示
	 * @param showDialog                   是否显示提示对话框
	 */
	public static void continueDownloadApp(final Context context, final AppDownloadItem appItem,final boolean showToast, final boolean showDialog) {
		// Size, icon and size text for the prompt come from the stored record, not from fresh
		// server data.
		if (Utils.isNotWifiTip(context,appItem.getAppSize_())) {
			String hrefIcon=Global.getInstance().getImageUrl(appItem.getDefaultSrc_());
			final android.app.Dialog dialog = new CustomDialog.Builder(context)
					.setHrefIcon(hrefIcon).setTitle("友情提醒")
					.setMessage("本次下载将消耗 " + appItem.getAppSizeDescription_() + " 流量").setNegativeButton("继续下载", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,int which) {
							// The install and update flags are read from the record, so the
							// resumed download behaves like the one that created it.
							boolean install = appItem.isInstall();
							boolean isUpdate = appItem.isExmobiUpdate();
							doContinueDownload(context, install, isUpdate, showToast, showDialog, appItem);
							dialog.dismiss();
						}
					}).setPositiveButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,int which) {

							dialog.dismiss();
						}
					}).create();

			dialog.show();
		} else {
			boolean install = appItem.isInstall();
			boolean isUpdate = appItem.isExmobiUpdate();
			doContinueDownload(context, install, isUpdate, showToast, showDialog, appItem);
		}
	}
	
	/**
	 * 重新下载所有的应用
	 * @param context		View context.
	 */
	public static void reDownloadAllApp(Context context){
		
		AppDBUtil appDb = new AppDBUtil(context);
		ArrayList<AppDownloadItem> findList = appDb.findItemsByWhereAndWhereValue("", "", AppDownloadItem.class, null);
		if (findList != null && findList.size() != 0) {
			for(int i = 0;i < findList.size(); i++){
				AppDownloadItem appDownloadItem = findList.get(i);
				appDownloadItem.getDownloadState();
			}
		}
	}
	
	
	
	/**
	 * 执行下载App操作
	 * @param context		View context.
	 * @param item          应用对象
	 * @param isInstall		是否安装
	 * @param isUpdate 		是否升级
	 * @param showToast 	是否显示toast
	 * @param showDialog 	是否显示进度条
	 */
	public static void doDownloadApp(Context context, AppDataInfo item,  
			boolean isInstall, boolean isUpdate, 
			boolean showToast, boolean showDialog){
		// An explicit update request marks the item UPDATE without looking at the local copy.
		if (isUpdate) {
			item.installState = AppDataInfo.INSTALL_STATE.UPDATE.ordinal();
		} else {
			// Otherwise the installed copy decides. A different local version gives UPDATE and
			// overwrites version_ with the local one; e.g. local "1.0" and server "1.2" give
			// UPDATE with version_ "1.0". The same version, or no local copy, gives INSTALL.
			AppDataInfo localApp = AppManager.getInstance().getAppByAppId(item);
			if (localApp != null) {
				if (!localApp.version_.equals(item.serversion_)) {
					item.installState = AppDataInfo.INSTALL_STATE.UPDATE.ordinal();
					item.version_ = localApp.version_;
				} else {
					item.installState = AppDataInfo.INSTALL_STATE.INSTALL
							.ordinal();
				}
			} else {
				item.installState = AppDataInfo.INSTALL_STATE.INSTALL.ordinal();
			}
			Log.d("test download app", item.appid_+":"+item.installState);
		}
		// Goes through the public entry point, so the data-cost prompt still applies.
		downloadApp(item, context, isInstall, isUpdate, showToast, showDialog);
	}
	
	/**
	 * 调用CheckAppInfo接口检查应用是否要更新后的操作
	 *
	 * @param context
	 *            : context.
	 * @param cir
	 *            : cir.
	 * @param app
	 *            : app.
	 */
	public static void doCheckAppBiz(final Context context,
			final CheckAppInfoRsp cir, final AppDataInfo app) {

		// If the check is not permitted, only the server's message is shown, and only when it is
		// non-empty. If no update is needed, the app opens with the scheme from the response.
		if (cir.isPermit()) {// 应用权限验证通过
			if (cir.isNotNeedUpdate()) {// 无需更新
				app.scheme = cir.getScheme();
				Utils.openEmpApp(app, context, false);
			} else {
				Drawable icon =FileUtils.getDrawable(app.icon_,context);
				String name = app.name_;
				// The forced and optional prompts differ only in the cancel button: a forced
				// update's cancel just closes the dialog, while an optional update's cancel opens
				// the current version.
				if (cir.isForcedUpdate()) {// 应用需要强制更新
					final CustomDialog.Builder dialog = new CustomDialog.Builder(context);

					dialog.setIcon(icon)
							.setTitle(name)
							.setMessage("应用有新版本，是否更新？")
							.setNegativeButton("更新",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The URL and artwork from the check response replace
											// the item's own before the download. Passing isUpdate
											// true skips the local version comparison.
											app.downloadurl = cir
													.getDownloadurl();
											app.artworkurl = cir.getArtworkurl();
											doDownloadApp(context,app, true,true, true,true);
											dialog.dismiss();
										}
									})
							.setPositiveButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											dialog.dismiss();
										}
									}).create().show();

				} else {// 应用不需要强制更新
					final CustomDialog.Builder dialog = new CustomDialog.Builder(context);
					dialog.setIcon(icon)
							.setTitle(name)
							.setMessage("应用有新版本，是否更新？")
							.setNegativeButton("更新",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											app.downloadurl = cir
													.getDownloadurl();
											app.artworkurl = cir.getArtworkurl();
											doDownloadApp(context,app, true,true, true,true);

											dialog.dismiss();
										}
									})
							.setPositiveButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Declining an optional update still opens the
											// installed app, using the scheme from the response.
											app.scheme = cir.getScheme();
											Utils.openEmpApp(app, context,
													false);
											dialog.dismiss();
										}
									}).create().show();
				}
			}

		} else {// 应用权限验证不通过
			String resultmessage = cir.getResultmessage();
			if (StringUtils.isNotEmpty(resultmessage)) {
				Toast.makeText(context, resultmessage, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	
	/**
	 * 调用CheckAppInfoM接口检查模块是否要更新后的操作
	 *
	 * @param context 	context
	 * @param cir 		模块信息
	 * @param m 		模块对象
	 * @param app 		模块对应的APP
	 */
	public static void doCheckAppModuleBiz(final Context context,
			final CheckAppInfoMRsp cir, final com.welmerex.exmobi.mam.exmobi.Module m, final AppDataInfo app) {

		// Same decision tree as doCheckAppBiz, but opening goes through openAppModule so that the
		// module, not just the app, is launched.
		if (cir.isPermit()) {// 应用权限验证通过
			if (cir.isNotNeedUpdate()) {// 无需更新
				
				openAppModule(context, m, app);
			} else {
				Drawable icon = FileUtils.getDrawable(app.icon_,context);
				String name = app.name_;
				if (cir.isForcedUpdate()) {// 应用需要强制更新
					final CustomDialog.Builder dialog = new CustomDialog.Builder(context);

					dialog.setIcon(icon)
							.setTitle(name)
							.setMessage("应用有新版本，是否更新？")
							.setNegativeButton("更新",
									new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							// Only the download URL is taken from the response here; unlike
							// doCheckAppBiz, the artwork URL is left as it was.
							app.downloadurl = cir
									.getDownloadurl();
							doDownloadApp(context,app, true,true, true,true);
							dialog.dismiss();
						}
					})
					.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {

							dialog.dismiss();
						}
					}).create().show();

				} else {// 应用不需要强制更新
					final CustomDialog.Builder dialog = new CustomDialog.Builder(context);
					dialog.setIcon(icon)
							.setTitle(name)
							.setMessage("应用有新版本，是否更新？")
							.setNegativeButton("更新",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											app.downloadurl = cir
													.getDownloadurl();
											doDownloadApp(context,app, true,true, true,true);

											dialog.dismiss();
										}
									})
							.setPositiveButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											openAppModule(context, m, app);
											dialog.dismiss();
										}
									}).create().show();
				}
			}

		} else {// 应用权限验证不通过
			String resultmessage = cir.getResultmessage();
			if (StringUtils.isNotEmpty(resultmessage)) {
				Toast.makeText(context, resultmessage, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 打开app模块主页面
	 * @param context 	context
	 * @param m 		模块对象
	 * @param app 		模块对应的APP
	 */
	private static void openAppModule(final Context context,
			final com.welmerex.exmobi.mam.exmobi.Module m, final AppDataInfo app) {
		// Exmobi apps open the module through ExmobiUtil. Other apps open through Utils.openEmpApp
		// with the module's scheme placed on the app item.
		if (app.isExmobi()) {
			ExmobiUtil.openApp(m, context);
		} else {
			app.scheme = m.getScheme();
			Utils.openEmpApp(app, context, false);
		}
	}

	/**
	 * initAppDownDb.
	 */
	public static void initAppDownDb(Context context) {
		// The FAIL state is handed to initAppDownloadState. Records in that state are restarted
		// from zero by doContinueDownload when their file still exists.
		AppDBUtil appDb = new AppDBUtil(context);
		appDb.initAppDownloadState(Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_FAIL);
	}

	/**
	 * 拷贝数据库文件到sdcard上本应用专属目录（getExternalFilesDir）下
	 * @param context
	 */
	public static void copyDB(Context context){
		FileInputStream in = null;
		OutputStream out = null;
		try {
            // The source is the app's private database file for DB_NAME. The target is the file of
            // the same name in the app's external files folder.
            File oficialDB = context.getDatabasePath(AppDBUtil.DB_NAME);
            in = new FileInputStream(oficialDB.getAbsolutePath());
            String destDB = context.getExternalFilesDir(null) + "/" +AppDBUtil.DB_NAME;
            File f = new File(destDB);
            if(!f.exists()){
            	f.createNewFile();
            }
            out = new FileOutputStream(destDB);
            // The database is copied in 1 KB chunks until read returns -1 at end of file.
            // FileOutputStream truncates an existing copy in the app's external files folder before
            // writing.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so an error while closing the input still lets
            // the output be closed.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
	
	 /**
    * 删除menu对应的module
    *
    * @param context
    * @param m
    * @param adapter
    */
    public static void deleteModule(final Context context, final com.welmerex.exmobi.mam.exmobi.Module m,
    		final BaseAdapter adapter) {
    	
    	String modulename = m.getModulename();
    	// The module's icon path is resolved from its app id, app type and image name before the
    	// icon is loaded.
    	String modlueImg = ModuleUtil.getAppModlueImgByAppId(context,m.getAppid(),m.getAppType(),m.getModuleimg());
    	Drawable d = FileUtils.getDrawable(modlueImg, context);

    	final CustomDialog.Builder dialog = new CustomDialog.Builder(context);
    	dialog.setIcon(d)
    	.setTitle(modulename)
    	.setMessage("确定删除此模块吗?")
    	.setNegativeButton("确认",
    			new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog,
    				int which) {
    			// The module is deleted for the current account and ecid held in Global.
    			// Refreshing the list is optional and happens only when an adapter is passed.
    			PersonInfo personInfo = Global.getInstance().getPersonInfo();
    			OaSetInfo settinfo = Global.getInstance().getSettinfo();
    			ExmobiDB.getInstance().deleteModule(personInfo.getAccount(), settinfo.getEcid(), m);
    			if(adapter != null){
					adapter.notifyDataSetChanged();
				}
    			dialog.dismiss();
    		}
    	}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog,int which) {
    			dialog.dismiss();
    		}
    	}).create().show();
    }

}
