/*
 * Receives HMS push callbacks and forwards their results into the SDK. When a token arrives, it
 * releases the controller's connection, stores the token and belongId in preferences, and starts
 * the push service in "HUAWEI" mode, or in "TCP" mode if either value is empty. Pass-through
 * messages and notification clicks are wrapped in a PushMessage and re-broadcast within the app's
 * own package, on an action built from the package name with pushtype "HUAWEI". The first kind is
 * marked messageeven 1 and the second messageeven 2.
 */
package com.welmerex.pushsdk.hwpush;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welmerex.pushsdk.PushManager;
import com.welmerex.pushsdk.PushMessage;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.pushsdk.utils.Utils;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.Set;

/**
 * Push消息接收基类
 */
public class HWPushMessageReceiver extends PushReceiver {

    /**
     * Message-type codes for showPushMessage; only RECEIVE_PUSH_MSG is passed anywhere in this
     * file.
     */
    public static final int RECEIVE_PUSH_MSG = 0x100;

    public static final int RECEIVE_TOKEN_MSG = 0x101;

    public static final int RECEIVE_NOTIFY_CLICK_MSG = 0x102;

    public static final int RECEIVE_TAG_LBS_MSG = 0x103;

    /**
     * Empty hook for subclasses, called with the decoded payload before it is re-broadcast.
     */
    public void showPushMessage(int msgType,String msg) {

    }

    public void onToken(Context context, String token, Bundle bundle) {
        String belongId = bundle.getString("belongId");
        String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;
        Log.d("HW  onToken---" + content);

        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            Log.d("HW  key=" + key + ":value=" + bundle.get(key));
        }

        // The controller's connection is released as soon as a token callback arrives, whether or
        // not the token is usable.
        HWPushControler.getPushInstance().disconnect();

        // Both values are required. For example, token "abc" with an empty belongId stores nothing
        // and starts TCP instead.
        if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(belongId)){
            //save token and belongId
            Utils.savePreference(context, "hwtoken", token);
            Utils.savePreference(context, "hwbelongid", belongId);

            PushManager.getPushInstance().startPushService("HUAWEI", context, null);
        }else{
            Log.e("获取token或belongId失败,token = " + token + ",belongId = " + belongId);

            PushManager.getPushInstance().startPushService("TCP", context, null);
        }
    }

    /**
     * Always returns false. Any exception, including a decoding failure, is printed and ends
     * processing, so nothing is broadcast for that message.
     */
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            String content = new String(msg, "UTF-8");
            Log.d("HW  onPushMsg---收到一条Push消息： " + content);

            showPushMessage(RECEIVE_PUSH_MSG,content);

            String type = Utils.pasermessagetype(content);
            // The payload is tagged with its parsed type, so payload P with type T travels as
            // "P##1##T".
            String taggedContent = content + "##1##" +type;
            Log.d("new p = " + taggedContent);

            PushMessage pushMessage = new PushMessage();
            pushMessage.setMessageeven(1);
            pushMessage.setFrom("HUWWEIPASSTHROUGH");
            pushMessage.setMessageinfo(taggedContent);

            Intent intent = new Intent();
            // setPackage limits delivery to this app, and FLAG_INCLUDE_STOPPED_PACKAGES lets the
            // broadcast reach it even when the app is stopped.
            intent.setAction(context.getApplicationContext().getPackageName() +
                    ".com.welmerex.sdk.push.message");
            intent.setPackage(context.getApplicationContext().getPackageName());
            intent.putExtra("messagecontent", taggedContent);
            Bundle bundle2 = new Bundle();
            bundle2.putSerializable("pushmessageinfo", pushMessage);
            intent.putExtras(bundle2);
            intent.putExtra("pushtype", "HUAWEI");
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);

            boolean needdefaultnotify = "true".equals(Utils.getPreference(context,"userdefaultnotify","false"));
            Log.d("needdefaultnotify = " + needdefaultnotify);
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        // Only notification opens and button clicks are handled; every event is still passed to
        // super afterwards.
        Log.d("HW  onEvent---" + event.name());

        // 判断事件类型
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // 获取消息通知ID

            int notifyId = extras.getInt("pushNotifyId", 0);
            //取消这条通知栏消息
            if (0 != notifyId) {
                // An id of 0 is the default for a missing extra, so nothing is cancelled in that
                // case.
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content = "收到通知附加消息： " + extras.getString("pushMsg");
            Log.d("HW  onEvent---" + content);

            // Unlike pass-through messages, the click payload is forwarded untagged, and the
            // notify id is kept even when it is 0.
            PushMessage pushMessage = new PushMessage();
            pushMessage.setMessageeven(2);
            pushMessage.setFrom("HUWWEICLICK");
            pushMessage.setNotifyid(notifyId);
            pushMessage.setMessageinfo(extras
                    .getString("pushMsg"));

            Intent intent = new Intent();
            intent.setAction(context.getApplicationInfo().packageName +
                    ".com.welmerex.sdk.push.message");
            intent.setPackage(context.getApplicationInfo().packageName);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            Bundle bundlenotice = new Bundle();
            bundlenotice.putSerializable("pushmessageinfo", pushMessage);
            intent.putExtras(bundlenotice);
            intent.putExtra("pushtype", "HUAWEI");
            context.sendBroadcast(intent);
        }
        super.onEvent(context, event, extras);
    }

    /**
     * The following overrides only delegate to PushReceiver unchanged.
     */
    @Override
    public void onPushMsg(Context context, byte[] msg, String token) {
        super.onPushMsg(context, msg, token);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
    }

    @Override
    public void onToken(Context context, String token) {
        super.onToken(context, token);
    }

}
