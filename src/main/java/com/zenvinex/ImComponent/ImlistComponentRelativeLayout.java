/*
 * Hosts the conversation list. onCreate inflates the conversation layout and connects a
 * DelSlideListView to a ConversationAdapter. It also shows a loading dialog on first use while
 * offline messages sync, and runs one-time post-login work if already connected. onResume
 * registers the adapter as message and conversation observer and refreshes it; onPause unregisters
 * it, so the two calls come in pairs. Row taps are mapped to the owning ImlistComponent's stored
 * script callbacks. Swipe deletion clears the session's messages on a helper thread and refreshes
 * on the UI thread, and the empty-state view follows the adapter count and checkMamItems.
 */
package com.zenvinex.ImComponent;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.zenvinex.ImComponent.stub.ResManager;
import com.welmerex.speedtong.im.SdkIMEngine;
import com.welmerex.speedtong.im.common.ECContentObservers;
import com.welmerex.speedtong.im.common.base.OverflowAdapter;
import com.welmerex.speedtong.im.common.base.OverflowHelper;
import com.welmerex.speedtong.im.common.dialog.ECProgressDialog;
import com.welmerex.speedtong.im.common.utils.DemoUtils;
import com.welmerex.speedtong.im.common.utils.ECPreferenceSettings;
import com.welmerex.speedtong.im.common.utils.ECPreferences;
import com.welmerex.speedtong.im.common.utils.LogUtil;
import com.welmerex.speedtong.im.common.utils.ToastUtil;
import com.welmerex.speedtong.im.core.SDKCoreHelper;
import com.welmerex.speedtong.im.storage.ContactSqlManager;
import com.welmerex.speedtong.im.storage.IMessageSqlManager;
import com.welmerex.speedtong.im.ui.CCPListAdapter;
import com.welmerex.speedtong.im.ui.ConversationAdapter;
import com.welmerex.speedtong.im.ui.chatting.IMChattingHelper;
import com.welmerex.speedtong.im.ui.chatting.mode.Conversation;
import com.welmerex.speedtong.im.ui.chatting.view.DelSlideListView;
import com.welmerex.speedtong.im.ui.chatting.view.ListViewonSingleTapUpListenner;
import com.welmerex.speedtong.im.ui.chatting.view.OnDeleteListioner;
import com.welmerex.speedtong.im.ui.contact.ECContacts;
import com.welmerex.speedtong.im.ui.manager.CCPAppManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

