/*
 * Provides a full-screen chat view for one conversation: it inflates the chat layout, loads stored
 * messages into a list adapter, and sends text, image, voice and file messages to the current
 * recipient. Static fields (the adapter, the list view, the current recipient and the hosting
 * activity) are shared so that the static send methods, including the handleJS* entry points, can
 * append to whichever chat is on screen. The host is expected to call the constructor,
 * initView(comp), onCreate, then refreshChat to pick a recipient, and the usual
 * onResume/onPause/onDestroy and onActivityResult callbacks. Voice recording is a small state
 * machine guarded by a lock: touch-down starts recording on a handler, touch-up or cancel stops
 * it, and the SDK's completion callback either deletes the file or sends it. Camera, gallery and
 * file-picker results come back through onActivityResult keyed on fixed request codes.
 */
package com.zenvinex.ImComponent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinex.ImComponent.stub.ResManager;
import com.welmerex.speedtong.im.SdkIMEngine;
import com.welmerex.rtc.ui.widget.msg.ECAlertDialog;
import com.welmerex.rtc.ui.widget.msg.ECListDialog;
import com.welmerex.speedtong.im.common.utils.ClipboardUtils;
import com.welmerex.speedtong.im.common.utils.DemoUtils;
import com.welmerex.speedtong.im.common.utils.ECNotificationManager;
import com.welmerex.speedtong.im.common.utils.ECPreferenceSettings;
import com.welmerex.speedtong.im.common.utils.ECPreferences;
import com.welmerex.speedtong.im.common.utils.EmoticonUtil;
import com.welmerex.speedtong.im.common.utils.FileAccessor;
import com.welmerex.speedtong.im.common.utils.LogUtil;
import com.welmerex.speedtong.im.common.utils.ToastUtil;
import com.welmerex.speedtong.im.core.ECAsyncTask;
import com.welmerex.speedtong.im.core.SDKCoreHelper;
import com.welmerex.speedtong.im.storage.ContactSqlManager;
import com.welmerex.speedtong.im.storage.ConversationSqlManager;
import com.welmerex.speedtong.im.storage.GroupSqlManager;
import com.welmerex.speedtong.im.storage.IMessageSqlManager;
import com.welmerex.speedtong.im.storage.ImgInfoSqlManager;
import com.welmerex.speedtong.im.ui.chatting.ChattingListAdapter;
import com.welmerex.speedtong.im.ui.chatting.IMChattingHelper;
import com.welmerex.speedtong.im.ui.chatting.ImagePreviewActivity;
import com.welmerex.speedtong.im.ui.chatting.mode.ImgInfo;
import com.welmerex.speedtong.im.ui.chatting.view.CCPChattingFooter2;
import com.welmerex.speedtong.im.ui.contact.ContactLogic;
import com.welmerex.speedtong.im.ui.contact.ECContacts;
import com.welmerex.speedtong.im.ui.manager.CCPAppManager;
import com.welmerex.speedtong.im.ui.plugin.FileExplorerActivity;
import com.welmerex.speedtong.im.ui.plugin.FileUtils;
import com.welmerex.speedtong.ui.widget.msg.GoMessageChatActivityInfo;
import com.welmerex.speedtong.ui.widget.msg.MsgRelativeLayout;
import com.welmerex.rtc.ui.widget.msg.StringUtils;
import com.welmerex.rtc.ui.widget.msg.XListView;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

import java.io.File;
import java.io.InvalidClassException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to list scrolling to know whether the user is reading older messages, and to message
 * reports so send status changes and pushed messages reach the visible list.
 */
public class ImChatComponentRelativeLayout extends ECSuperRelativeLayout implements  View.OnClickListener, AbsListView.OnScrollListener, IMChattingHelper.OnMessageReportCallback {


	public final static String CONTACT_USER = "contact_user";
	public static final String RECIPIENTS = "recipients";
	public static final String THREAD_ID = "thread_id";
	private static final String TAG = "ECSDK_Demo.ChattingActivity";
	/**
	 * Scale applied to the stream volume fraction to get the 0-100 volume the tone generator
	 * expects; with the music stream at 6 of 15 the tone plays at 40.
	 */
	private static final float TONE_RELATIVE_VOLUME = 100;
	/**
	 * 提示音
	 */
	public static final int TONE_LENGTH_MS = 200;

	/**
	 * Static so the static send paths can insert into it; each new instance's initView overwrites
	 * it, so only the most recently built chat view receives those inserts.
	 */
	public static ChattingListAdapter mChattingAdapter;
	/**
	 * Session id of the chat on screen; ids starting with g or G are treated as group sessions.
	 * Reset to an empty string in onDestroy, which makes every later recipient comparison in the
	 * static send methods fail.
	 */
	public static String mRecipients;
	/**
	 * Taken from the constructor's context by a cast, so the view must be constructed with an
	 * Activity context or the cast throws.
	 */
	public static Activity act = null;
	private String mUsername;
	private View conversationView;


	private static XListView message_list;
	private View mListViewHeadView;

	private MsgRelativeLayout mMsgChatBottom;
	
	
	
	private ECChatManager mChatManager;
	/**
	 * Voice message assembled when recording starts and sent once the recording completes; left
	 * null when building it fails, which makes the completion path delete the file instead of
	 * sending.
	 */
	private ECMessage mPreMessage;

	/** 会话ID */
	private long mThread = -1;
	/**
	 * Posts work to a background thread (used for deletes and test sends); cleared and nulled in
	 * onDestroy.
	 */
	private ECHandlerHelper mHandlerHelper = new ECHandlerHelper();

	/**
	 * True only while the long-press menu dialog for a message is open; cleared by the dialog's
	 * dismiss listener.
	 */
	public static boolean itemLongClick = false;

	private Looper mChattingLooper;
	/**
	 * Bound to the looper of the ChattingVoiceRecord thread started in onCreate; the footer
	 * implementation starts and stops recordings on it.
	 */
	private Handler mVoiceHandler;

	/**
	 * Runs on the main looper regardless of which thread constructed the view.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * 底部控件实现类
	 */
	private OnChattingFooterImpl mChattingFooterImpl = null;

	/**
	 * 是否正在浏览消息
	 */
	private boolean isViewMode = false;

	/**
	 * 点击时间
	 */
	private long clickOneT = 0;
	/**
	 * Alternating press timestamps used to ignore a second record-button press that comes within
	 * 500 ms of the previous one.
	 */
	private long clickTwoT = 0;
	private boolean click = false;

	/**
	 * JS 发送的消息ID
	 */
	public static ArrayList<String> jsSendList = new ArrayList<String>();

	/**
	 * 群组信息
	 */
	GoMessageChatActivityInfo mGoMessageChatActivityInfo = null;
	/**
	 * 是否正在刷新Adapter
	 */
	private boolean isrefeshdata = false;

	/**
	 * 语音录音提示
	 */
	protected float x1;
	/**
	 * y1 is the touch-down Y and y2 the latest move Y; y1 - y2 above 100 means the finger slid up
	 * far enough to cancel the recording.
	 */
	protected float y1;
	protected float x2;
	protected float y2 = 0;
	/**
	 * Press and release times of the record button; a recording held for less than 1200 ms is
	 * discarded as too short.
	 */
	private long startVoiceT;
	private long endVoiceT;
	private Dialog soundVolumeDialog = null;
	private ImageView soundVolumeImg = null;
	private ImageView soundRecordImg = null;
	private TextView soundTextRecord = null;
	private TextView soundTextCancle = null;

	/**
	 * Created in the field initializer, so it is bound to the looper of the thread that constructs
	 * the view.
	 */
	private Handler mAudioHandler = new Handler();

	public static final int RECORD_IDLE = 0;
	public static final int RECORD_ING = 1;

	/**
	 * Either RECORD_IDLE or RECORD_ING; read and written only through
	 * getRecordState/setRecordState under mLock.
	 */
	public int mRecordState = RECORD_IDLE;
	/**
	 * 语音文件名
	 */
	protected String mAmrPathName;
	Object mLock = new Object();

	/**
	 * 定时器信息头
	 */
	private static final int WHAT_ON_COMPUTATION_TIME = 10000;
	/**
	 * 是否录音的同时发送语音文件
	 */
	private boolean isRecordAndSend = false;
	
	/**
	 * Duration computed from the finished voice file; written by both the outer and the footer
	 * recording paths.
	 */
	private int mVoiceRecodeTime = 0;


	/**
	 * Host component: receives the request code before each picker launch, icon clicks and forward
	 * callbacks, and its mOnmessagesendclick decides whether the forward menu is offered.
	 */
	ImChatComponent mComp_;

	/**
	 * Both helpers ignore the smooth flag and jump straight to the row, after marking that row as
	 * checked; a null list is a no-op.
	 */
	public static class SmoothScrollToPosition {

