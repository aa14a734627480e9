/*
 * Routes push broadcasts. An app-install intent carrying a PushAppInstall under the "data" extra
 * is forwarded as a GETAPPDOWNURL message to a Handler, chosen in order as the injected one, then
 * the main activity's, then the IM layout's. NOTIFY_ACTION goes to toShowImFlag, and other actions
 * are ignored.
 */
package com.welmerex.exmobi.mam.exmobi.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.welmerex.exmobi.mam.push.PushAppInstall;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.ui.activity.app.ActivityManager;
import com.welmerex.exmobi.mam.ui.activity.mcm.BaseFragmentActivity;
import com.zenvinex.MamWorkSpackComponent.IMFragment;
import com.zenvinex.MamWorkSpackComponent.MamImComponent;

import java.io.Serializable;

public class MyBroadCastReceiver extends BroadcastReceiver {

	private static final String TAG = MyBroadCastReceiver.class.getSimpleName();
	
	public static final String  NOTIFY_ACTION = "com.fh.notify.new";// 消息
	public static final String  REMINDUNDO_ACTION = "com.fh.remind.new"; //事项提醒
	public static final String  CHANNEL_ACTION = "com.fh.channel.new";//频道
	public static final String  GTASKS_PUSH = "com.fh.gtasks.push";
	public static final String IM_STATE_CHANGED = "com.fh.im.statechanged";
	public static final String APP_INSTALL_STR = ".com.fh.mobileark.appinstall";//应用安装
	
	private PushAppInstall appPush = null;
	
	private Handler mHander;
	
	public void setmHander(Handler mHander) {
		this.mHander = mHander;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		L.d(TAG, "============================" + action);
		if(action.equals(NOTIFY_ACTION)){
			toShowImFlag(true);
		}else if((context.getApplicationInfo().packageName + APP_INSTALL_STR).endsWith(intent.getAction())){
			Serializable obj = intent.getSerializableExtra("data");
			// Extras of any other type are dropped silently.
			if(obj != null && obj instanceof PushAppInstall){
				appPush = (PushAppInstall) obj;
				
				// A manifest receiver is a new instance each time: with no handler set through
				// setmHander, the module's first screen takes it when it is a BaseFragmentActivity,
				// else the host's message centre when it has been shown.
				Activity main = ActivityManager.getScreenManager().getMainActivity();
				// A handler taken from the main activity is kept in the field, so later broadcasts
				// to this same instance reuse it.
				if(mHander == null && main instanceof BaseFragmentActivity){
					mHander = ((BaseFragmentActivity) main).getHandler();
				}else if(mHander == null && MamImComponent.layout != null){
					MamImComponent.layout.getmHandler().obtainMessage(IMFragment.GETAPPDOWNURL_MSGNO, appPush).sendToTarget();
				}
				if(mHander != null){
					Message msg = new Message();
					msg.what = BaseFragmentActivity.GETAPPDOWNURL_MSGNO;
					msg.obj = appPush;
					mHander.sendMessage(msg);
				}
			}
		}
	}

	private void toShowImFlag(boolean showFlag){
		ActivityManager.getScreenManager().getMainActivity();
	}
	
}
