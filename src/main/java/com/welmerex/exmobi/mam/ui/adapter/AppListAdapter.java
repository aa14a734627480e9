/*
 * Shows the apps that AppManager holds for the current type as list rows, each with an icon, a
 * name with the search match highlighted, a size, a rating and one action button. The button's
 * label, icon, colour and click action depend on whether the app has a local record, a download
 * record or neither. It can offer download, continue, pause, install, update or uninstall.
 * getCount, getItem and getView all read AppManager with the same type field, so positions stay
 * consistent. The constructor registers one observer with AppManager and one with
 * AppDownloadManager; both refresh the list, and removeObservers must be called to unregister
 * them.
 */
package com.welmerex.exmobi.mam.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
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
import com.welmerex.exmobi.mam.sdk.util.AppUtils;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.ui.activity.app.AppStoreActivity;
import com.welmerex.exmobi.mam.ui.widget.CustomDialog;
import com.welmerex.exmobi.mam.ui.widget.HoloCircularProgressBar;
import com.welmerex.exmobi.mam.ui.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter{
	
	private static final String TAG = AppListAdapter.class.getSimpleName();
	/**当前查询的关键词**/
	private String userInput;
	/**当前展示的类型**/
	private int type = 2;
	private LayoutInflater inflater;
	private Activity mContext;
	private MyDataSetObserver mObserver;
	private MyAppDataObserver mAppObserver;
	private AppManager mWidgetManager;
	private AppDownloadManager appDownManager;
	/**
	 * Time in milliseconds of the last progress-driven refresh; MyDataSetObserver reads and writes
	 * it to throttle redraws.
	 */
	private long lastTime = 0;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader;
	
	public AppListAdapter(Activity context, Handler handler){
		this.mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mWidgetManager = AppManager.getInstance();
		appDownManager = AppDownloadManager.getInstance();
		mObserver = new MyDataSetObserver();
		mAppObserver = new MyAppDataObserver();
		mWidgetManager.addObserver(mAppObserver);
		appDownManager.addObserver(mObserver);
		
		// Rows with an empty artwork URL show the default app drawable; loaded icons are cached
		// both in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_app_default"))
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * The owning screen calls this when it is destroyed, so the managers stop calling back into it.
	 */
	public void removeObservers() {
		// Unregisters the same two observer instances that the constructor registered.
		mWidgetManager.removelObserver(mAppObserver);
		appDownManager.removelObserver(mObserver);
	}

	public void setUserInput(String input) {
		this.userInput = input;
	}
	
	/**
	 * Does not refresh the list by itself, so the caller must trigger notifyDataSetChanged for the
	 * new type to show.
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public int getCount() {
		return mWidgetManager.size(type);
	}

	@Override
	public Object getItem(int position) {
		return  mWidgetManager.get(position,type);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item when the list contents
		// change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh ;
		final AppDataInfo appItem = mWidgetManager.get(position,type);
		if(convertView==null){
			convertView = inflater.inflate(
					ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_item_applist"), 
					null);
			vh = new ViewHolder();
			vh.mobark_app_btnborder = (RoundImageView)convertView.findViewById(
					ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_btnborder"));
			vh.mobark_app_logo = (ImageView)convertView.findViewById(
					ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_logo"));
			vh.mobark_app_name = (TextView)convertView.findViewById(
					ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_name"));
			vh.mobark_app_star = (RatingBar)convertView.findViewById(
					ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_star"));
			vh.mobark_app_size = (TextView)convertView.findViewById(
					ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_size"));
			vh.mobark_app_btnlayout = convertView.findViewById(
					ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_btnlayout"));
			vh.mobark_app_btn = (ImageView)convertView.findViewById(
					ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_btn"));
			vh.mobark_app_progress = (HoloCircularProgressBar)convertView.findViewById(
					ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_progress"));
			vh.mobark_app_state = (TextView)convertView.findViewById(
					ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_state"));
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		// The placeholder is set before loading so a recycled row never briefly shows the previous
		// app's icon. In the else branch, cancelling the pending task stops a late load for the
		// old app from replacing the default icon.
		if(StringUtils.isNotEmpty(appItem.artworkurl)){
			vh.mobark_app_logo.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_app_default"));
			Log.e("AppListAdapter", "artworkurl = "+appItem.artworkurl);
			imageLoader.displayImage(Global.getInstance().getImageUrl(appItem.artworkurl),
					vh.mobark_app_logo,options);
		}else{
			imageLoader.cancelDisplayTask(vh.mobark_app_logo);
			vh.mobark_app_logo.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_app_default"));
		}
		String name = appItem.name_;
		if(name!=null){
			// Highlights the first case-insensitive match in the name. For name "MyMail" and input
			// "mail", the lowercase index is 2 and the length is 4, giving "My" plus "Mail" in the
			// highlight colour plus "". Each piece is HTML-encoded before Html.fromHtml, so
			// characters such as < or & in a name show literally.
			if (userInput != null) {
				String input_lowerCase = userInput.toLowerCase();
				String name_lowerCase = name.toLowerCase();
				if (name_lowerCase.contains(input_lowerCase)) {
					int index = name_lowerCase.indexOf(input_lowerCase);
					int len = userInput.length();
					Spanned temp = Html.fromHtml(TextUtils.htmlEncode(name.substring(0, index)) + "<font color=#36a8ff>"
							+ TextUtils.htmlEncode(name.substring(index, index + len)) + "</font>"
							+ TextUtils.htmlEncode(name.substring(index + len, name.length())));
					vh.mobark_app_name.setText(temp);
				}else{
					vh.mobark_app_name.setText(name);
				}
			}else{
				vh.mobark_app_name.setText(name);
			}
		}
		
		// An empty size description blanks the view, so a recycled row does not keep the previous
		// size.
		if (appItem.appSizeDescription_.length() <= 0) {
			vh.mobark_app_size.setText("");
		}else{			
			vh.mobark_app_size.setText(appItem.appSizeDescription_);
		}
		vh.mobark_app_btnlayout.setClickable(true);	
		// A star number that cannot be parsed falls back to 0 and is applied as the rating bar's
		// progress.
		int cont = Utils.parseToInt(appItem.starnumber, 0);
		vh.mobark_app_star.setProgress(cont);
		// A non-null result sends the row down the installed path (install, update or uninstall);
		// null sends it down the download path.
		final AppDataInfo appItemInfo = AppManager.getInstance().getAppByAppId(appItem);
		// Reset here because the progress branches set the border INVISIBLE while the ring is
		// shown.
		vh.mobark_app_btnborder.setVisibility(View.VISIBLE);
		if(appItemInfo!=null){
			vh.mobark_app_progress.setVisibility(View.GONE);
			installCompleted(appItemInfo,appItem,vh);
		}else{
			doDownloadAction(vh,appItem);
		}
		return convertView;
	}
	
	/**
	 * Picks the button for an app with no local record. A failed or suspended download gets
	 * "continue" and resumes on click. Any other download record gets "wait", a click that pauses
	 * it, and a refresh from the live download list. No record at all gets a plain "download"
	 * button.
	 */
	private void doDownloadAction(final ViewHolder vh,final AppDataInfo appItem){
			final AppDownloadItem app = appDownManager.searchDownloadedAppById(mContext, appItem.appid_,appItem.apptype);
			if(app != null){
				if (app.getDownloadState() == Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_FAIL ||
						app.getDownloadState() == Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_SUSPEND) {
					vh.mobark_app_state.setText("继续");
					vh.mobark_app_btn.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_start"));
					vh.mobark_app_progress.setVisibility(View.VISIBLE);
					vh.mobark_app_btnborder.setVisibility(View.INVISIBLE);
					// Progress is current divided by total, e.g. 30 of 120 gives 0.25, then
					// rounded through Utils.round. With no known total, a fixed 0.20 is shown
					// instead of dividing by zero.
					if (app.getProgressCount() > 0) {
						float round = Utils.round((float)app.getCurrentProgress()/app.getProgressCount(), 2, 1);
						Log.d(TAG, round+"");
						vh.mobark_app_progress.setProgress(round);
					}else{
						vh.mobark_app_progress.setProgress(0.20f);
					}
					vh.mobark_app_btnlayout.setOnClickListener(new View.OnClickListener() {
            			@Override
            			public void onClick(View v) {
            				AppBiz.continueDownloadApp(mContext, app,true,true);
            			}
            		});
	            }else{
	            	vh.mobark_app_state.setText("等待");
	            	vh.mobark_app_btn.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_download"));
	            	vh.mobark_app_btnborder.setOutsideColor(mContext.getResources().getColor(
	            			ResManager.getInstance().getResourcesIdentifier("R.color.exmobi_mam_sdk_app_download")));
	            	// May overwrite the "wait" label and icon with the live percentage or the
	            	// install state.
	            	doRefreshProgress(vh,appItem);
	            	vh.mobark_app_btnlayout.setOnClickListener(new View.OnClickListener() {
            			@Override
            			public void onClick(View v) {
            				AppDownloadBiz.pauseAppDownload(app,mContext);
            			}
            		});
	            }
			}else{
				vh.mobark_app_state.setText("下载");
				vh.mobark_app_btn.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_download"));
				vh.mobark_app_btnborder.setOutsideColor(mContext.getResources().getColor(
						ResManager.getInstance().getResourcesIdentifier("R.color.exmobi_mam_sdk_app_download")));
				vh.mobark_app_progress.setVisibility(View.GONE);
				btnOnDownloadListener(appItem,vh);
			}
	}
	
	/**
	 * Hides the ring first, then looks for the first download-list entry with the same app id. If
	 * none matches, the ring stays hidden and the caller's label remains. On a match the ring
	 * shows, with the percentage and stop icon when a total is known. A download whose current
	 * count equals its nonzero total switches the row to an install button.
	 */
	private void doRefreshProgress(ViewHolder vh,final AppDataInfo appItem){
		vh.mobark_app_progress.setVisibility(View.GONE);
		ArrayList<AppDownloadItem> list = appDownManager.getDownloadList();
		for(AppDownloadItem info:list){
			if(!info.getAppid_().equals(appItem.appid_)){
				continue;
			}
			vh.mobark_app_progress.setVisibility(View.VISIBLE);
			vh.mobark_app_btnborder.setVisibility(View.INVISIBLE);
			if (info.getProgressCount() > 0) {
				float round = Utils.round((float)info.getCurrentProgress()/info.getProgressCount(), 2, 1);
				vh.mobark_app_progress.setProgress(round);
				vh.mobark_app_state.setText(info.getPercentage());
				vh.mobark_app_btn.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_stop"));
			}else{
				vh.mobark_app_progress.setProgress(0.0f);
			}
			// A zero total is excluded so that 0 of 0 is not treated as finished.
			if(info.getProgressCount()!=0){
				if(info.getCurrentProgress()==info.getProgressCount()){
					vh.mobark_app_progress.setVisibility(View.GONE);
					vh.mobark_app_btnborder.setVisibility(View.VISIBLE);
					vh.mobark_app_state.setText("安装");
					vh.mobark_app_btn.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_install"));
					vh.mobark_app_btnborder.setOutsideColor(mContext.getResources().getColor(
							ResManager.getInstance().getResourcesIdentifier("R.color.exmobi_mam_sdk_app_install")));
					vh.mobark_app_btn.setClickable(true);
					vh.mobark_app_btnlayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Installs by the app's id rather than by a file path.
							Utils.installAndroidApp(appItem.appid_, mContext);
						}
					});
				}
			}
			break;
		}
	
	}
	
	/**
	 * appItem is the record AppManager returned for this app, and appInfoInServer is the list
	 * item. A record waiting to install shows "install" and opens it through Utils.openEmpApp.
	 * Otherwise equal versions give an uninstall button. Differing versions give uninstall when
	 * isNotNeedUpdate is true, and an update button otherwise.
	 */
	private void installCompleted(final AppDataInfo appItem,final AppDataInfo appInfoInServer,final ViewHolder vh){
		if(appItem.waitInstall){
			vh.mobark_app_state.setText("安装");
			vh.mobark_app_btn.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_install"));
			vh.mobark_app_btnborder.setOutsideColor(mContext.getResources().getColor(
					ResManager.getInstance().getResourcesIdentifier("R.color.exmobi_mam_sdk_app_install")));
			vh.mobark_app_btnlayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.openEmpApp(appItem,v.getContext(),false);
				}
			});
			return;
		}
		Log.d(TAG,appItem.version_+",s_version:"+appInfoInServer.serversion_);
		if (appItem.version_.equals(appInfoInServer.serversion_)) {
			//应用无更新
			doUnInstall(appItem,vh);
		}else{
			//有更新
			if(appInfoInServer.isNotNeedUpdate()){
				doUnInstall(appItem,vh);
			}else{
				// Forced and ordinary updates differ only in the log line; both get the same
				// button and dialog.
				if(appInfoInServer.isForcedUpdate()){
					Log.d(TAG, "强制更新:"+appInfoInServer.appid_);
				}else{
					Log.d(TAG, "更新:"+appInfoInServer.appid_);
				}
				vh.mobark_app_state.setText("更新");
				vh.mobark_app_btn.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_update"));
				vh.mobark_app_btnborder.setOutsideColor(mContext.getResources().getColor(
						ResManager.getInstance().getResourcesIdentifier("R.color.exmobi_mam_sdk_app_update")));
				vh.mobark_app_btnlayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The negative button is labelled "update" and the positive one "cancel".
						// Choosing update copies the list item's download URL into the local
						// record and marks it UPDATE before starting a download with isUpdate
						// true.
						CustomDialog dialog = new CustomDialog.Builder(mContext)
						.setIconVisible(false)
						.setTitle("提示")
						.setMessage("应用有新版本，是否更新?")
						.setNegativeButton("更新", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								appItem.downloadurl = appInfoInServer.downloadurl;
								appItem.installState = AppDataInfo.INSTALL_STATE.UPDATE.ordinal();
								doDownloadAction(vh,appItem,true);
								dialog.dismiss();
							}
						}).setPositiveButton("取消",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
						dialog.show();
					}
				});
				
			}
			// Runs for both differing-version outcomes, so an active download of the new version
			// replaces the update or uninstall label with its progress.
			doRefreshProgress(vh,appItem);
		}
	}
	
	private void doUnInstall(final AppDataInfo appItem,final ViewHolder vh){
		vh.mobark_app_state.setText("卸载");
		vh.mobark_app_btn.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_unload"));
		vh.mobark_app_btnborder.setOutsideColor(mContext.getResources().getColor(
				ResManager.getInstance().getResourcesIdentifier("R.color.exmobi_mam_sdk_app_uninstall")));
		vh.mobark_app_btnlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes this adapter along with the context and the app record.
				AppUtils.uninstallApp(mContext, appItem, AppListAdapter.this,true);
			}
		});
	}
	
	/**
	 * Starts a fresh download, not an update, then updates the download count on AppStoreActivity
	 * when that is the host screen.
	 */
	private void btnOnDownloadListener(final AppDataInfo appInfoInServer,final ViewHolder vh) {
		vh.mobark_app_btnlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDownloadAction(vh,appInfoInServer,false);
				if(mContext instanceof AppStoreActivity){
					AppStoreActivity appStoreAct = (AppStoreActivity) mContext;
					appStoreAct.refreshDownloadAppNum();
				}
			}
		});
	}
	
	/**
	 * Holds a row's views, looked up once when the row is inflated and stored as the row's tag.
	 */
	private class ViewHolder{
		RoundImageView mobark_app_btnborder;
		ImageView mobark_app_logo;
		TextView mobark_app_name;
		RatingBar mobark_app_star;
		TextView mobark_app_size;
		View mobark_app_btnlayout;
		ImageView mobark_app_btn;
		HoloCircularProgressBar 	mobark_app_progress;
		TextView mobark_app_state;
	}
	
	/**
	 * All three branches make the identical AppBiz.downloadApp call, so the app kind does not
	 * change the arguments; only isUpdate varies between callers.
	 */
	private void doDownloadAction(ViewHolder vh,AppDataInfo appItem,boolean isUpdate){
		if(appItem.isAndroid()){
			AppBiz.downloadApp(vh.mobark_app_btn, appItem, mContext, true, isUpdate,true,true);
		}else if(appItem.isHtml5()){
			AppBiz.downloadApp(vh.mobark_app_btn, appItem, mContext, true, isUpdate,true,true);
		}else{
			AppBiz.downloadApp(vh.mobark_app_btn, appItem, mContext, true, isUpdate,true,true);
		}
	}
	
	/**
	 * Forwards AppManager's change and invalidation events to this adapter so the list redraws
	 * when the app data changes.
	 */
	private class MyAppDataObserver extends DataSetObserver{
		@Override
		public void onChanged() {
			notifyDataSetChanged();
			L.d(TAG, "notifyDataSetChanged");
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
		
	}
	
	/**
	 * Refreshes rows from download-manager events. Progress events redraw only when more than 300
	 * ms have passed since the last progress redraw. With lastTime at 1000, an event at 1200 is
	 * skipped and one at 1301 redraws. Since lastTime starts at 0, the first event always redraws.
	 */
	private class MyDataSetObserver implements TaskObserver {
		@Override
		public void onUpdateProgress(AppDownloadItem task) {
			long currentTime = System.currentTimeMillis();
			// 限制刷新频率
			if (currentTime - lastTime > 300) {
				notifyDataSetChanged();
				lastTime = currentTime;
			}
		}
		@Override
		public void onFinishTask(AppDownloadItem task) {
			// Not throttled, so a finished download always shows even when its last progress event
			// was skipped.
			notifyDataSetChanged();
		}
		@Override
		public void onNewTask() {
			// Updates the host screen's download count before the list redraws with the new task.
			if(mContext instanceof AppStoreActivity){
				AppStoreActivity appStoreAct = (AppStoreActivity) mContext;
				appStoreAct.refreshDownloadAppNum();
			}
			notifyDataSetChanged();
		}
	}
	
}
