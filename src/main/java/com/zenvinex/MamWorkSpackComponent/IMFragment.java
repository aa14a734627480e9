/*
 * Builds a message panel with three rows, a system-message row, a reminder row filled from
 * RemindDb and a channel row filled from ChannelDB, and keeps the last two current. onViewCreated
 * inflates the panel and fills the rows from local data. Later, onResume (through onLoad) and a
 * broadcast send refresh messages through getmHandler(). initHandler turns those messages into
 * HTTP requests, and its reply cases 8888 and 262176 match the msgno values set on the response
 * objects. The replies update the databases and the row views kept in fields. initHandler also
 * runs an app download: a GETAPPDOWNURL_MSGNO message requests the download URL, and the URL reply
 * starts the download.
 */
package com.zenvinex.MamWorkSpackComponent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine;
import com.welmerex.exmobi.mam.im.channel.db.ChannelDB;
import com.welmerex.exmobi.mam.im.remind.db.RemindDb;
import com.welmerex.exmobi.mam.push.PushAppInstall;
import com.welmerex.exmobi.mam.sdk.biz.app.AppBiz;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.event.GetAppDownloadUrlEvent;
import com.welmerex.exmobi.mam.sdk.net.event.GetChannelListEvent;
import com.welmerex.exmobi.mam.sdk.net.event.GetContentEvent;
import com.welmerex.exmobi.mam.sdk.net.event.GetEventListEvent;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.CMSChannelInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.ContentInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.RemindEventInfo;
import com.welmerex.exmobi.mam.sdk.net.rsp.GetChannelListRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.GetContentListRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.GetEventListRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.GetAppDownloadUrlRsp;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import com.welmerex.exmobi.mam.sdk.util.DateUtil;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.ui.activity.im.channel.ChannelListActivity;
import com.welmerex.exmobi.mam.ui.widget.ListViewonSingleTapUpListenner;
import com.welmerex.exmobi.mam.ui.widget.OnDeleteListioner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IMFragment extends BaseFragment implements
		OnDeleteListioner, ListViewonSingleTapUpListenner,
		DialogInterface.OnCancelListener  {
	/**
	 * what value for a message whose obj must be a PushAppInstall or null, since initHandler casts
	 * it and any other type throws ClassCastException; a non-null app triggers a download-URL
	 * request.
	 */
	public static final int GETAPPDOWNURL_MSGNO = 2006;
	
	private static final String TAG = IMFragment.class.getSimpleName();
	
	private View systemview;
	private View view_tx;
	/**
	 * Reminder row texts for the newest reminder's title, the unread badge and the newest
	 * reminder's time, written first by initDy and again by the CMD_GETEVENTLIST case.
	 */
	private TextView remindContent;
	private TextView remindNum;
	private TextView dbtxTime;
	/**
	 * App whose download URL was last requested; the URL reply reads it again to fill the item's
	 * appid and server version.
	 */
	private PushAppInstall appPush;
	/**
	 * ChannelDB singleton, fetched again with getInstance before each use and set to null in
	 * onDestroy.
	 */
	private ChannelDB db;
	private View view_tz;
	private TextView channelContent, channelNum;
	/**
	 * Channels from the latest channel-list reply; updateChannelInfo attaches content items to
	 * these, and attaches nothing while this is null.
	 */
	private ArrayList<CMSChannelInfo> channellist;
	MyBroadcastReciver noticeBroadcastReciver;
	
	private View msgnote_layout;
	private TextView msgnote_content;
	private View msgnote_btn;
	
	ImageView imageView_tz = null;
	TextView textView_tz = null;
	
	// 消息事件Handler
	Handler mMessageFragmentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}
	};
	
	private MamImComponent comm_; //所在的组件
	public void initView(MamImComponent comm) {
		this.comm_ = comm;
	}
	public IMFragment(Context c) {
		super(c);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	/**
	 * The owning component calls this before onViewCreated; it only registers the receiver and
	 * returns null, so the panel itself is built in onViewCreated.
	 */
	public View onCreateView() {
		Log.d(TAG, "onCreateView");
		initNoticeBroadcast();
		return null;
	}

	/**
	 * Each call creates and registers a new receiver and overwrites noticeBroadcastReciver, so
	 * onDestroy can unregister only the latest one.
	 */
	private void initNoticeBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fh.notify.new");
		intentFilter.addAction("com.fh.gtasks.push");
		noticeBroadcastReciver = new MyBroadcastReciver();
		act.registerReceiver(noticeBroadcastReciver, intentFilter);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "onViewCreated");
		// initPullView inflates page0 and fills its rows, so it has to run before initView
		// receives page0.
		initPullView(view);
		initView(view,page0);
		viewAction();
	}

	private void initPullView(View view) {
		LayoutInflater mLi = LayoutInflater.from(act);
		// The layout and every id and drawable are looked up by resource name through ResManager
		// instead of R constants.
		page0 = mLi.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_im_dy_layout"), null);
		
		initMsgNote(view);
		initDy(page0);
	}
	
	/**
	 * Root of the inflated panel; it stays null until initPullView runs, and getMamView hands it
	 * to the component.
	 */
	View page0=null;
	public View getMamView() {
		return page0;
	}

	private void initMsgNote(View view) {
	}
	
	 /**
	  * When shown, showbtn chooses VISIBLE or GONE for the note's button; hiding hides the whole
	  * note layout.
	  */
	 public void showMsgNote(boolean isShow,String str,boolean showbtn){
		if(isShow){
			msgnote_layout.setVisibility(View.VISIBLE);
			msgnote_content.setText(str);
			if(showbtn){
				msgnote_btn.setVisibility(View.VISIBLE);
			}else{
				msgnote_btn.setVisibility(View.GONE);
			}
		}else{
			msgnote_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化订阅列表的各个条目。
	 * @param DyView
	 */
	private void initDy(View DyView) {
		TextView textView;
		ImageView imageView;
		// Every row reuses the same child ids for head image, title, content, number and date, so
		// each lookup goes through its row view, not through DyView.
		systemview =  DyView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_item_im_xtxx"));
		imageView = (ImageView)systemview.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_dy_userheadimage"));
		textView = (TextView)systemview.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_dy_title"));
		imageView.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_info_icon_xtxx"));
		textView.setText("系统消息");
		systemview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		view_tx = DyView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_item_im_dbtx"));
		ImageView imageView_tx = (ImageView) view_tx.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_dy_userheadimage"));
		 TextView textView_tx = (TextView) view_tx.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_dy_title"));
		 remindContent = (TextView) view_tx.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_dy_content"));
		 remindNum = (TextView) view_tx.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_immessage_number"));
		 dbtxTime = (TextView) view_tx.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_dy_date"));
		 imageView_tx.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_info_icon_db"));
		textView_tx.setText("待办提醒");
		// Unread means eventtype "0": with types "0", "1", "0" the badge shows 2. Reminders are
		// read only after a successful login, so before that the row shows no badge and the
		// fallback text.
		int unReadNum = 0 ;
		ArrayList<RemindEventInfo> remindInfos = new ArrayList<RemindEventInfo>();
		if(MamExmobiSdkEngine.isLoginSuccess) {
			RemindDb database	= RemindDb.getInstance();	
			remindInfos.addAll(database.queryAllRemind());
			for (RemindEventInfo remindEventInfo : remindInfos) {
				if ("0".equals(remindEventInfo.eventtype)) {
					unReadNum++;
				}
			}
		}  
		if( unReadNum != 0) {
			notifyUnReadNumChange(unReadNum);
			remindNum.setVisibility(View.VISIBLE);
			remindNum.setText(String.valueOf(unReadNum));
		}else{
			remindNum.setVisibility(View.GONE);
		}
		// Only the first entry from queryAllRemind supplies the shown title and time.
		if (remindInfos != null && remindInfos.size() > 0) {
			remindContent.setVisibility(View.VISIBLE);
			dbtxTime.setVisibility(View.VISIBLE);
			dbtxTime.setText(DateUtil.generateTimeDescription(remindInfos.get(0).timestamp)); 
			remindContent.setText(remindInfos.get(0).title);
		} else {
			remindContent.setVisibility(View.VISIBLE);
			remindContent.setText("移动小秘书，轻松办公"); 
			dbtxTime.setVisibility(View.GONE);
		}
		
		//待办提醒
		view_tx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					MamExmobiSdkEngine.openRemindUndo();
			}
		});
		
		//订阅通知
		view_tz = DyView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_item_im_tzgg"));
		imageView_tz = (ImageView) view_tz.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_dy_userheadimage"));
		textView_tz = (TextView) view_tz.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_dy_title"));
		channelContent = (TextView) view_tz.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_dy_content"));
		channelNum = (TextView) view_tz.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_immessage_number"));
		// channelNum becomes a square whose side is ActivityUtil.dip2px(act, 10) and is never
		// given text, so on this row it only shows or hides; if it has no layout params, new
		// RelativeLayout.LayoutParams of that size are made.
		ViewGroup.LayoutParams layoutParam = channelNum.getLayoutParams();
		int changeGsize = ActivityUtil.dip2px(act, 10);
		if( layoutParam != null ){
			layoutParam.height = changeGsize;
			layoutParam.width = changeGsize;
		}else{
			layoutParam = new RelativeLayout.LayoutParams(changeGsize, changeGsize);
		}
		channelNum.setLayoutParams(layoutParam);
		imageView_tz.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_info_icon_dyh"));
		textView_tz.setText("订阅频道");
		db = ChannelDB.getInstance();
		// The dot and text come from what ChannelDB already holds, before any reply arrives.
		if (db.hasUnread()) {
			channelNum.setVisibility(View.VISIBLE);
		} else {
			channelNum.setVisibility(View.GONE);
		}
		String latestmsg = db.getLatestContent();
		if (latestmsg != null) {
			channelContent.setText(latestmsg);
		}else{
			channelContent.setText("通知、资讯早知道");
		}
		view_tz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(act, ChannelListActivity.class);
				 act. startActivity(intent);		
			}
		});
		
		// The network refresh starts only after every row view field is set, because the reply
		// cases write to remindNum, channelNum and channelContent.
		refreshTzxx();
	}

	public void onStart() {
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		// onLoad runs before super.onResume, so every resume sends the refresh requests again and
		// checks row visibility again.
		onLoad();
		super.onResume();
	}

	public void onPause() {
		L.d(TAG, "onPause");
		isPaused=true;
	}

	/**
	 * Reminder-row visibility is checked only after a successful login, while channel-row
	 * visibility is checked every time.
	 */
	public void onLoad() {
		Log.d(TAG, "onLoad");
		 refreshTzxx();
		 if(MamExmobiSdkEngine.isLoginSuccess) {
			 checkRemindView();
			}
			checkTZView();
	}
	
	
	/**
	 * The row shows only when RemindDb holds at least one reminder, and MamExmobiSdkEngine is then
	 * told the items changed; only true is ever passed, so an empty table hides the row without
	 * any notification.
	 */
	private void checkRemindView() {
		RemindDb database	= RemindDb.getInstance();
	    ArrayList<RemindEventInfo> rInfo = database.queryAllRemind();
		 if(rInfo != null && rInfo.size() > 0 ) {
			 view_tx.setVisibility(View.VISIBLE);
				MamExmobiSdkEngine.notifyMamItemsChange(true);
		 } else {
			 view_tx.setVisibility(View.GONE);
		 }
	}
	
	/**
	 * Same rule as checkRemindView for the channel row, counting what ChannelDB.queryAllChannel
	 * returns.
	 */
	private void checkTZView() {
		db = ChannelDB.getInstance();
		List<CMSChannelInfo> objects = db.queryAllChannel();
		if(  objects != null && objects.size() > 0) {
			view_tz.setVisibility(View.VISIBLE);
			MamExmobiSdkEngine.notifyMamItemsChange(true);
		} else {
			view_tz.setVisibility(View.GONE);
		}
	}
	
	public int notifyUnReadNumChange(int unReadNum) {
		return unReadNum;
	}
	
	/**
	 * 20005 starts the channel chain 20005, 8888, 262176 in initHandler; 20007 asks for the
	 * reminder list and is sent only after a successful login.
	 */
	private void refreshTzxx() {
		Log.d(TAG, "订阅频道刷新");
		getmHandler().sendEmptyMessage(20005);
		if(MamExmobiSdkEngine.isLoginSuccess){
			getmHandler().sendEmptyMessage(20007);
		}
	}

	public void onHiddenChanged(boolean hidden) {
		Log.d(TAG, "onHiddenChanged,"+hidden);
	}
	
	@Override
	public void initHandler(Message msg) {
		// The channel chain runs in steps: 20005 requests the channel list with msgno 8888, then
		// 8888 stores the list and requests content with msgno 262176, then 262176 attaches the
		// content and updates the channel row.
		switch (msg.what) {
		case 20005: {
			GetChannelListEvent req = new GetChannelListEvent();
			GetChannelListRsp rsp = new GetChannelListRsp();
			rsp.setMsgno(8888);
			sendHttpMsg(req, rsp);
		}
			break;
		case 20007: {
			GetEventListEvent reqst = new GetEventListEvent();
			GetEventListRsp responce = new GetEventListRsp();
			sendHttpMsg(reqst, responce);
		}
			break;
		case 8888: {
			// channellist is replaced only when obj is a ResponseMsg, but the content request
			// below is sent either way; while channellist is null, updateChannelInfo leaves the
			// content unattached.
			if (msg.obj instanceof ResponseMsg) {
				GetChannelListRsp rs = (GetChannelListRsp) msg.obj;
				db = ChannelDB.getInstance();
				db.updateChannel(rs.getList());
				channellist = rs.getList();
			}
			GetContentEvent request = new GetContentEvent();
			GetContentListRsp rsponse = new GetContentListRsp();
			rsponse.setMsgno(262176);
			sendHttpMsg(request, rsponse);
		}
			break;
		case 262176:
			if (msg.obj instanceof ResponseMsg) {
				GetContentListRsp rs = (GetContentListRsp) msg.obj;
				updateChannelInfo(rs.getList());
				checkTZView();
			}
			break;
		// Reply to the GETAPPDOWNURL_MSGNO request; it hides that case's progress bar whatever the
		// outcome and downloads only when the reply is OK and carries a download URL.
		case ResponseMsg.Command_Emp_GETAPPDOWNLOADURL: {
			hideProgressBar();
			if (msg.obj instanceof GetAppDownloadUrlRsp) {
				GetAppDownloadUrlRsp cir = (GetAppDownloadUrlRsp) msg.obj;

				if (cir.isOK()) {
					if(cir.downloadurl != null){
					AppDataInfo item = new AppDataInfo();
					// Without appPush the item gets no appid or server version.
					if (appPush != null) {
						item.appid_ = appPush.getAppid();
						item.serversion_ = appPush.getAppVersion();
					}
					String filesize=cir.filesize;
					// A size of "0.0" gives an empty description, which skips the reformatting
					// below; any other size is parsed and rewritten by Utils.parseNetSize.
					if(filesize.equals("0.0")){
						item.appSizeDescription_="";
					}else{
						item.appSizeDescription_=filesize;
					}
					//校正文件大小
					if(StringUtils.isNotEmpty(item.appSizeDescription_))
					{
						float appsize = Utils.parseToFloat(item.appSizeDescription_, 0);
						item.appSize_ = (int)appsize;
						String filesizetemp = Utils.parseNetSize(appsize);
						item.appSizeDescription_ = filesizetemp;
					}
					item.filesize=filesize;
					// appSize_ is set again from the raw filesize, so this value wins; the int
					// cast drops the fraction, so 2.7 becomes 2.
					float appsize = Utils.parseToFloat(filesize, 0);
					item.appSize_ = (int)appsize;
					item.name_ = cir.appName;
					item.artworkurl = cir.artworkurl;
					item.downloadurl = cir.downloadurl;
					item.apptype = cir.apptype;
						AppBiz.doDownloadApp(act, item, true, false, true, true);
					}
				} else {
					// On failure the server's message is shown as a short toast, and nothing is
					// shown when it is empty.
					String resultmessage = cir.getResultmessage();
					if (StringUtils.isNotEmpty(resultmessage)) {
						Toast.makeText(act, resultmessage, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
			break;
		case GETAPPDOWNURL_MSGNO:  {
			// Shows the progress bar that the Command_Emp_GETAPPDOWNLOADURL case hides, and keeps
			// appPush for that case to fill in the download item.
			showProgressBar();
			appPush = (PushAppInstall) msg.obj;
			if (appPush != null) {
				// 构造获取下载app地址的url请求
				GetAppDownloadUrlEvent appReq = new GetAppDownloadUrlEvent();
				GetAppDownloadUrlRsp appRsp = new GetAppDownloadUrlRsp();
				appReq.appid_ = appPush.getAppid();
				appReq.appVersion =  appPush.getAppVersion();
				appReq.type = appPush.getAppType();
				sendHttpMsg(appReq, appRsp);
				
			}
		}
			break;
		// Reads reminders back from RemindDb, not from msg.obj, and repeats initDy's count and
		// text logic, except that an empty badge or time is made INVISIBLE, keeping its space,
		// where initDy uses GONE.
		case ResponseMsg.CMD_GETEVENTLIST: {
			RemindDb database = RemindDb.getInstance();
			ArrayList<RemindEventInfo> remindInfos = database
					.queryAllRemind();
			int unReadNum = 0;
			for (RemindEventInfo remindEventInfo : remindInfos) {
				if ("0".equals(remindEventInfo.eventtype)) {
					unReadNum++;
				}
			}
			if (unReadNum != 0) {
				remindNum.setVisibility(View.VISIBLE);
				remindNum.setText(String.valueOf(unReadNum));
				notifyUnReadNumChange(unReadNum);
			} else {
				remindNum.setVisibility(View.INVISIBLE);
			}
			if (remindInfos != null && remindInfos.size() > 0) {
				remindContent.setVisibility(View.VISIBLE);
				dbtxTime.setVisibility(View.VISIBLE);
				dbtxTime.setText(DateUtil.generateTimeDescription(remindInfos.get(0).timestamp));
				remindContent.setText(remindInfos.get(0).title);
			} else {
				remindContent.setVisibility(View.VISIBLE);
				remindContent.setText("移动小秘书，轻松办公");
				dbtxTime.setVisibility(View.INVISIBLE);
			}
			// After the texts are set, this decides whether the whole reminder row shows.
			checkRemindView();
		}
			break;
		default:
			break;
	}
	}
	
	private void initView(View view,View child) {
	}

	private void viewAction() {
	}
	
	public void onDestroy() {
		// All three steps share one try, so if unregisterReceiver throws, channellist and db are
		// left unchanged.
		try {
			act.unregisterReceiver(noticeBroadcastReciver);
			if (channellist != null) {
				channellist.clear();
				channellist = null;
			}
			db=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Gives each channel the content items with an equal channelCode, checking every channel against
	 * every content item. mContentInfos holds only this reply's items. Does nothing when either list
	 * is null.
	 */
	public void updateChannelInfo(ArrayList<ContentInfo> contentlist) {
		if (channellist == null || contentlist == null) {
			return;
		}
		for (Iterator<CMSChannelInfo> iterator = channellist.iterator(); iterator
				.hasNext();) {
			CMSChannelInfo channelInfo = iterator.next();
			// Cleared first so a channel keeps no items from an earlier reply and stays null when
			// nothing in this reply matches.
			channelInfo.mContentInfos = null;
			for (Iterator<ContentInfo> iterator2 = contentlist.iterator(); iterator2
					.hasNext();) {
				ContentInfo contentInfo = iterator2.next();
				// With channels A and B, items a1 and a2 coded A and x1 coded C, A gets [a1, a2],
				// B stays null and x1 goes nowhere, though updateContent below still stores it.
				if (channelInfo.channelCode.equals(contentInfo.channelCode)) {
					if (channelInfo.mContentInfos == null) {
						channelInfo.mContentInfos = new ArrayList<ContentInfo>();
					}
					channelInfo.mContentInfos.add(contentInfo);
				}
			}
		}
		// Each channel's latest content and the full item list are stored before hasUnread and
		// getLatestContent are read, so the dot and text reflect this reply.
		db = ChannelDB.getInstance();
		db.updateLatestContent(channellist);
		db.updateContent(contentlist);
		if (db.hasUnread()) {
			channelNum.setVisibility(View.VISIBLE);
		} else {
			channelNum.setVisibility(View.INVISIBLE);
		}
		String latestmsg = db.getLatestContent();
		if (latestmsg != null) {
			channelContent.setVisibility(View.VISIBLE);
			channelContent.setText(latestmsg);
		}else{
			channelContent.setText("通知、资讯早知道");
			channelContent.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onSingleTapUp() {
		
	}

	/**
	 * Any position can be deleted.
	 */
	@Override
	public boolean isCandelete(int position) {
		return true;
	}

	@Override
	public void onBack() {
		
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		
	}

	/**
	 * Only com.fh.gtasks.push leads to work: after a successful login it posts 20007 to reload the
	 * reminder list.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.fh.notify.new")) {
			}else if (action.equals("com.fh.gtasks.push")) {
					if (MamExmobiSdkEngine.isLoginSuccess) {
						getmHandler().sendEmptyMessage(20007);
					}
			}
		}
	}


}
