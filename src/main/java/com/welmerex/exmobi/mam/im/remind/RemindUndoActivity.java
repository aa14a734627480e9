/*
 * Lists the user's reminders from the local RemindDb in a pull-to-refresh list and keeps the list
 * in step with the server. Work passes through handler messages: INIT_MSGLIST asks the server for
 * the event list, a successful reply (EVENT_LISTNO) posts INIT, INIT reloads the database into the
 * adapter, and INIT then posts INIT_NOTEVIEW to show or hide the empty-list note. Tapping a
 * reminder either hands off to an installed app or sends CheckEventInfo, whose reply leads
 * doOpAction to a download, an app check or a toast. Push broadcasts, pull-down, the mark-all-read
 * button and the long-press delete popup all end up in this same reload cycle.
 */
package com.welmerex.exmobi.mam.im.remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.welmerex.exmobi.mam.ui.activity.app.BaseActivity;
import com.welmerex.exmobi.mam.ui.widget.TitlePopup;
import com.welmerex.exmobi.mam.ui.widget.XListView;

import java.util.ArrayList;
import java.util.Date;

public class RemindUndoActivity extends BaseActivity{

	private XListView im_remind_list;
	private RemindAdapter adapter;
	/**
	 * EVENT_LISTNO is set as the reply code of the list request. The other constants are internal
	 * handler codes, while replies to the check requests arrive under ResponseMsg.CMD_* codes.
	 */
	public static final int  EVENT_LISTNO = 20007, CHECKEVENTINFO = 18, CHECKEVENTS = 19, INIT = 9,
			INIT_MSGLIST = 16, INIT_NOTEVIEW = 17;
	/**
	 * INIT posts INIT_NOTEVIEW only while this flag is true.
	 */
	boolean isRefreshingStop = true;
	private ArrayList<RemindEventInfo> list;
	private AppDataInfo appInfo;
	/**
	 * Set by an item click, then read by the CHECKEVENTINFO step and by doOpAction; appInfo is
	 * null when the app is not found locally.
	 */
	private RemindEventInfo currentRemindInfo;
	private TextView note_view;
	private TitlePopup titlePopup;
	/**
	 * 初始化事件广播接受者
	 */
	private void initNoticeBroadcast() {
		// Any broadcast with this action triggers refresh. The receiver is registered in onCreate
		// and removed in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fh.gtasks.push");
		noticeBroadcastReciver = new MyBroadcastReciver();
		registerReceiver(noticeBroadcastReciver, filter);
	}

	/**
	 * 接收push消息，刷新提醒列表
	 */
	private class	MyBroadcastReciver	extends	BroadcastReceiver	{

		@Override
		public	void	onReceive(Context	context,	Intent	intent)	{
			refresh();
		}
	}

