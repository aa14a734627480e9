/*
 * A chat screen built on a RelativeLayout: it inflates the conversation layout, wires the message
 * list and the bottom input bar, and shows messages kept by IMStoreService. Store events such as
 * new messages, send receipts and group changes arrive through a listener that updates the shared
 * MessageAdapter. Outgoing text, voice, photo, file, location and short-video messages go to the
 * store and are added to the adapter as sending. Much state is static (act, mAdapter,
 * message_list, mRecipients, mComp_) so the static send helpers can reach it, which means one live
 * instance at a time. The host must construct it with an Activity and call onCreate (which builds
 * mAdapter and mMsgChatBottom) before refreshChat, and call onDestroy to unregister listeners.
 */
package com.zenvinex.FHImComponent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvinex.FHImComponent.stub.ResManager;
import de.greenrobot.event.EventBus;
import com.welmerex.common.components.fileselector.SelectFileActivity;
import com.welmerex.common.components.pickphoto.ImageItem;
import com.welmerex.common.components.pickphoto.PhotoSelectEvent;
import com.welmerex.common.components.pickphoto.PickPhotoActivity;
import com.welmerex.imsdk.IMErrCode;
import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.rtc.AppStatus;
import com.welmerex.rtc.service.IMNotificationService;
import com.welmerex.rtc.service.store.IMStoreBasicListener;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.rtc.service.store.dataobj.DialogKey;
import com.welmerex.rtc.ui.audio.AudioManager;
import com.welmerex.rtc.ui.audio.AudioPlayManager;
import com.welmerex.rtc.ui.chat.MessageActivity_AudioRecordProcess;
import com.welmerex.rtc.ui.chat.MessageActivity_Send;
import com.welmerex.rtc.ui.chat.MessageAdapter;
import com.welmerex.rtc.ui.chat.item.RenderType;
import com.welmerex.rtc.ui.location.LocationActivity;
import com.welmerex.rtc.ui.video.VideoPlayFullScreenActivity;
import com.welmerex.rtc.ui.video.VideoRecordActivity;
import com.welmerex.rtc.ui.widget.msg.ECAlertDialog;
import com.welmerex.rtc.ui.widget.msg.ECListDialog;
import com.welmerex.rtc.ui.widget.msg.GoMessageChatActivityInfo;
import com.welmerex.rtc.ui.widget.msg.LogUtil;
import com.welmerex.rtc.ui.widget.msg.MsgRelativeLayout;
import com.welmerex.rtc.ui.widget.msg.StringUtils;
import com.welmerex.rtc.ui.widget.msg.XListView;
import com.welmerex.rtc.utils.ClipboardUtils;
import com.welmerex.rtc.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the list's scroll listener; both scroll callbacks at the end of the class
 * have empty bodies.
 */
