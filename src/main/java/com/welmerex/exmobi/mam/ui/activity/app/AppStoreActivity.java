/*
 * An app-store screen with three tabs (all apps, categories, installed) held as pages of a
 * ViewPager, with tab buttons kept in step with the visible page. Requests start as empty handler
 * messages that initHandler turns into request events for sendHttpMsg. Their results come back
 * through the same switch under ResponseMsg command codes. Paging of the all-apps list uses
 * page_index and hasMore, shared by AllListViewListener and the response branch. The
 * isRequestActive flags drop pull-to-refresh gestures while a list request is pending, and a
 * broadcast receiver re-fetches update info while the installed tab is showing.
 */
package com.welmerex.exmobi.mam.ui.activity.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.biz.app.AppBiz;
import com.welmerex.exmobi.mam.sdk.manager.AppDownloadManager;
import com.welmerex.exmobi.mam.sdk.manager.AppManager;
import com.welmerex.exmobi.mam.sdk.net.event.GetAppCategoryListEvent;
import com.welmerex.exmobi.mam.sdk.net.event.GetAppListEvent;
import com.welmerex.exmobi.mam.sdk.net.event.GetAppUpdateListEvent;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.ApplicationCategory;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.CheckAppInfoReqEvent;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.GetAppCategoryListRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.GetAppListRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.GetAppUpdateListRsp;
import com.welmerex.exmobi.mam.sdk.util.DateUtil;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.ui.adapter.AppCategoryAdapter;
import com.welmerex.exmobi.mam.ui.adapter.AppInstalledAdapter;
import com.welmerex.exmobi.mam.ui.adapter.AppListAdapter;
import com.welmerex.exmobi.mam.ui.widget.AnimManager;
import com.welmerex.exmobi.mam.ui.widget.NoTouchViewPage;
import com.welmerex.exmobi.mam.ui.widget.ViewPagerAdapter;
import com.welmerex.exmobi.mam.ui.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppStoreActivity extends BaseActivity {

	/**
	 * Local message codes for initHandler; they share one switch with the ResponseMsg command
	 * codes, so their values must not equal any of those.
	 */
	private static final int APPALL_MSGNO = 2003;
	private static final int CATEGORY_MSGNO = 2001;
	/**
	 * Its message must carry the AppDataInfo to check in obj; initHandler ignores the message
	 * otherwise.
	 */
	public static final int CHECKAPP_MSGNO = 2005;
	private static final int GETUPDATEAPP_MSGNO = 2004;

	protected static final String TAG = AppStoreActivity.class.getSimpleName();
	
	// 应用市场有三个tab
	private TextView mobark_app_all;
	private TextView mobark_app_category;
	private TextView mobark_app_installed;
	
	/**
	 * Page indices are fixed by the order in initViewPagers: 0 all apps, 1 categories, 2
	 * installed; the receiver and the page listener test these numbers.
	 */
	private NoTouchViewPage tabPager;
	private List<View> tabViews;

	/**
	 * Tab currently shown as selected; changeSelected deselects it before selecting another, so it
	 * must be non-null before the first call, which findAllButton ensures.
	 */
	View currentBtn;

	// 分页加载，每页默认10条
	private int page_index = 1;
	/**
	 * Pages are 1-based; page_index goes back to 1 on refresh, up by one on load-more, and down by
	 * one when a load-more response fails.
	 */
	private final int page_size = 10;

	private XListView appAllList;
	private XListView category_list;
	private ListView installed_list;
	private AppListAdapter adapter;
	private AppCategoryAdapter cAdapter;
	private AppInstalledAdapter installedAdapter;

	private BroadcastReceiver updateReceiver;

	RelativeLayout search_result_emptylinear2;
	
	/**
	 * Copied from the last list response; onLoadMore requests nothing once it is false.
	 */
	boolean hasMore = true;
	
	/**
	 * App whose check request is in flight; the check response is applied to it, so a second check
	 * sent before that response replaces it.
	 */
	private AppDataInfo currentDataInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The calls below use mobark_app_all and appAllList, which are only assigned in
		// findAllButton, so they depend on the layout and view lookup having run during
		// super.onCreate.
		super.onCreate(savedInstanceState);

		setTitle(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_act_appstore_title"));
		
		// 默认显示全部列表
		changeSelected(mobark_app_all);
		appAllList.beginRefesh();

		// 注册更新监听器
		regReceiver();
		
		overridePendingTransition(-1, -1);
	}

	private void regReceiver() {
		updateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				L.d(TAG,"AppStoreActivity receive REFRESH_ACTION");
				// Only the update list is re-fetched, and only when the installed tab (page 2) is
				// visible; on other tabs the broadcast does nothing.
				if (intent.getAction().equals("com.fh.refresh.action")) {
					// 刷新已安装应用市场条数
					if (tabPager.getCurrentItem() == 2) {// 只有在应用市场，已安装应用市场时，才刷新应用列表
						getmHandler().sendEmptyMessage(GETUPDATEAPP_MSGNO);
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		// 识别刷新的Intent
		intentFilter.addAction("com.fh.refresh.action");
		
		// Registered for the activity's lifetime; onDestroy unregisters it.
		registerReceiver(updateReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Done on every resume so the badge reflects downloads that changed while another activity
		// was in front.
		refreshDownloadAppNum();
	}

	/**
	 * 刷新下载应用条数
	 */
	public void refreshDownloadAppNum() {
		int size = AppDownloadManager.getInstance().getDownloadAppCount(this);
		showNumTxt(size);
	}

	@Override
	public void initLayout() {
		setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_appstore"));
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		// tabbar控件
		mobark_app_all = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_all"));
		mobark_app_category = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_category"));
		mobark_app_installed = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_installed"));

		// Matches the page that starts visible, so the first changeSelected has a button to
		// deselect.
		currentBtn = mobark_app_all;

		// 右上角的按钮
		showRightBtnLayout();
		// 显示下载栏
		mobark_img_second.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_navbar_downloadlist_selector"));

		showLeftBtnLayout();

		tabPager = (NoTouchViewPage) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_vPager"));
		tabViews = new ArrayList<View>();
		// 初始化 ViewPage
		initViewPagers();
	}

	private void initViewPagers() {
		LayoutInflater mLi = LayoutInflater.from(this);
		// 全部
		View page1 = mLi.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_app_page_all"), null);
		initAllAppList(page1);

		// 分类
		View page2 = mLi.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_category_page"), null);
		initCategoryList(page2);

		// 已安装
		View page3 = mLi.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_installed_page"), null);
		initInstalledList(page3);

		tabViews.add(page1);
		tabViews.add(page2);
		tabViews.add(page3);

		// The add order above fixes which page index each tab maps to.
		tabPager.setAdapter(new ViewPagerAdapter(tabViews));
	}

	/**
	 * 初始化应用市场全部应用列表
	 */
	private void initAllAppList(View page1) {
		appAllList = (XListView) page1.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_all_list"));
		appAllList.setPullLoadEnable(true);
		
		adapter = new AppListAdapter(this, getmHandler());
		adapter.setType(2);
		appAllList.setAdapter(adapter);

		// 监听下拉刷新，上拉加载更多
		appAllList.setXListViewListener(new AllListViewListener());
		// Load-more starts off; refreshAllList turns it on only when a response reports further
		// pages.
		appAllList.setPullLoadEnable(false);
	}

	/**
	 * 初始化应用市场分类列表
	 */
	private void initCategoryList(View page2) {
		category_list = (XListView) page2.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_category_list"));

		cAdapter = new AppCategoryAdapter(this);
		category_list.setAdapter(cAdapter);

		// 监听下拉刷新，上拉加载更多
		category_list.setXListViewListener(new MyCategoryXListViewListener());
		category_list.setPullLoadEnable(false);
	}

	/**
	 * 初始化应用市场已安装列表
	 */
	private void initInstalledList(View page3) {

		installed_list = (ListView) page3.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_appinstalled_listview"));

		installedAdapter = new AppInstalledAdapter(this, getmHandler());

		installed_list.setAdapter(installedAdapter);
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();

		mobark_img_first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppStoreActivity.this, AppSearchActivity.class);
				startActivity(intent);
			}
		});

		mobark_app_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tab switches are ignored while the progress bar is up, for example during an app
				// check.
				if (!isProgressBarShown()) {
					changeSelected(v);
					tabPager.setCurrentItem(0);
				}
			}
		});

		mobark_app_category.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isProgressBarShown()) {
					changeSelected(v);
					tabPager.setCurrentItem(1);
				}
			}
		});

		mobark_app_installed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isProgressBarShown()) {
					// The update list is requested on every click of the installed tab so its
					// update marks are current.
					getmHandler().sendEmptyMessage(GETUPDATEAPP_MSGNO);
					changeSelected(v);
					tabPager.setCurrentItem(2);
				}
			}
		});

		tabPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Log.d(TAG, "onPageScrollStateChanged: position:" + position);

				// Returning to the all-apps page always reloads from page 1, while categories load
				// only while the category adapter is empty, so they are fetched once unless
				// pulled.
				if (position == 0) {
					appAllList.beginRefesh();
				} else if (position == 1) {
					if (cAdapter == null || cAdapter.getCount() == 0) {
						category_list.beginRefesh();
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		category_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ApplicationCategory fc = (ApplicationCategory) parent.getItemAtPosition(position);
				if (fc != null) {
					String filecategory = fc.getAppcategory();

					Intent it = new Intent(AppStoreActivity.this, AppStoreListActivity.class);
					it.putExtra("categoryName", filecategory);
					// Both extras carry the same category string; the category's own name serves
					// as its id.
					it.putExtra("categoryId", filecategory);
					startActivity(it);
				}
			}
		});
		
		// 正在下载列表
		mobark_img_second.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppStoreActivity.this,AppDownloadMActivity.class);
				startActivity(intent);
			}
		});
		
		appAllList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppDataInfo item = (AppDataInfo) parent.getItemAtPosition(position);
				if(item != null){
					Intent intent = new Intent(AppStoreActivity.this,AppDetailActivity.class);
					intent.putExtra("app", item);
					startActivity(intent);
				}
			}
		});
	}

	private void changeSelected(View v) {
		currentBtn.setSelected(false);
		v.setSelected(true);
		currentBtn = v;
	}

	@Override
	public void initHandler(Message msg) {

		switch (msg.what) {
		// 获取应用市场中所有应用
		case APPALL_MSGNO:
			// 防止重复请求
			isRequestActive = true;
			
			GetAppListEvent req = new GetAppListEvent();
			// Both paging values go into the request; page_index was already set by the listener
			// that posted this message.
			req.pageIndex = page_index;
			req.pageSize = page_size;
			GetAppListRsp rsp = new GetAppListRsp();
			
			sendHttpMsg(req, rsp);
			break;
		case CATEGORY_MSGNO:
			isRequestActive2 = true;
			GetAppCategoryListEvent req2 = new GetAppCategoryListEvent();
			GetAppCategoryListRsp rsp2 = new GetAppCategoryListRsp();
			sendHttpMsg(req2, rsp2);
			break;
		case GETUPDATEAPP_MSGNO:
			// 应用市场软件更新
			GetAppUpdateListEvent uReq = new GetAppUpdateListEvent(this);
			GetAppUpdateListRsp uRes = new GetAppUpdateListRsp();
			sendHttpMsg(uReq, uRes);
			break;

		case CHECKAPP_MSGNO:
			Object obj = msg.obj;
			if (obj instanceof AppDataInfo) {
				currentDataInfo = (AppDataInfo) obj;
				// Shown here and hidden in the Command_Emp_CheckAppInfo branch; tab clicks are
				// blocked in between.
				showProgressBar();

				CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
				cReq.appid_ = currentDataInfo.appid_;
				cReq.appVersion = currentDataInfo.version_;
				cReq.apptype = currentDataInfo.apptype;

				CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
				sendHttpMsg(cReq, cRsp);
			}
			break;
		// 应用列表返回
		case ResponseMsg.Command_Emp_GetApplist:
			if (msg.obj instanceof GetAppListRsp) {
				GetAppListRsp listRsp = (GetAppListRsp) msg.obj;
				if (listRsp.isOK()) {
					refreshAllList(listRsp);
				} else {
					// A failed first page also empties the shared list so no stale entries remain
					// after a refresh.
					if (page_index == 1) {
						AppManager.getInstance().clear(2);
					}
					String resultmessage = listRsp.getResultmessage();
					showToast(resultmessage);
				}
				
				// Page 1 means the response answers a refresh, anything else a load-more. A failed
				// load-more rolls back the counter: if page 3 fails, page_index returns to 2 and
				// the next load-more asks for page 3 again.
				if (page_index == 1) {
    				appAllList.onRefreshComplete();
					appAllList.setRefreshTime(DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
    			}else {
    				appAllList.onLoadMoreComplete();
					if (!listRsp.isOK()) {
						page_index = page_index - 1;
					}
				}
			}
			// Cleared even when obj is not a GetAppListRsp, so refresh is never left blocked by an
			// unexpected payload.
			isRequestActive = false;
			break;
		// 更新列表返回
		case ResponseMsg.Command_Emp_GetAppUpdatelist:
			if (msg.obj instanceof GetAppUpdateListRsp) {
				GetAppUpdateListRsp r = (GetAppUpdateListRsp) msg.obj;
				if (r.isOK()) {
					refreshUpdateList(r.getUpdateAppList());
				} else {
					String resultmessage = r.getResultmessage();
					showToast(resultmessage);
				}
			}
			break;
		// 分类列表返回
		case ResponseMsg.Command_Emp_GetAppCategorylist:
			// Cleared first so a later pull can retry whatever the outcome below.
			isRequestActive2 = false;
			if (msg.obj instanceof GetAppCategoryListRsp) {
				GetAppCategoryListRsp r = (GetAppCategoryListRsp) msg.obj;
				if (r.isOK()) {
					ArrayList<ApplicationCategory> getfCategoryList = r.getfCategoryList();
					cAdapter.setData(getfCategoryList);
					cAdapter.notifyDataSetChanged();
				} else {
					// On failure the list is emptied, so the page listener will request categories
					// again when page 1 is next selected.
					cAdapter.clear();
					cAdapter.notifyDataSetChanged();

					showToast(r.getResultmessage());
				}
				category_list.onRefreshComplete();
				category_list.setRefreshTime(DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			}
			break;

		// 应用检测返回
		case ResponseMsg.Command_Emp_CheckAppInfo:
			hideProgressBar();
			if (msg.obj instanceof CheckAppInfoRsp) {
				CheckAppInfoRsp cir = (CheckAppInfoRsp) msg.obj;
				if (cir.isOK()) {
					// Uses currentDataInfo saved when the check was sent, pairing the result with
					// the app that was clicked.
					AppBiz.doCheckAppBiz(this, cir, currentDataInfo);
					
				} else {
					String resultmessage = cir.getResultmessage();
					showToast(resultmessage);
				}
			}
			break;
		}
	}

	/**
	 * 刷新已安装的应用列表
	 * 
	 * @param updateAppList
	 */
	private void refreshUpdateList(ArrayList<AppDataInfo> updateAppList) {
		// A null or empty list returns early and leaves existing update marks as they were; this
		// method only sets marks and never clears them.
		if(updateAppList == null || updateAppList.size() <= 0){
			return;
		}
		
		for (AppDataInfo appDataInfo : updateAppList) {
			String appid_ = appDataInfo.appid_;
			// For each update entry the installed list is scanned and every installed app with the
			// same appid_ gets the server version, flag and download URL, so duplicates are all
			// marked.
			ArrayList<AppDataInfo> installedWidgets = AppManager.getInstance().getCompeleteInstalledApp();
			for (AppDataInfo installApp : installedWidgets) {
				if (appid_.equals(installApp.appid_)) {
					installApp.hasUpdateVersion = true;
					installApp.updateflag = appDataInfo.updateflag;
					installApp.serversion_ = appDataInfo.serversion_;
					installApp.downloadurl = appDataInfo.downloadurl;
				}
			}
		}
		if(installedAdapter != null){
			// The installed rows read the AppDataInfo objects changed above, so a redraw shows the
			// new marks.
			installedAdapter.notifyDataSetChanged();
		}
	}

	private void refreshAllList(GetAppListRsp listRsp) {
		ArrayList<AppDataInfo> apps = listRsp.getAppList();
		// The fade animation is applied only when the shared list was empty before this page, i.e.
		// the first fill.
		if (AppManager.getInstance().size(2) == 0) {
			appAllList.setLayoutAnimation(AnimManager.getInstance().getFadeAnim(250));
		} else {
			appAllList.clearAnimation();
		}
		if (page_index == 1) {
			// Page 1 replaces the list; later pages are appended by addServerList.
			AppManager.getInstance().clear(2);
		}

		if (apps != null && apps.size() > 0) {
			AppManager.getInstance().addServerList(apps);
			// Observers are notified only when entries were added; an empty page after the clear
			// above sends no notification.
			AppManager.getInstance().notifyObservers();
		}

		hasMore = listRsp.isHasMore();
		// Pull-up loading is offered only while the server reports more pages.
		appAllList.setPullLoadEnable(hasMore);
	}

	boolean isRequestActive = false;

	private class AllListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			// Only refresh checks the flag; onLoadMore is gated by hasMore alone.
			if (isRequestActive) {// 防止频繁请求
				return;
			}
			appAllList.setPullLoadEnable(false);
			// Reset here before posting, so the handler and response branch both treat this as a
			// first-page load.
			page_index = 1;
			getmHandler().sendEmptyMessage(APPALL_MSGNO);

		}

		@Override
		public void onLoadMore() {
			if (hasMore) {
				// Incremented before sending; the response branch undoes this if the page fails.
				page_index = page_index + 1;
				getmHandler().sendEmptyMessage(APPALL_MSGNO);
			}
		}
	}

	boolean isRequestActive2 = false;

	private class MyCategoryXListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			if (isRequestActive2) {// 防止频繁请求
				return;
			}
			category_list.setPullLoadEnable(false);
			getmHandler().sendEmptyMessage(CATEGORY_MSGNO);
		}

		@Override
		public void onLoadMore() {
			// Categories are not paged, so a load-more gesture is closed at once without a
			// request.
			category_list.onLoadMoreComplete();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the adapters from shared state so they are not updated after the screen is
		// gone; the null check covers a receiver that was never registered.
		adapter.removeObservers();
		installedAdapter.removeObservers();
		if (updateReceiver != null)
			unregisterReceiver(updateReceiver);
	}
}
