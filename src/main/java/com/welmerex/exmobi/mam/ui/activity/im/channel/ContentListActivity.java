/*
 * Shows a channel's content grouped by publish time, in one of two modes chosen by the ISHISTORY
 * extra. In normal mode the groups are built from ChannelDB, and a popup on a group can delete
 * that group or the whole channel's content. In history mode the screen queries the server; each
 * query starts at timestamp "0" and asks for limit items, and HandlerResponse regroups the reply
 * and grows limit, so scrolling to the bottom refetches a larger set that replaces the shown data.
 * Both modes open ChannelDetailActivity with request code 1, and an OK result closes this screen.
 */
package com.welmerex.exmobi.mam.ui.activity.im.channel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.im.channel.db.ChannelDB;
import com.welmerex.exmobi.mam.sdk.net.event.GetContentEvent;
import com.welmerex.exmobi.mam.sdk.net.obj.CMSChannelInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.ContentInfo;
import com.welmerex.exmobi.mam.sdk.net.rsp.GetContentListRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import com.welmerex.exmobi.mam.ui.activity.app.BaseActivity;
import com.welmerex.exmobi.mam.ui.adapter.channel.ContentListAdapter;
import com.welmerex.exmobi.mam.ui.widget.TitlePopup;

import java.util.ArrayList;

public class ContentListActivity extends BaseActivity {
	private ListView list;
	private ContentListAdapter adapter;
	private ArrayList<CMSChannelInfo> channelInfos;
	private TextView notice;
	private ArrayList<String> timelist;
	private Intent intent;
	private ChannelDB db;
	private String channelCode; // 频道号
	/**
	 * Stays true while each history reply fills the requested limit; checked by the scroll
	 * listener before querying again.
	 */
	private boolean hasMore; // 是否查询更多
	/**
	 * Item count asked for in the next history query; starts at 20 and grows by 20 after each full
	 * reply.
	 */
	private int limit; // 查询multi条件包含的limit信息

	private final int QUERY_HISTOTY = 1;
	private String ChannelTitle; // 频道名称

	/** 弹出窗 **/
	private TitlePopup titlePopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		intent = getIntent();
		channelCode = intent.getStringExtra("channelcode");
		ChannelTitle = intent.getStringExtra("channelname");
		if (intent.getBooleanExtra("ISHISTORY", false)) {
			setTitle("查看历史消息");
			// 从服务器获取20条历史消息
			getmHandler().sendEmptyMessage(QUERY_HISTOTY);
			channelInfos = new ArrayList<CMSChannelInfo>();
			// These must be set before the queued query is handled, because the request reads
			// limit.
			limit = 20;
			hasMore = true;
		} else {
			showThirdBtnLayout(ResManager.getInstance()
					.getResourcesIdentifier("R.drawable.exmobi_mam_sdk_navbar_xx_selector"));
			channelInfos = getContentList(channelCode);
			setTitle(ChannelTitle);
		}

		adapter = new ContentListAdapter(this, channelInfos,
				intent.getBooleanExtra("ISHISTORY", false));
		adapter.setChannelName(ChannelTitle);
		// list and notice must already be assigned by findAllButton at this point.
		list.setAdapter(adapter);

