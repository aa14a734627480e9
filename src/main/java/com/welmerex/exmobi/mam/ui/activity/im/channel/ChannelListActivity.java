/*
 * Lists the subscribed channels stored in ChannelDB, each paired with its latest content items and
 * sorted so channels with the newest content come first. initList builds the list, and DataFresh
 * rebuilds it from the database on every onResume, after which message NOTICE_VISIABLE toggles the
 * empty-state notice. A CHANNEL_LISTNO message starts a two-step refresh on the handler: the
 * channel list request replies as 8888, which then requests content that replies as 262176. The
 * 262176 step attaches those items to channels, saves them and shows them. Tapping a row calls
 * resetLatestContentByCode for that channel and opens its content list.
 */
package com.welmerex.exmobi.mam.ui.activity.im.channel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.im.channel.db.ChannelDB;
import com.welmerex.exmobi.mam.sdk.net.event.GetChannelListEvent;
import com.welmerex.exmobi.mam.sdk.net.event.GetContentEvent;
import com.welmerex.exmobi.mam.sdk.net.obj.CMSChannelInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.ContentInfo;
import com.welmerex.exmobi.mam.sdk.net.rsp.GetChannelListRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.GetContentListRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.ui.activity.app.BaseActivity;
import com.welmerex.exmobi.mam.ui.adapter.channel.ChannelListAdapter;
import com.welmerex.exmobi.mam.ui.channel.view.BounceListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChannelListActivity extends BaseActivity{
    private BounceListView list;
    private TextView notice;
    private ChannelListAdapter adapter;

    private ArrayList<CMSChannelInfo> channellist;
    /**
     * Handler message codes: CHANNEL_LISTNO starts the network refresh and NOTICE_VISIABLE toggles
     * the empty notice.
     */
    public final static int CHANNEL_LISTNO=20005;
    public final static int NOTICE_VISIABLE=20006;
    
    private static final String TAG = ChannelListActivity.class.getSimpleName();
    /**
     * Latest content items, matched to channels by channelCode.
     */
    private ArrayList<ContentInfo> contentlist;
    private ChannelDB db;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        showLeftBtnLayout();
        mobark_img_second.setImageResource(ResManager.getInstance()
				.getResourcesIdentifier("R.drawable.exmobi_mam_sdk_navbar_add_selector"));
        setTitle( "订阅频道");
                
        // Calls setAdapter on list, which initLayout assigns, so initLayout must have run before
        // this call.
        initList();
        
        overridePendingTransition(-1, -1);
    }
    

    @Override
    protected void onResume(){
        super.onResume();
        // Reloads and sorts again from the database each time the screen returns, then points the
        // adapter at the new list object.
        DataFresh();
        adapter.setData(channellist);
        adapter.notifyDataSetChanged();
        getmHandler().sendEmptyMessage(NOTICE_VISIABLE);
    }
    
    
    @Override
    public void initButtonCallBack(){
        super.initButtonCallBack();
        // Both navigation buttons are hidden, but their listeners are still set: the first opens
        // search with FROMLOCAL true, the second with false, both with request code 1.
        mobark_img_first.setVisibility(View.GONE);
        mobark_img_first.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                Intent it = new Intent(ChannelListActivity.this, ChannelSearchActivity.class);
                it.putExtra("FROMLOCAL", true);
                startActivityForResult(it, 1);
            }
        });
        
        mobark_img_second.setVisibility(View.GONE);
        mobark_img_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(ChannelListActivity.this, ChannelSearchActivity.class);
                it.putExtra("FROMLOCAL", false);
                startActivityForResult(it, 1);
            }
        });

    }
    
    private void initList() {
    	db = ChannelDB.getInstance();
    	channellist = db.queryAllChannel();
    	contentlist=db.queryLatestContent();
    	// Null query results become empty lists, so the loops below and the adapter never get
    	// null.
    	if(channellist == null) channellist = new ArrayList<CMSChannelInfo>();
    	if(contentlist == null) contentlist = new ArrayList<ContentInfo>();
		
    	// Nested match: each content item whose channelCode equals a channel's is appended to that
    	// channel's mContentInfos, which is created on the first match; channels with no match are
    	// left unchanged.
    	for(CMSChannelInfo channelInfo : channellist){
    		for(ContentInfo contentInfo : contentlist){
    			if (channelInfo.channelCode.equals(contentInfo.channelCode)) {
    				if(channelInfo.mContentInfos == null) channelInfo.mContentInfos = new ArrayList<ContentInfo>();
    	    		   channelInfo.mContentInfos.add(contentInfo);
    			}
    		}
    	}
        adapter = new ChannelListAdapter(this, channellist, false);
        list.setAdapter(adapter);
    }

    /**
     * 处理网络消息的回调
     * 
     * @param msg
     */
    @Override
    public void initHandler(Message msg) {
        switch (msg.what) {
        /* 订阅号列表 */
        case 8888: {
            if (msg.obj instanceof ResponseMsg) {
                GetChannelListRsp rs = (GetChannelListRsp) msg.obj;
                // getData ignores the reply's list and reads ChannelDB again. The content request
                // below is sent even when obj is not a ResponseMsg.
                channellist = getData(rs.getList());
             }
            GetContentEvent request = new GetContentEvent();
            GetContentListRsp rsponse = new GetContentListRsp();
            // Sends the content reply to case 262176.
            rsponse.setMsgno(262176);
            sendHttpMsg(request, rsponse);
            break;
        }
        case CHANNEL_LISTNO:
            GetChannelListEvent req = new GetChannelListEvent();
            GetChannelListRsp rsps = new GetChannelListRsp();
            rsps.setMsgno(8888);
            
            sendHttpMsg(req, rsps);
            break;
        case NOTICE_VISIABLE:
            // The notice shows only when the adapter has no rows.
            if (adapter.getCount() == 0) {
                notice.setVisibility(View.VISIBLE);
            } else {
                notice.setVisibility(View.GONE);
            }
            break;
        case 262176:
            if (msg.obj instanceof ResponseMsg) {
                GetContentListRsp rs = (GetContentListRsp) msg.obj;
                Log.e(TAG,rs.getList().toString()+" "+rs.getMsgno());
                // The reply's items are attached to channellist and saved; DataFresh then rebuilds
                // channellist from the database, so the screen shows the saved state.
                contentlist=rs.getList();
                updateChannelInfo(contentlist);
                DataFresh();
                adapter.setData(channellist);
                adapter.notifyDataSetChanged();
                getmHandler().sendEmptyMessage(NOTICE_VISIABLE);
             }
            break;
        }
    }

    /**
     * Same matching as initList plus a sort; each call replaces channellist with a new query
     * result.
     */
    private void DataFresh(){
    	db = ChannelDB.getInstance();
    	channellist=db.queryAllChannel();
    	contentlist=db.queryLatestContent();
    	if(channellist == null) channellist = new ArrayList<CMSChannelInfo>();
    	if(contentlist == null) contentlist = new ArrayList<ContentInfo>();
    	for(CMSChannelInfo channelInfo : channellist){
    		for(ContentInfo contentInfo : contentlist){
    			if (channelInfo.channelCode.equals(contentInfo.channelCode)) {
    				if(channelInfo.mContentInfos == null) channelInfo.mContentInfos = new ArrayList<ContentInfo>();
    	    		   channelInfo.mContentInfos.add(contentInfo);
    			}
    		}
    	}
    	// Channels with the newest content come first; channels without content go last
    	Comparator<CMSChannelInfo> comparator = new Comparator<CMSChannelInfo>() {

			@Override
			public int compare(CMSChannelInfo lhs, CMSChannelInfo rhs) {
				if(rhs.mContentInfos == null && lhs.mContentInfos == null){
					return 0;
				}
				
				if(rhs.mContentInfos == null){
					return -1;
				}
				
				if(lhs.mContentInfos == null){
					return 1;
				}
				
				return rhs.mContentInfos.get(0).mPublishTime.compareTo(lhs.mContentInfos.get(0).mPublishTime);
			}
		};
		
    	// Lists with zero or one element are left unsorted.
    	if(channellist != null && channellist.size() > 1){
    		Collections.sort(channellist, comparator);
    	}
    }
    
    /**
     * Gives each channel only this reply's matching contents, then saves both the per-channel latest
     * content and the full list.
     */
    public void updateChannelInfo(ArrayList<ContentInfo> contentlist){
    	
    	// Clearing mContentInfos first drops items from earlier loads, so a channel missing from
    	// this reply ends with null.
    	for(CMSChannelInfo channelInfo : channellist){
    		channelInfo.mContentInfos = null;
    		for(ContentInfo contentInfo : contentlist){
    			if (channelInfo.channelCode.equals(contentInfo.channelCode)) {
    				if(channelInfo.mContentInfos == null){
    					channelInfo.mContentInfos = new ArrayList<ContentInfo>();
    				}
    	    		channelInfo.mContentInfos.add(contentInfo);
    			}
    		}
    	}
    	
    	db = ChannelDB.getInstance();
    	// Both writes go to ChannelDB, which DataFresh reads back right after this in the 262176
    	// case.
    	db.updateLatestContent(channellist);
    	db.updateContent(contentlist);
    }
    
    /**
     * Returns every channel stored in ChannelDB; the list argument does not affect the result.
     */
    private ArrayList<CMSChannelInfo> getData(ArrayList<CMSChannelInfo> list) {
        return db.queryAllChannel();
    }
    
    
    @Override
    public void initLayout() {
        setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_channellist"));
        list = (BounceListView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_channel_list"));
        // A row click uses the adapter's code and name at that position and resets that channel's
        // latest content in ChannelDB before the content list starts.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(ChannelListActivity.this, ContentListActivity.class);
                it.putExtra("channelcode", adapter.getChannelCode(position));
                it.putExtra("channelname", adapter.getChannelName(position));
                db = ChannelDB.getInstance();
        		db.resetLatestContentByCode(adapter.getChannelCode(position));
                startActivity(it);
            }
        });
        
        notice=(TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_note_view"));
    }
}
