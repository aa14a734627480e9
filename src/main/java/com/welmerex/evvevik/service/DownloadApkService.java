/*
 * Downloads an update APK in the background and hands the file to the installer. onStart takes the
 * download address from the "apkdownurl" extra, holds a partial wake lock and starts an
 * HttpManager.DownloadUpdateTask with this service as its DownloadCallBack, then posts a download
 * notification. The task reports back through onInit, onUpdateProgress and the two onFinished
 * methods, which update an optional progress dialog and the notification. The wake lock is shared
 * state: taken in acquireWakeLock and dropped in onFinished, cancelTask or onDestroy.
 */
package com.welmerex.evvevik.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;

import com.welmerex.evvevik.http.HttpManager;
import com.welmerex.evvevik.http.event.RspGetClientupdataEvt;
import com.welmerex.evvevik.http.event.RspMailEvent;
import com.welmerex.evvevik.http.task.DownloadCallBack;
import com.welmerex.evvevik.http.task.UserTask;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.FileUtil;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.Utils;
import com.welmerex.evvevik.view.ProgressDialog;

public class DownloadApkService extends Service implements DownloadCallBack {
	/**
	 * Created on first use; relesseWakeLock sets it back to null, so the next acquireWakeLock
	 * builds a new lock.
	 */
	private PowerManager.WakeLock wakeLock = null;
	private NotificationManager mNotificationManager = null;
	private Notification notification = null;
	private RemoteViews mRemote=null;
	/**
	 * Stays null until initProgress succeeds, and every dialog helper below does nothing while it
	 * is null.
	 */
	public ProgressDialog prodialog = null;
	private HttpManager.DownloadTask download = null;
	/**
	 * Kept across starts so a download already running is not started twice.
	 */
	private HttpManager.DownloadUpdateTask mNewDownLoadTask = null;
    public DownloadApkService() {
	}

	public void onCreate() {
		Log.i("DownloadApkService------onCreate()-------");
		super.onCreate();
	}

	public void onDestroy() {
		Log.i("DownloadApkService------onDestroy()-------");
		relesseWakeLock();
		super.onDestroy();
	}

	/**
	 * A null intent stops the service at once; otherwise a missing extra gives a null url, which
	 * is passed on unchanged.
	 */
	public void onStart(Intent intent, int startId) {
		Log.i("DownloadApkService------onStart()-------");
		if (intent == null) {
			stopSelf();
		}else{
			String apkdownurl = intent.getStringExtra("apkdownurl");
			// The lock is taken before the download starts so the CPU keeps running while the
			// screen is off.
			acquireWakeLock();
			updateVersion(apkdownurl);
		}
	}