		public static void setSelectionFromTop(ListView listview, int position, int y, boolean smooth) {
			if(null == listview) return ;

			LogUtil.i(TAG, "setSelectionFromTop position " + position + " smooth "  + smooth);
			listview.setItemChecked(position, true);
			listview.setSelectionFromTop(position, y);
		}

		public static void setSelection(ListView listview, int position, boolean smooth) {

			if(null == listview) return ;

			LogUtil.i(TAG, "setSelection position " + position + " smooth "  + smooth);
			listview.setItemChecked(position, true);
			listview.setSelection(position);
		}
	}

	private Context mContext_; 
	/**
	 * The footer listener is built here so it already exists before onCreate starts the voice
	 * thread it depends on.
	 */
	public ImChatComponentRelativeLayout(Context context) {
		super(context);
		
		mContext_ = context;
		act = (Activity)mContext_;
		
		
		mChattingFooterImpl = new OnChattingFooterImpl(act);
		
	}	
	
	@Override
	public int getLayoutId() {
		// Layout is looked up by resource name at runtime instead of through a generated R
		// constant.
		return ResManager.getInstance().getResourcesIdentifier("R.layout.implugin_chatting_activity");
	}
	
	/**
	 * Must be called before a text or image message is long-pressed, because that menu reads
	 * mComp_.mOnmessagesendclick without a null check.
	 */
	public void initView(ImChatComponent comp) {
		
		mComp_ = comp;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

		queryUIMessage();
		mChatManager = SDKCoreHelper.getECChatManager();

		HandlerThread thread = new HandlerThread("ChattingVoiceRecord", Thread.MAX_PRIORITY);


		// 解析表情缓存，耗时操作
		thread.start();
		mChattingLooper = thread.getLooper();
		mVoiceHandler = new Handler(mChattingLooper);
		mVoiceHandler.post(new Runnable() {
			@Override
			public void run() {
				doEmojiPanel();
			}
		});

		registerReceiver(new String[] { "com.welmerex.im.ACTION_GROUP_DEL"});
	}
	
	/**
	 * Switches the view to another conversation: stores the id as the current chatting contact,
	 * loads group data when the id is a group id, and reloads the message list via
	 * initActivityState.
	 */
	public void refreshChat(String receive) {
		
		mRecipients = receive;
		setChattingContactId(mRecipients);
		initSettings(mRecipients);
		if (isPeerChat()) {
			GroupSqlManager.getJoinState(mRecipients);
		}
		
		initActivityState(); 
	}
	
	/**
	 * Same as the one-argument form but also sets the display name; the one-argument form keeps
	 * whatever mUsername already holds, and initActivityState derives a name only when it is null.
	 */
	public void refreshChat(String receive, String receivename) {
		
		mRecipients = receive;
		mUsername = receivename;
		setChattingContactId(mRecipients);
		initSettings(mRecipients);
		if (isPeerChat()) {
			GroupSqlManager.getJoinState(mRecipients);
		}
		
		initActivityState(); 
	}
	
