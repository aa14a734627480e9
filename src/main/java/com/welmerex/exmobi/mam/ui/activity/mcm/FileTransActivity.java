/*
 * Runs the file-transfer screen, where three tab buttons (uploading, downloading, completed)
 * select pages 0, 1 and 2 of a pager whose pages initViewPagers inflates in that order. Each
 * page's list adapter is created there, and a matching refresh method shows or hides a "no data"
 * note and the action buttons from the adapter's count. onCreate sets the tab titles with live
 * task counts, then init clicks the first tab that has content. Finished downloads are read from
 * the database on each completed-tab click and after clearing, and the two clear buttons wipe
 * stored records behind a confirm dialog.
 */
package com.welmerex.exmobi.mam.ui.activity.mcm;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.manager.DocDownloadManager;
import com.welmerex.exmobi.mam.sdk.manager.DocUploadManager;
import com.welmerex.exmobi.mam.ui.activity.app.BaseActivity;
import com.welmerex.exmobi.mam.ui.adapter.mcm.CompleteAdapter;
import com.welmerex.exmobi.mam.ui.adapter.mcm.DocDownloadingAdapter;
import com.welmerex.exmobi.mam.ui.adapter.mcm.DocUploadingAdapter;
import com.welmerex.exmobi.mam.ui.adapter.mcm.UpCompleteAdapter;
import com.welmerex.exmobi.mam.ui.widget.CustomInputDialog;
import com.welmerex.exmobi.mam.ui.widget.NoTouchViewPage;
import com.welmerex.exmobi.mam.ui.widget.ViewPagerAdapter;
import com.welmerex.exmobi.mcm.DocBiz;
import com.welmerex.exmobi.mcm.DocDownloadItem;
import com.welmerex.exmobi.mcm.DocFinishItem;
import com.welmerex.exmobi.mcm.DocUploadItem;
import com.welmerex.exmobi.mcm.McmDbUpUtil;
import com.welmerex.exmobi.mcm.McmDbUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件传输界面
 *
 */
public class FileTransActivity extends BaseActivity{
	protected static final String TAG = FileTransActivity.class.getSimpleName();
	
	private TextView mobark_doc_upload;
	private TextView mobark_doc_downloading;
	private TextView mobark_doc_completed;
	
	/**
	 * The tab button currently marked selected. findAllButton seeds it with the downloading
	 * button, so changeSelected always has a previous view to deselect.
	 */
	View currentBtn;
	
	/**
	 * Pause-all button on the downloading page, visible only while that list has items.
	 */
	View mobark_pauseall_btn;
	
	/**
	 * Pause-all button on the uploading page, visible only while that list has items.
	 */
	View mobark_pauseallup_btn;
	
	/**
	 * Empty-list note on the uploading page.
	 */
	View up_note_layout;
	
	private NoTouchViewPage tabPager;//可滚动的view
	
	private List<View> tabViews;//滚动的所有子View
	
	private ListView mobark_docuploaded_list;
	
	private UpCompleteAdapter upCompleteAdapter;
	
	private ListView mobark_docuploading_list;  //上传列表
	DocUploadingAdapter uploadingAdapter;
	
	private ListView mobark_docdownloaded_list;
	private ListView downloading_list; //下载列表
	
	private CompleteAdapter completeAdapter;
	DocDownloadingAdapter loadingAdapter;
	
	/**
	 * Counter of finished downloads; up_result_txt below counts finished uploads.
	 */
	TextView result_txt;
	View up_scrolllayout;
	View note_layout;
	View note_finish_layout;
	
