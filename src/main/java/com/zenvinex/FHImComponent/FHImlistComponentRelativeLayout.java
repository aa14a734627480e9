/*
 * Shows the recent-dialog list for the list component. onCreate inflates the layout, wires a swipe
 * list to a DialogsAdapter, loads dialogs from IMStoreService and registers a store listener.
 * Store events then reload the list or the title, and row taps become script callbacks on the
 * owning component. onDestroy unregisters the listener.
 */
package com.zenvinex.FHImComponent;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinex.FHImComponent.stub.ResManager;
import com.welmerex.common.components.swipedel.SwipeListView;
import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.rtc.service.store.IMStoreBasicListener;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.rtc.service.store.dataobj.DialogKey;
import com.welmerex.rtc.service.store.dataobj.GroupEntity;
import com.welmerex.rtc.service.store.dataobj.RecentDialog;
import com.welmerex.rtc.ui.dialogs.DialogsAdapter;
import com.welmerex.rtc.utils.IMUIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面
 * 
 * 
 */
public class FHImlistComponentRelativeLayout extends ECSuperRelativeLayout implements DialogsAdapter.ClickListener {

	private static final String TAG = "ChatFragment";

	private View curView = null;

	private DialogsAdapter contactAdapter;

	private View noNetworkView;

	private ImageView notifyImage;

	private TextView displayView;
	private View noChatView;

	private SwipeListView mListView;

	public FHImlistComponentRelativeLayout(Context context, FHImlistComponent comp) {
		super(context);
		// Stored in the base-class field so that the tap handlers can reach the component's
		// callback names.
		this.mComp_ = comp;
	}

	public void onAttach(Activity activity) {
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The view tree is built here, not in the constructor, so onCreate must run before any
		// list or banner method is used.
		onCreateView();
	}

	@Override
	public View onCreateView() {
		LayoutInflater layoutInf = LayoutInflater.from(act);

		// On a repeated call, the earlier view is detached before a fresh one is inflated, so only
		// one copy stays attached.
		if (curView != null)
		{
			ViewGroup parent = (ViewGroup) curView.getParent();

			parent.removeView(curView);
		}

		curView = layoutInf.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.tt_fragment_chat"), null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.MATCH_PARENT);

 
		addView(curView, lp);
		noNetworkView = curView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.layout_no_network"));
		noChatView = curView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.layout_no_chat"));
		
		displayView = (TextView) curView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.disconnect_text"));
		notifyImage = (ImageView) curView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.imageWifi"));

		// Needs the inflated view so that the base class can find the progress bar inside it.
		super.init(curView);

		initTitleView();

		initContactListView();

		hideProgressBar();

		// Data is loaded once here and is then kept current by the store events.
		setDialogData();		
		IMStoreService.instance.addListener(mStoreEventListener);
		
		setTitle();

		return curView;
	}

	@Override
	protected void initHandler() {

	}

	private void initTitleView() {

		hideProgressBar();
	}

	private void initContactListView() {
		mListView = (SwipeListView) curView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.ContactListView"));
		
		contactAdapter = new DialogsAdapter(act);
		mListView.setAdapter(contactAdapter);
		
		// The swipe-revealed right pane is 70 dp wide, converted to pixels for the current device.
		int width = IMUIHelper.dip2px(act, 70);
		mListView.setRightViewWidth(width);
		
		contactAdapter.setListener(this);
		// With both flags true, image loading pauses while the list scrolls and while it flings.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		Drawable drawable = act.getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.tt_divide_line"));
		mListView.setDivider(drawable);
	}

	private void setDialogData() {
		// Rebuilds the whole list from the store on each call.
		List<RecentDialog> recentSessionList = IMStoreService.instance.getRecentDialogs();
		List<RecentDialog> sessionList = new ArrayList<RecentDialog>();
		// 过滤解散的群
		for (RecentDialog dlg : recentSessionList) {
			// One-to-one dialogs have groupid 0 and are always kept; a dialog with groupid 7 is
			// dropped when getGroupInfo(7) returns null.
			if (dlg.groupid != 0) {
				GroupEntity en = IMStoreService.instance.getGroupInfo(dlg.groupid);
				if (en == null) {
					continue;
				}
			}
			sessionList.add(dlg);
		}

		// The empty view is toggled from the filtered list, so a store holding only dropped group
		// dialogs still shows it.
		setNoChatView(sessionList);
		contactAdapter.setData(sessionList);
		hideProgressBar();
	}

