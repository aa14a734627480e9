/*
 * Shows the group notice list inside a relative layout and lets the user accept or reject each
 * pending request. The owning component must call initView(comp) and then onCreate, which inflates
 * the view and builds a cursor adapter over GroupNoticeSqlManager. onResume marks notices read and
 * starts observing the table, onPause stops observing, and onDestroy closes the cursor. Accept and
 * refuse taps go through GroupService and, on success, update the stored row and re-query the
 * cursor. While the screen is resumed the chatting contact preference holds "10089", and onDestroy
 * resets it to empty.
 */
package com.zenvinex.ImComponent;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinex.ImComponent.stub.ResManager;
import com.welmerex.speedtong.im.common.utils.DateUtil;
import com.welmerex.speedtong.im.common.utils.ECPreferenceSettings;
import com.welmerex.speedtong.im.common.utils.ECPreferences;
import com.welmerex.speedtong.im.common.utils.LogUtil;
import com.welmerex.speedtong.im.core.ClientUser;
import com.welmerex.speedtong.im.storage.GroupNoticeSqlManager;
import com.welmerex.speedtong.im.storage.IMessageSqlManager;
import com.welmerex.speedtong.im.ui.CCPListAdapter;
import com.welmerex.speedtong.im.ui.group.DemoGroupNotice;
import com.welmerex.speedtong.im.ui.group.GroupMemberService;
import com.welmerex.speedtong.im.ui.group.GroupService;
import com.welmerex.speedtong.im.ui.group.NoticeSystemMessage;
import com.welmerex.speedtong.im.ui.manager.CCPAppManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.im.ECAckType;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.io.InvalidClassException;