		if (adapter.getCount() == 0) {
			notice.setVisibility(View.VISIBLE);
		} else {
			notice.setVisibility(View.GONE);
		}
	}

	/**
	 * Deletes the given entries through the shared ChannelDB instance and keeps that instance in
	 * db.
	 */
	protected void deletContent(ArrayList<String> list) {
		db = ChannelDB.getInstance();
		db.deletContent(list);
	}

	@Override
	public void initHandler(Message msg) {

		switch (msg.what) {
			case QUERY_HISTOTY:
				showProgressBar();
				GetContentEvent request = new GetContentEvent();
				request.setChannelCode(channelCode);
				request.setType("1");
				request.setTimestamp("0");
				request.setLimit(String.valueOf(limit));
				GetContentListRsp rsponse = new GetContentListRsp();
				// This number must match the 262176 case below, and the history flag is set on the
				// response object before sending.
				rsponse.setMsgno(262176);
				rsponse.setHistory(true);
				sendHttpMsg(request, rsponse);
				break;

			case 262176:
				hideProgressBar();
				if (msg.obj instanceof ResponseMsg) {
					GetContentListRsp rs = (GetContentListRsp) msg.obj;
					if (rs.isOK()) {
						// The regrouped reply replaces the shown data rather than being appended,
						// because each query refetches from timestamp "0".
						channelInfos = HandlerResponse(rs.getList());
						adapter.setData(channelInfos);
						adapter.notifyDataSetChanged();
						if (adapter.getCount() == 0) {
							notice.setVisibility(View.VISIBLE);
						} else {
							notice.setVisibility(View.GONE);
						}
					}
				}
				break;

		}

	}

	/**
	 * Only consecutive items with equal mPublishTime share a group; for example, times A, A, B, A
	 * give three groups: [A, A], [B], [A].
	 */
	private ArrayList<CMSChannelInfo> HandlerResponse(ArrayList<ContentInfo> list) {
		ArrayList<CMSChannelInfo> channelInfos = new ArrayList<CMSChannelInfo>();
		String time = null;
		CMSChannelInfo channelInfo = null;
		for (ContentInfo contentInfo : list) {

			if (time != null && contentInfo.mPublishTime.equals(time)) {
				channelInfo.mContentInfos.add(contentInfo);
			} else {
				if (channelInfo != null) {
					channelInfos.add(channelInfo);
				}
				time = contentInfo.mPublishTime;
				channelInfo = new CMSChannelInfo();
				channelInfo.mContentInfos = new ArrayList<ContentInfo>();
				channelInfo.mContentInfos.add(contentInfo);
			}
		}

		if (channelInfo != null) {
			channelInfos.add(channelInfo);
		}

		// Any response shorter than the current limit, including an empty page, ends paging. An empty list
		// also yields no groups.
		if (list.size() < limit) {
			hasMore = false;
		} else {
			// For example, with limit 20 a reply of 20 items raises limit to 40, then a reply of
			// 35 items is below 40 and ends paging.
			limit += 20;
		}
		return channelInfos;
	}

	@Override
	public void initLayout() {
		setContentView(ResManager.getInstance().getResourcesIdentifier(
				"R.layout.exmobi_mam_sdk_activity_contentlist"));
	}

	@Override
	public void initButtonCallBack() {

		super.initButtonCallBack();

		titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the title only does something while it reads "取消": it leaves operate
				// mode, hides the second button and restores the channel name.
				if (titleText.getText().equals("取消")) {
					adapter.setOperateFlag(false);
					adapter.notifyDataSetChanged();
					mobark_img_second.setVisibility(View.GONE);
					showLeftBtnLayout();
					titleText.setText(ChannelTitle);
				}
			}
		});

		mobark_img_third.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Channel details come from the local database, and isAttention is sent as "1",
				// the same value the search screen sends for stored channels.
				CMSChannelInfo info = ChannelDB.getInstance().queryChannelInfo(
						channelCode);
				Intent it = new Intent(ContentListActivity.this,
						ChannelDetailActivity.class);
				it.putExtra("channelCode", info.channelCode);
				it.putExtra("channelName", info.channelName);
				it.putExtra("logoUrl", info.logoUrl);
				it.putExtra("description", info.description);
				it.putExtra("channelType", info.channelType);
				it.putExtra("isAttention", "1");
				it.putExtra("summary", info.summary);
				startActivityForResult(it, 1);
			}
		});

		// The scroll listener is attached only in history mode; in normal mode no further loading
		// happens.
		if (getIntent().getBooleanExtra("ISHISTORY", false)) {
			list.setOnScrollListener(new AbsListView.OnScrollListener() {

				/**
				 * state表示当前滚动的状态
				 * 正在滚动 SCROLL_STATE_TOUCH_SCROLL
				 * 飞速滚动 SCROLL_STATE_FLING
				 * 停止滚动 SCROLL_STATE_IDLE 滚动到最底部
				 */
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Fires only when scrolling stops with the last row visible.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == view.getCount() - 1) {
						if (hasMore) {
							getmHandler().sendEmptyMessage(QUERY_HISTOTY);
						} else {
							showToast("无更多历史消息");
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});
		}
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		list = (ListView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_emp_channel_list"));
		notice = (TextView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_note_view"));
		initPopWindow();
	}

	private ArrayList<CMSChannelInfo> getContentList(String channelCode) {
		db = ChannelDB.getInstance();
		this.timelist = db.queryTimeList(channelCode);
		this.channelInfos = new ArrayList<CMSChannelInfo>();
		// One group is built per time returned by queryTimeList, in that order; the call also
		// overwrites the timelist and channelInfos fields.
		for (String time : timelist) {
			CMSChannelInfo channelInfo = new CMSChannelInfo();
			channelInfo.mContentInfos = db.queryAllContent(channelCode, time);
			channelInfos.add(channelInfo);
		}

		return channelInfos;
	}

	private void initPopWindow() {
		// Popup size is 180 by 41 dp, converted to pixels for this device.
		int width = ActivityUtil.dip2px(this, 180.0F);
		int height = ActivityUtil.dip2px(this, 41.0F);
		this.titlePopup = new TitlePopup(this, width, height);
	}

	public void showTitlePopup(View view, final int position) {
		// The group's time is read from the list position now, since the click callback's own
		// position parameter is the popup item index and shadows this one.
		final String time = adapter.getTimeByPosition(position);
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(int position) {
				ChannelDB db = ChannelDB.getInstance();
				if (position == 0) {
					// Item 0 deletes only this time group; item 1 passes a null time and deletes
					// the whole channel's content. Both rebuild the adapter data from the database
					// and then call updateLatestContent.
					db.deletContent(channelCode, time);
					adapter.setData(getContentList(channelCode));
					db.updateLatestContent(channelCode);
				} else if (position == 1) {
					db.deletContent(channelCode, null);
					adapter.setData(getContentList(channelCode));
					db.updateLatestContent(channelCode);
				}
				titlePopup.dismiss();
			}
		});
		titlePopup.show(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					// Unlike the search screen, this closes without setting a result of its own.
					finish();
				}
				break;
			default:
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
