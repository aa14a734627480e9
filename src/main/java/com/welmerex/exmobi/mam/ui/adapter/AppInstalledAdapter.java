/*
 * Lists the AppManager's grouped installed apps. String entries become disabled header rows, and
 * AppDataInfo entries become app rows with an icon, name, version, size and one action button. The
 * button's look comes from the app's flags, and doRefreshProgress then overlays progress from a
 * matching AppDownloadManager download. There is one observer on each manager, and each rebuilds
 * the rows when app data changes or when a download progresses, finishes or starts. Row clicks
 * open AppDetailActivity, the open button posts to the constructor's Handler, and the action
 * button installs, offers an update or uninstalls.
 */
package com.welmerex.exmobi.mam.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.biz.app.AppBiz;
import com.welmerex.exmobi.mam.sdk.biz.app.AppDownloadItem;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.manager.AppDownloadManager;
import com.welmerex.exmobi.mam.sdk.manager.AppManager;
import com.welmerex.exmobi.mam.sdk.manager.TaskObserver;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.util.AppUtils;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.ui.activity.app.AppDetailActivity;
import com.welmerex.exmobi.mam.ui.widget.CustomDialog;
import com.welmerex.exmobi.mam.ui.widget.HoloCircularProgressBar;
import com.welmerex.exmobi.mam.ui.widget.RoundImageView;

import java.math.BigDecimal;
import java.util.ArrayList;

public class AppInstalledAdapter extends BaseAdapter{
	private static final String TAG = AppInstalledAdapter.class.getSimpleName();
	private LayoutInflater inflater;
	private Activity mContext;
	private View currentClickView;
	private AppManager mWidgetManager;
	private MyAppDataObserver mAppObserver;
	
	private AppDownloadManager appDownManager;
	private MyDataSetObserver mObserver;
	private Handler mHandler;
	
	/**
	 * Holds the time of the last refresh caused by progress. It starts at 0, so the first progress
	 * callback always refreshes.
	 */
	private long lastTime = 0l;

	/**
	 * Registers one observer with each manager, and both stay registered until removeObservers is
	 * called.
	 */
	public AppInstalledAdapter(Activity c, Handler handler) {
		mContext = c;
		mHandler = handler;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mWidgetManager = AppManager.getInstance();
		mAppObserver = new MyAppDataObserver();
		mWidgetManager.addObserver(mAppObserver);
		
		appDownManager = AppDownloadManager.getInstance();
		mObserver = new MyDataSetObserver();
		appDownManager.addObserver(mObserver);
	}

	/**
	 * The owning screen calls this when it is destroyed, so the managers stop calling back into it.
	 */
	public void removeObservers() {
		mWidgetManager.removelObserver(mAppObserver);
		appDownManager.removelObserver(mObserver);
	}

	@Override
	public int getCount() {
		// The count and the items are read from the manager on every call rather than stored here.
		return mWidgetManager.getGroupInstalledApp().size();
	}