	/**
	 * 获取电源锁，保持该服务在屏幕熄灭时仍然获取CPU时，保持运行
	 */
	@SuppressWarnings("deprecation")
	private void acquireWakeLock() {
		// When a lock already exists it is re-acquired only if not held, so repeated starts do not
		// raise its hold count.
		if (null == wakeLock) {
			try {
				PowerManager pm = (PowerManager) this
						.getSystemService(Context.POWER_SERVICE);
				if (null != pm) {
					wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
							DownloadApkService.class.getName());
				}
				if (null != wakeLock)
					wakeLock.acquire();
			} catch (Exception e) {
				// A failure is only logged, and the download then runs without a wake lock.
				Log.e("UpdateService.acquireWakeLock(): "
						+ e.getMessage());
			}
		} else if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}
	/**
	 * 释放设备电源锁
	 */
    private void relesseWakeLock() {
       if (null!=wakeLock) {
    	   wakeLock.release();
    	   wakeLock=null;
	}
    }
	/**
	 * The base Service.onStartCommand calls onStart, which is where the work begins.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result;
		result = super.onStartCommand(intent, flags, startId);
		return result;
	}


	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * A new task is made only when none exists or the last one finished; a running task is not
	 * executed again, but the notification is still re-posted.
	 */
	private void updateVersion(String url) {
		if (mNewDownLoadTask == null
				|| mNewDownLoadTask.getStatus() == UserTask.Status.FINISHED)
			mNewDownLoadTask = new HttpManager.DownloadUpdateTask(this);
		if (mNewDownLoadTask != null
				&& mNewDownLoadTask.getStatus() != UserTask.Status.RUNNING)
			mNewDownLoadTask.execute(new String[] { url });
		 showNotification(this, 
		 this.getResources()
		 .getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_update_progressbar_text")));
	}
	/**
	 * Nulling each cancelled task makes the next updateVersion build a fresh one; the wake lock is
	 * released even if no task was running.
	 */
	protected void cancelTask() {
		if (download != null
				&& download.getStatus() == UserTask.Status.RUNNING) {
			download.cancel();
			download.cancel(true);
			download = null;
		}
		if (mNewDownLoadTask != null
				&& mNewDownLoadTask.getStatus() == UserTask.Status.RUNNING) {
			mNewDownLoadTask.cancel();
			mNewDownLoadTask.cancel(true);
			mNewDownLoadTask = null;
		}
		relesseWakeLock();
	}
	@Override
	public void onInit() {
		// The dialog is built with empty texts first and then shown with the connect text and a
		// cancel label.
		initProgress("", "", "");
		String text = getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_mail_connect"));
		String button = getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_mail_cancelconnect"));
	    showProdialogBar(text,"", button);
	}
	/**
	 * A null bText hides the button and makes it unclickable; the listener is set either way, and
	 * a click dismisses the dialog and cancels the downloads.
	 */
	public void showProdialogBar(String pText,String perText,String bText) {

		try {
			if (prodialog != null) {
				prodialog.show();
				prodialog.setCancelable(false);
				prodialog.setProText(pText);
				prodialog.setProBut(bText);
				final Button probutton = prodialog.getProgress_button();
				if (bText==null) {
					probutton.setClickable(false);
					prodialog.hideProgressButton(View.GONE);
					prodialog.setProPercent(perText);
				} else {
					prodialog.setProPercent(perText);
					probutton.setClickable(true);
					prodialog.hideProgressButton(View.VISIBLE);
				}
				probutton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideProdialogBar();
						cancelTask();
					}
				});
			}
		} catch (Exception e) {
			Log.e("showProdialogBar: " + e.getMessage());
		}
	}
	protected void initProgress(String pText,String perText,String bText) {
		try {
			// Any exception is swallowed, so prodialog keeps its previous value and the helpers
			// may silently do nothing.
			prodialog = onCreateProgressDialog(pText, perText, bText);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	public void setProgressValue(String pText,String perText,String bText) {
		if (prodialog != null) {
			prodialog.setProText(pText);
			prodialog.setProPercent(perText);
			prodialog.setProBut(bText);
		}
	}

	public void hideProdialogBar() {
		if (prodialog != null) {
			prodialog.dismiss();
		}
	}

	public void hideProgressBarPer() {
		if (prodialog != null) {
			prodialog.hideProgressBar();
		}
	}

	public void hideProgressButton(int gone) {
		if (prodialog != null)
			prodialog.hideProgressButton(gone);
	}

	protected ProgressDialog onCreateProgressDialog(String pText,String perText,String bText) {

		ProgressDialog progress = new ProgressDialog(this, true);
		progress.setProText(pText);
		progress.setProPercent(perText);
		progress.setProBut(bText);
		return progress;

	}
	@Override
	public void onTotalProgress(int len) {

	}

	/**
	 * now is shown as a percentage, e.g. 42 becomes "42%"; the label and button text are reset on
	 * every update.
	 */
	@Override
	public void onUpdateProgress(int now) {
		Log.e("percent="+now);
		if (prodialog != null) {
			String text = getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_mail_receive"));
			String per=String.valueOf(now)+"%";
			String button = getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_mail_cancelreceive"));
			prodialog.setProPercent(per);
			prodialog.setProBut(button);
			prodialog.setProText(text);
		}

	}

	@Override
	public void onCancel() {

	}
	private void  cancelNotification(){
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) this
			.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// Uses the same id as showNotification, so this removes the download notification.
		mNotificationManager.cancel(ActivityUtil.getResourcesIdentifier(this, "R.drawable.evvevik_icon") + 1);
	}
	/**
	 * The Notification object is made once and reused, but its RemoteViews is rebuilt with the new
	 * title on every call.
	 */
	private void showNotification(Context context, String title) {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		long when = System.currentTimeMillis();
		
		// Tapping the notification sends a broadcast whose action is the package name plus
		// ".updateapp".
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(context.getPackageName()+".updateapp"), PendingIntent.FLAG_IMMUTABLE);
		int id = android.R.drawable.stat_sys_download;
		if (notification==null)
			notification = new Notification(id, "应用更新", when);
		mRemote=new RemoteViews(context.getPackageName(),
				ActivityUtil.getResourcesIdentifier(context, "R.layout.evvevik_layout_update_progressbar"));
		mRemote.setTextViewText(ActivityUtil.getResourcesIdentifier(context, "R.id.update_text"),
				title);
		notification.contentView=mRemote;
		notification.flags = 402653200;
		notification.contentIntent = contentIntent;
		notification.ledOnMS = 5000; //闪光时间，毫秒
		notification.ledARGB = 0x00000001;
		// The fixed id makes each call replace the earlier notification, so an error title
		// overwrites the progress title.
		mNotificationManager.notify(ActivityUtil.getResourcesIdentifier(this, "R.drawable.evvevik_icon") + 1, notification);
	}
	
	private void installApk(String path) {
		FileUtil.openFile(path,this);
	}
	
	
	@Override
	public void onFinished(RspMailEvent eventparam) {
		hideProdialogBar();
		// Only command type 227 is handled; any other event just dismisses the dialog.
		if (eventparam!=null&&eventparam.getCmdType() == 227) {
			relesseWakeLock();
			RspGetClientupdataEvt evt = (RspGetClientupdataEvt) eventparam;
			if (evt != null && evt.isValidResult()) {
				String code = evt.getResultCode();
				Log.i("accountEvt.getResultCode()=" + code);
				// A pms_exception of "0" installs first; only otherwise does the result code's
				// suffix, 0001 or 0002, pick the alert text.
				if ("0".equalsIgnoreCase(evt.pms_exception)) {
					installApk(evt.getPath());
				} else if (code != null
						&& code.endsWith("0001")) {
					Utils.showAlert(
							getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_tip")),
					        getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_login_reqerror")),this);
				} else if (code != null
						&& code.endsWith("0002")) {
					Utils.showAlert(
							getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_tip")),
					        getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_getclientupdataerror")),this);
				}
			}else{
				Utils.showAlert(
						getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_tip")),
						evt.detail,this);
			}
     	} 
	}
	@Override
	public void onFinished(String path) {
			hideProdialogBar();
			relesseWakeLock();
	    	// A blank path swaps the notification text to the error message, while a real path
	    	// removes the notification; installApk runs in both cases.
	    	if (path==null||path.trim().length()==0) {
				showNotification(this, 
						this.getResources()
						.getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_update_progressbar_text_error")));
			}else{
			   cancelNotification();
			}
			installApk(path);
	}
}