	@Override
	public void onDestroy() {
		// Pairs with the addListener call in onCreateView so that store events stop reaching this
		// layout.
		IMStoreService.instance.removeListener(mStoreEventListener);
	}

	/**
	 * Connection events refresh only the title, while message, read-state, dialog and group events
	 * reload the full list through setDialogData.
	 */
	private IMStoreBasicListener mStoreEventListener = new IMStoreBasicListener() {
		@Override
		public void IMStore_onConnecting() {
			setTitle();
		}

		@Override
		public void IMStore_onConnectResult(boolean isSuccess) {
			setTitle();
		}

		@Override
		public void IMStore_onConnectionClosed() {
			setTitle();
		}

		
		@Override
		public void IMStore_onLoginResult(int code, String reason) {
			// Code 200 counts as a successful login; any other code shows the failure title.
			if (code == 200) {
				setTopTitleBold("最近对话");
			} else {
				setTopTitleBold("登录失败");
			}
		}

		@Override
		public void IMStore_onNewMsg() {
			Log.d(TAG, "ChatFragment onNewMsg start");
			setDialogData();

			Log.d(TAG, "ChatFragment onNewMsg end");
		}
		
		@Override
		public void IMStore_onGetOfflineMsgs() {
			Log.d(TAG, "ChatFragment onGetOfflineMsgs start");
			setDialogData();

			Log.d(TAG, "ChatFragment onGetOfflineMsgs end");
		}
		

		@Override
		public void IMStore_onMsgReadedChanged() {
			setDialogData();
		}

		@Override
		public void IMStore_onDialogChanged() {			
			setDialogData();
		}

		@Override
		public void IMStore_onGroupChanged(long groupId) {
			setDialogData();
		}
	};

	/**
	 * Reuses the no-network banner to show a desktop-login notice when true, and hides the banner
	 * when false. The empty click listener makes the banner consume taps.
	 */
	public void onPCLoginStatusNotify(boolean isLoginsucess) {
		if (isLoginsucess) {
			noNetworkView.setVisibility(View.VISIBLE);
			notifyImage.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.pc_notify"));
			displayView.setText(ResManager.getInstance().getResourcesIdentifier("R.string.pc_status_notify"));

			noNetworkView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} else {

			noNetworkView.setVisibility(View.GONE);
		}
	}

	private void setNoChatView(List<RecentDialog> sessionList) {
		if (sessionList.size() == 0) {
			noChatView.setVisibility(View.VISIBLE);
		} else {
			noChatView.setVisibility(View.GONE);
		}
	}

	private void setTitle() {
		// Connecting is checked before connected, so a connecting socket always shows the
		// connecting title.
		if (IMCommService.instance.isWebsocketConnecting()) {
			setTopTitleBold("正在连接...");
		} else if (IMCommService.instance.isWebsocketConnected()) {
			setTopTitleBold("最近对话");
			
		} else {
			setTopTitleBold("登录失败");
		}
	}

	@Override
	public void ChatAdapter_onLeftClick(String dlgKey,String userName) {
		// The key string is parsed into a DialogKey. Group rows report the group id to
		// ongroupclick, and other rows report the peer id, derived from this user's IM number, to
		// onmemberclick.
		DialogKey mDialogKey = new DialogKey(dlgKey);
		if(mDialogKey .isGroup){
			mComp_.onNotifyCallBack(mComp_.ongroupclick, String.valueOf(mDialogKey.groupId), userName,true);
		}else{
			int receiver=mDialogKey.getPeerId(IMStoreService.instance.getMyImNo());
			mComp_.onNotifyCallBack(mComp_.onmemberclick, String.valueOf(receiver), userName,false);
		}
	}

	@Override
	public void ChatAdapter_onRightClick(String dlgKey,String userName) {
		// Closes the swiped-open pane before removing the dialog from the store; the adapter is
		// not changed here, only through the listener's reload.
		mListView.hideRight();
		IMStoreService.instance.removeDialog(dlgKey);
	}


}
