/*
 * Shows one subscription channel passed in through Intent extras and lets the user follow it,
 * unfollow it, enter it or open its history. onCreate prepares circular image options and keeps
 * the Intent, then init fills the views from the extras and picks the button labels from the
 * follow state. Button taps post message 1 or 2 to the handler, and initHandler sends the
 * attention request. On a successful reply it either deletes the channel from ChannelDB and
 * closes, or refetches the channel list and, once that reply arrives as message 8888, stores it
 * and opens the content list.
 */
package com.welmerex.exmobi.mam.ui.activity.im.channel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.im.channel.db.ChannelDB;
import com.welmerex.exmobi.mam.sdk.model.GlobalSet;
import com.welmerex.exmobi.mam.sdk.net.event.ChannelAttentionEvent;
import com.welmerex.exmobi.mam.sdk.net.event.GetChannelListEvent;
import com.welmerex.exmobi.mam.sdk.net.obj.CMSChannelInfo;
import com.welmerex.exmobi.mam.sdk.net.rsp.ChannelAttantionRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.GetChannelListRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.ui.activity.app.BaseActivity;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ChannelDetailActivity extends BaseActivity {
	private ImageView channel_img;
	private TextView channel_name;
	private TextView channel_code;
	private TextView channel_function;
	private TextView channel_attend, channel_deattend;
	private RelativeLayout history_view;
	/**
	 * The launching Intent, kept so later handlers can read extras such as channelCode again.
	 */
	private Intent it;
	private CMSChannelInfo info;
	/**
	 * Follow state, read once from the isAttention extra and not changed after a request, so the
	 * 1046 reply uses it to tell an unfollow (true) from a follow (false).
	 */
	private boolean isAttended;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		
		// Images with no URI fall back to the default drawable, are cached in memory and on disk,
		// and are drawn as circles.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(ResManager.getInstance()
				.getResourcesIdentifier("R.drawable.exmobi_mam_sdk_img_default"))
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new CircleBitmapDisplayer())
		.build();
		
		imageLoader = ImageLoader.getInstance();
		it = getIntent();
		
		init();
	}

	/**
	 * Uses the view fields assigned in findAllButton, so those must already be set when onCreate
	 * reaches this call.
	 */
	private void init() {
		
		// Copies the extras into info; any missing extra leaves its field null.
		info = new CMSChannelInfo();
		info.channelName = it.getStringExtra("channelName");
		info.channelCode = it.getStringExtra("channelCode");
		info.logoUrl = it.getStringExtra("logoUrl");
		info.description = it.getStringExtra("description");
		info.channelType = it.getStringExtra("channelType");
		info.isAttention = it.getStringExtra("isAttention");
		info.summary = it.getStringExtra("summary");
		
		IsAttend();
		
		setTitle(it.getStringExtra("channelName"));
		// The logo address is the server base, then "/files", then the logoUrl extra; a logoUrl of
		// "/a.png" gives base + "/files/a.png". String concatenation turns a missing extra into
		// the text "null".
		imageLoader.displayImage(GlobalSet.MOSSSL_URL+"/files"+it.getStringExtra("logoUrl"), channel_img, options);
		channel_name.setText(it.getStringExtra("channelName"));
		channel_code.setText("订阅号："+it.getStringExtra("channelCode"));
		channel_function.setText(it.getStringExtra("summary"));
		
		// A followed channel gets the enter label and keeps its unfollow button unless its type is
		// "0", so type "0" channels cannot be unfollowed from this screen; an unfollowed channel
		// shows only the follow button.
		if(isAttended){
			channel_attend.setText("进入订阅号");
			if("0".equals(info.channelType)){
				channel_deattend.setVisibility(View.GONE);
			}
		}else{
			channel_attend.setText("关注");
			channel_deattend.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only the exact string "1" counts as followed; null or any other value gives false.
	 */
	private void IsAttend() {
		if ("1".equals(info.isAttention)) {
			isAttended = true;
		} else {
			isAttended = false;
		}
	}

	/**
	 * 处理网络消息的回调
	 * 
	 * @param msg
	 */
	@Override
	public void initHandler(Message msg) {
		ChannelDB db = null;
		switch (msg.what) {
		/* 关注 */
		case 1:
			showProgressBar();
			// Attention value "1" asks the server to follow the channel given by the channelCode
			// extra; case 2 sends "0" to unfollow.
			ChannelAttentionEvent req = new ChannelAttentionEvent();
			ChannelAttantionRsp rsp = new ChannelAttantionRsp();
			req.setAttention("1");
			req.setChannelCode(it.getStringExtra("channelCode"));
			sendHttpMsg(req, rsp);
			break;
		/* 取消关注 */
		case 2:
			showProgressBar();
			ChannelAttentionEvent reqC = new ChannelAttentionEvent();
			ChannelAttantionRsp rspC = new ChannelAttantionRsp();
			reqC.setAttention("0");
			reqC.setChannelCode(it.getStringExtra("channelCode"));
			
			sendHttpMsg(reqC, rspC);
			break;
		/* 关注/取消关注 返回 */
		case 1046:
			hideProgressBar();
			if (msg.obj instanceof ChannelAttantionRsp) {
				ChannelAttantionRsp rsp1 = (ChannelAttantionRsp) msg.obj;

				if (rsp1.isOK()) {
					setResult(RESULT_OK);
					// isAttended still holds the state from before the request, so true here means
					// an unfollow just succeeded: the local row keyed by channel name is removed
					// and the screen closes.
					if (isAttended) {
						db = ChannelDB.getInstance();
						db.delete(info.channelName);
						finish();
					} else {
						// After a follow the channel list is fetched again; setMsgno(8888) sends
						// its reply to the case below.
						GetChannelListEvent req1 = new GetChannelListEvent();
						GetChannelListRsp channleRsp = new GetChannelListRsp();
						channleRsp.setMsgno(8888);
						sendHttpMsg(req1, channleRsp);
					}
				} else {
					showToast(rsp1.getResultmessage());
				}
			}

			break;
		/* 获取订阅号列表返回 */
		case 8888:
			if (msg.obj instanceof ResponseMsg) {
				GetChannelListRsp rs = (GetChannelListRsp) msg.obj;
				// On success the new list is written to ChannelDB before the content list opens
				// and this screen closes; a failed reply does nothing here.
				if (rs.isOK()) {
					ChannelDB.getInstance().updateChannel(rs.getList());
					Intent intent = new Intent(this, ContentListActivity.class);
					intent.putExtra("channelcode", info.channelCode);
					intent.putExtra("channelname", info.channelName);
					startActivityForResult(intent, 1);
					finish();
				}
			}
			break;
		}
	}
	
	@Override
	public void initLayout() {
		setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_channel_detail"));
		
	}
	
	@Override
	public void findAllButton() {
		super.findAllButton();
		
		channel_img = (ImageView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_channel_img"));
		channel_name = (TextView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_channel_name"));
		channel_code = (TextView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_channel_code"));
		channel_function = (TextView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_function_content"));
		channel_attend = (TextView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_channel_attend_btn"));
		channel_deattend = (TextView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_channel_deattend_btn"));
		history_view = (RelativeLayout) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_history_layout"));

	}
	
	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		channel_attend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A followed channel opens its content list directly and closes this screen;
				// otherwise the follow request goes to the handler as message 1.
				if(isAttended){
					setResult(RESULT_OK);
					Intent it = new Intent(ChannelDetailActivity.this, ContentListActivity.class);
					it.putExtra("channelcode", info.channelCode);
					it.putExtra("channelname", info.channelName);
					startActivity(it);
					finish();
				}else {
					getmHandler().sendEmptyMessage(1);
				}
			}
		});
		channel_deattend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getmHandler().sendEmptyMessage(2);
			}
		});
		// Opens the content list in history mode through the ISHISTORY extra and keeps this screen
		// open.
		history_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(ChannelDetailActivity.this, ContentListActivity.class);
				it.putExtra("channelcode", info.channelCode);
				it.putExtra("channelname", info.channelName);
				it.putExtra("ISHISTORY", true);
				startActivity(it);
			}
		});

	}
}
