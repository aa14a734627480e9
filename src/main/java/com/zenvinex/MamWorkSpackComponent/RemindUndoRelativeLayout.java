/*
 * Shows the pending-reminder list, which is read from the local `RemindDb` and refreshed from the
 * server. Work is passed through handler messages: INIT loads the database into the adapter and
 * then posts INIT_NOTEVIEW to toggle the empty-list note. INIT_MSGLIST sends the event-list
 * request, whose reply arrives as EVENT_LISTNO and triggers INIT again. Tapping a row installs an
 * APK that is already present, or else asks the server for event details and acts on the reply in
 * `doOpAction`. A broadcast receiver and pull-to-refresh both restart the server fetch.
 */
package com.zenvinex.MamWorkSpackComponent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.im.adapter.remind.RemindAdapter;
import com.welmerex.exmobi.mam.im.remind.db.RemindDb;
import com.welmerex.exmobi.mam.sdk.biz.app.AppBiz;
import com.welmerex.exmobi.mam.sdk.manager.AppManager;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.net.event.CheckEventInfoEvent;
import com.welmerex.exmobi.mam.sdk.net.event.CheckEventsEvent;
import com.welmerex.exmobi.mam.sdk.net.event.GetEventListEvent;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.RemindEventInfo;
import com.welmerex.exmobi.mam.sdk.net.rsp.CheckEventInfoRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.CheckEventsRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.GetEventListRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import com.welmerex.exmobi.mam.sdk.util.DateUtil;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.ui.widget.TitlePopup;
import com.welmerex.exmobi.mam.ui.widget.XListView;

import java.util.ArrayList;
import java.util.Date;

/**
 * 待办消息界面
 *
 */
public class RemindUndoRelativeLayout extends BaseRelativeLayout{
	/**
	 * 初始化消息列表
	 */
	public static final int INIT = 9;
	/**
	 * 加载消息列表
	 */
	public static final int INIT_MSGLIST = 16;
	/**
	 * 初始化消息提示
	 */
	public static final int INIT_NOTEVIEW = 17;
	/**
	 * 检查事件信息
	 */
	public static final int CHECKEVENTINFO = 18;
	/**
	 * 检查事件列表信息
	 */
	public static final int CHECKEVENTS = 19;
	/**
	 * 拉取事件列表
	 */
	public static final int EVENT_LISTNO = 20007;
	
	/**
	 * The list, adapter and note view are assigned in `findAllButton`, so `refresh` and the
	 * handler cases depend on that having run first.
	 */
	private XListView im_remind_list;
	private RemindAdapter adapter;
	private TextView note_view;
	private TitlePopup titlePopup;
	private ArrayList<RemindEventInfo> list;
	private MyBroadcastReciver noticeBroadcastReciver;
	/**
	 * The row last tapped; the CHECKEVENTINFO case and `doOpAction` read it after the click
	 * handler sets it.
	 */
	private RemindEventInfo currentRemindInfo;
	private AppDataInfo appInfo;
	private RemindUndoComponent comm_;
	/**
	 * INIT posts INIT_NOTEVIEW only while this is true.
	 */
	boolean isRefreshingStop = true;
	
	public void initView(RemindUndoComponent comm) {
		comm_ = comm;
	}
	
	public RemindUndoRelativeLayout(Context context) {
		super(context);
	}
	