public class GroupNoticeComponentRelativeLayout extends ECSuperRelativeLayout
        implements GroupMemberService.OnSynsGroupMemberListener, View.OnClickListener,
        GroupService.Callback {
	private static final String TAG = "ECDemo.GroupNoticeActivity";

	
	/**
	 * Host activity, taken from the constructor context in initView(comp). The adapter, string
	 * lookups and the lock in OperationGroupSystemMsg all use it, so it must be set before
	 * onCreate.
	 */
	public Activity act = null;

	private GroupNoticeAdapter mAdapter;
	
    private ListView mListView;

    private View conversationView;
    
    private Context mContext_;
    
    ImGroupNoticeComponent mComp_;
    
    public GroupNoticeComponentRelativeLayout(
			Context context) {
		super(context);
		mContext_ = context;
	}
	
	/**
	 * Casts the stored context to Activity, so the constructor must be given an Activity or this
	 * throws ClassCastException. It must run before onCreate, because the private initView hands
	 * act to the adapter.
	 */
	public void initView(ImGroupNoticeComponent comp) {
		act = (Activity) mContext_;
		mComp_ = comp;
	}
	
	/**
	 * Returns 0 because the content is inflated by hand in initView(), using a layout id resolved
	 * by name.
	 */
	@Override
	public int getLayoutId() {
		return 0;
	}
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds the view and the adapter here, so mAdapter is null until onCreate has run.
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Registers for group callbacks; onDestroy passes null to the same method.
		GroupService.addListener(this);
		
		
		GroupNoticeSqlManager.setAllSessionRead();
        // The adapter is observed only between onResume and onPause, where it is unregistered
        // again.
        GroupNoticeSqlManager.registerMsgObserver(mAdapter);
        //设置adapter刷新
        mAdapter.notifyChange();
        ClientUser u = CCPAppManager.getClientUser();
        // The conversation change is broadcast under the current user's id and is skipped when
        // that id is null.
        if (u.getUserId() != null) {
            IMessageSqlManager.notifyConvChanged(u.getUserId());
        }
        /** 设置全局变量 为正在聊天的username **/
        setChattingContactId("10089");
	}
	
	@Override
    public void onPause() {
        super.onPause();

        GroupNoticeSqlManager.unregisterMsgObserver(mAdapter);
    }
	
	/**
	 * Stores id as the current chatting contact; an InvalidClassException from the save is only
	 * printed.
	 */
	private void setChattingContactId(String id) {
        try {
            ECPreferences.savePreference(ECPreferenceSettings.SETTING_CHATTING_CONTACTID, id, true);
        } catch (InvalidClassException e) {
            e.printStackTrace();
        }
    }
	
	@Override
    public void onDestroy() {
		super.onDestroy();
        // mAdapter exists only after onCreate, so this check covers a destroy that follows no
        // onCreate.
        if (mAdapter != null) {
            mAdapter.closeCursor();
        }
        // Clears the chatting contact that onResume set.
        setChattingContactId("");

		GroupService.addListener(null);
		
		System.gc();
    }

	/**
	 * Deletes all notice sessions and the messages stored under "10089", then re-queries the list;
	 * it always returns true. It needs mAdapter, which exists once onCreate has run.
	 */
	public boolean clearMessage() {
		
		GroupNoticeSqlManager.delSessions();
        IMessageSqlManager.deleteChattingMessage("10089");
	    mAdapter.notifyChange();
        return true;
	}

	private void initView() {
		LayoutInflater layoutInf = LayoutInflater.from(mContext_);

		// Resource ids here are resolved by name at runtime through ResManager rather than taken
		// from compiled R constants.
		conversationView = layoutInf.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.implugin_group_notice_activity"), null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(conversationView, params);
		// Detaches any earlier adapter before the list reference is replaced, in case this runs
		// more than once.
		if (mListView != null)
			mListView.setAdapter(null);
		mListView = (ListView) conversationView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_group_notice_lv"));
		View mCallEmptyView = conversationView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_empty_conversation_tv"));
		// The ListView shows the empty-conversation view whenever the adapter has no rows.
		mListView.setEmptyView(mCallEmptyView);
		mListView.setDrawingCacheEnabled(false);
		mListView.setScrollingCacheEnabled(false);
        mListView.setOnItemClickListener(null);
        mAdapter = new GroupNoticeAdapter(act);
        mListView.setAdapter(mAdapter);
        
	}
	
	/**
     * ListView Adapter
     * */
    public class GroupNoticeAdapter extends CCPListAdapter<DemoGroupNotice> {

        /**
         * Hands a blank DemoGroupNotice to the base adapter; real rows are built per cursor
         * position in getItem(t, cursor).
         */
        public GroupNoticeAdapter(Context ctx) {
            super(ctx,new DemoGroupNotice());
        }

        @Override
        protected void initCursor() {
            // The first cursor comes from the same query as every later refresh.
            notifyChange();
        }
        
        @Override
        protected DemoGroupNotice getItem(DemoGroupNotice t, Cursor cursor) {
        	// A new DemoGroupNotice is filled from the cursor for each row, and the passed-in t is
        	// ignored.
        	DemoGroupNotice message = new DemoGroupNotice();
            message.setCursor(cursor);
            return message;
        }
        
        public final CharSequence getContent(NoticeSystemMessage message){
        	return message.getContent();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View view;
        	ViewHolder mViewHolder;
        	
        	// A recycled view is reused only if it carries a ViewHolder tag. Otherwise a new row
        	// is inflated and its child views are looked up once and cached in the tag.
        	if (convertView == null || convertView.getTag() == null) {
                view = View.inflate(mContext, ResManager.getInstance().getResourcesIdentifier("R.layout.implugin_group_notice_list_item"), null);
                mViewHolder = new ViewHolder();
                
                mViewHolder.msgType = (TextView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_msg_type"));
                
                mViewHolder.nickname = (TextView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_user_nickname"));
                
                mViewHolder.ImageViewHeader = (ImageView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_ImageViewHeader"));
                
                mViewHolder.msgTime = (TextView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_msg_time"));
                
                mViewHolder.sysMsgFrom = (TextView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_sysMsg_from"));
                
                mViewHolder.resultShow = (TextView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_result_show"));
                
                mViewHolder.resultSummary = (TextView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_result_summary"));
                
                mViewHolder.acceptBtn = (Button) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_accept_btn"));
                mViewHolder.refuseBtn = (Button) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_Refuse_btn"));
                mViewHolder.operationLy = (LinearLayout) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_operation_ly"));
                
                view.setTag(mViewHolder);
            } else {
                view = convertView;
                mViewHolder = (ViewHolder) view.getTag();
            }
        	
        	final DemoGroupNotice item = (DemoGroupNotice) getItem(position);
        	mViewHolder.nickname.setText(item.getGroupName());
        	mViewHolder.resultSummary.setText(item.getContent());
			mViewHolder.sysMsgFrom.setText(act.getString(
					ResManager.getInstance().getResourcesIdentifier("R.string.implugin_str_system_come_from"),
					item.getGroupName()));
			// The source text is filled and then hidden. It is shown only when getDeclared() is
			// non-empty, and then it is replaced by a fixed prefix followed by the declared text.
			mViewHolder.sysMsgFrom.setVisibility(View.GONE);
        	if(!TextUtils.isEmpty(item.getDeclared())) {
        		mViewHolder.sysMsgFrom.setText("附加消息："+item.getDeclared());
        		mViewHolder.sysMsgFrom.setVisibility(View.VISIBLE);
        	}

        	// A creation time of 0 or less shows as blank; otherwise DateUtil formats it with
        	// style 3.
        	if(item.getDateCreate() > 0)
        		mViewHolder.msgTime.setText(DateUtil.getDateString(item.getDateCreate(), 3));
        	else
        		mViewHolder.msgTime.setText("");
        	
        	// 1: waiting for operation, 4: refused, 3: accepted
        	if(item.getConfirm() == 1){
        		mViewHolder.operationLy.setVisibility(View.VISIBLE);
        		mViewHolder.resultShow.setVisibility(View.GONE);
        	} else {
        		mViewHolder.operationLy.setVisibility(View.GONE);
        		mViewHolder.resultShow.setVisibility(View.VISIBLE);
        		// Any confirm value other than 1, 3 or 4 hides both the buttons and the result
        		// text, so a row with confirm 2 shows neither.
        		if(item.getConfirm() == 4){
        			mViewHolder.resultShow.setText(ResManager.getInstance().getResourcesIdentifier("R.string.implugin_str_system_message_operation_result_refuse"));
        		}else if(item.getConfirm() == 3){
        			mViewHolder.resultShow.setText(ResManager.getInstance().getResourcesIdentifier("R.string.implugin_str_system_message_operation_result_through"));
        		}else{
        			mViewHolder.resultShow.setVisibility(View.GONE);
        		}
        	}
        	
        	// The listeners are replaced on every bind, so a recycled row acts on the item it
        	// currently shows, not the one it was first inflated for.
        	mViewHolder.acceptBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OperationGroupSystemMsg(true,item);
				}
			});
        	mViewHolder.refuseBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OperationGroupSystemMsg(false,item);
				}
			});
        	
        	return view;
		}

		@Override
        protected void notifyChange() {
        	
        	// Re-queries the whole notice table and swaps in the new cursor before notifying the
        	// ListView. It runs on create, resume and clear, and after a successful accept or
        	// reject.
        	Cursor cursor = GroupNoticeSqlManager.getCursor();
            setCursor(cursor);
            super.notifyDataSetChanged();
        }
        
        
        /**
         * Locks on the activity's Class object, so calls from every instance sharing that class
         * are serialized. The lock covers only sending the request, not the callback. The row is
         * updated with isAccept only when success is true.
         */
        protected void OperationGroupSystemMsg(final boolean isAccept,final DemoGroupNotice imSystemMessage){
        	//操作通知 
        	synchronized (act.getClass()) {
				// A notice counts as an invitation when its audit type equals the INVITE ordinal.
				// The ack then names getAdmin(); for any other type it names getMember().
				boolean isInvite = imSystemMessage.getAuditType() == ECGroupNoticeMessage.ECGroupMessageType.INVITE.ordinal();
				ECAckType type = isAccept ? ECAckType.AGREE : ECAckType.REJECT;
				GroupService.operationGroupApplyOrInvite(isInvite, imSystemMessage.getGroupId(), 
						isInvite ? imSystemMessage.getAdmin() : imSystemMessage.getMember(), 
							type,new GroupService.OnAckGroupServiceListener() {
				@Override
				public void onAckGroupService(boolean success) {
					// On failure the row is left unchanged, so its confirm value and buttons stay
					// as they were.
					if (!success) {
						return;
					}
					// Records the accept or reject against the notice id, then re-queries so the
					// row is redrawn from the updated table.
					long res = GroupNoticeSqlManager.updateNoticeOperation(imSystemMessage.getId(),isAccept);
					LogUtil.d(TAG, "[OperationGroupSystemMsg] result :"+res +" ,");
					notifyChange();
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
					
				}
			});
			}
		}
        
        
    }
    
    
    /**
     * Holds one row's child views so getView looks them up only when a row is first inflated.
     */
    static class ViewHolder {
    	TextView msgType;
    	
    	TextView nickname;
    	
    	ImageView ImageViewHeader;
    	
    	TextView msgTime;
    	
    	TextView resultShow;
    	
    	TextView sysMsgFrom;
    	
    	LinearLayout operationLy;
    	
    	Button acceptBtn;
    	Button refuseBtn;
    	
    	TextView resultSummary;
    }

	@Override
	public void onSyncGroup() {
		
	}

	@Override
	public void onSyncGroupInfo(String groupId) {
		
	}

	@Override
	public void onGroupDel(String groupId) {
		
	}

	@Override
	public void onSynsGroupMember(String groupId) {
		
	}

	@Override
	public void onError(ECError error) {
		
	}

	@Override
	public void onClick(View v) {
		
	}

}
