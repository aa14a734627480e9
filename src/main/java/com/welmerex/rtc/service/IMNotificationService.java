/*
 * Turns new-message events from the message store into Android status-bar notifications. init
 * builds one shared instance whose constructor registers a store listener and clears old
 * notifications, so IMStoreService.init must already have run or IMStoreService.instance is null
 * there. Each IMStore_onNewMsg leads to notifyUser, which takes the store's last received message,
 * drops it under several conditions, picks display text with getNotificationText and posts it
 * through showDrectPushNotification. The two static posting methods can also be called directly
 * with any context, and both read the vibrate and sound settings from SystemConfig on every call.
 */
package com.welmerex.rtc.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenvinex.FHImComponent.FHImlistComponent;
import com.zenvinex.FHImComponent.stub.ResManager;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.rtc.AppStatus;
import com.welmerex.rtc.SystemConfig;
import com.welmerex.rtc.service.store.IMStoreBasicListener;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.rtc.service.store.dataobj.DialogKey;
import com.welmerex.rtc.service.store.dataobj.GroupEntity;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.rtc.service.store.dataobj.content.DocumentContent;
import com.welmerex.rtc.service.store.dataobj.content.LocationContent;
import com.welmerex.rtc.utils.Utils;

public class IMNotificationService {
	private static final String TAG = "IMNotificationService";
	public static IMNotificationService gInstance;
	private Vibrator mVibrator;

	private Context mContext;
	
	/**
	 * Only the first call creates the instance; later calls keep the first context and do nothing.
	 */
	public static void init(Context context) {
		if (gInstance == null) {
			gInstance = new IMNotificationService(context);
		}
	}
	
	private IMNotificationService(Context context) {
		mContext = context;
		// From here on the store calls back into mStoreEventListener, so new messages reach
		// notifyUser.
		IMStoreService.instance.addListener(mStoreEventListener);
		cancelAllNotifications();
	}
	
