/*
 * Shows the entries of AppDownloadManager's downloaded list as expandable rows, mixing
 * AppDownloadItem entries (downloads that are waiting, running, failed or suspended) with
 * AppDataInfo entries (finished packages ready to install). getView reads the manager's list live,
 * fills a recycled ViewHolder and picks the row's look and button actions by entry type. The
 * constructor registers one observer with AppManager, which rescans downloaded apps, and one with
 * AppDownloadManager, which redraws on task events. removeObservers must be called when the owning
 * screen ends. currentClickView is shared by all rows' click listeners so that only the last
 * tapped row stays expanded.
 */
package com.welmerex.exmobi.mam.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.biz.app.AppBiz;
import com.welmerex.exmobi.mam.sdk.biz.app.AppDownloadBiz;
import com.welmerex.exmobi.mam.sdk.biz.app.AppDownloadItem;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.manager.AppDownloadManager;
import com.welmerex.exmobi.mam.sdk.manager.AppManager;
import com.welmerex.exmobi.mam.sdk.manager.TaskObserver;
import com.welmerex.exmobi.mam.sdk.model.Constant;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.ui.activity.app.AppDetailActivity;
import com.welmerex.exmobi.mam.ui.activity.app.AppDownloadMActivity;
import com.welmerex.exmobi.mam.ui.widget.CustomDialog;
import com.welmerex.exmobi.mam.ui.widget.HoloCircularProgressBar;
import com.welmerex.exmobi.mam.ui.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * Keeps no copy of the data: count, items and rows are read from the AppDownloadManager singleton
 * on each call, so a refresh only needs notifyDataSetChanged.
 */
