/*
 * Shows one app-store category as a paged list with pull-to-refresh and load-more. onCreate reads
 * the category from the Intent and starts a refresh. The list listener sets the page index and
 * posts a request message to the activity's Handler. initHandler builds the category request and
 * runs it on a background thread, and the reply comes back to initHandler as a response message.
 * Replies are merged into the shared AppManager store under type 3, the same type given to the
 * adapter. page_index_ByCategory, hasMore_ByCategory and isRequestActive_ByCategory are the paging
 * state these steps share.
 */
package com.welmerex.exmobi.mam.ui.activity.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.manager.AppManager;
import com.welmerex.exmobi.mam.sdk.net.event.GetAppListByCategoryEvent;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.GetAppListByCategoryRsp;
import com.welmerex.exmobi.mam.sdk.util.DateUtil;
import com.welmerex.exmobi.mam.ui.adapter.AppListAdapter;
import com.welmerex.exmobi.mam.ui.widget.XListView;

import java.util.ArrayList;
import java.util.Date;

public class AppStoreListActivity extends BaseActivity{
	 private static final String TAG = AppStoreListActivity.class.getSimpleName();
	 /**
	  * Handler message number for sending the next page request; it shares a switch with
	  * ResponseMsg.Command_Emp_GetAppListByCategory, so the two values must differ.
	  */
	 private  static final int GETSERVERAPPBYCAATEGOTY_MSGNO=0x00000FA4;
	/**
	 * 1-based page to request: refresh resets it to 1, load-more raises it, and a failed load-more
	 * lowers it again.
	 */
	private int page_index_ByCategory=1;
	private final int page_size_ByCategory=15;
	boolean hasMore_ByCategory=true;
	/**
	 * Set while a request is in flight; onRefresh ignores pulls until the reply clears it.
	 */
	boolean isRequestActive_ByCategory=false;
	private  XListView appstorelist_ByCategory_listview;
    private AppListAdapter adapter_ByCategory;
	private String categoryId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// titleText is already bound here because BaseActivity.onCreate runs findAllButton before
		// it returns.
		categoryName = getIntent().getStringExtra("categoryName");
		titleText.setText(categoryName);
		categoryId=getIntent().getStringExtra("categoryId");
		// Empties store type 3, the type set on the adapter in initAppList, so nothing from an
		// earlier category shows before page 1 arrives.
		AppManager.getInstance().clear(3);
        appstorelist_ByCategory_listview.beginRefesh();
		overridePendingTransition(-1, -1);
	}

	@Override
	protected void onDestroy() {
		adapter_ByCategory.removeObservers();
		super.onDestroy();
	}

	@Override
	public void initLayout() {
		setContentView(ResManager.getInstance().getResourcesIdentifier(
				"R.layout.exmobi_mam_sdk_activity_appstorelist"));
	}
	
	@Override
	public void findAllButton() {
		super.findAllButton();
		appstorelist_ByCategory_listview = (XListView) findViewById(ResManager.getInstance().getResourcesIdentifier(
				"R.id.exmobi_mam_sdk_appstorelist_listview"));
		showLeftBtnLayout();
		initAppList();
	}
	
	private void initAppList(){
		appstorelist_ByCategory_listview.setPullLoadEnable(true);
        adapter_ByCategory=new AppListAdapter(this, this.getmHandler());
        adapter_ByCategory.setType(3);
        appstorelist_ByCategory_listview.setAdapter(adapter_ByCategory);
        appstorelist_ByCategory_listview.setXListViewListener(new MyXListViewListener());
        // Load-more stays off until a reply reports more pages; refreshServerList then sets it
        // from hasMore.
        appstorelist_ByCategory_listview.setPullLoadEnable(false);
	}
	
	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		appstorelist_ByCategory_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The whole AppDataInfo goes to AppDetailActivity as the "app" extra, so it must
				// be Parcelable or Serializable.
				AppDataInfo item = (AppDataInfo) parent.getItemAtPosition(position);
				if (item != null) {
		           Intent intent = new Intent(AppStoreListActivity.this,
							AppDetailActivity.class);
					intent.putExtra("app", item);
					AppStoreListActivity.this.startActivity(intent);
				}
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case GETSERVERAPPBYCAATEGOTY_MSGNO:
			// Set before the network thread starts, so a second pull during the request is
			// ignored.
			isRequestActive_ByCategory=true;
			GetAppListByCategoryEvent req=new GetAppListByCategoryEvent(this.categoryId);
			req.pageIndex=this.page_index_ByCategory;
			req.pageSize=this.page_size_ByCategory;
			GetAppListByCategoryRsp rsp=new GetAppListByCategoryRsp();
			// Returns at once; the filled rsp comes back to this Handler with what set to its own
			// message number.
			this.sendHttpMsg(req, rsp);
			
			break;
		case ResponseMsg.Command_Emp_GetAppListByCategory:
			// Any reply, good or failed, ends the in-flight state.
			isRequestActive_ByCategory=false;
			GetAppListByCategoryRsp listRsp = null;
			if (msg.obj instanceof GetAppListByCategoryRsp) {
				listRsp = (GetAppListByCategoryRsp) msg.obj;
				if (listRsp.isOK()) {
					refreshServerList(listRsp);
				} else {
					// A failed reply to page 1 empties the list; a failed load-more keeps the loaded pages.
					if(page_index_ByCategory == 1){
						AppManager.getInstance().clear(3);
					}
					String resultmessage = listRsp.getResultmessage();
					if (StringUtils.isNotEmpty(resultmessage)) {
						Toast.makeText(this, resultmessage, Toast.LENGTH_SHORT)
								.show();
					}
				}
				// Page 1 came from a pull-to-refresh, so the header is closed and stamped with the
				// time; later pages close the footer instead.
				if(page_index_ByCategory == 1){
					appstorelist_ByCategory_listview.onRefreshComplete();
					appstorelist_ByCategory_listview.setRefreshTime(DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
				}else{
					appstorelist_ByCategory_listview.onLoadMoreComplete();
					if (!listRsp.isOK()) {
						// Example: load-more raised the index from 2 to 3; a failed reply drops it
						// back to 2, so the next load-more asks for page 3 again.
						page_index_ByCategory--;
					}
				}
			}
			break;	
		}
	}
	
	private void refreshServerList(GetAppListByCategoryRsp listRsp) {
		ArrayList<AppDataInfo> apps = listRsp.getAppList();

		// A successful page 1 replaces the list (clear, then add); later pages are appended to
		// what is stored.
		if(page_index_ByCategory == 1){
			AppManager.getInstance().clear(3);
		}
		
		if(apps != null && apps.size()>0) {
			AppManager.getInstance().addResultList2(apps);
			// Observers are notified only when this page added apps; an empty page 1 leaves the
			// store cleared.
			AppManager.getInstance().notifyObservers();
		}
		
		// hasMore from the reply decides whether the footer can trigger onLoadMore again.
		this.hasMore_ByCategory = listRsp.isHasMore();
		appstorelist_ByCategory_listview.setPullLoadEnable(hasMore_ByCategory);
	}

	private class MyXListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			// Ignored while a request is in flight, so page 1 is never requested twice at once.
			if(isRequestActive_ByCategory){
				return;
			}
			// Load-more is turned off during a refresh, so a later-page request cannot overlap the
			// page-1 reply.
			appstorelist_ByCategory_listview.setPullLoadEnable(false);
			AppStoreListActivity.this.page_index_ByCategory = 1;
			AppStoreListActivity.this.getmHandler().sendEmptyMessage(GETSERVERAPPBYCAATEGOTY_MSGNO);
			
		}
		
		@Override
		public void onLoadMore() {
			// With no more pages the index stays unchanged and nothing is sent.
			if(hasMore_ByCategory){
				AppStoreListActivity.this.page_index_ByCategory++;
				AppStoreListActivity.this.getmHandler().sendEmptyMessage(GETSERVERAPPBYCAATEGOTY_MSGNO);
			}
		}
	}
	
	String categoryName;
	
}