	public void cancelAllNotifications() {
		NotificationManager notifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notifyMgr != null)
			notifyMgr.cancelAll();
	}
	
	/**
	 * Only new-message events act; a batch of offline messages posts no notification.
	 */
	private IMStoreBasicListener mStoreEventListener = new IMStoreBasicListener() {
		@Override
		public void IMStore_onNewMsg() {
			notifyUser();
		}

		@Override
		public void IMStore_onGetOfflineMsgs() {
		}
	};

	/**
	 * Returns null to mean nothing should be shown; for file messages an exception leaves the
	 * empty text instead.
	 */
	private String getNotificationText(IMCommNormalMessage msg) {
		String rst = null;
		final int mimeType = ContentParser.getMimeType(msg);
		if (mimeType == ContentParser.MIME_TXT) {
			// A text message whose userdata marks a location shows a location label instead of its
			// raw content.
			if (Utils.isLocationMessage(msg.userdata)) {
				rst = "[位置]";
			} else
				rst = msg.content;
		} else if (mimeType == ContentParser.MIME_IMAGE) {
			rst = "图片";
		} else if (mimeType == ContentParser.MIME_LOCATION) {
			final LocationContent loc = ContentParser.getLocation(msg);
			rst = "位置:" + loc.address;
		} else if (mimeType == ContentParser.MIME_VOICE) { 
			rst = "[语音消息]";
		} else if (mimeType == ContentParser.MIME_FILE) {
			// Starts empty so an exception from parsing userdata or the document leaves a non-null
			// text, and notifyUser still posts a notification with empty text.
			rst = "";
			try {
				if (!"".equals(Utils.getSmallVideoString(msg.userdata))) {
					rst = "[小视频]";
				} else {
					final DocumentContent doc = ContentParser.getDocument(msg);
					rst = "文件(" + doc.filename + ")";
				}
			} catch (Exception e) {
			}
		} else if (mimeType == ContentParser.MIME_NOTICE) {
			// Notices return null, which notifyUser treats as a reason to post nothing.
			rst = null;
		} else {
			rst = msg.content;
		}
		return rst;
	}
	
	private void notifyUser() {
		IMCommNormalMessage msg = IMStoreService.instance.getLastReceivedMsg();
		if (msg == null)
			return;
		// While FHImlistComponent.imlistcom is set, no notification is posted at all.
		if( FHImlistComponent.imlistcom!=null)
		{
			return;
		}
		String sessionKey = DialogKey.getDialogKey(msg).toString();
		// Suppressed only when the chat screen is on top and shows this same session; a message
		// for another session still notifies.
		if (AppStatus.instance.isChatActivityOnTop() && sessionKey.equals(AppStatus.instance.getCurrentSessionKey())) {
			Log.d(TAG, "===chatActivityOntop, do not play sound or viberate");
			return;
		}
		
		int myImno = IMStoreService.instance.getMyImNo();
		if (msg.sender == myImno)
			//ignore messages from myImno
			return;
		String groupName = null;
		// A positive group id marks a group message, which is filtered by the group's block
		// status.
		if (msg.group > 0) {
			int blockStatus = IMStoreService.instance.getGroupBlockStatus(msg.group);
			// OnlyReceive and DoNotReceive return here; ReceiveAndNotify, or any other value, goes
			// on to notify.
			if (blockStatus != SystemConfig.GROUP_BLOCK_ReceiveAndNotify) {
				if (blockStatus == SystemConfig.GROUP_BLOCK_OnlyReceive 
						|| blockStatus == SystemConfig.GROUP_BLOCK_DoNotReceive)
					return;
			}
			// Missing group info leaves groupName null, so the title is the plain sender name.
			GroupEntity gInfo = IMStoreService.instance.getGroupInfo(msg.group);
			if (gInfo != null)
				groupName = gInfo.name;
		}
		String sender = msg.senderName;
		String msgText = getNotificationText(msg);
		if (sender == null || msgText == null)
			return;
		
		// Example: group "Team" and sender "Ann" give the title "[Team/Ann]".
		if (groupName != null)
			sender = "[" + groupName + "/" + sender + "]";
		
		// Using the sender's number as id means a newer message from the same sender replaces the
		// earlier notification, even when one came from a group and the other from a direct chat.
		int notificationId = msg.sender;//one notification per contact
		showDrectPushNotification(mContext, sender, msgText, notificationId, sessionKey);
	}
	
	/**
	 * Unlike showDrectPushNotification, tapping this notification starts an activity for the
	 * intent action rather than sending a broadcast.
	 */
	public static void notifyFHimMessage(Context context, String sender,
			String msgText, int notificationId, String sessionKey){
		// An unset setting reads as 1, so vibration and sound are on unless configured otherwise.
		boolean vibrate = (SystemConfig.instance().getIntConfig(SystemConfig.SysCfgItems.NOTIFY_VIBERATE, 1) == 1);
		boolean sound = (SystemConfig.instance().getIntConfig(SystemConfig.SysCfgItems.NOTIFY_SOUND, 1) == 1);
		
		// The action is the package name directly followed by the fixed suffix, matching
		// showDrectPushNotification, so any receiver must match that joined string.
		Intent intent = new Intent(context.getApplicationInfo().packageName + "com.fh.xpush.impressderectpush");
		if (sessionKey != null && sessionKey.length() > 0)
			intent.putExtra("session_key", sessionKey);
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without a NotificationManager nothing is posted and no error is raised.
		if(mNotifyMgr != null){
			Notification notification = null;
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setContentTitle(sender);
			mBuilder.setContentText(msgText);
			mBuilder.setSmallIcon(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_xpush_logo"));
			mBuilder.setTicker(sender + "：" + msgText);
			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setAutoCancel(true);
			// The flags add up: with both settings on, defaults becomes DEFAULT_VIBRATE |
			// DEFAULT_SOUND.
			int defaults = 0;
			if(vibrate){
				defaults |= Notification.DEFAULT_VIBRATE;
			}
			if(sound){
				defaults |= Notification.DEFAULT_SOUND;
			}
			mBuilder.setDefaults(defaults);
			// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
			// not an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The request code keeps one PendingIntent per id, and FLAG_UPDATE_CURRENT refreshes
			// its session_key extra for the newest message.
			PendingIntent faIntent = PendingIntent.getActivity(context, notificationId,intent , PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(faIntent);
			notification = mBuilder.getNotification();
			mNotifyMgr.notify(notificationId, notification);
		}
	}
	
	public static void showDrectPushNotification(Context context, String sender, String msgText, int notificationId, String sessionKey) {
		Intent intent = new Intent(context.getApplicationInfo().packageName + "com.fh.xpush.impressderectpush");
		if (sessionKey != null && sessionKey.length() > 0)
			intent.putExtra("session_key", sessionKey);
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same id, so the tap carries
		// the newest session_key.
		PendingIntent faIntent = PendingIntent.getBroadcast(context, notificationId,intent , PendingIntent.FLAG_CANCEL_CURRENT);
		Notification notification = null;
		boolean vibrate = (SystemConfig.instance().getIntConfig(SystemConfig.SysCfgItems.NOTIFY_VIBERATE, 1) == 1);
		boolean sound = (SystemConfig.instance().getIntConfig(SystemConfig.SysCfgItems.NOTIFY_SOUND, 1) == 1);
		int defaults = 0;
		// Mapping of settings to defaults: both on gives DEFAULT_ALL, sound only gives
		// DEFAULT_SOUND, vibrate only gives DEFAULT_VIBRATE, neither gives DEFAULT_LIGHTS; with
		// both settings unset, both read 1 and DEFAULT_ALL is used.
		if(vibrate && sound){
			defaults = Notification.DEFAULT_ALL;
			sound = vibrate = false;
		} else if(sound && !vibrate){
			defaults |= Notification.DEFAULT_SOUND;
			sound = vibrate = false;
		} else if(!sound && vibrate){
			defaults |= Notification.DEFAULT_VIBRATE;
			sound = false;
			vibrate = true;
		} else if(!sound && !vibrate){// !sound && !vibrate
			defaults = Notification.DEFAULT_LIGHTS;
			sound = true;
			vibrate = true;
		} else {
			defaults = Notification.DEFAULT_ALL;
			vibrate = false;
		}
		notification = NotificationUtil.buildNotification(context, ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_xpush_logo"), defaults, vibrate, sender, sender, msgText, null, faIntent);
		
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with an existing id replaces that notification instead of adding another.
		mNotifyMgr.notify(notificationId, notification);
	}


}