	private void initNoticeBroadcast(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fh.gtasks.push");
		noticeBroadcastReciver = new MyBroadcastReciver();
		act.registerReceiver(noticeBroadcastReciver, intentFilter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setTitle(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_act_remind_title"));
		// With a "from" extra in the launching intent, the screen starts with a server refresh;
		// without one it only loads the local reminders.
		if(act.getIntent().getStringExtra("from")!=null){
			refresh();
		}else{
			getmHandler().sendEmptyMessage(INIT);
		}
		initNoticeBroadcast();
	}
	
	public void refresh(){
		// Starts the list's refresh indicator before fetching; the EVENT_LISTNO case ends it on
		// both success and failure.
		im_remind_list.beginRefesh();
		getmHandler().sendEmptyMessage(INIT_MSGLIST);
	}
	
	@Override
	public void findAllButton() {
		super.findAllButton();
		
		showLeftBtnLayout();
		showThirdBtnLayout(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_navbar_dbtx_selector"));
		
		note_view = (TextView)contentView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_note_view"));
		note_view.setText("暂无待办提醒");
		im_remind_list = (XListView)contentView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_im_remind_list"));
		adapter = new RemindAdapter(act);
		im_remind_list.setAdapter(adapter);
		
		im_remind_list.setRefreshTime(DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		
		initPopWindow();
	}
		
	@Override
	public void initButtonCallBack(){
		super.initButtonCallBack();
		im_remind_list.setPullLoadEnable(false);
		
		im_remind_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Taps are ignored while a request's progress bar is shown, which stops a second
				// detail request from starting.
				if(!isProgressBarShown()){
					Object obj = parent.getItemAtPosition(position);
					if(obj!=null){
						if(obj instanceof RemindEventInfo){
							currentRemindInfo = (RemindEventInfo) obj;
							appInfo = AppManager.getInstance().getApp(currentRemindInfo.appid,currentRemindInfo.apptype);
							if(appInfo!=null){
								//安装包已存在，直接安装
								currentRemindInfo.appversion = appInfo.version_;
								if(appInfo.isApkExist(act)){
									Utils.installApp(act, appInfo.appid_);
									return;
								}
							}
							
							//未安装，重新检查app信息，下载并安装或者拉起登录界面
							getmHandler().sendEmptyMessage(CHECKEVENTINFO);
							RemindDb db = RemindDb.getInstance();
							db.updateEventType(currentRemindInfo);
							ImageView flag = (ImageView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_remindmsg_unread"));
							if(flag.getVisibility() == View.VISIBLE){
								flag.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		});
		
		im_remind_list.setXListViewListener(new XListView.IXListViewListener(){
			/**
			 * 下拉刷新，重新加载消息列表，然刷新list
			 */
			@Override
			public void onRefresh() {
				getmHandler().sendEmptyMessage(INIT_MSGLIST);
			}

			@Override
			public void onLoadMore() {
			}
		});
		
		im_remind_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(final AdapterView<?> mParent, View view,
					final int mPosition, long id) {
				// The listener is replaced on each long press so that it captures this press's
				// position. Option 0 deletes that row's reminder, option 1 calls `deleteRemind`
				// with null, and every choice reloads from the database.
				titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
					@Override
					public void onItemClick(int position) {//删除整条消息事件、删除全部消息事件
						if(position == 0){
							RemindDb db  = RemindDb.getInstance();
							db.deleteRemind((RemindEventInfo)mParent.getItemAtPosition(mPosition));
						}else if(position == 1){
							RemindDb db  = RemindDb.getInstance();
							db.deleteRemind(null);
						}
						getmHandler().sendEmptyMessage(INIT);
						titlePopup.dismiss();
					}
				});
				titlePopup.show(view);
				return true;
			}
		});
		
		im_remind_list.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acts only when scrolling stops with the last row visible. If the adapter has
				// more rows, `setNum` is called and the list redrawn; otherwise a toast says there
				// are no more.
				if (scrollState == SCROLL_STATE_IDLE&&view.getLastVisiblePosition()==view.getCount() - 1) {
					if (adapter.hasMore()) {
						adapter.setNum();
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(act, "无更多提醒消息", Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		mobark_img_third.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(!isProgressBarShown()){
					CheckEventsEvent event = new CheckEventsEvent();
					CheckEventsRsp rsp = new CheckEventsRsp();
					
					// The progress bar is hidden when the CMD_CHECKEVENTS response arrives, whether or not
					// it succeeded.
					sendHttpMsg(event, rsp);
					showProgressBar();
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// Unregisters the receiver that `onCreate` registered, before the base teardown.
		act.unregisterReceiver(noticeBroadcastReciver);
		super.onDestroy();
	}
	
	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case INIT:
			// Replaces the adapter's rows with everything currently stored in the database.
			list = RemindDb.getInstance().queryAllRemind();
			adapter.setData(list);
			adapter.notifyDataSetChanged();
			if(isRefreshingStop){
				getmHandler().sendEmptyMessage(INIT_NOTEVIEW);
			}
			break;
		case INIT_NOTEVIEW:
			// The empty note is shown only when the adapter holds no rows.
			if(adapter.getCount()==0){
				note_view.setVisibility(View.VISIBLE);
			}else{
				note_view.setVisibility(View.GONE);
			}
			break;
		case INIT_MSGLIST:
			GetEventListEvent reqst = new GetEventListEvent();
			GetEventListRsp responce = new GetEventListRsp();	
			// Sets the message number so that the reply is handled by the EVENT_LISTNO case below.
			responce.setMsgno(EVENT_LISTNO);
			sendHttpMsg(reqst, responce);
			break;
		case CHECKEVENTINFO:
			// The progress bar stays up until the CMD_CHECKEVENTINFO reply hides it, which also
			// blocks further row taps.
			showProgressBar();
			CheckEventInfoEvent req = new CheckEventInfoEvent();
			CheckEventInfoRsp rsp = new CheckEventInfoRsp();
			req.appid = currentRemindInfo.appid;
			req.eventid = currentRemindInfo.eventid;
			req.appversion = currentRemindInfo.appversion;
			sendHttpMsg(req, rsp);
			break;
		case EVENT_LISTNO:
			if(msg.obj instanceof GetEventListRsp){
				GetEventListRsp rsp1 = (GetEventListRsp)msg.obj;
				if(rsp1.isOK()){
					// 加载完成
					im_remind_list.onRefreshComplete();
					im_remind_list.setRefreshTime(DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
					isRefreshingStop = true;
					getmHandler().sendEmptyMessage(INIT);
				}else{
					// A failed fetch still stops the refresh indicator but leaves the list as it
					// was.
					im_remind_list.onRefreshComplete();
					L.e(this.getClass().getSimpleName(), "GetEventList error:" + rsp1.getResultmessage());
				}
			}
			break;
		case ResponseMsg.CMD_CHECKEVENTS:// CheckEventsEvent 响应
			hideProgressBar();
			if(msg.obj instanceof CheckEventsRsp){
				CheckEventsRsp mRsp = (CheckEventsRsp)msg.obj;
				if(mRsp.isOK()){
					// After the server accepts the check-all request, the stored reminders are
					// updated with null and the list is reloaded from the database.
					RemindDb.getInstance().updateEventType(null);
					
					getmHandler().sendEmptyMessage(INIT);
				}else{
					showToast(mRsp.getResultmessage());
				}
			}
			break;
		case ResponseMsg.CMD_CHECKEVENTINFO:// CheckEventInfoEvent 响应
			hideProgressBar();
			if(msg.obj instanceof CheckEventInfoRsp){
				CheckEventInfoRsp rsponse = (CheckEventInfoRsp)msg.obj;
				if(rsponse.isOK()){
					doOpAction(rsponse);
				}else{
					showToast(rsponse.getResultmessage());
				}
			}
			break;
		default:
			break;
		}
	}
	
	private int getCount(ArrayList<RemindEventInfo> list){
		int count = 0;
		for(RemindEventInfo info : list){
			if("0".equals(info.eventtype)){
				count++;
			}
		}
		return count;
	}
	
	/**
	 * 需要安装则下载并安装；允许使用则检查应用；需要提示则显示返回的错误描述
	 * @param rsp
	 */
	private void doOpAction(CheckEventInfoRsp rsp){
		// The checks run in order: install, then permit, then note. A reply with none of these set
		// does nothing. When no local app record exists, one is built from the reminder's appid
		// and the reply's type and size. The download URL always comes from the reply.
		if(rsp.isNeedInstallation()){//需要安装
			if(appInfo==null){
				appInfo = new AppDataInfo();
				appInfo.appid_ = currentRemindInfo.appid;
				appInfo.apptype = rsp.getApptype();
				appInfo.appSize_ = rsp.getFilesize();
			}
			appInfo.downloadurl = rsp.getDownloadurl();
			AppBiz.doDownloadApp(act, appInfo, true, false, true, true);
		}
		else if(rsp.isAppPermit()){
			AppBiz.doCheckAppBiz(Global.getInstance().getExmobiActivity(), rsp, appInfo);
		}else if(rsp.isNeedNote()){
			showToast(rsp.getResultmessage());
		}
	}
	
	/**
	 * 初始化整体布局
	 */
	@Override
	public void initLayout() {
		LayoutInflater mLi = LayoutInflater.from(act);
		contentView = mLi.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_remind"), null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		this.addView(contentView, params);
	}
	
	/**
	 * 长按事件下拉框
	 */
	private void initPopWindow(){
		// The long-press popup is 180 by 41 dp, converted to pixels for this device.
		int dip2pxW = ActivityUtil.dip2px(act, 180);
		int dip2pxH = ActivityUtil.dip2px(act, 41);
		titlePopup = new TitlePopup(act, dip2pxW, dip2pxH);
	}
	
	/**
	 * 广播，监听消息接收，刷新列表
	 */
	private class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast on the registered action triggers the same server refresh as
			// pull-to-refresh.
			refresh();
		}
	}
}
