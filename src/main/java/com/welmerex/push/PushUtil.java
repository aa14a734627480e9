/*
 * Static helpers around the PushManager singleton. init sets up the push service with the given
 * URLs and enables Huawei or Xiaomi push support according to the flags in Global.getOaSetInfo().
 * start launches the service with a MyHandler to receive its callbacks, and stop halts it.
 */
package com.welmerex.push;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.pushsdk.PushManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtil {
  /**
   * 推送初始化
   */
  public static void init(
      Context context,
      String pushPNSUrl,
      String pushPNSTCPUrl) {
    PushManager.getPushInstance().initPush(context, pushPNSUrl, pushPNSTCPUrl, true, false, "", false, false);
    // Each flag is read only when the settings object exists; if it is null, neither extra push
    // channel is enabled.
    if(Global.getOaSetInfo() != null && Global.getOaSetInfo().isUseHWPush)
    	PushManager.getPushInstance().setSupportHWPushAblity(context, true);
    if(Global.getOaSetInfo() != null && Global.getOaSetInfo().isUseMIPush)
    	PushManager.getPushInstance().setSupportMIPushAblity(context, true);
    PushManager.getPushInstance().setUserDefaultNotify(context, false);
  }

  public String getVersion(String[] args) {
    return PushManager.getVersion();
  }
  /**
   * gaea sdk 推送启动方法
   */
  public static void start(Context context) {
    MyHandler callbackhandler = new MyHandler(context);
    // The context must be an Activity, or this cast throws ClassCastException before the service
    // is started.
    Activity activity = (Activity)context;
    PushManager.getPushInstance().startPushService(context,callbackhandler,activity);
  }

  /**
   * 停止推送
   */
  public static void stop(Context context) {
    PushManager.getPushInstance().stopPushService(context);
    JSONObject json = new JSONObject();
    try {
      json.put("code", 0);
      json.put("message", "");
    } catch (JSONException e) {
    }
  }

  public boolean setWorkday(Context context) {
    // Always passes "0" as the work-day value.
    return PushManager.getPushInstance().setWorkDay(context, "0");
  }

  public String getWorkDay(Context context) {
    return PushManager.getPushInstance().getWorkDay(context);
  }

  public static class MyHandler extends Handler {
    /**
     * Held weakly so the handler does not keep the context alive; once the context has been
     * collected, incoming messages are ignored.
     */
    private WeakReference<Context> reference;

    public MyHandler(Context activity) {
      reference = new WeakReference<Context>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      if (reference.get() != null) {
        int code = msg.what;
        // Assumes every callback message carries a non-null obj; the message text is its
        // toString().
        String message = msg.obj.toString();
        JSONObject json = new JSONObject();
        try {
          json.put("code", code);
          json.put("message", message);
        } catch (JSONException e) {
        }
      }
    }
  }

}
