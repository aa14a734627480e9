/*
 * Tracks one app package download and then installs it. onStart, onLoading and onFailure write the
 * item's state into the download table row keyed by appid_ and pass it to AppDownloadManager,
 * while onSuccess deletes that row and installs the file. Packages with apptype "1" are posted
 * through a Handler to ExmobiUtil setup or update, with this object passed along. The onSetupApp
 * and onUpadateApp methods then dismiss the dialog, toast, and delete the package through
 * mzipFile_, which doExmobiBiz assigns just before the ExmobiUtil call. Every other type is
 * unzipped into its app directory.
 */
package com.welmerex.exmobi.mam.sdk.biz.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import com.welmerex.exmobi.mam.afinal.http.AjaxCallBack;
import com.welmerex.exmobi.mam.exmobi.ExmobiDB;
import com.welmerex.exmobi.mam.sdk.manager.AppDownloadManager;
import com.welmerex.exmobi.mam.sdk.manager.AppManager;
import com.welmerex.exmobi.mam.sdk.model.Constant;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.model.GlobalSet;
import com.welmerex.exmobi.mam.sdk.model.OaSetInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import com.welmerex.exmobi.mam.sdk.util.ExmobiUtil;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.sdk.util.ZipUtil;
import com.welmerex.exmobi.mam.ui.widget.WaitDialog;

import java.io.File;

import org.apache.http.Header;

public class AppDownloadCallback extends AjaxCallBack<File> {
	private static final String TAG = AppDownloadCallback.class.getSimpleName();
	/**
	 * Created only when isShowDialog is set, in doExmobiBiz; until then it is null, which is why
	 * each result method checks it before dismissing.
	 */
	Dialog waitDialog;
	public AppDownloadItem downItem;
	private Context context;
	private Handler handler = null;
	/**
	 * Both flags come from the constructor and gate only the install dialog and the install and
	 * update result toasts; download failure and init failure toasts are shown regardless.
	 */
	boolean isShowDialog = true;
	boolean isShowToast = true;
	private AppDBUtil appDb;

	public AppDownloadCallback(AppDownloadItem dItem_, Context context_,
			boolean isShowToast_, boolean isShowDialog_) {
		this.downItem = dItem_;
		this.context = context_;
		this.isShowDialog = isShowDialog_;
		this.isShowToast = isShowToast_;
		// Used to rewrite the whole item into the row matching its appid_ on start, progress and
		// failure.
		appDb = new AppDBUtil(context);
	}

	@Override
	public void onStart() {
		Log.d(TAG, "" + downItem.getName_() + "：开始下载");
		downItem.setDownloadState(Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_START);
		// The uuid is the start time in epoch milliseconds, refreshed on every start.
		downItem.setUuid(System.currentTimeMillis());
		appDb.updateValuesByJavaBean("appid_=?",
				new String[] { downItem.getAppid_() }, downItem);

		AppDownloadManager.getInstance().updateAppDownLoadInfo(downItem);
		super.onStart();
	}