public class AppDownloadListAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, start activities and build dialogs. When it is an
	 * AppDownloadMActivity, that screen is also told to refreshResult after list changes.
	 */
	protected Context mContext;
	
	/**
	 * Both observer objects are kept in fields so removeObservers can unregister the same
	 * instances that the constructor registered.
	 */
	private MyAppDataObserver mAppObserver;
	private MyDataSetObserver mObserver;
	
	protected LayoutInflater inflater;
	protected ImageLoader imageLoader;
	protected AppDownloadManager appDownManager;
	private AppManager mWidgetManager;
	private DisplayImageOptions options;
    private static final String TAG = AppDownloadListAdapter.class.getSimpleName();
    /**
     * Time in milliseconds of the last progress-driven refresh. It is shared by every
     * onUpdateProgress call, so the throttle holds across all tasks.
     */
    private  long lastTime = 0;
    /**
     * Root view of the row whose details panel was toggled last. A tap on another row collapses
     * this one first.
     */
    private View currentClickView;
    
	public AppDownloadListAdapter(Context c, Handler handler ) {
		mContext = c;

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		mWidgetManager = AppManager.getInstance();
		appDownManager = AppDownloadManager.getInstance();

		mObserver = new MyDataSetObserver();
		mAppObserver = new MyAppDataObserver();

		// Both singletons call back into this adapter until removeObservers. AppManager changes
		// trigger a rescan, and download-manager events trigger redraws.
		mWidgetManager.addObserver(mAppObserver);
		appDownManager.addObserver(mObserver);
		
		// Remote icons fall back to the default work icon for an empty URI, are cached in memory
		// and on disk, and are drawn with 5 px rounded corners.
		options =  new DisplayImageOptions.Builder()
        .showImageForEmptyUri(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_icon_default")) 
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .displayer(new RoundedBitmapDisplayer(5))
        .build();
		imageLoader =  ImageLoader.getInstance();
	}

	/**
	 * The owning screen calls this when it is destroyed, so the managers stop calling back into it.
	 */
	public void removeObservers() {
		mWidgetManager.removelObserver(mAppObserver);
		appDownManager.removelObserver(mObserver);
	}

	/**
	 * Must agree with the size of getAppDownloadedList, because getItem and getView index straight
	 * into that list.
	 */
	public int getCount() {
		return appDownManager.getAppDownloadedListCount();
	}

	public Object getItem(int position) {
		return appDownManager.getAppDownloadedList().get(position);
	}

	/**
	 * Positions are used as ids, so an id does not follow an app when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder vh ;
		// Inflate and look up child views only when no recycled row is offered; the holder is then
		// kept as the view's tag for reuse.
		if (view == null) {
			view = inflater.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_item_appdownloaded"), null);
			vh = new ViewHolder();
			vh.mobark_app_list_item = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_list_item"));
			vh.mobark_app_downlayout = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_downlayout"));
			vh.arrow_imgview = (ImageView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_arrow_imgview"));
			vh.mobark_app_btnborder =  (RoundImageView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_btnborder"));
			vh.mobark_app_logo = (ImageView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_logo"));
			vh.mobark_app_name = (TextView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_name"));
			vh.mobark_app_size =  (TextView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_size"));
			vh.mobark_app_version = (TextView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_version"));
			vh.mobark_app_btnlayout = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_btnlayout"));
			vh.mobark_app_btn = (ImageView)view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_btn"));
			vh.mobark_app_progress = (HoloCircularProgressBar)view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_progress"));
			vh.mobark_app_state = (TextView)view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_state"));
			vh.mobark_canceldownload_btn = (TextView)view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_canceldownload_btn"));
			vh.mobark_appdetail_btn = (TextView)view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_appdetail_btn"));
			view.setTag(vh);
		}else{
			vh = (ViewHolder) view.getTag();
		}
		
		Object obj = appDownManager.getAppDownloadedList().get(position);
		// A recycled row that now shows a different entry is collapsed with a down arrow, so an
		// open panel does not carry over to another app. The same entry keeps its expanded state
		// across the frequent progress refreshes.
		if(vh.item == null || !vh.item.equals(obj)){
			vh.mobark_app_downlayout.setVisibility(View.GONE);
			vh.arrow_imgview.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_arrow_down"));
		}
		vh.item = obj;
		// Anything that is not an AppDownloadItem is cast to AppDataInfo, so any other type in the
		// manager's list would throw ClassCastException here.
		if(obj instanceof AppDownloadItem){
			final AppDownloadItem appItem = (AppDownloadItem) obj;
			String hrefIcon =  Global.getInstance().getImageUrl(appItem
					.getDefaultSrc_());
			displayView(vh,appItem.getName_(),null,hrefIcon,appItem.getVersion_(),appItem.getAppSizeDescription_());	
			doDownloadAction(vh, appItem);
		}else{
			final AppDataInfo app = (AppDataInfo)obj;
			// Finished packages take their icon from a local file, not from a URL, so displayView
			// gets a Drawable and a null href.
			Drawable d = FileUtils.getDrawable(app.icon_, mContext);
			displayView(vh,app.name_,d,null,app.version_,app.appSizeDescription_);	
			// Finished packages always show the install label and icon with a full border and no
			// progress ring; a tap installs by appid_.
			vh.mobark_app_state.setText("安装");
			vh.mobark_app_btn.setImageResource( ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_install"));
			vh.mobark_app_btnborder.setOutsideColor(mContext.getResources().getColor(ResManager.getInstance().getResourcesIdentifier("R.color.exmobi_mam_sdk_app_install")));
			vh.mobark_app_btnborder.setVisibility(View.VISIBLE);
			vh.mobark_app_progress.setVisibility(View.GONE);
			doInstallAction(vh.mobark_app_btnlayout,app);
		}
		// Listeners are set again on each bind because their closures capture the entry now bound
		// to this recycled row.
		doCancelBtnListener(vh.mobark_canceldownload_btn,obj);
		doDetailBtnListener(vh.mobark_appdetail_btn,obj);
		initListener(view);
		return view;
	}
	
	
	/**
	 * Opens AppDetailActivity with an AppDataInfo. A download entry is first converted, copying
	 * name, id, type, size and icon source, with its version stored in serversion_.
	 */
	protected void doDetailBtnListener(TextView mobark_appdetail_btn,
			final Object obj) {

		mobark_appdetail_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppDataInfo appInfo;
				if(obj instanceof AppDownloadItem){
					 AppDownloadItem appItem = (AppDownloadItem) obj;
						 appInfo = new AppDataInfo();
						appInfo.name_ = appItem.getName_();
						appInfo.appid_ = appItem.getAppid_();
						appInfo.serversion_ = appItem.getVersion_();
						appInfo.apptype = appItem.getApptype();
						appInfo.appSizeDescription_ = appItem.getAppSizeDescription_();
						appInfo.artworkurl = appItem.getDefaultSrc_();					
				}else{
				     AppDataInfo app = (AppDataInfo)obj;
					  appInfo = app;
				}
				Intent intent = new Intent(mContext,AppDetailActivity.class);
				intent.putExtra("app", appInfo);
				mContext.startActivity(intent);
			}
		});

	}

	/**
	 * Looks up the row's views again by id and makes a tap on the item area toggle the details
	 * panel and its arrow.
	 */
	protected void initListener(View view) {
		final View itemView = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_list_item"));
		final View mobark_app_downlayout = view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_downlayout"));
		final ImageView arrow_imgview = (ImageView)view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_arrow_imgview"));
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mobark_app_downlayout.getVisibility() == View.VISIBLE) {
					arrow_imgview.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_arrow_down"));
					mobark_app_downlayout.setVisibility(View.GONE);
				} else {
					arrow_imgview.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_arrow_up"));
					mobark_app_downlayout.setVisibility(View.VISIBLE);
				}
				// Rows are recycled, so the previous row may now show another entry; collapsing it
				// by view identity still leaves only one panel open.
				if(currentClickView != null && !currentClickView.equals(view)){
					View mobark_app_downlayout_current = currentClickView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_downlayout"));
					ImageView arrow_imgview_current = (ImageView) currentClickView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_arrow_imgview"));
					arrow_imgview_current.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_arrow_down"));
					mobark_app_downlayout_current.setVisibility(View.GONE);
				}
				currentClickView = view;
			}
		});
	}

	/**
	 * Failed or suspended downloads show the continue label and a ring with the stored progress,
	 * and a tap resumes them. Every other state shows the waiting label and a tap pauses;
	 * doRefreshProgress then decides whether the ring is shown.
	 */
	protected void doDownloadAction(final ViewHolder vh,final AppDownloadItem appItem) {
		if (appItem.getDownloadState() == Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_FAIL || appItem.getDownloadState() == Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_SUSPEND) {
				vh.mobark_app_state.setText("继续");
				vh.mobark_app_btn.setImageResource( ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_start"));
				vh.mobark_app_progress.setVisibility(View.VISIBLE);
				vh.mobark_app_btnborder.setVisibility(View.INVISIBLE);
				if(appItem.getProgressCount() > 0){
					// Progress is the fraction current/total passed through Utils.round, e.g. 30
					// of 120 gives 0.25.
					float f = Utils.round((float)appItem.getCurrentProgress()/appItem.getProgressCount(),2,1);			
					vh.mobark_app_progress.setProgress(f );
				}else{
					// With no known total, a fixed 0.2 is drawn so the ring is not empty.
					vh.mobark_app_progress.setProgress(0.2f );
				}

				vh.mobark_app_btnlayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						AppBiz.continueDownloadApp(mContext, appItem,true,true);
					}
				});
		}else{
			vh.mobark_app_state.setText("等待");
			vh.mobark_app_btn.setImageResource( ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_download"));
			vh.mobark_app_btnborder.setOutsideColor(mContext.getResources().getColor(ResManager.getInstance().getResourcesIdentifier("R.color.exmobi_mam_sdk_app_download")));
			// Shows the ring, percentage and stop icon in place of the waiting look only when the
			// entry is found among the manager's active downloads.
			doRefreshProgress(vh,appItem);
			vh.mobark_app_btnlayout.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					AppDownloadBiz.pauseAppDownload(appItem, mContext);
					
				}
			});
		}
			
	}



		/**
		 * Starts from the waiting look, with the border shown and the ring hidden, then scans
		 * getDownloadList for an entry equal to appItem. Only the first match is used, and each
		 * visited entry is logged.
		 */
		private void doRefreshProgress(final ViewHolder vh,
				AppDownloadItem appItem) {
			vh.mobark_app_progress.setVisibility(View.GONE);
			vh.mobark_app_btnborder.setVisibility(View.VISIBLE);
			ArrayList<AppDownloadItem> list = appDownManager.getDownloadList();
			for(AppDownloadItem info : list){
				Log.d(TAG,list.size() + ","+info.getAppid_());
				if(info.equals(appItem)){
					vh.mobark_app_progress.setVisibility(View.VISIBLE);
					vh.mobark_app_btnborder.setVisibility(View.INVISIBLE);
					// A match with a zero total shows an empty ring but keeps the waiting label
					// and icon set by the caller.
					if(info.getProgressCount() > 0){
						float f = Utils.round((float)info.getCurrentProgress()/info.getProgressCount(),2,1);
						vh.mobark_app_progress.setProgress( f);
						vh.mobark_app_state.setText(info.getPercentage());
						vh.mobark_app_btn.setImageResource( ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_stop"));
					}else{
						vh.mobark_app_progress.setProgress( 0);
					}
					break;
				}
			}
			
		}

	/**
	 * The tap installs the package found by the app's appid_.
	 */
	protected void doInstallAction(View mobark_app_btnlayout,final AppDataInfo app) {

		mobark_app_btnlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					Utils.installAndroidApp(app.appid_, mContext);
			}
		});
	}


	/**
	 * Fills name, icon, version and size. A local Drawable wins over a URL, and a URL wins over
	 * the default icon.
	 */
	protected void displayView(
			ViewHolder vh, String appName, Drawable icon,String href,String version,String size ) {
			vh.mobark_app_name.setText(appName);
			if(icon == null){
				if(StringUtils.isNotEmpty(href)){
					imageLoader.displayImage(href, vh.mobark_app_logo,options);
				}else{
					// Cancels any load still pending for this recycled ImageView so that a late
					// result cannot replace the default icon.
					imageLoader.cancelDisplayTask(vh.mobark_app_logo);
					vh.mobark_app_logo.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_icon_default"));
				}
			}else{
				vh.mobark_app_logo.setImageDrawable(icon);
			}
			if(StringUtils.isNotEmpty(version)){
				// A version such as 2.1 is shown as "V2.1 | ", placed before the size text; an
				// empty version clears the field.
				vh.mobark_app_version.setText("V" + version +" | ");
			}else{
				vh.mobark_app_version.setText("");
			}
			vh.mobark_app_size.setText(size);		
	}

	
	/**
	 * Download entries get a cancel-download button, finished packages a delete button, each
	 * guarded by a confirm dialog. The action runs only from the button given to
	 * setNegativeButton, labelled as the confirm choice.
	 */
	protected void doCancelBtnListener(final TextView mobark_canceldownload_btn, final Object obj) {
		
		if(obj instanceof AppDownloadItem){
			mobark_canceldownload_btn.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_down_cancel_selector")), null, null);
			mobark_canceldownload_btn.setText("取消下载");		
			final AppDownloadItem appItem = (AppDownloadItem) obj;
			mobark_canceldownload_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String hrefIcon =  Global.getInstance().getImageUrl(appItem.getDefaultSrc_());
					String name = appItem.getName_();
					CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
					customBuilder
							.setHrefIcon(hrefIcon)
							.setTitle(name)
							.setMessage("确定取消下载?")
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											AppDownloadBiz.cancelAppDownload(appItem, mContext);
											// After cancelling, this adapter, the hosting download
											// screen and every AppDownloadManager observer are
											// refreshed, in that order, before the dialog closes.
											notifyDataSetChanged(); 
											if(mContext instanceof AppDownloadMActivity){
												AppDownloadMActivity act = (AppDownloadMActivity)mContext;
												act.refreshResult();
											}
											AppDownloadManager.getInstance().notifyObservers();
											dialog.dismiss();
										}
									})
							.setPositiveButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
				}
			});
		}else{
			final AppDataInfo app = (AppDataInfo)obj;
			mobark_canceldownload_btn.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_down_delete_selector")), null, null);
			mobark_canceldownload_btn.setText("删除");
			mobark_canceldownload_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Drawable d = FileUtils.getDrawable(app.icon_, mContext);
					String name = app.name_;
					CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
					customBuilder
							.setIcon(d)
							.setTitle(name)
							.setMessage("确定删除程序?")
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											// Removes the finished package through AppManager,
											// then refreshes in the same order as the cancel
											// branch.
											AppManager.getInstance().removeWidget(app, mContext);
											notifyDataSetChanged(); 
											if(mContext instanceof AppDownloadMActivity){
												AppDownloadMActivity act = (AppDownloadMActivity)mContext;
												act.refreshResult();
											}
											AppDownloadManager.getInstance().notifyObservers();
											dialog.dismiss();
										}
									})
							.setPositiveButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
				}
			});
		}
	}

	

	/**
	 * Caches the row's child views. item records which entry the row last showed, so getView can
	 * tell whether a recycled row changed entry.
	 */
	public class ViewHolder{
		 public View mobark_app_list_item;
		 public View mobark_app_downlayout;
		 public ImageView arrow_imgview;
		 public RoundImageView mobark_app_btnborder ;
		 public ImageView mobark_app_logo ;
		 public TextView mobark_app_name;
		 public TextView mobark_app_size;
		 public TextView mobark_app_version;
		 public View mobark_app_btnlayout;
		 public ImageView mobark_app_btn;
		 public HoloCircularProgressBar mobark_app_progress;
		 public TextView mobark_app_state ;
		 public TextView mobark_canceldownload_btn;
		 public TextView mobark_appdetail_btn;
		 public Object item;
	}
	/**
	 * Receives AppDownloadManager task events and turns them into list refreshes.
	 */
	private class MyDataSetObserver implements TaskObserver {
		@Override
		public void onUpdateProgress(final AppDownloadItem task) {
			 L.d(TAG, "onUpdateProgress");
			 // Throttle list refreshes while progress updates arrive
			 long currentTime = System.currentTimeMillis();
			 // Allows at most one refresh per 300 ms and drops updates inside that window: updates
			 // at 1000, 1100 and 1350 ms refresh at 1000 and 1350 only. Because lastTime starts at
			 // 0, the first update always refreshes.
			 if(currentTime - lastTime > 300){
				 notifyDataSetChanged(); 
				 lastTime = currentTime;
			 }
		}

		@Override
		public void onFinishTask(final AppDownloadItem task) {
			 L.d(TAG, "onFinishTask");
			 // Runs without the throttle, so a finished task is redrawn even if its last progress
			 // update was dropped.
			 notifyDataSetChanged(); 
		}

		@Override
		public void onNewTask() {
			 L.d(TAG, "onNewTask");
			// The hosting screen refreshes its own result view before this list redraws for the
			// new task.
			if(mContext instanceof AppDownloadMActivity){
				AppDownloadMActivity act = (AppDownloadMActivity)mContext;
				act.refreshResult();
			}
			notifyDataSetChanged(); 
		}
	}

	/**
	 * Registered with AppManager. A change there makes the download manager rebuild its downloaded
	 * list before the adapter redraws.
	 */
	private class MyAppDataObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			// The rescan must come first, because getCount and getView read the manager's list and
			// would otherwise show stale entries.
			appDownManager.searchDownloadedApp(mContext);
			if(mContext instanceof AppDownloadMActivity){
				AppDownloadMActivity act = (AppDownloadMActivity)mContext;
				act.refreshResult();
			}
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			// Invalidation is passed on unchanged, with no rescan.
			notifyDataSetInvalidated();
		}
	}

}