	private	MyBroadcastReciver noticeBroadcastReciver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_act_remind_title"));
		// With a "from" extra the list is fetched from the server first; without one only the
		// local database is shown. refresh dereferences im_remind_list, which findAllButton
		// assigns.
		if(getIntent().getStringExtra("from")!=null){
			//从服务器刷新列表
			refresh();					
		}else{
			getmHandler().sendEmptyMessage(INIT);
		}
		//注册push接收者
		initNoticeBroadcast();
	}
	
	/**
	* 刷新事件提醒的列表消息
	*/
	public void refresh(){
	//开始下拉刷新
		im_remind_list.beginRefesh();
		// The list request's reply, handled under EVENT_LISTNO, ends the refresh spinner started
		// above.
		getmHandler().sendEmptyMessage(INIT_MSGLIST);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		showThirdBtnLayout(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_navbar_dbtx_selector"));
		note_view = (TextView)findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_note_view"));
		note_view.setText("暂无待办提醒");
		im_remind_list = (XListView)findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_im_remind_list"));
		// The adapter has to exist before INIT runs, because INIT writes into it.
		adapter = new RemindAdapter(this);
		im_remind_list.setAdapter(adapter);
		im_remind_list.setRefreshTime(DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		initPopWindow();
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		// The load-more footer is off; more rows are revealed by the scroll listener below, which
		// widens the adapter's window.
		im_remind_list.setPullLoadEnable(false);
		im_remind_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//判断是否正在显示进度条
				if(isProgressBarShown()){
					return;
				}
								
				//从提醒消息列表中，获取该条的eventid和appid
				Object item = parent.getItemAtPosition(position);
				
				// Anything other than a RemindEventInfo, null included, is ignored.
				if(item != null && item instanceof RemindEventInfo) {
				
					currentRemindInfo = (RemindEventInfo) item;
					
					appInfo = AppManager.getInstance().getApp(currentRemindInfo.appid, currentRemindInfo.apptype);//从数据库中找对应的app
						
					if(appInfo!=null){
						currentRemindInfo.appversion = appInfo.version_;
						// When the apk is present, the appid goes to Utils.installApp and the
						// method returns early, so the reminder is neither checked on the server
						// nor marked read.
						if(appInfo.isApkExist(RemindUndoActivity.this)){
							//应用已安装
							Utils.installApp(RemindUndoActivity.this, appInfo.appid_);
							return;
						}
					}
					//校验提醒信息
					getmHandler().sendEmptyMessage(CHECKEVENTINFO);
					
					//更新为已读
					RemindDb db = RemindDb.getInstance();
					// The reminder is marked read in the database, and only the tapped row's dot
					// is hidden instead of reloading the list; the CHECKEVENTINFO message posted
					// just before reads currentRemindInfo when it is handled.
					db.updateEventType(currentRemindInfo);
					ImageView read = (ImageView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_remindmsg_unread"));
					if(read.getVisibility() == View.VISIBLE) {
						read.setVisibility(View.GONE);
					}								
				}
			}
		});
		
		im_remind_list.setXListViewListener(new XListView.IXListViewListener(){
			//下拉刷新
			public void onRefresh() {
				getmHandler().sendEmptyMessage(INIT_MSGLIST);
			}
			
			//上拉加载更多
			public void onLoadMore() {
				
			}
		
		});
		
		im_remind_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, View view,
					final int position, long id) {
				
				//显示删除菜单
				titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
					
					@Override
					public void onItemClick(int index) {
						// A new listener is set on each long press so it captures that press's
						// position. Index 0 deletes the pressed reminder, index 1 passes null to
						// clear them all, and either way INIT reloads the list.
						if(index==0){//删除单条提醒消息
							RemindDb db = RemindDb.getInstance();
							Object item = parent.getItemAtPosition(position);
							if(item instanceof RemindEventInfo){
								db.deleteRemind((RemindEventInfo) item);
							}
						}else if(index ==1){//清空提醒消息
							RemindDb db = RemindDb.getInstance();
							db.deleteRemind(null);
						}
						getmHandler().sendEmptyMessage(INIT);
						titlePopup.dismiss();
					}
				});
				titlePopup.show(view);
				return true;
			}});
		
		im_remind_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops with the last row visible, the adapter's window grows by
				// ten rows, or a toast reports that nothing more is left.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					//滚动到底部
					if(adapter.hasMore()) {
						adapter.setNum();
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(RemindUndoActivity.this, "无更多提醒消息", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		mobark_img_third.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isProgressBarShown()){
					return;
				}
				
				// The reply arrives under ResponseMsg.CMD_CHECKEVENTS, where a success marks every
				// reminder read in the database. The progress bar shown here also blocks item taps
				// until the reply comes back.
				CheckEventsEvent reqst = new CheckEventsEvent();
				CheckEventsRsp responce = new CheckEventsRsp();
				sendHttpMsg(reqst, responce);

				showProgressBar();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initNoticeBroadcast.
		unregisterReceiver(noticeBroadcastReciver);
		super.onDestroy();
	}
	@Override
	public void initHandler(  Message msg ) {
		int what=msg.what;
		switch (what) {
			//查询提醒列表返回
			case EVENT_LISTNO:{
				if(msg.obj instanceof GetEventListRsp){
					GetEventListRsp rsp = (GetEventListRsp) msg.obj;
					if(rsp.isOK()){
						im_remind_list.onRefreshComplete();
						im_remind_list.setRefreshTime(DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
						isRefreshingStop = true;
						getmHandler().sendEmptyMessage(INIT);
					}else{
						// On failure the spinner stops and the error is logged, but INIT is not
						// posted, so the list keeps what it showed before.
						im_remind_list.onRefreshComplete();
						L.e(getClass().getSimpleName(), "GetEventList error:"+rsp.getResultmessage());
					}
				}
				break;
			}
			case INIT_MSGLIST:{
				GetEventListEvent reqst = new GetEventListEvent();
				GetEventListRsp responce = new GetEventListRsp();
				// This reply code makes the response come back to this handler as EVENT_LISTNO.
				responce.setMsgno(EVENT_LISTNO);
				sendHttpMsg(reqst, responce);
				break;
			}
			case INIT:{
				//取本地数据库的列表消息，然后刷新界面
				list = RemindDb.getInstance().queryAllRemind();
				adapter.setData(list);
				adapter.notifyDataSetChanged();
				if(isRefreshingStop){
					getmHandler().sendEmptyMessage(INIT_NOTEVIEW);
				}
				break;
			}
			case INIT_NOTEVIEW:{
				// The adapter reports 0 only when it holds no events, because the paging window is
				// at least ten rows.
				if(adapter.getCount() == 0) {
					note_view.setVisibility(View.VISIBLE);
				} else {
					note_view.setVisibility(View.GONE);
				}
				break;
			}
			//查看提醒内容
			case ResponseMsg.CMD_CHECKEVENTINFO:{
				// Hides the progress bar that the CHECKEVENTINFO step showed.
				hideProgressBar();
				if(msg.obj instanceof CheckEventInfoRsp){
					CheckEventInfoRsp rsponse = (CheckEventInfoRsp) msg.obj;
					if(rsponse.isOK()){
						doOpAction(rsponse);
					}else{
						showToast(rsponse.getResultmessage());
					}
				}
				break;
			}
			case CHECKEVENTINFO:{
				showProgressBar();
				CheckEventInfoEvent req = new CheckEventInfoEvent();
				CheckEventInfoRsp rsp = new CheckEventInfoRsp();
				// Uses the reminder saved by the last click; appversion is set only when the app
				// was found in the local database.
				req.appid = currentRemindInfo.appid;
				req.eventid = currentRemindInfo.eventid;
				req.appversion = currentRemindInfo.appversion;
				sendHttpMsg(req, rsp);
				break;
			}
			//全部标记已读
			case ResponseMsg.CMD_CHECKEVENTS:{
				hideProgressBar();
				if(msg.obj instanceof CheckEventsRsp){
					CheckEventsRsp rsp = (CheckEventsRsp) msg.obj;
					if(rsp.isOK()){
						RemindDb db = RemindDb.getInstance();
						db.updateEventType(null);
						getmHandler().sendEmptyMessage(INIT);
					}else{
						showToast(rsp.getResultmessage());
					}
				}
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Counts unread entries, those with eventtype "0". For example, types "0", "1", "0" give 2.
	 * The list must not be null.
	 */
	private int getCount(ArrayList<RemindEventInfo> list) {
		int count = 0;
		for(RemindEventInfo info:list) {
			if("0".equals(info.eventtype)) {
				count ++;
			}
		}
		return count;
	}
	
	@Override
	public void initLayout() {
		setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_remind"));
	}
	
	/**
	* 下载安装app操作
	* @param rsponse
	*/
	private void doOpAction(CheckEventInfoRsp rsponse) {

		// The checks run in a fixed order: installation needed first, then app permitted, then a
		// note; if none applies, nothing happens.
		if(rsponse.isNeedInstallation()){//如果需要安装
			// When the app was not found locally, a minimal AppDataInfo is built from the reminder
			// and the response.
			if(appInfo==null){
				appInfo = new AppDataInfo();
				appInfo.appid_ = currentRemindInfo.appid;
				appInfo.apptype = rsponse.getApptype();
				appInfo.appSize_ = rsponse.getFilesize();
			}
			
			// The download URL is always taken from the response, even when appInfo came from the
			// local database.
			appInfo.downloadurl = rsponse.getDownloadurl();
			AppBiz.doDownloadApp(this, appInfo,true,false,true,true);
		}else if(rsponse.isAppPermit()){
			// Passes the activity held by Global, not this screen.
			AppBiz.doCheckAppBiz(Global.getInstance().getExmobiActivity(), rsponse, appInfo);
		}else if(rsponse.isNeedNote()){
			showToast(rsponse.getResultmessage());
		}
	
	}
	
	//初始化popwindow
	private void initPopWindow() {
		// The popup is 180 by 41 dp, converted to pixels for this screen's density.
		int with = ActivityUtil.dip2px(this, 180);
		int height = ActivityUtil.dip2px(this, 41);
		// 实例化标题栏弹窗
		titlePopup = new TitlePopup(this,with,height);
		
	}
}