	@Override
	public Object getItem(int position) {
		return mWidgetManager.getGroupInstalledApp().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// String entries are headers, and returning false keeps them from being clicked or
		// selected.
		Object obj = getItem(position);
		if (obj instanceof String) {
			return false;
		}
		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		L.d(TAG, "getView");
		Object obj = getItem(position);
		View itemView = null;
		// Each call inflates a new row instead of reusing the passed view, so every row's text,
		// visibility and listeners are set from scratch.
		if(obj instanceof String){
			String groupName = (String)obj;
			itemView = inflater.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_item_grouptag"), null);
			TextView text = (TextView)itemView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_item_groupname"));
			text.setText(groupName);
		}else{
			itemView = inflater.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_item_appinstalled"), null);
			final AppDataInfo app = (AppDataInfo) obj;
			ImageView mobark_app_logo = (ImageView) itemView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_logo"));
			TextView mobark_app_name = (TextView) itemView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_name"));
			TextView mobark_app_version = (TextView) itemView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_version"));
			TextView mobark_app_size = (TextView) itemView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_size"));
			RoundImageView mobark_app_btnborder = (RoundImageView) itemView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_btnborder"));
			ImageView mobark_app_btn = (ImageView) itemView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_btn"));
			TextView mobark_app_state = (TextView) itemView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_state"));
			HoloCircularProgressBar mobark_app_progress = (HoloCircularProgressBar) itemView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_progress"));
			
			Drawable d = FileUtils.getDrawable(app.icon_, mContext);
			
			// Falls back to a bundled drawable when FileUtils gives no icon for the app.
			if(d == null){
				d = mContext.getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_exmobi"));
			}
			if(d != null){
				mobark_app_logo.setImageDrawable(d);
			}
			
			mobark_app_name.setText(app.name_);
			String version;
			// Non-HTML5 rows append a separator because a size follows, so version 2.1 shows as
			// V2.1 | and then the size. HTML5 rows show no size, so they get no separator.
			if(app.isHtml5()){
				version = app.version_;
				if(StringUtils.isNotEmpty(version)){
					mobark_app_version.setText("V"+version);
				}else{
					mobark_app_version.setText("");
				}
			}else{
				version = app.version_;
				if(StringUtils.isNotEmpty(version)){
					mobark_app_version.setText("V"+ version +" | ");
				}else{
					mobark_app_version.setText("");
				}
			}
			// Size text appears only for non-HTML5 apps whose description is not empty.
			if(!app.isHtml5()){
				if(app.appSizeDescription_.length()<=0){
					mobark_app_size.setText("");
				}else{
					mobark_app_size.setText(app.appSizeDescription_);
				}
			}else{
				mobark_app_size.setText("");
			}
			
			View mobark_appuninstall_btn = itemView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_appuninstall_btn"));
			// The label here checks waitInstall before hasUpdateVersion. The button click handler
			// gives waitInstall the same precedence.
			if(app.hasUpdateVersion||app.waitInstall){
				mobark_appuninstall_btn.setVisibility(View.VISIBLE);
				if(app.waitInstall){//待安装的应用
					mobark_app_state.setText("安装");
					mobark_app_btn.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_install"));
					mobark_app_btnborder.setOutsideColor(mContext.getResources().getColor(ResManager.getInstance().getResourcesIdentifier("R.color.exmobi_mam_sdk_app_install")));
				}else{
					mobark_app_state.setText("更新");
					mobark_app_btn.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_update"));
					mobark_app_btnborder.setOutsideColor(mContext.getResources().getColor(ResManager.getInstance().getResourcesIdentifier("R.color.exmobi_mam_sdk_app_update")));
				}
				
				doRefreshProgress(mobark_app_progress, mobark_app_state, mobark_app_btn, mobark_app_btnborder, app);
			}else{
				// With neither flag set, the action is uninstall, the separate uninstall button is
				// hidden, and no download progress is looked up.
				mobark_appuninstall_btn.setVisibility(View.GONE);
				mobark_app_state.setText("卸载");
				mobark_app_btn.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_unload"));
				mobark_app_btnborder.setOutsideColor(mContext.getResources().getColor(ResManager.getInstance().getResourcesIdentifier("R.color.exmobi_mam_sdk_app_uninstall")));
			}
			doListener(itemView, app);
		}
		
		return itemView;
	}
	