public class ImlistComponentRelativeLayout extends RelativeLayout implements
		CCPListAdapter.OnListAdapterCallBackListener, OnDeleteListioner,
		ListViewonSingleTapUpListenner, DialogInterface.OnCancelListener {


	/**
	 * Cast from the construction context in initView. It is used to run the refresh back on the UI
	 * thread after a delete.
	 */
	public Activity act = null;
	private View conversationView;
	private View splashView;
	private DelSlideListView mListView;
	/**
	 * 会话消息列表ListAdapter
	 * **/
	private ConversationAdapter mAdapter;
	/**
	 * 多窗口按钮
	 * **/
	private OverflowHelper mOverflowHelper;
	/**
	 * Shown when the list has no rows; toggled by OnUpdateMsgUnreadCounts and
	 * notifyMamItemsChange.
	 */
	private View mCallEmptyView;
	// 来自外部
	private View headerView_ = null;

	/**
	 * Becomes true after doInitAction's one-time work has run, so later calls skip it.
	 */
	private boolean mInitActionFlag;
	/**
	 * 正在登录loading
	 * **/
	private ECProgressDialog mPostingdialog;

	/**
	 * 多窗口列表对象
	 */
	private OverflowAdapter.OverflowItem[] mItems = new OverflowAdapter.OverflowItem[3];

	/**
	 * Cleared on the first onResume that finds an adapter.
	 */
	boolean isInit=true;
	

	private Context mContext_;

	
	ImlistComponent mComp_;

	public ImlistComponentRelativeLayout(Context context) {
		super(context);
		
        // The context must be an Activity, since initView casts it.
        mContext_=context;
		
	}

	/** * Item点击会话事件 **/
	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mAdapter != null) {
				// ListView positions count header views first, so subtracting them gives the
				// adapter index. Example: with one header, position 3 becomes adapter row 2, and a
				// tap on the header at position 0 is ignored.
				int offset = mListView.getHeaderViewsCount();
				if (position >= offset) {
					position -= offset;

					Conversation conversation;
					conversation = (Conversation) mAdapter.getItem(position);
					if (conversation != null) {
						/** * 点击事件回调  **/
						if ("10089".equals(conversation.getSessionId())) {
							mComp_.onNotifyCallBack(mComp_.onnotifyclick,"","");
						} else if(mComp_!=null){
						    if(conversation.getSessionId()!=null&&conversation.getSessionId().length()>0){
						        String temp=conversation.getSessionId().toLowerCase();
						        // Lower-casing lets both a g and a G prefix select the group
						        // callback.
						        if(temp.startsWith("g")){
						            mComp_.onNotifyCallBack(mComp_.ongroupclick,conversation.getSessionId(),conversation.getUsername());
						        }else{
						            mComp_.onNotifyCallBack(mComp_.onmemberclick,conversation.getSessionId(),conversation.getUsername());
						        }
						        // Resets the row's unread count after the callback; sessions with
						        // an empty id keep theirs.
						        conversation.setUnreadCount(0);
						    }
						}
					}
				}
			}
		}
	};
	 
	private final AdapterView.OnItemClickListener mOverflowItemCliclListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Any item tap just calls controlPlusSubMenu; the tapped position is not used.
			controlPlusSubMenu();
		}
	};

	public void initView(ImlistComponent comp,View view_) {
		
	// Throws ClassCastException if the layout was built with a context that is not an Activity.
	act = (Activity) mContext_;
	this.mComp_=comp;
	this.headerView_=view_;
	}

	public void onCreate() {
		// The list is built before the overflow helper exists, so controlPlusSubMenu does nothing
		// until this point.
		initWelcome();
		mOverflowHelper = new OverflowHelper(mContext_);
		ECContentObservers.getInstance(mContext_).initContentObserver();

	}

	public void onResume() {
		

		updateConnectState();
		
		try {

			// Registration is attempted even when mAdapter is null, for example after adapter
			// creation failed. Exceptions are logged so the refresh below still runs.
			IMessageSqlManager.registerMsgObserver(mAdapter);
			IMessageSqlManager.registerConvObserver(mAdapter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (mAdapter != null) {
			mAdapter.notifyIMDataChange();
			isInit=false;

			}
		
        // Recomputes the empty-state view after the data refresh.
        OnUpdateMsgUnreadCounts();
		
	}

	public void onPause() {
		LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "KEVIN Launcher onPause");
	
		try {
			
			// Undoes the registration made in onResume so a paused screen stops getting
			// data-change callbacks.
			IMessageSqlManager.unregisterMsgObserver(mAdapter);
			IMessageSqlManager.unregisterConvObserver(mAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initWelcome() {
		initLauncherUIView();

	}

	/**
	 * 初始化主界面
	 */
    private void initLauncherUIView() {
		// Swaps the splash view for the inflated conversation layout, sized to fill this view.
		removeView(splashView);
		LayoutInflater layoutInf = LayoutInflater.from(mContext_);
		conversationView = layoutInf.inflate(ResManager.getInstance()
                .getResourcesIdentifier("R.layout.implugin_conversation"), null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(conversationView, lp);
		// Order matters: initView needs conversationView inflated, and checkFirstUse may create
		// the loading dialog that the delayed task from doInitAction later hides.
		initView();
		// 判断是否是第一次使用
		checkFirstUse();
		
		doInitAction();
	}
	
	/**
	 * 初始化
	 */
	private void initView() {

		// Detaches any earlier adapter if the list is being set up again.
		if (mListView != null) {
			mListView.setAdapter(null);
		}
		mListView = (DelSlideListView) conversationView
                .findViewById(ResManager.getInstance()
                        .getResourcesIdentifier("R.id.implugin_main_chatting_lv"));
		// 来自外部
		if(headerView_!=null){
		
			// The external header is attached before setAdapter, the order ListView needs for
			// header views.
			mListView.addHeaderView(headerView_);
		}

		mListView.setDivider(null);
		mCallEmptyView = conversationView.findViewById(ResManager
                .getInstance().getResourcesIdentifier("R.id.implugin_empty_conversation_tv"));

		mListView.setDrawingCacheEnabled(false);
		mListView.setScrollingCacheEnabled(false);
		mListView.setOnItemClickListener(mItemClickListener);
		// 生成会话列表适配器

		try {
			// If this throws, the list keeps no new adapter and none of the delete or tap
			// listeners are attached.
			mAdapter = new ConversationAdapter(mContext_, this);
			// 设置当前显示联系人会话列表
			mListView.setAdapter(mAdapter);
			mListView.setDeleteListioner(this);
			mListView.setSingleTapUpListenner(this);
			mAdapter.setOnDeleteListioner(this);
		} catch (Exception e) {
			e.printStackTrace();
			
		}

	}

	/**
	 * 删除IM对话消息
	 * 
	 * @param conversation
	 */
	private void deleteImMessage(final Conversation conversation) {
		// The dialog is shown on the calling thread and the delete runs on a helper thread.
		// Dismissal and refresh then return to the UI thread through act.
		showProcessDialog();
		ECHandlerHelper handlerHelper = new ECHandlerHelper();
		handlerHelper.postRunnOnThead(new Runnable() {

			@Override
			public void run() {
				IMessageSqlManager.deleteChattingMessage(conversation
						.getSessionId());

				// The toast is requested from the helper thread, before the UI-thread block runs.
				ToastUtil.showMessage(ResManager.getInstance()
                        .getResourcesIdentifier("R.string.implugin_clear_msg_success"));
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissPostingDialog();
						mAdapter.notifyIMDataChange();
						// 通知主界面更新
						 SdkIMEngine.notifyUnReadNumChange();
					}
				});
			
			}
		});
	}

	// 移除已经存在的提示框
	private void dismissPostingDialog() {
		if (mPostingdialog != null && mPostingdialog.isShowing()) {
			mPostingdialog.dismiss();
			mPostingdialog = null;
		}
	}

	// 显示加载提示框
	void showProcessDialog() {

		// Each call creates a new dialog, and dismissPostingDialog closes the one most recently
		// stored.
		mPostingdialog = new ECProgressDialog(
						mContext_,
                        ResManager.getInstance().getResourcesIdentifier("R.string.implugin_login_posting_submit"));
		mPostingdialog.show();
	}

	/*
	 * 在登陆成功
	 */
	private void doInitAction() {
		
		// Runs at most once, and only while the SDK reports a successful connection.
		if (SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS
				&& !mInitActionFlag) {
			SDKCoreHelper.SoftUpdate mSoftUpdate = SDKCoreHelper.mSoftUpdate;
			// Skipped only when a pending update exists, passes checkUpdater and has mode 2; any
			// other combination lets the setup run.
			if (!(mSoftUpdate != null
					&& DemoUtils.checkUpdater(mSoftUpdate.version) && (mSoftUpdate.mode == 2 ? true
					: false))) {
				IMChattingHelper.getInstance().getPersonInfo();
				settingPersionInfo();
				checkOffineMessage();
				mInitActionFlag = true;
			}
		}

	}

	private void checkOffineMessage() {
		// After a one-second delay, if isSyncOffline reports false, the first-use loading dialog
		// is hidden on the UI thread and failed downloads are checked again.
		if (SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS) {
			ECHandlerHelper handlerHelper = new ECHandlerHelper();
			handlerHelper.postDelayedRunnOnThead(new Runnable() {

				@Override
				public void run() {
					boolean result = IMChattingHelper.isSyncOffline();
					if (!result) {
						ECHandlerHelper.postRunnOnUI(new Runnable() {
							@Override
							public void run() {
								disPostingLoading();

							}
						});
						
						IMChattingHelper.checkDownFailMsg();

					}

				}
			}, 1000L);
		}
	}


	private boolean isFirstUse() {

		// Reads the first-use flag, falling back to the setting's own default value when it was
		// never saved.
		boolean firstUse = ECPreferences
				.getSharedPreferences()
				.getBoolean(
						ECPreferenceSettings.SETTINGS_FIRST_USE.getId(),
						(Boolean) ECPreferenceSettings.SETTINGS_FIRST_USE
								.getDefaultValue());
		return firstUse;
	}

	private void checkFirstUse() {
		boolean firstUse = isFirstUse();
		if (firstUse) {
			// The loading dialog appears only while isSyncOffline is true, and it cannot be
			// cancelled by an outside touch or back.
			boolean result = IMChattingHelper.isSyncOffline();
			if (result) {
				mPostingdialog = new ECProgressDialog(
								mContext_,
                                ResManager.getInstance()
                                        .getResourcesIdentifier("R.string.implugin_tab_loading"));
				mPostingdialog.setCanceledOnTouchOutside(false);
				mPostingdialog.setCancelable(false);
				mPostingdialog.show();
			}

			try {
				// The flag is cleared whether or not the dialog was shown. A failed write is
				// ignored, so the first-use path runs again next time.
				ECPreferences.savePreference(
						ECPreferenceSettings.SETTINGS_FIRST_USE, Boolean.FALSE, true);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Unlike dismissPostingDialog, this keeps the field set after dismissing.
	 */
	private void disPostingLoading() {
		if (mPostingdialog != null && mPostingdialog.isShowing()) {
			mPostingdialog.dismiss();
		}
	}

	/**
	 * 初始化个人信息
	 */
	private void settingPersionInfo() {
		if (IMChattingHelper.getInstance().mServicePersonVersion == 0
				&& CCPAppManager.getClientUser().getpVersion() == 0) {
		}
	}

	

	

	

	
	public boolean onMenuOpened(int featureId, Menu menu) {

		controlPlusSubMenu();

		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Releasing back while the overflow is open closes it and consumes the event.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_UP
				&& (mOverflowHelper != null && mOverflowHelper
						.isOverflowShowing())) {
			mOverflowHelper.dismiss();
			return true;
		} else {

			// A back press otherwise calls doTaskToBackEvent, then normal dispatch continues. An
			// exception from the default dispatch is swallowed and reported as not handled.
			if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				doTaskToBackEvent();
			}
			try {
				return super.dispatchKeyEvent(event);
			} catch (Exception e) {
			}
		}
		return false;
	}

	public void setVisibility(Integer visibility) {
		// Also applied to the inner views, guarded because they exist only after onCreate.
		super.setVisibility(visibility);
		if (conversationView != null) {
			conversationView.setVisibility(visibility);
		}

		if (mListView != null) {
			mListView.setVisibility(visibility);
		}
	}

	public void release() {
		if (mAdapter != null) {
			mAdapter.release();
		}
	}

	public void controlPlusSubMenu() {

		// Does nothing before onCreate creates the helper. While the overflow is shown a call
		// closes it; otherwise the call loads the items and anchors the drop-down under the plus
		// button.
		if (this.mOverflowHelper != null) {

			if (mOverflowHelper.isOverflowShowing()) {
				mOverflowHelper.dismiss();
			} else {
				mOverflowHelper.setOverflowItems(mItems);
				mOverflowHelper.setOnOverflowItemClickListener(mOverflowItemCliclListener);
				mOverflowHelper.showAsDropDown(this.findViewById(ResManager.getInstance()
                        .getResourcesIdentifier("R.id.implugin_btn_plus")));
			}
		}
	}



	public void doTaskToBackEvent() {
		

	}

	public void onNetWorkNotify(ECDevice.ECConnectState connect) {
		updateConnectState();
		
	}



    public void updateConnectState() {


    }

	/**
	 * 触发UI事件
	 * 
	 * @param v
	 */
	
	public void onClick(View v) {
		// Only the plus button is handled; other views are ignored.
		if (v.getId() == ResManager.getInstance().getResourcesIdentifier("R.id.implugin_btn_plus")) {
			controlPlusSubMenu();
		} 
	}

	/**
	 * 处理点击事件
	 * 
	 * @param intent
	 */
	
	protected void onNewIntent(Intent intent) {
		
		// Looks up a contact by the sender name carried in the intent; the result is only logged.
		String userName = intent.getStringExtra("Main_FromUserName");
		ECContacts contact = ContactSqlManager
				.getContactLikeUsername(userName);
		if (contact != null) {
			LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "[onNewIntent] userName = "
					+ userName + " , contact_id "
					+ contact.getContactid());
			if ("10089".equals(contact.getContactid())) {
				
			} 
		}

	}

	@Override
	public void OnListAdapterCallBack() {
		

	}

	@Override
	public void onDeleteItem(Conversation conversation) {
		// The row is removed from the list view before its stored messages are deleted in the
		// background.
		mListView.deleteItem();
		deleteImMessage(conversation);

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		
	}

	@Override
	public void onSingleTapUp() {
		
	}


	@Override
	public boolean isCandelete(int pos) {
		// Every row can be swiped for deletion.
		return true;
	}

	@Override
	public void onBack() {
		
	}

    @Override
    public void OnUpdateMsgUnreadCounts() {
        // The empty view shows only when an adapter exists with no rows and checkMamItems is
        // false; a missing adapter hides it. Example: zero rows with checkMamItems true keeps the
        // view hidden.
        if (mAdapter != null && mAdapter.getCount() <= 0 && !SdkIMEngine.checkMamItems()) {
            if(mCallEmptyView!=null){
                mCallEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if(mCallEmptyView!=null){
                mCallEmptyView.setVisibility(View.GONE);
            }
        }
    }
    
    public void notifyMamItemsChange(Boolean show){
         // true hides the empty view and refreshes data and unread counts. false shows the empty
         // view only when the adapter has no rows, and otherwise leaves it as it is. A null
         // argument throws when unboxed.
         if(show){
             if(mCallEmptyView!=null){
                 mCallEmptyView.setVisibility(View.GONE);
             }
             if (mAdapter != null) {
                 mAdapter.notifyIMDataChange();
             }
             SdkIMEngine.notifyUnReadNumChange();
           
         }else if (mAdapter != null && mAdapter.getCount() <= 0) {
             if(mCallEmptyView!=null){
                 mCallEmptyView.setVisibility(View.VISIBLE);
             }
         }
    }
   
}