	/**
	 * 　单击名片　回调
	 * @param id
	 */
	public void onClickIcon(String id, boolean ismself) 
	{
		if (mComp_!=null) {
			mComp_.onNotifyCallBack(id, ismself); 	
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		IMChattingHelper.setOnMessageReportCallback(this);
		setChattingSessionRead();
		mChattingAdapter.onResume();
		checkPreviewImage(false, this.mFilePath, this.mRecipients, mUsername);
		ECNotificationManager.getInstance().forceCancelNotification();
	}
	@Override
	public void onPause() {
		super.onPause();
		stopPlayVoice();
		setChattingContactId("");
		this.hideSoftKeyboard();
	}

	/**
	 * Returns false without touching anything when no recipient is set; otherwise deletes every
	 * stored message of the session, empties the adapter and returns true.
	 */
	public boolean clearMessage() {
		boolean success = false;
		if(mRecipients == null || !(mRecipients.length() > 0)) {
			return success;
		}

		ConversationSqlManager.querySessionIdForBySessionId(mRecipients);
			IMessageSqlManager.deleteChattingMessage(mRecipients);
			success = true;
			if(mChattingAdapter != null) {
				mChattingAdapter.clearData();
				mChattingAdapter.notifyDataSetChanged();
			}

		return success;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		mRecipients = "";
		if(mChattingLooper != null) {
			mChattingLooper.quit();
			mChattingLooper = null;
		}
		if(mHandlerHelper != null) {
			// Pending deletes or test sends queued on the background thread are discarded here
			// rather than run against a destroyed view.
			mHandlerHelper.getTheadHandler().removeCallbacksAndMessages(null);
			mHandlerHelper = null;
		}

		if(mVoiceHandler != null) {
			mVoiceHandler.removeCallbacksAndMessages(null);
			mVoiceHandler = null;
		}

		if(mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}

		if(message_list != null) {
			message_list.setOnItemLongClickListener(null);
			message_list.setOnItemClickListener(null);
		}
		try {
			if(mChattingAdapter != null) {
				mChattingAdapter.onDestory();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		mChatManager = null;

		mOnItemLongClickListener = null;

		if(mChattingFooterImpl != null) {
			mChattingFooterImpl.release();
			mChattingFooterImpl = null;
		}
		
		setChattingContactId("");
		IMChattingHelper.setOnMessageReportCallback(null);
		// Taken under the same lock as playTone so a tone cannot start on a generator that is
		// being released.
		synchronized(mToneGeneratorLock) {
			if(mToneGenerator != null) {
				mToneGenerator.release();
				mToneGenerator = null;
			}
		}
		System.gc();
	}

	/**
	 * Pauses whatever voice clip the adapter is playing and redraws so play indicators reset.
	 */
	private void stopPlayVoice() {
		if(mChattingAdapter != null) {
			mChattingAdapter.onPause();
			mChattingAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * @return the mChattingAdapter
	 */
	public ChattingListAdapter getChattingAdapter() {
		return mChattingAdapter;
	}

	/**
	 * @return the mThread
	 */
	public long getmThread() {
		return mThread;
	}



	/**
	 * 重发消息请求
	 * @param msg
	 * @param position
	 */
	public void doResendMsgRetryTips(final ECMessage msg , final int position) {
		ECAlertDialog buildAlert = ECAlertDialog.buildAlert(act, ResManager.getInstance().getResourcesIdentifier("R.string.implugin_chatting_resend_content"), null, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				resendMsg(msg , position);
			}
		});
		buildAlert.setTitle(ResManager.getInstance().getResourcesIdentifier("R.string.implugin_chatting_resend_title"));
		buildAlert.show();
	}

	/**
	 * 重发消息
	 * @param msg
	 * @param position
	 */
	protected void resendMsg(final ECMessage msg , final int position) {
		if(msg == null || position < 0 || mChattingAdapter.getItem(position) == null) {
			LogUtil.d(TAG, "ignore resend msg , msg " + msg + " , position " + position);
			return ;
		}

		ECMessage message = mChattingAdapter.getItem(position);
		message.setTo(mRecipients);
		message.setNickName(mUsername);

		long ret = IMChattingHelper.reSendECMessage(message);
		if(ret != -1) {
			mChattingAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * For group ids, loads the group record; one-to-one chats need no setup here.
	 */
	private void initSettings(String recipients) {
		if(isPeerChat()) {
			//群组
			GroupSqlManager.getECGroup(recipients);
		}
	}

	/**
	 * Persists the id of the chat on screen; an InvalidClassException from the preference store is
	 * printed and otherwise ignored.
	 */
	private void setChattingContactId(String contactId) {
		try {
			ECPreferences.savePreference(ECPreferenceSettings.SETTING_CHATTING_CONTACTID, contactId, true);
		} catch (InvalidClassException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Acts only when a path is given and the preview preference is true. It clears that preference
	 * before starting the task so the same image is not sent again on the next onResume, then
	 * builds the image info in the background and sends it.
	 */
	private static void checkPreviewImage(boolean isJsSend, String imgPath, String recipients, String userName) {
		if(!TextUtils.isEmpty(imgPath)) {
			boolean showPreView = ECPreferences.getSharedPreferences().getBoolean(ECPreferenceSettings.SETTINGS_PREVIEW_SELECTED.getId(), (Boolean) ECPreferenceSettings.SETTINGS_PREVIEW_SELECTED.getDefaultValue());
			if(showPreView) {
				try {

					ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_PREVIEW_SELECTED, false, true);
					new ChattingAsyncTask(act, isJsSend, recipients, userName).execute(imgPath);
				} catch (InvalidClassException e) {
					e.printStackTrace();
				}
			}

		}
	}
	/**
	 * Carries the send parameters into the task because handleSendImageMessage is static and does
	 * not read instance state.
	 */
	public static class ChattingAsyncTask extends ECAsyncTask {

		boolean mIsJsSend = false;
		String mRecipients = "";
		String mUserName = "";
		public ChattingAsyncTask(Context context, boolean isJsSend, String recipients, String userName) {
			super(context);
			this.mIsJsSend = isJsSend;
			this.mRecipients = recipients;
			this.mUserName = userName;
		}

		@Override
		protected Object doInBackground(Object... params) {

			ImgInfo info = null;
			if(((String)params[0]).endsWith(".gif")) {
				info = ImgInfoSqlManager.getInstance().createGIFImgInfo((String)params[0]);
			} else {
				info = ImgInfoSqlManager.getInstance().createImgInfo((String)params[0]);
			}
			return info;
		}

		@Override
		protected void onPostExecute(Object result) {
			if(result instanceof ImgInfo) {
				ImgInfo info = (ImgInfo)result;
				handleSendImageMessage(info, mIsJsSend, mRecipients, mUserName);
			}
		}
	}

	/**
	 * Marks the conversation read in storage, then notifies listeners of the conversation change
	 * and of the new unread count.
	 */
	private void setChattingSessionRead() {
		ConversationSqlManager.setChattingSessionRead(mThread);
		// notify conversation changed
		IMessageSqlManager.notifyConvChanged(mRecipients);
		// notify ui unread cnt changed
		SdkIMEngine.notifyUnReadNumChange();
	}


	@Override
	protected void handleReceiver(Context context, Intent intent) {
		super.handleReceiver(context, intent);
		if("com.welmerex.im.ACTION_GROUP_DEL".equals(intent.getAction())) {
			//删除群组
			if(intent.hasExtra("group_id")) {
				String id = intent.getStringExtra("group_id");
				if(id != null && id.equals(mRecipients)) {
				}
			}
		} else if("com.welmerex.im.ACTION_SESSION_DEL".equals(intent.getAction())) {
			//删除session
			if(intent.hasExtra("group_id")) {
				String id = intent.getStringExtra("group_id");
				if(id != null && id.equals(mRecipients)) {
				}
			}
		}
	}

	/**
	 * Loads the emoji table only when it is still empty, so repeated onCreate calls do not reload
	 * it; runs on the voice thread.
	 */
	private void doEmojiPanel() {
		if(EmoticonUtil.getEmojiSize() == 0) {
			EmoticonUtil.initEmoji(act);
		}
	}




	/**
	 * Loads up to 20 stored messages for mThread and replaces the adapter contents with them; the
	 * adapter update is posted to the list so it happens on the UI thread, and selecting position
	 * getCount() scrolls to the bottom.
	 */
	private void queryUIMessage() {

		// The query runs on the calling thread; its cursor is the time of the adapter's last
		// message, or 0 when the adapter is empty.
		final ArrayList<ECMessage> list = IMessageSqlManager.queryIMessageList(mThread, 20, getMessageAdapterLastMessageTime()+"");

		message_list.post(new Runnable() {
			@Override
			public void run() {


				mChattingAdapter.setData(list);
				int c = mChattingAdapter.getCount();
				message_list.clearFocus();
				mChattingAdapter.notifyDataSetChanged();
				message_list.setSelection(mChattingAdapter.getCount());

			}
		});
	}

	/**
	 * Returns the timestamp of the adapter's last item, or 0 when there is no adapter, it is empty
	 * or the item is null; with three messages loaded it returns the time of item 2.
	 */
	private long getMessageAdapterLastMessageTime() {
		long r = 0;
		if(mChattingAdapter != null && mChattingAdapter.getCount() > 0) {

			ECMessage msg = (ECMessage) mChattingAdapter.getItem(mChattingAdapter.getCount()  - 1);
			if(msg != null) {
				r = msg.getMsgTime();
			}
		}
		return r;
	}

	/**
	 * Shows a toast and stops if no recipient is set. Otherwise it fills in a missing display name
	 * from the stored contact (falling back to the id), ensures a contact row exists for
	 * one-to-one chats, hands the chat info to the bottom bar, resolves mThread and reloads and
	 * marks the session read.
	 */
	private void initActivityState() {
		

		if(TextUtils.isEmpty(mRecipients)) {
			ToastUtil.showMessage("联系人账号不存在");
			return;
		}

		if(mUsername == null) {
			ECContacts contact = ContactSqlManager.getContact(mRecipients);
			if(contact != null) {
				mUsername = contact.getNickname();
			} else {
				mUsername = mRecipients;
			}
		}

		// One-to-one chats only: the contact gets the display name as nickname, or, when the name
		// is empty, a remark picked at random from ContactLogic.CONVER_PHONTO.
		if(!isPeerChat()) {
			// 初始化List的值和头像
			IMessageSqlManager.checkContact(mRecipients, mUsername);
			ECContacts c = ContactSqlManager.getCacheContact(mRecipients);
			if(c == null) {
				c = new ECContacts(mRecipients);
			}
			c.setContactid(mRecipients);

			if(TextUtils.isEmpty(mUsername)) {
				int ret = ContactSqlManager.getIntRandom(3, 0);
				String remark = ContactLogic.CONVER_PHONTO[ret];
				c.setRemark(remark);
			} else {
				c.setNickname(mUsername);
			}
			ContactSqlManager.insertContact(c);
		}


		mGoMessageChatActivityInfo = new GoMessageChatActivityInfo(isPeerChat(), "", mRecipients, mUsername, mRecipients);
		mMsgChatBottom.setGoMessageChatActivityInfo(mGoMessageChatActivityInfo);

		// Must be set before queryUIMessage, which keys its query on mThread.
		mThread = ConversationSqlManager.querySessionIdForBySessionId(mRecipients);
		queryUIMessage();
		setChattingSessionRead();
	}

	/**
	 * True for ids that start with g or G, the case refreshChat and initSettings treat as a group;
	 * a null recipient gives false. "g8001" is true, "u42" is false.
	 */
	public boolean isPeerChat() {
		return null != mRecipients && mRecipients.toLowerCase().startsWith("g");
	}

	/**
	 * 初始化试图
	 */
	private void initView() {

		LayoutInflater layoutInf = LayoutInflater.from(mContext_);
		conversationView = layoutInf.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.implugin_chatting_activity"), null);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		this.addView(conversationView,params);
		/* 聊天输入层 */
		mMsgChatBottom = (MsgRelativeLayout) conversationView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_msg_chat_bottom"));

		//消息显示列表
		message_list = (XListView) conversationView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_msg_chat_list"));

		// TRANSCRIPT_MODE_NORMAL keeps the list pinned to new rows only while the bottom is
		// already visible; making the list non-focusable keeps input focus on the text box.
		message_list.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		message_list.setItemsCanFocus(false);
		message_list.setOnScrollListener(this);
		message_list.setKeepScreenOn(true);
		message_list.setStackFromBottom(false);
		message_list.setFocusable(false);
		message_list.setFocusableInTouchMode(false);
		message_list.setOnItemLongClickListener(mOnItemLongClickListener);
		// Context menus are registered on the list, though long presses are consumed by
		// mOnItemLongClickListener first whenever it shows a dialog.
		act.registerForContextMenu(message_list);

		mListViewHeadView = act.getLayoutInflater().inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.implugin_chatting_list_header"), null);
		// The header shifts every list position by getHeaderViewsCount(), which the long-press and
		// menu handlers subtract to get adapter positions.
		message_list.addHeaderView(mListViewHeadView);

		message_list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the list closes the keyboard and the emoji/more panels; returning
				// false lets the list still scroll and receive clicks.
				mMsgChatBottom.hideKeyboard();
				mMsgChatBottom.hideEmojiAndMoreView();
				return false;
			}
		});


		message_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Waits 400 ms, loads older messages and then ends the pull-to-refresh animation.
				message_list.postDelayed(new Runnable() {

					@Override
					public void run() {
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
			public void onSendClick(View v, String messageStr) {

				if(messageStr != null && messageStr.toString().trim().startsWith("starttest://")) {
					handleTest(messageStr.toString().substring("starttest://".length()));
				} else if(messageStr != null && messageStr.toString().trim().startsWith("endtest://")) {
					debugeTest = false;
				} else {

					if(messageStr != null && messageStr.toString().trim().startsWith("startmcmmessage://")) {
						handleSendeMcmMsgTest(messageStr.toString().substring("startmcmmessage://".length()));
					}
					handleSendTextMessage(messageStr, false, mRecipients, mUsername);

				}

			}
		});


		// Five panel actions are registered in this order: pick from gallery, take a picture, pick
		// a file, video call, voice call.
		mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {

			@Override
			public void onMoreItemClick(View v) {
				handleSelectImageIntent();
			}
		});




		mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {

			@Override
			public void onMoreItemClick(View v) {
				handleTackPicture();
				Log.e("addOnMoreItemClickListener", "44444444444444444444");
			}
		});
		mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {

			@Override
			public void onMoreItemClick(View v) {
				Log.e("onMoreItemClick", "3333333333333333");
				if (mComp_!=null) {
					// The request code is reported to the host before launching; onActivityResult
					// recognises 37142 as the file picker, 37139 as the camera, 37140 as the
					// gallery and uses 37141 for the image preview.
					mComp_.helper_setRequestCode(37142);
				}
				
		        act.startActivityForResult(new Intent(act, FileExplorerActivity.class), 37142);

			}
		});
		mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {

			@Override
			public void onMoreItemClick(View v) {
				// Builds a JSON argument holding the recipient id and name; each put failure is
				// printed separately so the call still goes ahead with whatever was added.
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("voipId", mRecipients);
				} catch(JSONException e1) {
					e1.printStackTrace();
				}
				try {
					jsonObj.put("nickName", mUsername);
				} catch(JSONException e1) {
					e1.printStackTrace();
				}
				// The call screen is reached by reflection on a class name, so when that class or
				// method is not present the exception is printed and nothing happens.
				try {
					String packageName = "com.welmerex.exmobi.video.sdk.ui.voip.SdkVoidEngine";
					Class<?> localClass = Class.forName(packageName);
					Method method = localClass.getMethod("makeVideoCall", Context.class, String.class);
					method.setAccessible(true);
					method.invoke(localClass, act, jsonObj.toString());

				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		mMsgChatBottom.addOnMoreItemClickListener(new MsgRelativeLayout.OnMoreItemClickListener() {

			@Override
			public void onMoreItemClick(View v) {
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("voipId", mRecipients);
				} catch(JSONException e1) {
					e1.printStackTrace();
				}
				try {
					jsonObj.put("nickName", mUsername);
				} catch(JSONException e1) {
					e1.printStackTrace();
				}
				try {
					String packageName = "com.welmerex.exmobi.video.sdk.ui.voip.SdkVoidEngine";
					Class<?> localClass = Class.forName(packageName);
					Method method = localClass.getMethod("makeVoiceCall", Context.class, String.class);
					method.setAccessible(true);
					method.invoke(localClass, act, jsonObj.toString());

				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Debounce: presses alternately stamp clickOneT and clickTwoT, and all four callbacks act
		// only when one stamp is still 0 or the two are more than 500 ms apart. Presses at 1000
		// and 1300 ms give a 300 ms gap, so the second is ignored; a third at 2000 ms is 700 ms
		// from 1300 and records again.
		mMsgChatBottom.setOnRecordTouchListener(new MsgRelativeLayout.OnRecordTouchListener() {

			@Override
			public void onRecordTouchDown(View v, MotionEvent event) {

				if(!click) {
					clickOneT = System.currentTimeMillis();
					click = true;

				} else {
					clickTwoT = System.currentTimeMillis();
					click = false;


				}
				//如果两次点击时间大于500ms，那么就可以继续执行了
				if(clickOneT == 0 || clickTwoT == 0 || Math.abs(clickOneT - clickTwoT) > 500) {
					y1 = event.getY();
					showVoiceViewDown();
					OnVoiceRcdInitReuqest();
				}

			}

			@Override
			public void onRecordTouchMove(View v, MotionEvent event) {
				if(clickOneT == 0 || clickTwoT == 0 || Math.abs(clickOneT - clickTwoT) > 500) {
					y2 = event.getY();
					showVoiceViewMove();
				}
			}

			@Override
			public void onRecordTouchUp(View v, MotionEvent event) {
				if(clickOneT == 0 || clickTwoT == 0 || Math.abs(clickOneT - clickTwoT) > 500) {
					showVoiceViewUp();
				}
			}

			@Override
			public void onRecordTouchCancel(View v, MotionEvent event) {
				if(clickOneT == 0 || clickTwoT == 0 || Math.abs(clickOneT - clickTwoT) > 500) {
					showVoiceViewCancle();
				}
			}
		});

		// Created after the list is configured; onCreate's first queryUIMessage relies on it
		// already being set.
		mChattingAdapter = new ChattingListAdapter(this);
		message_list.setAdapter(mChattingAdapter);

		
		
		initSoundVolumeDlg();
	}

	/**
	 * Pull-to-refresh loader: uses the id of the adapter's first message as the cursor (0 when the
	 * adapter is empty or the item is null), fetches up to 20 older messages for mThread and
	 * inserts them into the adapter.
	 */
	private void refreshAdapter() {
		message_list.setPullRefreshEnable(true);
		if(!isrefeshdata) {
			isrefeshdata = true;
			long id = 0;
			if(mChattingAdapter != null) {
				// Adapter position 0 is the oldest loaded message; the list header is not counted
				// here.
				ECMessage msg = (ECMessage) mChattingAdapter.getItem(0);
				if(msg != null) {
					id = msg.getId();
				}
			}

			ArrayList<ECMessage> items = IMessageSqlManager.queryIMessageVersionList(mThread, 20, id + "");
			mChattingAdapter.insertDataArrays(items);
			if(items != null && items.size() > 0) {
				LogUtil.d(TAG, "onRefreshing history msg count " + items.size());
			}
			isrefeshdata = false;
		}
	}

	/**
	 * Builds the fullscreen, untitled recording dialog once and keeps references to its volume
	 * image, record icon and the two hint texts that the show* methods switch between.
	 */
	private void initSoundVolumeDlg() {

		soundVolumeDialog = new Dialog(act, ResManager.getInstance().getResourcesIdentifier("R.style.implugin_SoundVolumeStyle"));
		soundVolumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		soundVolumeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		soundVolumeDialog.setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.implugin_sound_volume_dialog"));
		soundVolumeDialog.setCanceledOnTouchOutside(true);

		soundVolumeImg = (ImageView) soundVolumeDialog.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_sound_volume_img"));
		soundRecordImg = (ImageView) soundVolumeDialog.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_sound_volume_img_record"));
		soundTextRecord = (TextView) soundVolumeDialog.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_audio_text_record"));
		soundTextCancle = (TextView) soundVolumeDialog.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_andio_text_cancle"));


	}

	/**
	 * Cancel path for an interrupted touch: closes the dialog and stops any recording with the
	 * cancel flag, so the recorded file is deleted.
	 */
	public void showVoiceViewCancle() {
		endVoiceT = System.currentTimeMillis();
		if(soundVolumeDialog.isShowing()) {
			soundVolumeDialog.dismiss();
		}

		OnVoiceRcdCancelRequest();


	}
	
	/**
	 * Stops the SDK recording on mAudioHandler; when the SDK reports completion,
	 * doProcesOperationRecordOver decides with the given flag whether to delete or send. Nothing
	 * happens when no chat manager is available.
	 */
	private void doVoiceRecordAction(final boolean cancleVoice) {
		
		ECChatManager chatManager = SDKCoreHelper.getECChatManager();
		if(chatManager != null) {
			mAudioHandler.post(new Runnable() {
				public void run() {
					chatManager.stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {
						@Override
						public void onRecordingComplete() {
							ImChatComponentRelativeLayout.this.doProcesOperationRecordOver(cancleVoice);
						}
						
					});
				}
			});
		}
		
	}

	/**
	 * Acts only while a recording is running, so a release after a debounced or failed start does
	 * nothing.
	 */
	private void handleMotionEventActionUp(boolean cancle) {
		if(getRecordState() == RECORD_ING) {
			doVoiceRecordAction(cancle);
		}

	}
	
	public void OnVoiceRcdStopRequest() {
		handleMotionEventActionUp(false);
	}

	/**
	 * On release: with at most 100 px of upward slide and at least 1200 ms held, the recording is
	 * stopped and sent; with a shorter hold a too-short notice is shown and the recording
	 * cancelled; a slide over 100 px cancels. For y1=800, y2=750 held 900 ms the slide is 50 px
	 * but the hold is too short, so the recording is dropped.
	 */
	public void showVoiceViewUp() {
		endVoiceT = System.currentTimeMillis();
		if(soundVolumeDialog.isShowing()) {
			soundVolumeDialog.dismiss();
		}

		if(y1 - y2 <= 100) {
			if(endVoiceT - startVoiceT >= 1200) {
				this.OnVoiceRcdStopRequest();
			} else {
				soundVolumeImg.setVisibility(View.GONE);
				soundRecordImg.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.implugin_info_yuyin_icon_sjd"));
				soundTextRecord.setVisibility(View.VISIBLE);
				soundTextRecord.setText(act.getResources().getString(ResManager.getInstance().getResourcesIdentifier("R.string.implugin_chatmessage_toast_speaktoshort")));
				soundTextCancle.setVisibility(View.GONE);
				soundVolumeDialog.show();
				// The timer closes the too-short notice after 2000 ms and cancels itself so its
				// thread does not linger.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						if(soundVolumeDialog.isShowing()) {
							soundVolumeDialog.dismiss();
						}
						timer.cancel();
					}
				}, 2000);

				this.OnVoiceRcdCancelRequest();
				File file = new File("");
				if(file.exists()) {
					file.delete();
				}

			}
		} else {
			this.OnVoiceRcdCancelRequest();
		}
	}


	public void OnVoiceRcdCancelRequest() {
		handleMotionEventActionUp(true);
	}

	/**
	 * Switches the dialog between cancel and speaking states as the finger moves: y1=800 and
	 * y2=650 is a 150 px slide, over the 100 px threshold, so the cancel icon and text show.
	 */
	public void showVoiceViewMove() {
		if(y1 - y2 > 100) {
			soundVolumeImg.setVisibility(View.GONE);
			soundRecordImg.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.implugin_info_yuyin_icon_cancle"));
			soundTextRecord.setVisibility(View.GONE);
			soundTextCancle.setVisibility(View.VISIBLE);
		} else {
			soundVolumeImg.setVisibility(View.VISIBLE);
			soundRecordImg.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.implugin_info_yuyin_icon_spking"));
			soundTextRecord.setVisibility(View.VISIBLE);
			soundTextRecord.setText(act.getResources().getString(ResManager.getInstance().getResourcesIdentifier("R.string.implugin_chatmessage_toast_uptocanclesend")));
			soundTextCancle.setVisibility(View.GONE);
		}
	}

	/**
	 * Records the press time used for the 1200 ms minimum and resets the dialog to the lowest
	 * volume level before showing it.
	 */
	public void showVoiceViewDown() {
		startVoiceT = System.currentTimeMillis();
		soundVolumeImg.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.implugin_info_yuyin_icon_spking_1"));
		soundVolumeImg.setVisibility(View.VISIBLE);
		soundRecordImg.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.implugin_info_yuyin_icon_spking"));
		soundTextRecord.setVisibility(View.VISIBLE);
		soundTextRecord.setText(act.getResources().getString(ResManager.getInstance().getResourcesIdentifier("R.string.implugin_chatmessage_toast_uptocanclesend")));
		soundTextCancle.setVisibility(View.GONE);

		soundVolumeDialog.show();
	}

	public int getRecordState() {
		synchronized(mLock) {
			return mRecordState;
		}
	}

	/**
	 * 根据录音音量刷新音量图标
	 */
	private void updateDisplay(double signalEMA) {
		switch((int) signalEMA / 15) {
		case 0:
			soundVolumeImg.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.implugin_info_yuyin_icon_spking_1"));
			break;
		case 1:
			soundVolumeImg.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.implugin_info_yuyin_icon_spking_2"));
			break;
		case 2:
			soundVolumeImg.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.implugin_info_yuyin_icon_spking_3"));
			break;
		case 3:
			soundVolumeImg.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.implugin_info_yuyin_icon_spking_4"));
			break;
		case 4:
			soundVolumeImg.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.implugin_info_yuyin_icon_spking_5"));
			break;
		case 5:
			soundVolumeImg.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.implugin_info_yuyin_icon_spking_6"));
			break;
		default:
			soundVolumeImg.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.implugin_info_yuyin_icon_spking_6"));
			break;
		}
	}

	public void setRecordState(int state) {
		synchronized(mLock) {
			mRecordState = state;
		}
	}

	/**
	 * Picks a new file name, then, only if idle, marks recording before posting so a repeated
	 * press cannot start a second recording. The voice message and its body are built on
	 * mAudioHandler; a timeout completes and sends the recording, and amplitude callbacks update
	 * the volume icon only while still recording.
	 */
	public void OnVoiceRcdInitReuqest() {
		mAmrPathName = DemoUtils.md5(String.valueOf(System.currentTimeMillis())) + ".amr";

		if(getRecordState() != RECORD_ING) {
			setRecordState(RECORD_ING);
			ECChatManager chatManager = SDKCoreHelper.getECChatManager();
			if(chatManager != null) {
				mAudioHandler.post(new Runnable() {
					public void run() {
						try {
							ECMessage message = ECMessage.createECMessage(ECMessage.Type.VOICE);
							message.setFrom(CCPAppManager.getClientUser().getUserId());
							message.setTo(mRecipients);
							message.setNickName(mUsername);
							message.setSessionId(mRecipients);
							message.setDirection(ECMessage.Direction.SEND);
							message.setUserData("ext=amr");
							message.setMsgTime(System.currentTimeMillis());
							ECVoiceMessageBody msgBody = new ECVoiceMessageBody(new File(FileAccessor.getVoicePathName(), mAmrPathName), 0);
							message.setBody(msgBody);
							mPreMessage = message;
							chatManager.startVoiceRecording(msgBody, new ECChatManager.OnRecordTimeoutListener() {

								@Override
								public void onRecordingTimeOut(long duration) {
									doProcesOperationRecordOver(false);
								}

								@Override
								public void onRecordingAmplitude(double amplitude) {
									if(getRecordState() == RECORD_ING) {
										updateDisplay(amplitude);
									}
								}
							});
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	/**
	 * Runs only while still recording, so whichever of the timeout and the stop callback arrives
	 * second does nothing. It measures the file's duration, returns to idle, and then deletes the
	 * file for a cancel or missing message, or stamps the duration, sends the message, stores its
	 * row id and inserts it into the list.
	 */
	protected void doProcesOperationRecordOver(boolean cancle) {
		if(getRecordState() == RECORD_ING) {
			File amrPathFile = new File(FileAccessor.getVoicePathName(), mAmrPathName);
			if(amrPathFile.exists()) {
				mVoiceRecodeTime = DemoUtils.calculateVoiceTime(amrPathFile.getAbsolutePath());
				if(!isRecordAndSend) {
				}
			}
			setRecordState(RECORD_IDLE);
			// A cancelled or message-less recording is deleted from disk.
			if(cancle || mPreMessage == null) {
				amrPathFile.delete();
				mVoiceRecodeTime = 0;
			} else if(!isRecordAndSend) {
				try {
					ECVoiceMessageBody body = (ECVoiceMessageBody) mPreMessage.getBody();
					body.setDuration(mVoiceRecodeTime);
					long rowId = IMChattingHelper.sendECMessage(mPreMessage);
					mPreMessage.setId(rowId);
					notifyIMessageListView(mPreMessage);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Positions arrive as list positions including headers: with one header, a long press at 3
	 * opens adapter item 2 and a press on the header returns false. Text and image messages get a
	 * menu array whose variant depends on whether the host has mOnmessagesendclick set; other
	 * types get only a delete item. Returns true when a menu is shown so the press is consumed.
	 */
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
			boolean flag = false;
			final int i = itemPosition;
			if(mChattingAdapter != null) {
				int headViewsCount = message_list.getHeaderViewsCount();
				if(itemPosition < headViewsCount) {
					flag = false;
				} else {
					itemPosition = itemPosition - headViewsCount;
					
					if(mChattingAdapter != null && mChattingAdapter.getItem(itemPosition) != null) {
						flag = true;
						ECMessage msg = (ECMessage)mChattingAdapter.getItem(itemPosition);
						String title = "";
						final ECListDialog dialogs;
						if(msg.getType() == ECMessage.Type.TXT) {
							
							if (StringUtils.areNotEmpty(mComp_.mOnmessagesendclick)) {
								dialogs = new ECListDialog(act, ResManager.getInstance().getResourcesIdentifier("R.array.implugin_chat_menu2"));
							}else{
								dialogs = new ECListDialog(act, ResManager.getInstance().getResourcesIdentifier("R.array.implugin_chat_menu"));
							}
						} else if(msg.getType() == ECMessage.Type.IMAGE) {
							if (StringUtils.areNotEmpty(mComp_.mOnmessagesendclick)) {
								dialogs = new ECListDialog(act, ResManager.getInstance().getResourcesIdentifier("R.array.implugin_chat_menu_del2"));
							}else{
								dialogs = new ECListDialog(act, ResManager.getInstance().getResourcesIdentifier("R.array.implugin_chat_menu_del"));
							}
						} else {
							dialogs = new ECListDialog(act, new String[] { act.getString(ResManager.getInstance().getResourcesIdentifier("R.string.implugin_menu_del")) });
						}
						dialogs.setOnDialogItemClickListener(new ECListDialog.OnDialogItemClickListener() {

							@Override
							public void onDialogItemClick(Dialog d, int position) {
								// Passes the raw list position i, not the adjusted one, because
								// handleContentMenuClick subtracts the header count itself.
								handleContentMenuClick(i, position, dialogs);
							}

						});
						dialogs.setTitle(title);
						dialogs.show();
						itemLongClick = true;
						dialogs.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								itemLongClick = false;
							}

						});

					}

				}
			}
			return flag;
		}
	};



	/**
	 * Hides the keyboard through the currently focused view's window token; does nothing when no
	 * view has focus, and any exception is only printed.
	 */
	public void hideSoftKeyboard()
	{
		 
			try {
				InputMethodManager imm = (InputMethodManager) mContext_.getSystemService(
					    Activity.INPUT_METHOD_SERVICE);
				if(imm!=null){
					View focusView = act.getCurrentFocus();	  
					if(focusView!=null&&focusView.getWindowToken()!=null){
						IBinder binder = focusView.getWindowToken();	
						imm.hideSoftInputFromWindow(binder, 0);
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
	}
	
	
	
	
	/**
	 * 处理选项点击
	 * 
	 * @param convresion
	 * @param position
	 * @param dialog
	 */
	public Boolean handleContentMenuClick(int convresion, int position, ECListDialog dialog) {
		if(mChattingAdapter != null) {
	
			int	headViewsCount = message_list.getHeaderViewsCount();
			if(convresion < headViewsCount) {
				return false;
			} else {
				convresion = convresion - headViewsCount;
			}
			if(mChattingAdapter != null && mChattingAdapter.getItem(convresion) != null) {
				
			} else {
				return false;
			}

			final ECMessage msg = (ECMessage)mChattingAdapter.getItem(convresion);
			String itemText = dialog.mListView.getAdapter().getItem(position).toString();

			if(itemText.equals("删除")) {
				doDelMsgTips(msg, convresion);
			} else if(itemText.equals("复制")) {
				try {
					if(msg.getType() == ECMessage.Type.TXT) {
						ECTextMessageBody body = (ECTextMessageBody)msg.getBody();
						ClipboardUtils.copyFromEdit(act, act.getString(ResManager.getInstance().getResourcesIdentifier("R.string.implugin_app_pic")), body.getMessage());
						ToastUtil.showMessage(ResManager.getInstance().getResourcesIdentifier("R.string.implugin_app_copy_ok"));
					}
				} catch(Exception e) {
					LogUtil.e(TAG, "clip.setText error ");
				}
			}else if(itemText.equals("转发")) {
				if (StringUtils.areNotEmpty(mComp_.mOnmessagesendclick)) {
					mComp_.onmessagesendclickCallBack(msg);
				}
			}

		}
		return null;
	}

	/**
	 * 长按删除消息请求
	 * 
	 * @param msg
	 * @param position
	 */
	public void doDelMsgTips(final ECMessage msg, final int position) {
		ECAlertDialog buildAlert = ECAlertDialog.buildAlert(act, ResManager.getInstance().getResourcesIdentifier("R.string.implugin_app_delete_tips"), null, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				mHandlerHelper.postRunnOnThead(new Runnable() {

					@Override
					public void run() {
						IMessageSqlManager.delSingleMsg(msg.getMsgId());
						act.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mChattingAdapter.removeMsg(msg);
							}
						});

					}
				});
			}
		});
		buildAlert.setTitle(ResManager.getInstance().getResourcesIdentifier("R.string.implugin_menu_del"));
		buildAlert.show();
	}


	/**
	 * Created lazily by initToneGenerator and shared between playTone and onDestroy under
	 * mToneGeneratorLock.
	 */
	private ToneGenerator mToneGenerator;
	private Object mToneGeneratorLock = new Object();
	/**
	 * Creates the generator on first use; if creation failed the tone is skipped and creation is
	 * retried on the next call.
	 */
	public void playTone(int tone, int durationMs) {
		synchronized(mToneGeneratorLock) {
			initToneGenerator();
			if(mToneGenerator == null) {
				LogUtil.d("playTone: mToneGenerator == null, tone: " + tone);
				return;
			}
			// Start the new tone (will stop any playing tone)
			mToneGenerator.startTone(tone, durationMs);
		}
	}


	/**
	 * Scales the music stream volume to 0-100: stream 6 of max 15 gives (int)(100 * 0.4) = 40. A
	 * RuntimeException from the constructor leaves the generator null.
	 */
	private void initToneGenerator() {
		AudioManager mAudioManager = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
		if(mToneGenerator == null) {
			try {//use RELATIVE method to get volume[0-100] for tone generator.
				int stream_vol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				int stream_vol_max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				stream_vol = (int)(TONE_RELATIVE_VOLUME * ((float) stream_vol / stream_vol_max));
				mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, stream_vol);
			} catch(RuntimeException e) {
				LogUtil.d("Exception caught while creating local tone generator: " + e);
				mToneGenerator = null;
			}
		}
	}



	/**
	 * Start cue for a recording: a 200 ms beep, an explicit stop posted 200 ms later on the
	 * calling thread's looper, and a 50 ms vibration.
	 */
	protected void readyOperation() {

		playTone(ToneGenerator.TONE_PROP_BEEP, TONE_LENGTH_MS);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				stopTone();
			}
		}, TONE_LENGTH_MS);
		vibrate(50);
	}
	/**
	 * 停止正在播放的铃声
	 */
	public void stopTone() {
		if(mToneGenerator != null) {
			mToneGenerator.stopTone();
		}
	}
	/**
	 * Vibrates for the given milliseconds when the vibrator service is available.
	 */
	public synchronized void vibrate(long ringDuration) {
		Vibrator mVibrator = (Vibrator) act.getSystemService(Activity.VIBRATOR_SERVICE);
		if(mVibrator != null) {
			mVibrator.vibrate(ringDuration);
		}
	}
	private boolean debugeTest = false;

	/**
	 * A blank count shows a toast and stops. Otherwise a confirmation shows the count and the test
	 * text, and confirming sets the flag and starts the test from the background thread.
	 */
	private void handleTest(String count) {
		if(TextUtils.isEmpty(count) || count.trim().length() == 0) {
			ToastUtil.showMessage("测试协议失败，测试消息条数必须大于0");
			return;
		}


		final String text = act.getString(ResManager.getInstance().getResourcesIdentifier("R.string.implugin_app_test_message"));
		ECAlertDialog buildAlert = ECAlertDialog.buildAlert(act, "是否开始发送" + count + "条测试消息\n[" + text + "]？",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mHandlerHelper.postRunnOnThead(new Runnable() {

							@Override
							public void run() {
								debugeTest = true;
								doStartTest(count, text);
							}
						});
					}
				});
		buildAlert.setTitle("开发模式");
		buildAlert.show();
	}

	/**
	 * A count that is not an integer throws inside the outer try and nothing is sent. Each
	 * iteration posts one send to the UI thread and sleeps 10 ms; for count "3" the texts are
	 * prefixed [第1条] through [第3条] before the test string.
	 */
	private void doStartTest(String count, final String text) {
		try {
			final int num = Integer.parseInt(count);
			ECHandlerHelper handlerHelper = new ECHandlerHelper();
			handlerHelper.postRunnOnThead(new Runnable() {

				@Override
				public void run() {
					ToastUtil.showMessage("开始测试.");
					for(int i = 0; i < num;  i++) {
						try {
							if(!debugeTest) {
								break;
							}
							ToastUtil.showMessage("正在发送第[" + (i + 1) + "]条测试消息");
							final String pretext = "[第" + (i + 1) + "条]\n" + text;
							act.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									handleSendTextMessage(pretext, false, mRecipients, mUsername);
								}
							});
							Thread.sleep(10);
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							ToastUtil.showMessage("测试结束...");
						}
					});
				}
			});
		} catch(Exception e) {
		}
	}

	private void handleSendeMcmMsgTest(String count) {

	}



	/**
	 * Static entry point that marks the message as script-sent so its id is added to jsSendList.
	 */
	public static void handleJSSendTextMessage(String text, String recipients, String userName) {
		handleSendTextMessage(text, true, recipients, userName);
	}

	/**
	 * Forces the preview preference on so checkPreviewImage proceeds (it switches the preference
	 * off again), then sends the image at url with isJsSend set.
	 */
	public static void handleJSSendImageMessage(String url, String recipients, String userName) {
		try {
			ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_PREVIEW_SELECTED, true, true);
		} catch (InvalidClassException e) {
			e.printStackTrace();
		}
		checkPreviewImage(true,  url, recipients, userName);
	}



	/**
	 * 发送文本消息
	 * @param text
	 * @param isJsSend 
	 */
	public static void handleSendTextMessage(CharSequence text, boolean isJsSend, String recipients, String userName) {
		if(text == null) {
			return;
		}
		if(text.toString().trim().length() <= 0) {
			canotSendEmptyMessage();
		} else {
			ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
			msg.setFrom(CCPAppManager.getClientUser().getUserId());
			msg.setMsgTime(System.currentTimeMillis());
			msg.setTo(recipients);
			if(StringUtils.areNotEmpty(userName)) {
				msg.setNickName(userName);
			}
			msg.setSessionId(recipients);
			msg.setDirection(ECMessage.Direction.SEND);
			ECTextMessageBody msgBody = new ECTextMessageBody(text.toString());
			msg.setBody(msgBody);
			try {
				long rowId = IMChattingHelper.sendECMessage(msg);
				msg.setId(rowId);
				// The list is updated only for the chat on screen: sending to "u7" while "u9" is
				// open stores and sends the message but leaves the visible list untouched.
				if(StringUtils.areNotEmpty(mRecipients) && recipients.equals(mRecipients)) {
					notifyIMessageListView(msg);
				}
				if(isJsSend)
					jsSendList.add(msg.getMsgId());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 更新ListView & 提示最新消息
	 */
	public static void notifyIMessageListView(ECMessage message) {
		if(mChattingAdapter != null) {
			ChattingListAdapter forceAdapter = mChattingAdapter;
			forceAdapter.insertData(message);
		}
		if(message_list != null) {
			message_list.setSelection(message_list.getCount() - 1);
		}
	}


	/**
	 * Uses the static activity because it is called from the static send path; the dialog cannot
	 * be dismissed by touching outside it.
	 */
	private static void canotSendEmptyMessage() {

		ECAlertDialog buildAlert = ECAlertDialog.buildAlert(act, ResManager.getInstance().getResourcesIdentifier("R.string.implugin_chatting_empty_message_cant_be_sent"), ResManager.getInstance().getResourcesIdentifier("R.string.implugin_dialog_btn_confim"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		buildAlert.setTitle(ResManager.getInstance().getResourcesIdentifier("R.string.implugin_app_tip"));
		buildAlert.setCanceledOnTouchOutside(false);
		buildAlert.show();

	}



	// 拍照信息
	private String mFilePath;

	/**
	 * 拍照发送图片
	 */
	private void handleTackPicture() {
		if(FileAccessor.isExistExternalStore()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path = FileAccessor.getTackPicFilePath();
			if(path != null) {
				Uri uri = Uri.fromFile(path);
				if(uri != null) {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				}
				mFilePath = path.getAbsolutePath();
			}
			if (mComp_!=null) {
				mComp_.helper_setRequestCode(37139);
			}
			
			act.startActivityForResult(intent, 37139);
		}
	}

	/**
	 * 从相册选择图片发送
	 */
	private void handleSelectImageIntent() {
		if (mComp_!=null) {
			mComp_.helper_setRequestCode(37140);
		}

		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		
		act.startActivityForResult(i, 37140);
	}



	/**
	 * Sends only when the large image file exists in the image directory; the body carries its
	 * name, extension and local path, and the image info travels with the message to the sending
	 * helper. The list is updated only for the chat on screen.
	 */
	public static void handleSendImageMessage(ImgInfo info, boolean isJsSend, String recipients, String userName) {
		String fileName = info.getBigImgPath();
		String pathName = FileAccessor.getImagePathName() + "/" + fileName;
		if(new File(pathName).exists()) {

			ECMessage msg = ECMessage.createECMessage(ECMessage.Type.IMAGE);
			msg.setFrom(CCPAppManager.getClientUser().getUserId());
			msg.setTo(recipients);
			msg.setSessionId(recipients);
			if(StringUtils.areNotEmpty(userName)) {
				msg.setNickName(userName);
			}
			msg.setDirection(ECMessage.Direction.SEND);
			msg.setMsgTime(System.currentTimeMillis());
			ECImageMessageBody msgBody = new ECImageMessageBody();
			msgBody.setFileName(fileName);
			msgBody.setFileExt(DemoUtils.getExtensionName(fileName));
			msgBody.setLocalUrl(pathName);
			msg.setBody(msgBody);
			try {
				long rowId = IMChattingHelper.sendImageMessage(info, msg);
				msg.setId(rowId);
				if(StringUtils.areNotEmpty(mRecipients) && recipients.equals(mRecipients)) {
					notifyIMessageListView(msg);
				}
				if(isJsSend)
					jsSendList.add(msg.getMsgId());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}



	@Override
	public void onMessageReport(ECError error, ECMessage message) {
		if(mChattingAdapter != null) {
			mChattingAdapter.notifyDataSetChanged();
		}


		if(error != null) {
			if(560073 == error.errorCode || 580010 == error.errorCode) {
				showAlertTips(ResManager.getInstance().getResourcesIdentifier("R.string.implugin_sendmsg_error_15032"));
			}else
			if(170001 == error.errorCode) {
				showAlertTips(ResManager.getInstance().getResourcesIdentifier("R.string.implugin_sendmsg_error_170001"));
			} 

		}
	}

	/**
	 * 　显示发送失败提示对话框
	 * @param message
	 */
	private void showAlertTips(int message) {

		ECAlertDialog buildAlert = ECAlertDialog.buildAlert(act, message,
				ResManager.getInstance().getResourcesIdentifier("R.string.implugin_dialog_btn_confim"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		buildAlert.setTitle(ResManager.getInstance().getResourcesIdentifier("R.string.implugin_app_tip"));
		buildAlert.setCanceledOnTouchOutside(false);
		buildAlert.show();

	}


	@Override
	public void onPushMessage(String sessionId, List<ECMessage> msgs) {

		if(mRecipients.equals(sessionId)) {
			mThread = ConversationSqlManager.querySessionIdForBySessionId(mRecipients);
			ChattingListAdapter forceAdapter = mChattingAdapter;


			forceAdapter.insertDataArraysAfter(msgs);
			showMsgLayoutMask();
			if(!isViewMode) {
				message_list.setSelection(message_list.getCount() - 1);
			}
			this.setChattingSessionRead();
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			View topView = message_list.getChildAt(message_list.getFirstVisiblePosition());
			if(topView != null) {
				int topDistance = topView.getTop();
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


		LogUtil.d(TAG, "[onScroll] firstVisibleItem :" + firstVisibleItem + " ,visibleItemCount:" + visibleItemCount + " ,totalItemCount:" + totalItemCount);
		isViewMode = (firstVisibleItem + visibleItemCount != totalItemCount);
		if(!isViewMode) {
			hideMsgLayoutMask();
		}

	}



	private void showMsgLayoutMask() {
	}



	private void hideMsgLayoutMask() {
	}



	/**
	 * Footer listener with its own recording state, lock, pending message and file name, which
	 * shadow the outer fields of the same names; it records on mVoiceHandler with the mChatManager
	 * obtained in onCreate, and a recording start plays the beep cue.
	 */
	private class OnChattingFooterImpl implements CCPChattingFooter2.OnChattingFooterLinstener {


		public OnChattingFooterImpl(Activity activity) {

		}

		@Override
		public void OnVoiceRcdInitReuqest() {
			mAmrPathName = DemoUtils.md5(String.valueOf(System.currentTimeMillis())) + ".amr";
			String path = FileAccessor.getVoicePathName();
			if(path == null) {
				ToastUtil.showMessage("Path to file could not be created");
				mAmrPathName = null;
				return;
			}

			if(getRecordState() != RECORD_ING) {
				setRecordState(RECORD_ING);
				readyOperation();
				final ECChatManager chatManager = SDKCoreHelper.getECChatManager();
				if(chatManager != null) {
					mVoiceHandler.post(new Runnable() {
						public void run() {
							try {
								
								mPreMessage = ECMessage.createECMessage(ECMessage.Type.VOICE);
								mPreMessage.setFrom(CCPAppManager.getClientUser().getUserId());
								mPreMessage.setTo(mRecipients);
								mPreMessage.setNickName(mUsername);
								mPreMessage.setSessionId(mRecipients);
								mPreMessage.setDirection(ECMessage.Direction.SEND);
								mPreMessage.setUserData("ext=amr");
								mPreMessage.setMsgTime(System.currentTimeMillis());
								ECVoiceMessageBody msgBody = new ECVoiceMessageBody(new File(FileAccessor.getVoicePathName(), mAmrPathName), 0);
								mPreMessage.setBody(msgBody);
								chatManager.startVoiceRecording(msgBody, new ECChatManager.OnRecordTimeoutListener() {

									@Override
									public void onRecordingTimeOut(long duration) {
										doProcesOperationRecordOver(false);
									}

									@Override
									public void onRecordingAmplitude(double amplitude) {
										
									}
								});
							} catch(Exception e) {
								LogUtil.e(TAG, "请检查录音权限是否被禁止");
								e.printStackTrace();
							}

						}
					});
				}

			}
		}

		@Override
		public void OnVoiceRcdStartRequest() {
			mHandler.removeMessages(WHAT_ON_COMPUTATION_TIME);
			mHandler.sendEmptyMessageDelayed(WHAT_ON_COMPUTATION_TIME, 200L);

		}

		@Override
		public void OnVoiceRcdCancelRequest() {
			handleMotionEventActionUp(true);
		}

		@Override
		public void OnVoiceRcdStopRequest() {
			handleMotionEventActionUp(false);
		}

		@Override
		public void OnSendTextMessageRequest(CharSequence text) {

			if(text != null && text.toString().trim().startsWith("starttest://")) {
				handleTest(text.toString().substring("starttest://".length()));
			} else if(text != null && text.toString().trim().startsWith("endtest://")) {
				debugeTest = false;
			} else {

				if(text != null && text.toString().trim().startsWith("startmcmmessage://")) {
					handleSendeMcmMsgTest(text.toString().substring("startmcmmessage://".length()));
				}
				handleSendTextMessage(text, false, mRecipients, mUsername);

			}
		}


		@Override
		public void OnUpdateTextOutBoxRequest(CharSequence text) {

		}

		@Override
		public void OnSendCustomEmojiRequest(int emojiid, String text) {

		}

		@Override
		public void OnEmojiDelRequest() {

		}

		@Override
		public void OnInEditMode() {
			scrollListViewToLast();
		}

		@Override
		public void onPause() {
			stopPlayVoice();
			
		}

		@Override
		public void onResume() {
			
		}

		@Override
		public void release() {
			mPreMessage = null;
			mLock = null;
		}
		private ECMessage mPreMessage;

		public static final int RECORD_IDLE = 0;
		public static final int RECORD_ING = 1;
		public int mRecordState = RECORD_IDLE;
		/**
		 * 语音文件名
		 */
		protected String mAmrPathName;
		Object mLock = new Object();



		private void stopPlayVoice() {
			if(mChattingAdapter != null) {
				mChattingAdapter.onPause();
				mChattingAdapter.notifyDataSetChanged();
			}
		}


		public int getRecordState() {
			synchronized(mLock) {
				return mRecordState;
			}
		}

		public void setRecordState(int state) {
			synchronized(mLock) {
				mRecordState = state;
			}
		}


		private void handleSendeMcmMsgTest(String count) {
		}

		/**
		 * Runs 10 ms later so the list has laid out. With 8 rows the last index is 7 and row 6 is
		 * placed at the top; with at most one row the last index is selected directly.
		 */
		private void scrollListViewToLast() {
			if(message_list != null) {
				message_list.postDelayed(new Runnable() {

					@Override
					public void run() {
						int lastPos = message_list.getLastVisiblePosition();
						final int adapterCount = message_list.getCount() - 1;
						LogUtil.v("ECSDK_DemoChattingFooterEventImpl", "last visible/adapter=" + lastPos + "/" + adapterCount);

						

						if(message_list.getCount() <= 1) {
							SmoothScrollToPosition.setSelection(message_list, adapterCount, true);
						} else {
							SmoothScrollToPosition.setSelectionFromTop(message_list, adapterCount - 1, 0, true);
						}
					}
				}, 10);
			}

		}


		/**
		 * Uses this listener's own recording state, not the outer class's.
		 */
		private void handleMotionEventActionUp(boolean cancle) {
			if(getRecordState() == RECORD_ING) {
				
				doVoiceRecordAction(cancle);
			}

		}
		
		/**
		 * Requires onCreate to have set mChatManager and mVoiceHandler; the stop is posted to the
		 * voice thread and completion is routed to this listener's doProcesOperationRecordOver.
		 */
		private void doVoiceRecordAction(final boolean cancleVoice) {
			
			if(mChatManager != null) {
				mVoiceHandler.post(new Runnable() {
					public void run() {
						
						LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "handleMotionEventActionUp stop normal record");
						mChatManager.stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {
							@Override
							public void onRecordingComplete() {
								OnChattingFooterImpl.this.doProcesOperationRecordOver(cancleVoice);
							}
							
						});
					}
				});
			}
			
		}


		/**
		 * Mirrors the outer completion logic but on this listener's state, message and file name;
		 * only the duration field is shared with the outer class.
		 */
		protected void doProcesOperationRecordOver(boolean cancle) {
			if(getRecordState() == RECORD_ING) {
				File amrPathFile = new File(FileAccessor.getVoicePathName(), mAmrPathName);
				if(amrPathFile.exists()) {

					mVoiceRecodeTime = DemoUtils.calculateVoiceTime(amrPathFile.getAbsolutePath());
					if(!isRecordAndSend) {
					}
				}
				setRecordState(RECORD_IDLE);
				if(cancle || mPreMessage == null) {
					amrPathFile.delete();
					mVoiceRecodeTime = 0;
				} else if(!isRecordAndSend) {
					try {
						ECVoiceMessageBody body = (ECVoiceMessageBody) mPreMessage.getBody();
						body.setDuration(mVoiceRecodeTime);
						long now = IMChattingHelper.sendECMessage(mPreMessage);
						mPreMessage.setId(now);
						notifyIMessageListView(mPreMessage);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
	}

	
	
	/**
	 * Only existing files are handled; anything over 10 * 1024 * 1024 = 10485760 bytes is rejected
	 * with a toast, so a 12,000,000-byte file never reaches the confirmation. Otherwise the
	 * formatted size is shown and confirming sends the file.
	 */
	private void handleAttachUrl(String pathName) {
		final File file = new File(pathName);
		if(file.exists()) {
			final long length = file.length();
			if(length > 10 * 1024 * 1024) {
				ToastUtil.showMessage("文件大小超过限制，最大不能超过10M");
				return;
			}

			final String path = pathName;
			String text = act.getString(ResManager.getInstance().getResourcesIdentifier("R.string.implugin_plugin_upload_attach_size_tip"), FileUtils.formatFileLength(length));
			ECAlertDialog buildAlert = ECAlertDialog.buildAlert(act, text, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					handleSendFileAttachMessage(length, path);

				}
			});
			buildAlert.setTitle(ResManager.getInstance().getResourcesIdentifier("R.string.implugin_app_tip"));
			buildAlert.show();
		}
	}
	
	/**
	 * An empty path sends nothing. The message carries the file name, extension, local path and
	 * length, and its user data repeats the name as fileName=<name>. It is always inserted into
	 * the visible list; a send exception shows a failure toast.
	 */
	private void handleSendFileAttachMessage(long length, String pathName) {
		if(!TextUtils.isEmpty(pathName)) {
			ECMessage msg = ECMessage.createECMessage(ECMessage.Type.FILE);
			msg.setFrom(CCPAppManager.getClientUser().getUserId());
			msg.setTo(mRecipients);
			msg.setSessionId(mRecipients);
			msg.setNickName(mUsername);
			msg.setDirection(ECMessage.Direction.SEND);
			msg.setMsgTime(System.currentTimeMillis());
			ECFileMessageBody msgBody = new ECFileMessageBody();
			msgBody.setFileName(DemoUtils.getFilename(pathName));
			msgBody.setFileExt(DemoUtils.getExtensionName(pathName));
			msgBody.setLocalUrl(pathName);
			msgBody.setLength(length);
			msg.setUserData("fileName=" + msgBody.getFileName());
			msg.setBody(msgBody);
			try {
				long rowId = IMChattingHelper.sendECMessage(msg);
				msg.setId(rowId);
				notifyIMessageListView(msg);
			} catch(Exception e) {
				e.printStackTrace();
				ToastUtil.showMessage("文件发送失败");
			}

		}
	}

	/**
	 * 处理选择文件、拍照、选择图片的返回结果
	 * @param requestCode Forwarded parameters to this onActivityResult
	 * @param resultCode Forwarded parameters to this onActivityResult
	 * @param data Forwarded parameters to this onActivityResult
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		 
		LogUtil.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
		if (requestCode ==  37142 ) { 
			if (data  == null) {
				return;
			}
		}else {
			if(resultCode != Activity.RESULT_OK) {
				LogUtil.d("onActivityResult: bail due to resultCode=" + resultCode);
				return;
			}
		}
		   if (data != null && requestCode == 37142) {
			   handleAttachUrl(data.getStringExtra("choosed_file_path"));
		   }else if (requestCode == 37139 ||requestCode == 37140 ) {
			   

			if(requestCode == 37140) {
				
				mFilePath = DemoUtils.resolvePhotoFromIntent(act, data, FileAccessor.IMESSAGE_IMAGE);
			}


			try {
				if(!TextUtils.isEmpty(mFilePath)) {
					final File file = new File(mFilePath);
					if(file != null && file.exists()) {
						ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_CROPIMAGE_OUTPUTPATH, file.getAbsolutePath(), true);

						Intent intent = new Intent(act, ImagePreviewActivity.class);

						act.startActivityForResult(intent, 37141);
						
						

					}
				}
			} catch(InvalidClassException e) {
				e.printStackTrace();
			}
		}   else if (requestCode == 37142 && data!=null) {
			
			boolean quit = data.getBooleanExtra("com.welmerex.gaea.client_quit", false);
			
			if (!quit) {
				boolean reload = data.getBooleanExtra("com.welmerex.gaea.client_reload", false);
				if (reload) {
					mThread = ConversationSqlManager.querySessionIdForBySessionId(mRecipients);
					queryUIMessage();
				}
			}
		}
	}

	private int MIX_TIME = 1 * 1000;

}