	private void doListener(final View view, final AppDataInfo app){
		View itemView = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_list_item"));
		final View mobark_app_downlayout = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_mlayout"));
		final ImageView arrowView = (ImageView)view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_arrow_imgview"));
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mobark_app_downlayout.getVisibility();
				currentClickView = view;
				Intent intent = new Intent(mContext,AppDetailActivity.class);
				intent.putExtra("app", app);
				mContext.startActivity(intent);
			}
		});
		

		View mobark_appopen_btn = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_appopen_btn"));
		mobark_appopen_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The adapter does not open the app itself. It hands the app to the constructor's
				// Handler as msg.obj.
				Message msg = new Message();
				msg.what = 2005;
				msg.obj = app;
				mHandler.sendMessage(msg);
			}
		});
		
		View mobark_appuninstall_btn = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_appuninstall_btn"));
		mobark_appuninstall_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppUtils.uninstallApp(mContext, app, AppInstalledAdapter.this, true);
			}
		});
		
		View mobark_appdetail_btn = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_appdetail_btn"));
		mobark_appdetail_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,AppDetailActivity.class);
				intent.putExtra("app", app);
				mContext.startActivity(intent);
			}
		});
		
		View mobark_app_btnlayout = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_btnlayout"));
		mobark_app_btnlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This branch only opens a dialog. Its negative button starts the download through
				// AppBiz.doDownloadApp, and its positive button just closes the dialog.
				if(app.hasUpdateVersion && !app.waitInstall){
					new CustomDialog.Builder(mContext).setIconVisible(false).setTitle("提示").setMessage("应用有新版本，是否更新?")
					.setNegativeButton("更新", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AppBiz.doDownloadApp(mContext, app, true, true, true, true);
							dialog.dismiss();
						}
					}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
				}else if(app.waitInstall){
					//安装
					Utils.installAndroidApp(app.appid_, mContext);
				}else{
					// With neither flag set, the action button uninstalls just as the uninstall
					// button does.
					AppUtils.uninstallApp(mContext, app, AppInstalledAdapter.this, true);
				}
			}
		});
	}
	
	private void doRefreshProgress(HoloCircularProgressBar mobark_app_progress, final TextView mobark_app_state, final ImageView mobark_app_btn, 
			final RoundImageView mobark_app_btnborder, final AppDataInfo appItem){
		// The ring starts hidden and appears only if a download for this app is found below.
		mobark_app_progress.setVisibility(View.GONE);
		
		ArrayList<AppDownloadItem> list = this.appDownManager.getDownloadList();
		// Only the first download whose appid_ matches this app is used, and the loop stops after
		// it.
		for (AppDownloadItem info : list) {
			if (!info.getAppid_().equals(appItem.appid_)) {
				continue;
			}
			
			mobark_app_progress.setVisibility(View.VISIBLE);
			mobark_app_btnborder.setVisibility(View.INVISIBLE);
			if (info.getProgressCount() > 0) {
				// The float cast keeps the ratio fractional: 37 of 120 gives about 0.308, which
				// Utils.round is asked to cut to 2 places with ROUND_DOWN.
				float round = Utils.round((float)info.getCurrentProgress() / info.getProgressCount(), 2, BigDecimal.ROUND_DOWN);
				mobark_app_progress.setProgress(round);
				mobark_app_state.setText(info.getPercentage());
				mobark_app_btn.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_stop"));
			} else {
				// A download with no known total shows an empty ring and keeps the caller's label
				// and button icon.
				mobark_app_progress.setProgress(0);
			}
			
			// The nonzero check keeps a 0 of 0 download from counting as complete. A complete
			// download switches the row to the install look, even on an update row.
			if (info.getProgressCount() != 0 && info.getCurrentProgress() == info.getProgressCount()) {
				mobark_app_progress.setVisibility(View.GONE);
				mobark_app_btnborder.setVisibility(View.VISIBLE);
				mobark_app_state.setText("安装");
				mobark_app_btn.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_install"));
				mobark_app_btnborder.setOutsideColor(mContext.getResources().getColor(ResManager.getInstance().getResourcesIdentifier("R.color.exmobi_mam_sdk_app_install")));
			}
			break;
		}
	}
	
	private class MyDataSetObserver implements TaskObserver {

		@Override
		public void onUpdateProgress(AppDownloadItem task) {
			long currentTime = System.currentTimeMillis();
			// Progress refreshes are limited to one per 300 ms, so callbacks at t, t+100 and t+350
			// refresh only at t and t+350. Finish and new-task events below are not limited, so
			// the final state is always drawn.
			if (currentTime - lastTime > 300) {
				notifyDataSetChanged();
				lastTime = currentTime;
			}
		}

		@Override
		public void onFinishTask(AppDownloadItem task) {
			notifyDataSetChanged();
		}

		@Override
		public void onNewTask() {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Rebuilds the list when AppManager reports that its app data changed or became invalid.
	 */
	private class MyAppDataObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	}
}