public class FHImChatComponentRelativeLayout extends ECSuperRelativeLayout
		implements AbsListView.OnScrollListener {

	public static final String RECIPIENTS = "recipients";
	public static final String CONTACT_USER = "contact_user";
	public static final String THREAD_ID = "thread_id";
	private static final String TAG = "ImChatComponentRelativeLayout";

	public static ArrayList<String> jsSendList = new ArrayList<String>();
	/**
	 * Used twice in readyOperation: as the tone duration and as the delay before the explicit
	 * stopTone call.
	 */
	public static final int TONE_LENGTH_MS = 200;

	/**
	 * Bound to the main looper. onDestroy clears its queue and sets it to null.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * onRecordVoiceEnd calls isShowing on this without a null check, so it must be assigned before
	 * any recording ends.
	 */
	public Dialog soundVolumeDialog = null;
	public ImageView soundVolumeImg = null;
	public LinearLayout soundVolumeLayout = null;
	/**
	 * File path handed to sendVoiceFileToUser when a recording ends.
	 */
	public String audioSavePath = null;
	public AudioManager audioRecorderInstance = null;
	/**
	 * Request codes that the more-item buttons pass to startActivityForResult and to
	 * mComp_.helper_setRequestCode; onActivityResult switches on the same values.
	 */
	final int REQUESTCODE_CAMERA = 10000;
	final int REQUESTCODE_FILE = 10002;
	final int REQUESTCODE_LOCATION = 10003;
	protected static final int REQUEST_LOCATION = 10004;
	private static final int SEND_SHORT_VIDEO = 10005;
	/**
	 * Written when the camera is launched and read back in the REQUESTCODE_CAMERA result, so it
	 * must survive between those two calls.
	 */
	String takePhotoSavePath = "";
	private ToneGenerator mToneGenerator;
	/**
	 * Full-scale value for the tone volume; initToneGenerator multiplies it by the music stream's
	 * current fraction of its maximum.
	 */
	private static final float TONE_RELATIVE_VOLUME = 100.0F;
	/**
	 * Guards lazy creation of mToneGenerator and the start of a tone in playTone.
	 */
	private Object mToneGeneratorLock = new Object();
	private Context mContext_;

	/**
	 * Static, so the static onClickIcon and the long-press menu reach the component last passed to
	 * initView(FHImChatComponent).
	 */
	static FHImChatComponent mComp_;

	private View conversationView;

	/**
	 * Set in the constructor by casting the context, so a non-Activity context throws
	 * ClassCastException there.
	 */
	public static Activity act = null;

	/**
	 * Static so notifyIMessageListView, itself static, can scroll it; assigned in the private
	 * initView.
	 */
	public static XListView message_list = null;

	private View mListViewHeadView;
	private MsgRelativeLayout mMsgChatBottom;
	
	/**
	 * Identity of the open conversation. It stays null until refreshChat, onNewIntent or onResume
	 * builds it, and reqNewMsg and reqHistoryMsg do nothing while it is null.
	 */
	public DialogKey mDialogKey;
	public String mUsername;//userName-displayName
	/**
	 * Added to IMStoreService in onCreate and removed in onDestroy, so store events reach this
	 * view only between those calls.
	 */
	private IMStoreBasicListener mStoreEventListener = new IMStoreBasicListener() {
		// MARK: 新消息抵达
		public void IMStore_onNewMsg() {
			// Appends only messages newer than the adapter's highest message id.
			reqNewMsg();
		}

		// MARK: 断线重连数据同步
		public void IMStore_onGetOfflineMsgs() {
			//清空历史记录后重新拉取历史记录
			mAdapter.clearMsgs();
			// Runs after the clear, so the adapter ends up holding just the newest page of
			// history.
			reqHistoryMsg();
		}

		// MARK: 消息发送回执
		public void IMStore_onMsgSent(
				IMCommNormalMessage msg, int result,
				String resultmsg) {
			// Any result other than 200 counts as failure; for example, 500 marks the message
			// SEND_FAILURE.
			if (result != 200) {
				msg.sendingStatus = IMCommNormalMessage.SEND_FAILURE;
			} else {
				// MARK: 通过这行代码来告知会话view已经发送成功
				msg.sendingStatus = IMCommNormalMessage.SEND_SUCCESS;
			}
			// Loading ends on either outcome, so the item's progress state stops in both cases.
			msg.loadingStatus = IMCommNormalMessage.LOADSTATUS_SUCCESS;
			mAdapter.notifyDataSetChanged();
		}

		// MARK: 群组变更
		public void IMStore_onGroupChanged(long dwGroupId) {
			// Only a change of the open group can close this chat.
			if (mDialogKey != null && mDialogKey.isGroup && mDialogKey.groupId == dwGroupId) {
				refreshGroupChat(dwGroupId);
			}
		}

		// MARK: 在线状态与当前连接状态的网络变更
		public void IMStore_onOnlineStatusChanged() {
			refreshOnlineStatus();
		}
	};

	/**
	 * The context must be an Activity, because it is cast and stored in the static act.
	 */
	public FHImChatComponentRelativeLayout(Context context) {
		super(context);
		this.mContext_ = context;
		act = (Activity) mContext_;

	}

	/**
	 * Membership result of the last group check in refreshGroupChat; when false after a reply, the
	 * window closes.
	 */
	boolean isStillInGroup = false;

	/**
	 * Only stores the component; the views are built by the no-argument initView called from
	 * onCreate.
	 */
	public void initView(FHImChatComponent comp) {
		this.mComp_ = comp;
	}

	public DialogKey getDialogKey() {
		return mDialogKey;
	}

	/**
	 * Order matters: initView creates mAdapter and the bottom bar, which initData and the send
	 * manager need. The store listener is added after the first history load.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		initView();
		
		mSendMng = new MessageActivity_Send(this);
		
		AudioPlayManager.instance().onCreate(act);
		mAudioRecorderProcess = new MessageActivity_AudioRecordProcess(this);
		mAudioRecorderProcess.onCreate();
		mAudioRecorderProcess.initSoundVolumeDlg();

		initData();

		IMStoreService.instance.addListener(mStoreEventListener);
		try {
			// A failed registration is only printed; in that case onEventMainThread never receives
			// PhotoSelectEvent.
			EventBus.getDefault().register(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Clears the adapter if present, loads the first history page for mDialogKey, and cancels
	 * every pending notification.
	 */
	private void initData() {
		if(mAdapter != null ){
			mAdapter.clearMsgs();
		}
		reqHistoryMsg();
		IMNotificationService.gInstance.cancelAllNotifications();
	}

	/**
	 * The new intent replaces the Activity's intent. The conversation reloads only when its
	 * session_key is non-null and differs from mDialogKey.toString(), with a null key compared as
	 * "".
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		act.setIntent(intent);
		if (intent != null) {
			String newSessionKey = act.getIntent()
					.getStringExtra("session_key");
			if (null != newSessionKey
					&& !newSessionKey.equals(mDialogKey == null ? "" : mDialogKey
							.toString())) {
				mDialogKey = new DialogKey(newSessionKey);
				initData();
			}
		}
	}

	private void refreshGroupChat(long groupId) {
		// 如果已被踢出或群已解散，则弹出提示并关闭窗口
        IMCommService.instance.getGroupInfo(Long.valueOf(groupId), new IMCommCallbacks.GetGroupInfoCallback() {
            @Override
            public void onResult(int code, String msg, IMCommCallbacks.GroupInfo group) {
                if (code == 200) {
					// The returned group is passed to the store to be saved before membership is
					// checked.
					IMStoreService.instance.getGroupInfoFromServerAndSave_onGetGroupInfoFromServer(
							group);

                    if(group!=null){
	                    // Reset before the scan so an earlier true cannot survive; a null or empty
	                    // member array leaves it false.
	                    isStillInGroup = false;
	                    int[] members = group.members;
	                    // Own IM number, compared against each member id; the first match ends the
	                    // scan.
	                    int myIm = IMStoreService.instance.getMyImNo();
	
	                    if (members != null && members.length > 0) {
	                        for (int member : members) {
	                            if (myIm == member) {
	                                isStillInGroup = true;
	                                break;
	                            }
	                        }
	                    }
                    }
                } else if (code == IMErrCode.GROUP_NOT_EXISTS || code == IMErrCode.USER_NOT_IN_GROUP) {
                    // Code 5007 (no such group) or 5008 (not a member) forces the flag off, so the
                    // window closes below.
                    isStillInGroup = false;
                }
                // Other replies leave the flag as it was. When it is false, a
                // toast is shown and the window is closed through the component's static instance.
                if (!isStillInGroup) {
                    isStillInGroup = false;
                    Toast.makeText(mContext_,"群组已解散或您已被踢出群",Toast.LENGTH_SHORT).show();
                    // Closes through the component's static instance, not through mComp_.
                    FHImChatComponent.fhImChatComponent.closeWindow();
                }
            }
        });
	}

	/**
	 * Called for online-status events; its body is empty, so those events change nothing on
	 * screen.
	 */
	private void refreshOnlineStatus() {
	}

	/**
	 * Pulls from the store only messages with ids above the adapter's current maximum, so repeated
	 * new-message events do not add the same message twice.
	 */
	private void reqNewMsg() {

		if (mDialogKey != null) {
			long maxId = mAdapter.getMaxMsgId();
			List<IMCommNormalMessage> msgs = IMStoreService.instance
					.getNewestMessagesOfDialog(mDialogKey.toString(), maxId);
			mAdapter.addNewMsgs(msgs);
		}
	}

	/**
	 * Loads up to 20 messages older than the top item's time; on an empty adapter the cursor is
	 * "0".
	 */
	void reqHistoryMsg() {

		if (mDialogKey != null) {
			mAdapter.getMinMsgId();
			List<IMCommNormalMessage> msgs = IMStoreService.instance
					.queryIMessageVersionList(mDialogKey.toString(), 20,
							getMessageAdapterLastMessageTime()+"");
			mAdapter.insertHistoryList(msgs);
		}
	}

	/**
	 * Returns the time of adapter item 0, which is the oldest shown message, or 0 when the adapter
	 * is missing or empty. For example, a top item with time 5000 gives the cursor "5000".
	 */
	private long getMessageAdapterLastMessageTime() {
		long result = 0;
		if (mAdapter != null && mAdapter.getCount() > 0) {
			IMCommNormalMessage time = (IMCommNormalMessage) mAdapter.getItem(0);
			if (time != null) {
				result = time.time;
			}
		}
		return result;
	}

	/**
	 * Stops and drops the recorder, hides the volume dialog, then sends the file at audioSavePath.
	 * audioLen is truncated to whole units, so 3.8 becomes 3.
	 */
	public void onRecordVoiceEnd(float audioLen) {

		if (audioRecorderInstance != null) {
			audioRecorderInstance.stopRecording();

			audioRecorderInstance.reset();
			audioRecorderInstance = null;
		}
		if (soundVolumeDialog.isShowing()) {
			soundVolumeDialog.dismiss();
		}

		if (checkSendCondition()) {
			IMCommNormalMessage msg = IMStoreService.instance.sendVoiceFileToUser(
					mDialogKey, (int) audioLen, audioSavePath, mUsername);
			if (msg != null) {
				msg.sendingStatus = IMCommNormalMessage.SEND_SENDING;
				// Added as sending; the store's IMStore_onMsgSent later switches it to success or
				// failure.
				mAdapter.addSendingMsg(msg);
			}
			notifyIMessageListView();
		}
	}

	/**
	 * Returns true unconditionally, so every send path it guards goes ahead.
	 */
	public boolean checkSendCondition() {
		return true;
	}

	/**
	 * Rebuilds mDialogKey from recipients: a long group id when the component is in group mode,
	 * otherwise a peer key. An unparsable id becomes -1.
	 */
	public void refreshChat(String recipients) {
		mRecipients = recipients;
		if(FHImChatComponent.isGroup_){
			mDialogKey = new DialogKey(Utils.parseToLong(recipients, -1));
		}else{
			mDialogKey = new DialogKey(Utils.parseToInt(recipients, -1),IMStoreService.instance.getMyImNo());
		}
		
		initActivityState();
		initData();
	}
	
	/**
	 * Same as the one-argument form, but also records the receiver's display name used as the
	 * sender label on outgoing messages.
	 */
	public void refreshChat(String recipients ,String receiverName) {
		mRecipients = recipients;
		mUsername = receiverName;
		if(FHImChatComponent.isGroup_){
			mDialogKey = new DialogKey(Utils.parseToLong(recipients, -1));
		}else{
			mDialogKey = new DialogKey(IMStoreService.instance.getMyImNo(),Utils.parseToInt(recipients, -1));
		}
		mRecipients = recipients;
		
		initActivityState();
		initData();
	}

	/**
	 * Needs mMsgChatBottom from initView, so refreshChat must not run before onCreate.
	 */
	private void initActivityState() {
		mGoMessageChatActivityInfo = new GoMessageChatActivityInfo(isPeerChat(), "", mRecipients,
					mUsername, mRecipients);
			mMsgChatBottom.setGoMessageChatActivityInfo(mGoMessageChatActivityInfo);
	}

	GoMessageChatActivityInfo mGoMessageChatActivityInfo = null;
	/**
	 * 响应会话列表item的长按
	 */
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			boolean result = false;
			if (mAdapter != null) {
				final int itemPosition = position;
				int headSize = message_list.getHeaderViewsCount();
				/* Long click for deletion */
				position = position - headSize;
				if (itemPosition < headSize) {
					// ignore head or foot
					result = false;
				} else if (mAdapter == null
						|| mAdapter.getItem(position) == null) {
					result = false;
				} else {
					String strTitle = "";
					// show dialog
					final ECListDialog contentMenuDlg;
					int iTypeMenu = mAdapter.getItemViewType(position);
					// Depends on the adapter's view-type numbers matching RenderType's declaration
					// order.
					RenderType renderType = RenderType.values()[iTypeMenu];
					if (renderType == RenderType.MESSAGE_TYPE_MINE_TETX
							|| renderType == RenderType.MESSAGE_TYPE_OTHER_TEXT) {

						// The "2" menu arrays are chosen only when the component has a
						// message-send click handler set.
						if (StringUtils.areNotEmpty(mComp_.mOnmessagesendclick)) {
							contentMenuDlg = new ECListDialog(act,
									ResManager.getInstance()
											.getResourcesIdentifier(
													"R.array.fhimplugin_chat_menu2"));

						} else {
							contentMenuDlg = new ECListDialog(act,
									ResManager.getInstance()
											.getResourcesIdentifier(
													"R.array.fhimplugin_chat_menu"));
						}

					} else if (renderType == RenderType.MESSAGE_TYPE_MINE_IMAGE
							|| renderType == RenderType.MESSAGE_TYPE_OTHER_IMAGE) {

						if (StringUtils.areNotEmpty(mComp_.mOnmessagesendclick)) {

							contentMenuDlg = new ECListDialog(act,
									ResManager.getInstance()
											.getResourcesIdentifier(
													"R.array.fhimplugin_chat_menu_del2"));
						} else {
							contentMenuDlg = new ECListDialog(act,
									ResManager.getInstance()
											.getResourcesIdentifier(
													"R.array.fhimplugin_chat_menu_del"));
						}
					} else {

						contentMenuDlg = new ECListDialog(act,
								new String[] { act
										.getString(ResManager.getInstance()
												.getResourcesIdentifier(
														"R.string.fhimplugin_menu_del")) });
					}

					contentMenuDlg
							.setOnDialogItemClickListener(new ECListDialog.OnDialogItemClickListener() {
								public void onDialogItemClick(Dialog d,
										int position) {
									// Passes the raw list position; handleContentMenuClick removes
									// the header offset itself.
									FHImChatComponentRelativeLayout.this
											.handleContentMenuClick(itemPosition,
													position,
													(ECListDialog) d);
								}
							});
					contentMenuDlg.setTitle(strTitle);
					contentMenuDlg.show();
					// Stays true while the menu is visible and is reset by the dismiss listener.
					itemLongClick = true;
					contentMenuDlg
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
									itemLongClick = false;
								}
							});
					result = true;
				}
			}
			return result;
		}
	};
	public static boolean itemLongClick = false;

	/**
	 * Forwards an avatar click to the current component; without one the click is dropped.
	 */
	public static void onClickIcon(String id, boolean isReceiver) {
		if (mComp_ != null) {
			mComp_.onNotifyCallBack(id, isReceiver);
		}
	}

	/**
	 * Raw recipient id string shared with the static send helpers and onResume; onDestroy sets it
	 * to "".
	 */
	public static String mRecipients;

	/**
	 * Rebuilds mDialogKey from mRecipients if it was lost, marks this chat as the top chat, and
	 * tells the store the app is in the foreground.
	 */
	@Override
	public void onResume() {

		super.onResume();

		if (mDialogKey == null) {
			if (StringUtils.areNotEmpty(mRecipients)) {
				if(FHImChatComponent.isGroup_){
					mDialogKey = new DialogKey(Utils.parseToLong(mRecipients, -1));
				}else{
					mDialogKey = new DialogKey(Utils.parseToInt(mRecipients, -1),IMStoreService.instance.getMyImNo());
				}
			}
		}

		if(mDialogKey != null  ){
			AppStatus.instance.setChatActivityOnTop(true,mDialogKey.toString());
		}
		IMStoreService.instance.onAppBecomeForeground();
	}

	/**
	 * Hides the keyboard, clears the top-chat mark for this conversation, and reports the app as
	 * background.
	 */
	@Override
	public void onPause() {
		super.onPause();
		hideSoftKeyboard();
		if (mDialogKey != null) {
			AppStatus.instance.setChatActivityOnTop(false,mDialogKey.toString());
		}
		IMStoreService.instance.onAppBecomeBackground();
	}

	/**
	 * Builds the key from mRecipients and not from the field (the local variable hides it),
	 * removes the dialog from the store, then empties the list. It returns true in every case.
	 */
	public boolean clearMessage() {
		if(FHImChatComponent.isGroup_){
			DialogKey mDialogKey = new DialogKey(Utils.parseToLong(mRecipients, -1));
			IMStoreService.instance.removeDialog(mDialogKey.toString());
		}else{
			int myIm = IMStoreService.instance.getMyImNo();
			DialogKey mDialogKey = new DialogKey(myIm,Utils.parseToInt(mRecipients, -1));
			IMStoreService.instance.removeDialog(mDialogKey.toString());
		}
		
		if (mAdapter != null) {
			mAdapter.clearData();
			mAdapter.notifyDataSetChanged();
		}

		return true;
	}

	/**
	 * Clears the shared recipients, stops any chat looper and pending handler work, and
	 * unregisters from EventBus and the store. It then marks the conversation as read.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		mRecipients = "";
		if (mChattingLooper != null) {
			mChattingLooper.quit();
			mChattingLooper = null;
		}

		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}

		AudioPlayManager.instance().onDestroy(act);
		
		EventBus.getDefault().unregister(this);
		IMStoreService.instance.removeListener(mStoreEventListener);
		if (mDialogKey != null) {
			IMStoreService.instance.setDialogReaded(mDialogKey.toString());
		}

		System.gc();
	}

	private static void checkPreviewImage(boolean isJsSend, String imgPath,
			String recipients, String userName) {
		if (TextUtils.isEmpty(imgPath)) {
			return;
		} else {
			;
		}
	}

	protected void handleReceiver(Context context, Intent intent) {
	}

	/**
	 * True when mRecipients starts with "g" in any case: "G12" gives true, "12" gives false, and
	 * null gives false.
	 */
	public boolean isPeerChat() {
		boolean result = false;
		if (mRecipients != null) {
			result = mRecipients.toLowerCase().startsWith("g");
		}
		return result;
	}

	/**
	 * Inflates the chat layout through ResManager resource names, sets up the list and the bottom
	 * bar, and creates the shared adapter last.
	 */
	private void initView() {
		LayoutInflater layoutInf = LayoutInflater.from(mContext_);
		conversationView = layoutInf.inflate(ResManager.getInstance()
				.getResourcesIdentifier("R.layout.fhimplugin_chatting_activity"),
				null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.addView(conversationView, params);

		mMsgChatBottom = (MsgRelativeLayout) conversationView
				.findViewById(ResManager.getInstance().getResourcesIdentifier(
						"R.id.fhimplugin_msg_chat_bottom"));
        
		message_list = (XListView) conversationView
				.findViewById(ResManager.getInstance()
						.getResourcesIdentifier("R.id.fhimplugin_msg_chat_list"));
		// Mode 1 is TRANSCRIPT_MODE_NORMAL: the list follows new items only while it already shows
		// the bottom.
		message_list.setTranscriptMode(1);
		message_list.setItemsCanFocus(false);
		message_list.setOnScrollListener(this);
		message_list.setKeepScreenOn(true);
		message_list.setStackFromBottom(false);
		message_list.setFocusable(false);
		message_list.setFocusableInTouchMode(false);

		message_list.setOnItemLongClickListener(mOnItemLongClickListener);

		act.registerForContextMenu(message_list);
		mListViewHeadView = (View) act.getLayoutInflater().inflate(
				ResManager.getInstance().getResourcesIdentifier(
						"R.layout.fhimplugin_chatting_list_header"), null);
		// The header is added before setAdapter below, which older ListView versions require.
		message_list.addHeaderView(mListViewHeadView);
		// Any touch on the list hides the keyboard and the emoji/more panels. Returning false lets
		// the list still scroll and click.
		message_list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				mMsgChatBottom.hideKeyboard();
				mMsgChatBottom.hideEmojiAndMoreView();

				return false;
			}
		});

		message_list.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh waits 400 ms, loads the next older page, then ends the refresh
				// animation.
				message_list.postDelayed(new Runnable()
			      {
			          @Override
			          public void run()
			          {
			        	  refreshAdapter();
			        	  
			        	  message_list.onRefreshComplete();
			          }
			      }, 400);
				
			}
			
			@Override
			public void onLoadMore() {
				
				
			}
		});
		
		mMsgChatBottom.setOnSendClickListener(new MsgRelativeLayout.OnSendClickListener() {
			
			@Override
			public void onSendClick(View v, String text) {
				// UI sends use isJsSend false and empty user data.
				handleSendTextMessage(text, false, mRecipients,mUsername,"");
			}
			
		});
		// The more-item handlers are added in this order. The photo picker is started with request
		// code 0, which onActivityResult does not handle; picked photos reach this view through
		// onEventMainThread.
		mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {
			
			@Override
			public void onMoreItemClick(View v) {
				if (checkSendCondition()) {
					Intent intent = new Intent(act, PickPhotoActivity.class);
					act.startActivityForResult(intent, 0);
					act.overridePendingTransition(ResManager.getInstance()
							.getResourcesIdentifier("R.anim.tt_album_enter"),
							ResManager.getInstance()
									.getResourcesIdentifier("R.anim.tt_stay"));
				}
			}
			
		});
		mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {
			
			@Override
			public void onMoreItemClick(View v) {
				if (checkSendCondition()) {
					if (mComp_ != null) {
						mComp_.helper_setRequestCode(REQUESTCODE_CAMERA);
					}
					// 调用系统相机
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					// EXTRA_OUTPUT makes the camera write the full image to this temporary path,
					// which the camera result reads back.
					takePhotoSavePath = IMStoreService.instance.getTmpFilename()
							+ "-camera.jpg";
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(takePhotoSavePath)));

					act.startActivityForResult(intent, REQUESTCODE_CAMERA);
				}
			}
			
		});
		mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {
			
			@Override
			public void onMoreItemClick(View v) {
				if (checkSendCondition()) {
					if (mComp_ != null) {
						mComp_.helper_setRequestCode(REQUESTCODE_FILE);
					}
					SelectFileActivity.actionStart(act,REQUESTCODE_FILE,"files");
					Log.e("onMoreItemClick", "3333333333333333");
				}
			}
			
		});
		mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {
			
			@Override
			public void onMoreItemClick(View v) {
				// The video recorder opens only if camera 0 can be opened right now.
				if (isCameraCanUse()) {

					if (mComp_ != null) {
						mComp_.helper_setRequestCode(SEND_SHORT_VIDEO);
					}
					Intent intent = new Intent(act,
							VideoRecordActivity.class);

					intent.putExtra("chatId",mRecipients);
					act.startActivityForResult(intent, SEND_SHORT_VIDEO);
				}
			}
			
		});
		mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {
			
			@Override
			public void onMoreItemClick(View v) {
				if (mComp_ != null) {
					mComp_
							.helper_setRequestCode(REQUEST_LOCATION);
				}
				LocationActivity.actionStart(act,REQUEST_LOCATION);
			}
			
		});
		mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {
			
			@Override
			public void onMoreItemClick(View v) {
				
			}
			
		});
		mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {
			
			@Override
			public void onMoreItemClick(View v) {
				
			}
			
		});
		
		// A cancelled touch is finished like a release, so the recorder always gets an end event.
		mMsgChatBottom.setOnRecordTouchListener(new MsgRelativeLayout.OnRecordTouchListener() {
			@Override
			public void onRecordTouchDown(View v, MotionEvent event) {
				mAudioRecorderProcess.onTouchDown(event);
			}

			@Override
			public void onRecordTouchMove(View v, MotionEvent event) {
				mAudioRecorderProcess.onTouchMove(event);
			}

			@Override
			public void onRecordTouchUp(View v, MotionEvent event) {
				mAudioRecorderProcess.onTouchUp(event);
			}

			@Override
			public void onRecordTouchCancel(View v, MotionEvent event) {
				mAudioRecorderProcess.onTouchUp(event);
			}
		});
		
		// Replaces the static adapter, so an older instance's list loses it.
		mAdapter = new MessageAdapter(this);
		message_list.setAdapter(mAdapter);
	}
	
	/**
	 * Like reqHistoryMsg but used by pull-to-refresh; it inserts only a non-empty page and
	 * dereferences mDialogKey directly.
	 */
	private void refreshAdapter(){
		List<IMCommNormalMessage> msgs = IMStoreService.instance
				.queryIMessageVersionList(mDialogKey.toString(), 20,
						getMessageAdapterLastMessageTime()+"");
		
		if(msgs != null && msgs.size()>0){
			mAdapter.insertHistoryList(msgs);
		}
	}
	
	/**
	 * 判断相机是否可以使用
	 * 
	 * @return 结果
	 */
	public static boolean isCameraCanUse() {
		boolean canUse = true;
		Camera mCamera = null;
		try {
			mCamera = Camera.open(0);
			mCamera.setDisplayOrientation(90);
		} catch (Exception e) {
			canUse = false;
		}
		if (canUse) {
			mCamera.release();
		}
		return canUse;
	}

	/**
	 * 关闭软键盘
	 */
	public void hideSoftKeyboard() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) mContext_
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (null != inputMethodManager) {
				View focusView = act.getCurrentFocus();
				if (null != focusView && null != focusView.getWindowToken()) {
					IBinder windowToken = focusView.getWindowToken();
					inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * convresion is the raw list position. The action is picked by the chosen menu item's text, so
	 * the menu arrays must hold exactly these labels. It returns false for header rows or missing
	 * items, and null otherwise.
	 */
	public Boolean handleContentMenuClick(int convresion, int index,
			ECListDialog contentMenuDlg) {

		if (mAdapter != null) {
			int headerSize = message_list.getHeaderViewsCount();
			if (convresion < headerSize) {
				// ignore head or foot
				return false;
			}
			/* Long click for deletion */
			convresion = convresion - headerSize;
			if (mAdapter == null
					|| mAdapter.getItem(convresion) == null) {
				return false;
			} else {
				IMCommNormalMessage msg = (IMCommNormalMessage) mAdapter
						.getItem(convresion);
				String content = contentMenuDlg.mListView.getAdapter()
						.getItem(index).toString();
				int iTypeMenu = mAdapter.getItemViewType(convresion);
				RenderType type = RenderType.values()[iTypeMenu];
				if (content.equals("删除")) {

					doDelMsgTips(msg, convresion);
				} else if (content.equals("复制")) {

					try {
						// Copy applies only to text messages; for other types the item does
						// nothing.
						if (type == RenderType.MESSAGE_TYPE_MINE_TETX
								|| type == RenderType.MESSAGE_TYPE_OTHER_TEXT) {
							ClipboardUtils
									.copyFromEdit(
											act,
											act.getString(ResManager
													.getInstance()
													.getResourcesIdentifier(
															"R.string.fhimplugin_app_pic")),
											msg.content);
						}
					} catch (Exception e) {
						LogUtil.e(TAG, "clip.setText error ");
					}

				} else if (content.equals("转发")) {// 转发

					// Forward runs only when the component has a message-send click handler.
					if(StringUtils.areNotEmpty(mComp_.mOnmessagesendclick)){

					mComp_.onmessagesendclickCallBack(msg,type);
					}

				}
			}
		}

		return null;
	}

	/**
	 * Shows a confirmation. On confirm, the store deletes the message first, then the UI thread
	 * removes it from the adapter and deletes its file.
	 */
	public void doDelMsgTips(final IMCommNormalMessage msg, final int position) {

		final ECAlertDialog buildAlert = ECAlertDialog
				.buildAlert(
						act,
						ResManager
								.getInstance()
								.getResourcesIdentifier(
										"R.string.fhimplugin_app_delete_tips"),
						null,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								IMStoreService.instance.delSingleMsg(
										mDialogKey, msg.msgid);

								act.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mAdapter.removeMsg(msg);
										mAdapter.delMessageFile(msg);
									}
								});
							}
						});

		buildAlert.setTitle(ResManager.getInstance().getResourcesIdentifier(
				"R.string.fhimplugin_menu_del"));
		buildAlert.show();
	}

	MessageActivity_Send mSendMng;
	MessageActivity_AudioRecordProcess mAudioRecorderProcess;
	private Looper mChattingLooper;

	/**
	 * 播放操作提示音
	 * 
	 * @param tone
	 * @param durationMs
	 */
	public void playTone(int tone, int durationMs) {

		synchronized (mToneGeneratorLock) {
			initToneGenerator();
			if (mToneGenerator != null) {
				mToneGenerator.startTone(tone, durationMs);
			}
		}
	}

	/**
	 * 初始化AudioManager
	 */
	private void initToneGenerator() {
		final android.media.AudioManager mAudioManager = (android.media.AudioManager) act
				.getSystemService(act.AUDIO_SERVICE);
		if (mToneGenerator == null) {
			try {
				int streamVolume = mAudioManager
						.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
				int streamMaxVolume = mAudioManager
						.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
				int relativeVolume = (int) (TONE_RELATIVE_VOLUME * ((float) streamVolume / streamMaxVolume));
				mToneGenerator = new ToneGenerator(android.media.AudioManager.STREAM_MUSIC,
						relativeVolume);
			} catch (RuntimeException e) {
				mToneGenerator = null;
			}

		}
	}

	/**
	 * Plays tone 24 for TONE_LENGTH_MS, stops it after the same delay, and vibrates 50 ms. new
	 * Handler() binds to the calling thread's looper, so the caller needs one.
	 */
	protected void readyOperation() {
		playTone(24, TONE_LENGTH_MS);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopTone();
			}
		}, TONE_LENGTH_MS);
		vibrate(50);
	}

	public void stopTone() {
		if (mToneGenerator != null) {
			mToneGenerator.stopTone();
		}
	}

	public synchronized void vibrate(long ms) {
		Vibrator v = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
		if (v != null) {
			v.vibrate(ms);
		}
	}

	/**
	 * Entry point for script-driven sends; it marks the send as isJsSend with empty user data.
	 */
	public static void handleJSSendTextMessage(String plusText,
			String recipients, String userName) {
		handleSendTextMessage(plusText, true, recipients, userName,"");
	}

	public static void handleJSSendImageMessage(String path, String recipients,
			String userName) {
		checkPreviewImage(true, path, recipients, userName);
	}

	/**
	 * Null text is ignored and whitespace-only text shows an alert. Otherwise the key comes from
	 * recipients, with 0 as the fallback id here rather than -1. Needs the static mAdapter from a
	 * created view.
	 */
	public static void handleSendTextMessage(CharSequence plusText,
			boolean isJsSend, String recipients, String userName,String userData) {
		if (null != plusText) {
			// 空字符串提示不能发送
			if (plusText.toString().trim().length() <= 0) {
				// For example, "   " trims to length 0 and gets the alert instead of being sent.
				canotSendEmptyMessage();
			} else {
				
				
				DialogKey mDialogKey;
				if(FHImChatComponent.isGroup_){
					mDialogKey = new DialogKey(Utils.parseToLong(recipients, 0));
				}else{
					int myIm = IMStoreService.instance.getMyImNo();
					mDialogKey = new DialogKey(myIm,Utils.parseToInt(recipients, 0));
				}
				
				// userData travels with the message; the location result passes its JSON here.
				IMCommNormalMessage msg = IMStoreService.instance
						.sendTextMessageToUser(mDialogKey,
								plusText.toString(),
								userName,userData,"");

				if (msg != null) {

					msg.sendingStatus = IMCommNormalMessage.SEND_SENDING;
					mAdapter.addSendingMsg(msg);
					
				}
				notifyIMessageListView();

			}
		}

	}

	/**
	 * 
	 * @Title: canotSendEmptyMessage
	 * @Description: 禁止发送空消息
	 */
	private static void canotSendEmptyMessage() {

		final ECAlertDialog buildAlert = ECAlertDialog
				.buildAlert(
						act,
						ResManager
								.getInstance()
								.getResourcesIdentifier(
										"R.string.implugin_chatting_empty_message_cant_be_sent"),
						ResManager
								.getInstance()
								.getResourcesIdentifier(
										"R.string.implugin_dialog_btn_confim"),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

		buildAlert.setTitle(ResManager.getInstance().getResourcesIdentifier(
				"R.string.implugin_app_tip"));
		buildAlert.setCanceledOnTouchOutside(false);
		buildAlert.show();

		return;
	}

	/**
	 * Static so the static send helpers can add messages; set by the latest initView.
	 */
	public static MessageAdapter mAdapter;

    /**
     * Both helpers mark the row checked before moving to it; setSelectionFromTop places the row y
     * pixels below the list top.
     */
    public static class SmoothScrollToPosition {
        public static void setSelectionFromTop(ListView listview, int position,
                                               int y, boolean smooth) {
            if (listview != null) {
                listview.setItemChecked(position, true);
                listview.setSelectionFromTop(position, y);
            }
        }

        public static void setSelection(ListView listview, int position,
                                        boolean smooth) {
            if (listview != null) {
                listview.setItemChecked(position, true);
                listview.setSelection(position);
            }
        }
    }

    /**
     * Only RESULT_OK results are handled, and the base class sees the result only in that case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_CAMERA:
                    // 发送原始图片
                    List<ImageItem> items = new ArrayList<ImageItem>();
                    ImageItem item = new ImageItem();
                    // The camera shot is sent through the same path as gallery picks, with
                    // useOriginalImage false.
                    item.useOriginalImage = false;
                    item.setImagePath(takePhotoSavePath);
                    items.add(item);
                    mSendMng.onOriginalImagesSelected(items);
                    break;
                case REQUESTCODE_FILE:
                    mSendMng.onDocumentPicked(resultCode,data);
                    break;
                case REQUESTCODE_LOCATION:
                    mSendMng.onLocationPicked(resultCode,data);
                    break;
                case REQUEST_LOCATION:
                    if (resultCode== Activity.RESULT_OK){
                        try {
                            // Missing coordinates default to 0. The label text is sent with the
                            // location JSON as user data, and any error is only printed.
                            double lat = data.getDoubleExtra("lat",0);
                            double lng = data.getDoubleExtra("lng",0);
                            String address = data.getStringExtra("address");
                            String locationText = Utils.getString(act, ResManager.getInstance().
                                    getResourcesIdentifier("R.string.fhimplugin_im_messagetype_location"));
                            String datajson = Utils.getLoacationJsondate("0", lat+"", lng+"", address);
                            handleSendTextMessage(locationText, false, mRecipients,mUsername,datajson);
                            } catch (Exception e) {
							e.printStackTrace();
						}
                    }
                    break;
                case SEND_SHORT_VIDEO:
                    // The recorder's output is read from static paths on
                    // VideoPlayFullScreenActivity; an empty video path skips the send.
                    if (resultCode== Activity.RESULT_OK && !TextUtils.isEmpty(VideoPlayFullScreenActivity.videoPath)) {

                        DialogKey mDialogKey;
        				if(FHImChatComponent.isGroup_){
        					mDialogKey = new DialogKey(Utils.parseToLong(mRecipients, 0));
        				}else{
        					int myIm = IMStoreService.instance.getMyImNo();
        					mDialogKey = new DialogKey(myIm,Utils.parseToInt(mRecipients, 0));
        				}
        				
                        IMCommNormalMessage msg = IMStoreService.instance
        						.sendMessage_ShortVideo(mDialogKey,
        								VideoPlayFullScreenActivity.videoPath,
        								VideoPlayFullScreenActivity.thumbnailVideoPath,
        								mUsername);
        				if (msg != null) {
        					msg.sendingStatus = IMCommNormalMessage.SEND_SENDING;
        					mAdapter.addSendingMsg(msg);
        				}
        				notifyIMessageListView();

                    }
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void initHandler() {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

	/**
	 * greenrobot EventBus calls this by name on the main thread. A null or empty selection is
	 * ignored.
	 */
	public void onEventMainThread(PhotoSelectEvent event) {
		List<ImageItem> itemList = event.items;
		if (itemList != null && itemList.size() > 0) {
			mSendMng.onOriginalImagesSelected(itemList);
		}
	}
	
    /**
     * getCount includes the header, so one header plus 5 messages gives a count of 6 and selects
     * row 5, the last message.
     */
    public static void notifyIMessageListView(){
		if (message_list != null) {
			message_list.setSelection(message_list.getCount() - 1);
		}
    }

}