	/**
	 * 进展的回调
	 * 
	 * @param count
	 *            长，总大小
	 * @param current
	 *            长，当前下载的大小
	 */
	@Override
	public void onLoading(long count, long current) {
		Log.d(TAG, "" + downItem.getName_() + "：下载中...");
		L.d(TAG, "app downLoad Progress:" + downItem.getAppid_()
				+ ",currentBytes:" + current + ",totalBytes:" + count);
		// current is multiplied by 100 in long arithmetic before dividing, so 512 of 2048 bytes
		// gives 51200 / 2048 = 25, stored as "25%".
		int p = (int) ((current * 100) / count);
		downItem.setPercentage(p + "%");

		downItem.setProgressCount(count);
		downItem.setCurrentProgress(current);

		String tsize = Formatter.formatFileSize(context, count);
		downItem.setFileSize(tsize);
		int appSize_ = downItem.getAppSize_();
		// Only when no size came with the item is it derived from the byte total, truncated to
		// whole KB, along with a text description.
		if(appSize_ <=0){
			double byteToKB = FileUtils.byteToKB(count);
			downItem.setAppSize_((int)byteToKB);
			float sizeKb = (int) byteToKB;
			try {
				// If formatting throws, the description stays as it was but appSize_ has already
				// been set.
				String formetFileSize = Utils.parseNetSize(sizeKb);
				downItem.setAppSizeDescription_(formetFileSize);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		downItem.setDownloadState(Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_DOWNLOADING);// 下载中
		// The row is rewritten on each progress callback, so its stored percentage follows the
		// transfer.
		appDb.updateValuesByJavaBean("appid_=?",
				new String[] { downItem.getAppid_() }, downItem);

		AppDownloadManager.getInstance().updateAppDownLoadProgress(downItem,
				current, count);

		super.onLoading(count, current);
	}

	@Override
	public void onSuccess(File t, Header[] headers) {
		Log.d(TAG, "" + downItem.getName_() + "：下载完成");
		downItem.setDownloadState(Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_SUCCESS);// 下载完成
		// On success the row is deleted rather than updated, so DOWNLOAD_STATE_SUCCESS lives only
		// in the in-memory item.
		appDb.deleteItem("appid_=?", new String[] { downItem.getAppid_() });// 从下载列表中删除
		AppDownloadManager.getInstance().searchDownloadedApp(context);
		final File file = t;
		// Installation reads the item's filePath rather than the callback's file; if that path
		// does not exist nothing further happens.
		File zipFile = new File(downItem.getFilePath());
		if (zipFile.exists()) {
			if (downItem.getApptype().equals("1")) {

				doExmobiAppBiz(zipFile, headers);

			} else {
				String appDirectory = Utils.getAppDirectory(downItem.getAppid_());
				doNormalAppBiz(file, appDirectory, zipFile);
                // For non-"1" types the refresh broadcast goes out here after unzipping; for type
                // "1" updates it is sent from onUpadateAppSuccess.
                if(downItem.getInstall_state() == AppDataInfo.INSTALL_STATE.UPDATE.ordinal()){
                	doUpdateBroadcost(context);
                }
			}
		}

	}

	private void doUpdateBroadcost(Context context) {
		L.d(TAG, "send receiver REFRESH_ACTION");
		Intent intent = new Intent();
		intent.setAction("com.fh.refresh.action");
		context.sendBroadcast(intent);
	}

	private void doExmobiAppBiz(File zipFile, final Header[] headers) {
		// The no-argument Handler binds to the calling thread's Looper, and sendMessage below
		// queues the work for a later turn of that loop instead of running it inline.
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				// 999 is the only message code posted; any other code is ignored.
				case 999:
					Object obj = msg.obj;
					if (obj instanceof File) {
						final File new_name = (File) obj;
						int installState = downItem.getInstall_state();
						// 已安装
						if (installState == AppDataInfo.INSTALL_STATE.UPDATE
								.ordinal()) {
							// 根据响应头gettype确定更新方式
							if (headers != null) {
								// Takes the first header named gettype: "1" selects an ADD update
								// and "0" an ALL update, while any other value or a missing header
								// keeps the item's current update_State.
								Header getTypeHeader = null;
								for (Header header : headers) {
									if (header.getName().equals(
											"gettype")) {
										getTypeHeader = header;
										break;
									}
								}
								if (getTypeHeader != null) {
									String value = getTypeHeader.getValue();
									if ("1".equals(value)) {
										downItem.setUpdate_State(AppDataInfo.UPDATE_STATE.ADD
												.ordinal());
									} else if ("0".equals(value)) {
										downItem.setUpdate_State(AppDataInfo.UPDATE_STATE.ALL
												.ordinal());
									}
								}
							}
						}

						// Reached for both install and update once any gettype header has been
						// applied.
						doExmobiAppOp(new_name);
					}
					break;
				default:
					break;
				}
			}

		};
		Message msg = new Message();
		msg.obj = zipFile;
		msg.what = 999;
		handler.sendMessage(msg);
	}

	private void doExmobiAppOp(File zipFile) {
		String appid_ = downItem.getAppid_();

		// ExmobiUtil is initialised lazily with the BCS URLs and the pad flag; if init throws, a
		// failure toast is shown and nothing is installed.
		boolean isInit = ExmobiUtil.isExmobiInit();

		if (isInit) {

			doExmobiBiz(zipFile, appid_);

		} else {

			try {
				ExmobiUtil.init(context, GlobalSet.BCS_URL,
						GlobalSet.BCSSSL_URL, ActivityUtil.isPad(context));

				doExmobiBiz(zipFile, appid_);

			} catch (Exception e) {
				L.d("Exmobi init", e.getMessage());
				Toast.makeText(Global.getInstance().getExmobiActivity(),
						downItem.getName_() + "应用安装失败，请稍后再试.",
						Toast.LENGTH_SHORT).show();
			}

		}

		// Runs right after the install or update call returns, whether or not init succeeded, so
		// the item leaves the manager even on failure.
		AppDownloadManager.getInstance().searchDownloadedApp(context);
		AppDownloadManager.getInstance().remove(downItem);
	}

	private void doExmobiBiz(File zipFile, String appid_) {
		// INSTALL state goes to setupApp; any other state is treated as an update using
		// update_State.
		int installState = downItem.getInstall_state();
		// 安装自由应用
		if (installState == AppDataInfo.INSTALL_STATE.INSTALL.ordinal()) {

			if (isShowDialog) {
				waitDialog = WaitDialog.createLoadingDialog(
						Global.getInstance().getExmobiActivity(),
						"正在安装");
				waitDialog.setCanceledOnTouchOutside(false);
				waitDialog.show();
			}
			// 安装app
			try {
				// Must be assigned before the ExmobiUtil call because the result methods read
				// these fields.
				mzipFile_ = zipFile;
				mAppid_ = appid_;
				ExmobiUtil.setupApp(Global.getInstance().getExmobiActivity(),
						appid_, zipFile.getAbsolutePath(), this);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 自由应用更新
		} else {

			int update_State = downItem.getUpdate_State();

			if (isShowDialog) {
				waitDialog = WaitDialog.createLoadingDialog(
						Global.getInstance().getExmobiActivity(),
						"正在安装");
				waitDialog.setCanceledOnTouchOutside(false);
				waitDialog.show();
			}
			// 更新app
			try {
				mzipFile_ = zipFile;
				mAppid_ = appid_;
				ExmobiUtil.upadateApp(Global.getInstance().getExmobiActivity(),
						appid_, update_State, zipFile.getAbsolutePath(), this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Null until doExmobiBiz runs; the result methods and refreshManager call delete on mzipFile_.
	 */
	String mAppid_;
	File mzipFile_;

	/**
	 * On update success this dismisses the dialog, notifies AppManager observers, deletes the
	 * package and rescans widgets, then broadcasts if the item was an update.
	 */
	public void onUpadateAppSuccess(int operationType) {
		if (isShowDialog && waitDialog != null) {
			waitDialog.dismiss();
		}

		if (isShowToast) {
			Toast.makeText(Global.getInstance().getExmobiActivity(),
					"应用更新成功.", Toast.LENGTH_SHORT)
					.show();
		}
        
		AppManager.getInstance().notifyObservers();
		refreshManager();
		if(downItem.getInstall_state() == AppDataInfo.INSTALL_STATE.UPDATE.ordinal()){
        	doUpdateBroadcost(context);
        }
		L.d(TAG, "exmobi app update success");
	}

	/**
	 * A failed update deletes the package, so a retry needs a fresh download; the operation type
	 * and error code are shown in the toast.
	 */
	public void onUpadateAppError(int operationType, int errorCode) {
		if (isShowDialog && waitDialog != null) {
			waitDialog.dismiss();
		}

		mzipFile_.delete();

		if (isShowToast) {
			Toast.makeText(
					Global.getInstance().getExmobiActivity(),
					"应用更新失败请检测应用包！" + "openationType:"
							+ operationType + ",errorCode:" + errorCode,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Records the app id, the ecid from the current settings and the formatted size string from
	 * onLoading in ExmobiDB before rescanning, and dismisses the dialog last.
	 */
	public void onSetupAppSuccess(int operationType) {
		if (isShowToast) {
			Toast.makeText(Global.getInstance().getExmobiActivity(),
					"应用安装成功.", Toast.LENGTH_SHORT)
					.show();
		}
		//保存到数据库
		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		ExmobiDB.getInstance().insert(mAppid_, settinfo.getEcid(),  downItem.getFileSize());
		AppDownloadManager.getInstance().searchDownloadedApp(Global.getInstance().getExmobiActivity());
		AppManager.getInstance().notifyObservers();
		refreshManager();

		if (isShowDialog && waitDialog != null) {
			waitDialog.dismiss();
		}
	}

	/**
	 * Same cleanup as a failed update: dismiss, delete the package, optional toast.
	 */
	public void onSetupAppError(int operationType, int errorCode) {
		if (isShowDialog && waitDialog != null) {
			waitDialog.dismiss();
		}

		mzipFile_.delete();

		if (isShowToast) {
			Toast.makeText(
					Global.getInstance().getExmobiActivity(),
					"应用安装失败请检测应用包！" + "openationType:"
							+ operationType + ",errorCode:" + errorCode,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Shared by both success paths: the package is no longer needed once ExmobiUtil has it.
	 */
	private void refreshManager() {

		mzipFile_.delete();
		AppManager.getInstance().searchInstalledWidget();

	}

	/**
	 * Clears the old install by renaming the directory to its path plus the current millis and
	 * deleting the renamed copy, then unzips fresh into the original path. Any exception,
	 * including a rethrown unzip failure, ends in discardFailedDownload.
	 */
	private void doNormalAppBiz(final File file, String appDirectory,
			File zipFile) {
		try {
			File oriFile = new File(appDirectory);
			String path = appDirectory + System.currentTimeMillis();
			File to = new File(path);
			oriFile.renameTo(to);
			FileUtils.deleteFolder(to);

			try {
				// The package is deleted only after a successful unzip; on failure the outer catch
				// deletes the callback's file instead.
				ZipUtil.unZip(zipFile.getAbsolutePath(), appDirectory);
				zipFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			AppManager.getInstance().searchInstalledWidget();
			AppDownloadManager.getInstance().updateAppData(downItem);
			AppDownloadManager.getInstance().remove(downItem);

			// Only apptype "2" with a nonzero isInstall starts the system installer.
			if (downItem.getIsInstall() != 0) {
				if (downItem.getApptype().equals("2")) {
					Utils.installAndroidApp(downItem.getAppid_(), context);
				}
			}
		} catch (Exception e) {
			discardFailedDownload(file);
			e.printStackTrace();
		}
	}

	/**
	 * Errors while cleaning up are printed and swallowed so the failure toast path cannot throw.
	 */
	private void discardFailedDownload(final File file) {
		try {
			file.delete();
			AppDownloadManager.getInstance().remove(downItem);
			Toast.makeText(Global.getInstance().getExmobiActivity(),
					downItem.getName_() + "" + "下载失败,请重新下载.",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(Throwable t, String strMsg) {
		t.printStackTrace();
		Toast.makeText(Global.getInstance().getExmobiActivity(),
				downItem.getName_() + "应用下载失败，请稍后再试.", Toast.LENGTH_SHORT)
				.show();
		if (TextUtils.isEmpty(downItem.getFileSize())) {
			downItem.setFileSize(0.0 + "B");
		}
		downItem.setDownloadState(Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_FAIL);// 下载失败
		appDb.updateValuesByJavaBean("appid_=?",
				new String[] { downItem.getAppid_() }, downItem);
		AppDownloadManager.getInstance().remove(downItem);

		if (downItem != null && downItem.getDownloadFile() != null)
			downItem.getDownloadFile().stopDownload();
		super.onFailure(t, strMsg);
	}
}