	TextView up_result_txt;
	boolean hasMore = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// refreshDownloadingTitle, refreshUploadingTitle and init all use the tab buttons looked
		// up in findAllButton, so that lookup must already have happened inside super.onCreate.
		setTitle(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_trans_title")));
		refreshDownloadingTitle();
		refreshUploadingTitle();
		init();

	}
	/**
	 * 当页面启动时，判断当前是否有上传的文件如果有那么自动跳转到上传的页面，
	 * 如果没有上传的文件，那么继续判断是否有下载的文件，如果有自动跳转到下载页面，
	 * 如果没有上传和下载的文件，有已完成的文件则跳转到完成的页面，否则跳转到上传页面
	 */
	private void init(){
		// The order of checks is uploading, then downloading, then completed. Only the first
		// non-empty category is clicked, and when all are empty the uploading tab is chosen.
		ArrayList<DocUploadItem> upLoadInfos = DocUploadManager.getInstance().getUpLoadingList_();
		int uploadingSize = upLoadInfos.size();
		if(uploadingSize>0){
			mobark_doc_upload.performClick();//跳转到正在上传的页面
		}else{
			ArrayList<DocDownloadItem> downLoadInfos = DocDownloadManager.getInstance().getCurrentDownloadTasks(this);
			int downloadingSize = downLoadInfos.size();
			if(downloadingSize>0){
				mobark_doc_downloading.performClick();//跳到到下载中的页面
			}else{
			ArrayList<DocUploadItem> upLoadedList_ = DocUploadManager.getInstance().getUpLoadedList_();
			//从数据库查出数据
			ArrayList<DocFinishItem> list = McmDbUtil.getInstance(this).findItemsByWhereAndWhereValue("mobark_doc_finish","type=?",
					new String[]{"1"}, DocFinishItem.class, null);
			// The completed count adds in-memory uploaded items to finished database rows of type
			// 1. For example, 2 uploaded and 0 finished gives 2, which opens the completed tab.
			int comSize  = upLoadedList_.size()+list.size();
			if(comSize>0){
				mobark_doc_completed.performClick();//跳转到完成的界面
			}else{
				//如果三个界面都没数据，那么跳转到上传页面
				mobark_doc_upload.performClick();
			}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Detaches both adapters from their observers before teardown. Both adapters are created
		// in initViewPagers, so this expects findAllButton to have run.
		uploadingAdapter.removeObservers();
		loadingAdapter.removeObservers();
		super.onDestroy();
	}
	
	@Override
	public void initLayout() {
		setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_filetrans"));
	}
	public void findAllButton() {
		super.findAllButton();
		mobark_doc_upload = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_doc_upload"));
		mobark_doc_downloading = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_doc_downloading"));
		mobark_doc_completed = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_doc_completed"));
		
		currentBtn = mobark_doc_downloading;
		showLeftBtnLayout();
		
		tabPager = (NoTouchViewPage) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_vPager"));
		tabViews = new ArrayList<View>();
		initViewPagers();
	}
	/**
	 * The order in which pages are added to tabViews fixes the indices 0, 1 and 2 that the tab
	 * click handlers pass to setCurrentItem, so reordering the pages means changing those handlers
	 * too.
	 */
	private void initViewPagers() { 
		LayoutInflater mLi = LayoutInflater.from(this);
		
		View page0 = mLi.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_doc_page_uploading"), null);
		initUploadingList(page0);
		
		View page1 = mLi.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_doc_page_downloading"), null);
		initLoadingList(page1);
		
		View page2 = mLi.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_doc_page_complete"), null);
		initCompleteList(page2);
		
		//将要分页显示的View装入数组中 
		tabViews.add(page0);
		tabViews.add(page1);
		tabViews.add(page2);
		
		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(tabViews);
		
		tabPager.setAdapter(pagerAdapter);
	
	}
	
	/**
	 * 初始化上传列表
	 * @param page0
	 */
	private void initUploadingList(View page0){
		mobark_docuploading_list = (ListView) page0.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_docuploading_list"));
		up_note_layout = page0.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_up_note_layout"));
		uploadingAdapter = new DocUploadingAdapter(this);
		mobark_docuploading_list.setAdapter(uploadingAdapter);
		
		mobark_pauseallup_btn =page0.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_pauseallup_btn"));
		mobark_pauseallup_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<DocUploadItem> docs = DocUploadManager.getInstance().getUpLoadingList_();
				if (docs != null) {
					for (DocUploadItem doc : docs) {
						// Each item is paused inside its own try block, so an exception on one
						// item is printed and the loop goes on to the rest.
						try {
							DocBiz.pauseDocUpload(FileTransActivity.this,doc,false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		
		// Sets the note and the pause-all button from the list's initial count.
		reflashUploadingData();
		
		
	}
	
	/**
	 * 根据正在上传的数据判断提示和按钮的显示和隐藏状态
	 */
	public void reflashUploadingData(){
		// With no items, the "no uploads" note shows and the pause-all button hides; with items,
		// it is the reverse.
		int count = uploadingAdapter.getCount();
		if(count==0){
			up_note_layout.setVisibility(View.VISIBLE);
			mobark_pauseallup_btn.setVisibility(View.GONE);
			
			
		}else{
			up_note_layout.setVisibility(View.GONE);
			mobark_pauseallup_btn.setVisibility(View.VISIBLE);
		}
		
	}
	
	
	
	/**
	 * 初始化下载列表
	 * @param page1
	 */
	private void initLoadingList(View page1){
		downloading_list = (ListView) page1.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_docdownloading_list"));
		note_layout =page1.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_note_layout"));
		loadingAdapter =new DocDownloadingAdapter(this);
		downloading_list.setAdapter(loadingAdapter);
		mobark_pauseall_btn=page1.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_pauseall_btn"));
		mobark_pauseall_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<DocDownloadItem> docs = DocDownloadManager.getInstance().getCurrentDownloadTasks(FileTransActivity.this);
				//查询当前所有正在下载的列表，循环调用全部暂停的接口
				if (docs != null) {
					for (DocDownloadItem doc : docs) {
						// As with uploads, a failing pause is printed and skipped so the remaining
						// downloads still get paused.
						try {
							DocBiz.pauseDocDownload(doc,FileTransActivity.this,false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		refreshLoadingData();
	}
	
	public void refreshLoadingData(){
		// Works like reflashUploadingData but for the downloading page: items hide the note and
		// show pause-all.
		int count = loadingAdapter.getCount();
		if(count>0){
			note_layout.setVisibility(View.GONE);
			mobark_pauseall_btn.setVisibility(View.VISIBLE);
		}else{
			note_layout.setVisibility(View.VISIBLE);
			mobark_pauseall_btn.setVisibility(View.GONE);
		}
	}

	
	/**
	 * The title is the base string plus the task count in parentheses, capped at "9+". Three tasks
	 * give "(3)", twelve give "(9+)", and a null or empty list gives the bare string.
	 */
	public void refreshDownloadingTitle(){
		ArrayList<DocDownloadItem> downLoadInfos = DocDownloadManager.getInstance().getCurrentDownloadTasks(this);
		if(downLoadInfos==null||downLoadInfos.size()<=0){
			mobark_doc_downloading.setText(getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_downloading")));
		}else {
			String sizeStr = downLoadInfos.size()+"";
			if(downLoadInfos.size()>9){
				sizeStr="9+";
			}
			mobark_doc_downloading.setText(getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_downloading"))+"("+sizeStr+")");
		}
	}
	
	/**
	 * Uses the same format as the downloading title, but counts the manager's in-memory uploading
	 * list.
	 */
	public void refreshUploadingTitle(){
		ArrayList<DocUploadItem> items = DocUploadManager.getInstance().getUpLoadingList_();
		if(items==null||items.size()<=0){
			mobark_doc_upload.setText(getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_uploading")));
		}else {
			String sizeStr = items.size()+"";
			if(items.size()>9){
				sizeStr="9+";
			}
			mobark_doc_upload.setText(getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_uploading"))+"("+sizeStr+")");
		}
	}
	/**
	 * 初始化已完成列表
	 * @param page2
	 */
	private void initCompleteList(View page2){
		// ---- 已上传  ---//
		up_scrolllayout = page2.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_up_scrolllayout"));
		mobark_docuploaded_list = (ListView) page2.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_docuploaded_list"));
		up_result_txt = (TextView) page2.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_up_result_txt"));
		View uploaded_clear_btn = page2.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_uploaded_clear_btn"));
		upCompleteAdapter = new UpCompleteAdapter(this);
		mobark_docuploaded_list.setAdapter(upCompleteAdapter);
		uploaded_clear_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens when the uploaded list is empty; otherwise a confirm dialog is
				// shown.
				if(upCompleteAdapter.getCount()!=0){
					CustomInputDialog.Builder customBuilder = new CustomInputDialog.Builder(FileTransActivity.this);
					// The button built with setNegativeButton carries the OK label and performs
					// the clear. The one from setPositiveButton carries the cancel label and only
					// dismisses the dialog.
					customBuilder.setTitle(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_clear")))
					.setDesc(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_share_clean_upload_confirm")))
					.setNegativeButton(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_ok")),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Clears the stored upload records and the manager's in-memory
									// uploaded list, then redraws the list and recomputes the
									// counters and the empty note.
									McmDbUpUtil.getInstance(FileTransActivity.this).clearDocUploadList();
									DocUploadManager.getInstance().removeAllLoaded(); //清除数据后，将内存中的数据也删除掉
									upCompleteAdapter.notifyDataSetChanged();
									refreshData();
									dialog.dismiss();
									}})
					.setPositiveButton(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_cancel")),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
				}
			}
		});
		
		// --已下载 ---//
		result_txt = (TextView) page2.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_result_txt"));
		View downloaded_clear_btn = page2.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_downloaded_clear_btn"));
		mobark_docdownloaded_list = (ListView) page2.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_docdownloaded_list"));
		completeAdapter = new CompleteAdapter(this);
		mobark_docdownloaded_list.setAdapter(completeAdapter);
		
		downloaded_clear_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(completeAdapter.getCount()!=0){
					CustomInputDialog.Builder customBuilder = new CustomInputDialog.Builder(FileTransActivity.this);
					customBuilder.setTitle(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_clear")))
					.setDesc(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_share_clean_download_confirm")))
					.setNegativeButton(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_ok")),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Finished downloads are cleared in the database and then
									// reloaded through setCompleteData. That puts the now-empty
									// query result in the adapter before refreshData reads its
									// count.
									McmDbUtil.getInstance(FileTransActivity.this).clearDownloadFinishedList();
									
									setCompleteData();
									refreshData();
									
									dialog.dismiss();
								}
							})
					.setPositiveButton(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_cancel")),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
				}
			}
		});
		
		//设置无数据
		note_finish_layout = page2.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_note_finish_layout"));
		// The download list is filled from the database by setCompleteData, which runs on
		// completed-tab clicks and after clearing. The counts here reflect whatever the adapters
		// hold when they are built.
		refreshData();
	}
	
	public void refreshData() {
		// Each counter shows its adapter's item count, or "0" when empty. The scrolling area shows
		// if either list has items, and the "no finished files" note shows only when both are
		// empty.
		int count = completeAdapter.getCount();
		if (count > 0) {
			result_txt.setText(count + "");
		} else {
			result_txt.setText("0");
		}
		
		// ---Up----//
		 count = upCompleteAdapter.getCount();
		if (count > 0) {
			up_result_txt.setText(count + "");
		} else {
			up_result_txt.setText("0");
		}
		
		if(upCompleteAdapter.getCount()==0&&completeAdapter.getCount()==0){
			up_scrolllayout.setVisibility(View.GONE);
			note_finish_layout.setVisibility(View.VISIBLE);
		}else{
			up_scrolllayout.setVisibility(View.VISIBLE);
			note_finish_layout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void initButtonCallBack() {//按钮的点击事件
		super.initButtonCallBack();
		//正在上传点击事件
		mobark_doc_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tab switches are ignored while the progress bar is shown.
				if(!isProgressBarShown()){
					changeSelected(v);
					tabPager.setCurrentItem(0);//设置显示第0页即正在上传的页面
				}
			}
		});
		// 正在下载点击事件
		mobark_doc_downloading.setOnClickListener(new View.OnClickListener() {//正在下载点击事件
			@Override
			public void onClick(View v) {
				if(!isProgressBarShown()){
					changeSelected(v);
					tabPager.setCurrentItem(1);//设置显示第1页，即正在下载的页面
				}
				
			}
		});
		//已完成的点击事件
		mobark_doc_completed.setOnClickListener(new View.OnClickListener() {//已完成的点击事件
			@Override
			public void onClick(View v) {
				if(!isProgressBarShown()){
					changeSelected(v);
					// The completed tab reloads finished downloads from the database and recounts
					// them before its page is shown, so it reflects downloads that finished since
					// the last visit.
					setCompleteData();
					refreshData();
					tabPager.setCurrentItem(2);//设置显示第2页，即已完成的页面
				}
			}
		});
		
		// The listener only logs the selected page. Tab selection is driven by the buttons, not by
		// page changes.
		tabPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() { //监听当前页面的变化
			@Override
			public void onPageSelected(int position) { //页面变化时调用
				Log.d(TAG, "onPageScrollStateChanged: position:"+position);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	
	}
	
	/**
	 * Queries the mobark_doc_finish table for rows with type 1 and hands the result to the
	 * download-complete adapter. This is the path that refreshes that list.
	 */
	public void setCompleteData(){
		//从数据库查出数据
		ArrayList<DocFinishItem> list = McmDbUtil.getInstance(this).findItemsByWhereAndWhereValue("mobark_doc_finish","type=?",
				new String[]{"1"}, DocFinishItem.class, null);
		completeAdapter.setData(list);
		
	}
	
	/**
	 * Moves the selected state from the previous tab button to v and records v as the current one.
	 */
	private void changeSelected(View v){
		currentBtn.setSelected(false);
		v.setSelected(true);
		currentBtn = v;
	}
	
	@Override
	public void initHandler(Message msg) {
	
		int what = msg.what;
	}
	
	

}
