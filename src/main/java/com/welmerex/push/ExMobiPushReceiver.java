/*
 * Receives push events from a push SDK base receiver and turns them into foreground page
 * callbacks, system notifications or pushed-page openings in the hosting app. Pass-through
 * messages arrive as "content##pushid##type" strings. messageToJson parses them into JSON, and
 * derectTcpPush routes them. It first offers the push to the foreground page's script handler or
 * webview, and otherwise acts by type (Notify, App, appinstall): it may relaunch the app and posts
 * a notification through showDrectPushNotification. Clicks come back either as the package's
 * ".message.click" broadcast (messageClick) or from the SDK (onNotificationMessageClick). For App
 * pushes, both click paths call openDrectPush, which polls until a page is ready and then opens
 * the pushed page.
 */
package com.welmerex.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.CloseApplicationEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.SendCloseAppMsgEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlGroup;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.js.JSPushInfo;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.export.mam.StringUtils;
import com.welmerex.pushsdk.MessageChannelEventBReceiver;
import com.welmerex.pushsdk.PushMessage;
import com.welmerex.xloc.broadcast.LocalService;
import com.welmerex.xloc.location.Log;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

public class ExMobiPushReceiver extends MessageChannelEventBReceiver {

    /**
     * Set to true each time a push path starts WelcomActivity because there is no top activity.
     * Nothing in this class sets it back to false.
     */
    public static boolean pushRestartApp = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base receiver handles its own actions first. This class then only adds handling for
        // the notification-click action.
        super.onReceive(context, intent);
        // Matches when the received action is a suffix of "<package>.message.click". That includes
        // the exact action that showDrectPushNotification puts on each notification's
        // PendingIntent.
        if ((context.getApplicationInfo().packageName + ".message.click").endsWith(intent.getAction())) {
            messageClick(context, intent);
        }
    }

    /**
     * Reads back the extras written by showDrectPushNotification. Missing extras become empty
     * strings, except immediately, which becomes "0". The values go into a Bundle in the shape
     * openDrectPush expects. When pushmsgtype is absent or is neither Notify nor App, no branch
     * runs and the click has no effect beyond the base receiver.
     */
    private void messageClick(Context context, Intent intent) {
        String drectPushType = intent.getStringExtra("pushmsgtype");

        String titlehead = "";
        Bundle data = new Bundle();
        if (intent.getStringExtra("titlehead") == null) {
            titlehead = "";
        } else {
            titlehead = intent.getStringExtra("titlehead");
        }
        String title = "";
        if (intent.getStringExtra("title") == null) {
            title = "";
        } else {
            title = intent.getStringExtra("title");
        }
        String app = "";
        if (intent.getStringExtra("app") == null) {
            app = "";
        } else {
            app = intent.getStringExtra("app");
        }
        String immediately = "";
        String page = "";
        String param = "";
        String cleartype = "";
        if (intent.getStringExtra("immediately") == null) {
            immediately = "0";
        } else {
            immediately = intent.getStringExtra("immediately");
        }
        if (intent.getStringExtra("page") == null) {
            page = "";
        } else {
            page = intent.getStringExtra("page");
        }
        if (intent.getStringExtra("param") == null) {
            param = "";
        } else {
            param = intent.getStringExtra("param");
        }
        if (intent.getStringExtra("cleartype") != null) {
            cleartype = intent.getStringExtra("cleartype");
        }
        int pushnotifyid = intent.getIntExtra("pushnotifyid", -1);

        data.putString("titlehead", titlehead);
        data.putString("title", title);
        data.putString("app", app);
        data.putString("immediately", immediately);
        data.putString("page", page);
        data.putString("pushmsgtype", drectPushType);
        data.putString("param", param);

        // Notify pushes only bring the app up; no page is opened. A null top activity means no app
        // activity is alive, so the app is started cold through WelcomActivity.
        if (drectPushType != null && drectPushType.equalsIgnoreCase("Notify")) {
            if (GaeaMain.getTopActivity() == null) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                // NEW_TASK is required because the receiver's context is not an activity and has
                // no task of its own.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pushRestartApp = true;
                i.setClass(context.getApplicationContext(), WelcomActivity.class);
                context.startActivity(i);
            } else {
                // the app is running but in the background: bring it to the front
                if (!Utils.isAppTop(context, context.getPackageName())) {
                    putAppToFront(context);
                }
            }
        } else if (drectPushType != null && drectPushType.equalsIgnoreCase("App")) {
            if (GaeaMain.getTopActivity() == null) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pushRestartApp = true;
                i.setClass(context.getApplicationContext(), WelcomActivity.class);
                context.startActivity(i);
                // The 1000 ms first delay gives the cold start time to begin. openDrectPush keeps
                // retrying every 500 ms anyway until the app's page exists. isClick true lets it
                // start the location service.
                openDrectPush(data, context, 1000, true);
            } else {
                if (!Utils.isAppTop(context, context.getPackageName())) {
                    putAppToFront(context);
                }
                // The app is already alive here, so polling starts after only 10 ms.
                openDrectPush(data, context, 10, true);
            }
        }
    }


    /**
     * Asks ActivityManager for up to 20 running tasks. For each task whose top activity belongs to
     * the project package, it restarts the current top activity's class with NEW_TASK and
     * RESET_TASK_IF_NEEDED, so the existing task comes forward instead of a fresh one being built.
     * If several tasks match, the start is issued once per match.
     */
    private void putAppToFront(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> task_info = am.getRunningTasks(20);
        for (int i = 0; i < task_info.size(); i++) {
            if (AppConstant.getProjectPackage(context).equals(task_info.get(i).topActivity.getPackageName())) {
                Activity top = GaeaMain.getTopActivity();
                if (top != null) {
                    Intent it = new Intent(Intent.ACTION_VIEW, null, top, top.getClass());
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    top.startActivity(it);
                    top.setVisible(true);
                }
            }
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, PushMessage pushMessage) {
        // The SDK's message text is parsed and routed. An unparseable text yields an empty JSON
        // object, so derectTcpPush finds no type and skips all three type branches.
        super.onReceivePassThroughMessage(context,pushMessage);
        String messageinfo = pushMessage.getMessageinfo();
        JSONObject data = messageToJson(messageinfo);
        derectTcpPush(context,data);
    }

    /**
     * Parses a message of the form "content##pushid##type" into a JSON object.
     */
    private JSONObject messageToJson(String messageinfo) {
        // Returns an empty object unless splitting on "##" gives exactly three parts. The type and
        // id are stored before the content is parsed, so invalid content JSON still leaves those
        // two keys, and the exception is swallowed. Example:
        // '{"title":"Hi","param":["a=1","b"]}##42##App' gives pushmsgtype "App", drectpushid "42",
        // title "Hi", and empty titlehead, app and page from optString. Its content.param becomes
        // {"a":"1"}.
        JSONObject data = new JSONObject();
        if(!StringUtils.isEmpty(messageinfo)) {
            String[] messageInfo = messageinfo.split("##");
            if (messageInfo.length == 3) {
                try {
                    data.put("pushmsgtype", messageInfo[2]);
                    data.put("drectpushid", messageInfo[1]);
                    JSONObject neJsonObject = new JSONObject(messageInfo[0]);
                    String titlehead = neJsonObject.optString("titlehead");
                    data.put("titlehead", titlehead);
                    String title = neJsonObject.optString("title");
                    data.put("title", title);
                    String app = neJsonObject.optString("app");
                    data.put("app", app);
                    String page = neJsonObject.optString("page");
                    data.put("page", page);
                    JSONArray param = neJsonObject.optJSONArray("param");
                    JSONObject paramInterJson = new JSONObject();
                    String paramItem = null;
                    for (int i = 0; param != null && i < param.length(); i++) {
                        paramItem = param.get(i).toString();
                        int index = paramItem.indexOf("=");
                        // index > 0 drops entries with no '=' and entries with an empty key such
                        // as "=x". The split is at the first '=', so "url=a=b" stores key "url"
                        // with value "a=b".
                        if (index > 0) {
                            String key = paramItem.substring(0, index);
                            String value = paramItem.substring(index + 1);
                            paramInterJson.put(key, value);
                        }
                    }
                    // The array is replaced inside the content object itself. Later readers of
                    // content.param therefore get an object, which is what lets derectTcpPush take
                    // its optJSONObject path.
                    neJsonObject.put("param", paramInterJson);
                    data.put("content", neJsonObject);
                } catch (JSONException e) {
                }
            }
        }
        return data;
    }

    /**
     * Handles clicks on notifications delivered through the Xiaomi or Huawei channel.
     */
    @Override
    public void onNotificationMessageClicked(Context context, PushMessage pushMessage) {
        // The base receiver runs first. Only the two known getFrom values are handled here; any
        // other sender is ignored. Both helpers parse the message the same way.
        super.onNotificationMessageClicked(context,pushMessage);
        if("XIOAMICLICK".equals(pushMessage.getFrom())){
            onNotificationMessageXiaoMiClicked(context, pushMessage.getMessageinfo());
        }else if("HUWWEICLICK".equals(pushMessage.getFrom())){
            onNotificationMessageHuaWeiClicked(context, pushMessage.getMessageinfo());
        }
    }

    /**
     * Mirrors messageClick, but takes its values from messageToJson output instead of intent
     * extras. Type, titlehead, title, app and page come from top-level keys. param comes from
     * content.param, the object messageToJson built, read as text. immediately is never written at
     * top level by messageToJson, so it stays "0" here.
     */
    private void onNotificationMessageClick(Context context, JSONObject data){
        String drectPushType = null;
        try {
            drectPushType = data.getString("pushmsgtype");
        } catch (JSONException e) {
        }
        String titlehead = "";
        try {
            titlehead = data.getString("titlehead");
        } catch (JSONException e) {
        }
        // This fixed default title survives only when the title key is missing. messageToJson
        // always writes title once parsing gets that far.
        String title = "默认内容";
        try {
            title = data.getString("title");
        } catch (JSONException e) {

        }
        String app = "";
        try {
            app = data.getString("app");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String immediately = "0";
        try {
            immediately = data.getString("immediately");
        } catch (JSONException e) {
        }


        String page = "";
        try {
            page = data.getString("page");
        } catch (JSONException e) {
        }
        String param = "";
        try {
            param = data.getJSONObject("content").getString("param");
        } catch (JSONException e) {
        }
        String cleartype = "";
        try {
            cleartype = data.getString("cleartype");
        } catch (JSONException e) {
        }
        Bundle intendData = new Bundle();
        intendData.putString("titlehead", titlehead);
        intendData.putString("title", title);
        intendData.putString("app", app);
        intendData.putString("immediately", immediately);
        intendData.putString("page", page);
        intendData.putString("pushmsgtype", drectPushType);
        intendData.putString("param", param);


        // The branching matches messageClick exactly. Only the source of the Bundle values
        // differs.
        if (drectPushType != null && drectPushType.equalsIgnoreCase("Notify")) {
            if (GaeaMain.getTopActivity() == null) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pushRestartApp = true;
                i.setClass(context.getApplicationContext(), WelcomActivity.class);
                context.startActivity(i);
            } else {
                // the app is running but in the background: bring it to the front
                if (!Utils.isAppTop(context, context.getPackageName())) {
                    putAppToFront(context);
                }
            }
        } else if (drectPushType != null && drectPushType.equalsIgnoreCase("App")) {
            if (GaeaMain.getTopActivity() == null) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pushRestartApp = true;
                i.setClass(context.getApplicationContext(), WelcomActivity.class);
                context.startActivity(i);
                openDrectPush(intendData, context, 1000,true);
            } else {
                if (!Utils.isAppTop(context, context.getPackageName())) {
                    putAppToFront(context);
                }
                openDrectPush(intendData, context, 10,true);
            }
        }
    }

    private void onNotificationMessageHuaWeiClicked(Context context, String messageinfo){
        // If the message cannot be parsed, the empty object leaves drectPushType null and the
        // click does nothing.
        JSONObject data = messageToJson(messageinfo);
        onNotificationMessageClick(context, data);
    }

    private void onNotificationMessageXiaoMiClicked(Context context, String messageinfo){
        JSONObject data = messageToJson(messageinfo);
        onNotificationMessageClick(context, data);
    }

    @Override
    public void onNotificationMessageArrived(Context context, PushMessage message) {
        super.onNotificationMessageArrived(context,message);

    }

    /**
     * Hands a push id to the current page's onpush script, but only while the hosting activity is
     * the processor activity. An HtmlGroup is narrowed by status_ to its main, left or right
     * subpage, and the group itself is kept if that subpage is null. The stored push record is
     * looked up by id. The first match fills pushinfo.pushInfo; with no match or an empty id, an
     * empty JSPushInfo is passed. Any exception is logged and not rethrown.
     */
    public void onPushCallback(String pushid) {
        if (Utils.isGaeaProcessorActivity(GaeaMain.getGaeaAndroidActivity())) {
            WinManagerModule wmodule = (WinManagerModule) EventManager.getInstance().getModule(0);
            HtmlPage page = wmodule.getActiveWindow().getActivePage();
            try {
                // status_: 0 main page, 1 left page, 2 right page
                if (page != null && ((page instanceof HtmlGroup)) == true) {
                    switch (((HtmlGroup) page).status_) {
                        case 0:
                            if (((HtmlGroup) page).mainPage_ != null) {
                                page = ((HtmlGroup) page).mainPage_;
                            }
                            break;
                        case 1:
                            if (((HtmlGroup) page).leftPage_ != null) {
                                page = ((HtmlGroup) page).leftPage_;
                            }
                            break;
                        case 2:
                            if (((HtmlGroup) page).rightPage_ != null) {
                                page = ((HtmlGroup) page).rightPage_;
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (page != null && page.js_ != null) {
                    if (page.onpush != null && page.onpush.length() > 0) {
                        JSPushInfo pushinfo = new JSPushInfo();
                        if (pushid != null && pushid.length() > 0) {
                            // Single quotes are doubled so the id stays inside one quoted literal.
                            // For example, a'b becomes where pushid='a''b'.
                            String push_condiction = "where pushid='" + pushid.replace("'", "''") + "'";
                            ArrayList<DocInfo> pushInfoList = Services.docMng.getPushInfoList(push_condiction);
                            if (pushInfoList != null && pushInfoList.size() > 0) {
                                pushinfo.pushInfo = pushInfoList.get(0);
                            }
                        }
                        page.js_.callJSFunction(page.onpush, new Object[]{pushinfo});
                    }
                }

            } catch (Exception e) {
                Log.e("GaeaAndroidonpush(): " + e.getMessage());
            }

        }
    }

    /**
     * A non-negative id cancels that exact notification. A negative id falls back to cancelling
     * the id equal to the logo drawable's resource identifier.
     */
    public void cancelNotification(int notifyid, Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifyid >= 0) {
            mNotificationManager.cancel(notifyid);
        } else {
            mNotificationManager.cancel(
                    Utils.getResourcesIdentifier(context, "R.drawable.exmobi_xpush_logo"));
        }
    }

    /**
     * Routes one parsed push. Type and id come from the top level; the display fields come from
     * content. Stage one offers the push to the foreground page and returns early only if a script
     * onpush handler ran or the showing webview monitors pushes. Stage two acts by type: Notify
     * and App may cold-start the app when immediately is "1", App may also open the page, and
     * every handled type posts a notification.
     */
    public void derectTcpPush(Context context, JSONObject data) {

        Log.e("zhang@@####===com.fh.xpush.derecttcppush");
        String drectPushType = null;
        try {
            drectPushType = data.getString("pushmsgtype");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String drectPushID = null;
        try {
            drectPushID = data.getString("drectpushid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For example, "42" becomes 42. A null or non-numeric id gets -1, the default argument
        // passed here.
        int pushid = Utils.parseToInt(drectPushID, -1);
        String titlehead = "";
        String title = "";
        String app = "";
        String immediately = "0";
        String page = "";
        String param = "";
        String appid = "";
        String appversion = "";
        JSONObject dataJson = null;
        try {
            dataJson = data.getJSONObject("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Bundle intentData = new Bundle();
        // Without a content object, every field keeps its default (empty, or "0" for immediately).
        // The Bundle is still filled from those defaults.
        if (dataJson != null) {
            try {
                titlehead = dataJson.getString("titlehead");
            } catch (JSONException e) {
            }
            try {
                title = dataJson.getString("title");
            } catch (JSONException e) {
            }
            try {
                app = dataJson.getString("app");
            } catch (JSONException e) {
            }
            try {
                page = dataJson.getString("page");
            } catch (JSONException e) {
            }
            try {
                immediately = dataJson.getString("immediately");
            } catch (JSONException e) {
            }
            try {
                appid = dataJson.getString("appid");
            } catch (JSONException e) {
            }
            try {
                appversion = dataJson.getString("appversion");
            } catch (JSONException e) {
            }
            // turns the "key=value" array into a JSON object
            try {
                // If param is missing, getString throws and the whole block is skipped, leaving
                // param "". When messageToJson already made an object, optJSONObject returns it
                // and the array conversion is skipped.
                param = dataJson.getString("param");
                JSONObject paramJson = dataJson.optJSONObject("param");
                if (paramJson == null) {
                    HashMap<String, String> pushParamsMap = new HashMap<String, String>();
                    JSONArray jsonArray = new JSONArray(param);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String pushParam = jsonArray.getString(i);
                        // An entry without '=' makes indexOf return -1 and substring throw. The
                        // generic catch below then leaves param as the raw text read above.
                        String k = pushParam.substring(0, pushParam.indexOf("="));
                        String v = pushParam.substring(pushParam.indexOf("=") + 1);
                        if (k != null && k.length() > 0) {
                            pushParamsMap.put(k, v);
                        }
                    }
                    paramJson = new JSONObject(pushParamsMap);
                }

                // Title fields are copied into the parameters so the opened page receives them
                // too. Example: {"a":"1"} with title "Hi" becomes {"a":"1","title":"Hi"}.
                if (titlehead != null && titlehead.length() > 0) {
                    paramJson.put("titlehead", titlehead);
                }
                if (title != null && title.length() > 0) {
                    paramJson.put("title", title);
                }
                param = paramJson.toString();
            } catch (JSONException e) {

            } catch (Exception e) {
            }
        }
        intentData.putString("titlehead", titlehead);
        intentData.putString("title", title);
        intentData.putString("app", app);
        intentData.putString("immediately", immediately);
        intentData.putString("page", page);
        intentData.putString("pushmsgtype", drectPushType);
        intentData.putString("param", param);
        intentData.putInt("drectpushid", pushid);
        // app is in the foreground: hand the push to the current page
        if (Utils.isGaeaProcessorActivity(GaeaMain.getGaeaAndroidActivity())) {
            if (GaeaMain.context_ != null) {
                // Direct delivery happens only when this app's package is on top. Otherwise the
                // push falls through to the notification stage.
                if (Utils.isAppTop(GaeaMain.context_, GaeaMain.context_.getPackageName())) {
                    WinManagerModule wmodule = (WinManagerModule) EventManager.getInstance().getModule(0);
                    HtmlPage page_main = wmodule.getActiveWindow().getActivePage();
                    // HtmlGroup pages are narrowed the same way as in onPushCallback, so the
                    // handler of the visible subpage is used.
                    if (page_main != null && page_main instanceof HtmlGroup) {
                        switch (((HtmlGroup) page_main).status_) {
                            case 0:
                                if (((HtmlGroup) page_main).mainPage_ != null) {
                                    page_main = ((HtmlGroup) page_main).mainPage_;
                                }
                                break;
                            case 1:
                                if (((HtmlGroup) page_main).leftPage_ != null) {
                                    page_main = ((HtmlGroup) page_main).leftPage_;
                                }
                                break;
                            case 2:
                                if (((HtmlGroup) page_main).rightPage_ != null) {
                                    page_main = ((HtmlGroup) page_main).rightPage_;
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    JSONObject param_json = null;
                    JSONArray param_jsona = null;
                    // param is tried first as a JSON object, then as a JSON array. If both fail,
                    // it is sent as a plain string in the info object below.
                    if (param != null) {
                        try {

                            param_json = new JSONObject(param);
                        } catch (JSONException e) {
                            param_json = null;
                            if (param != null) {
                                try {
                                    param_jsona = new JSONArray(param);
                                } catch (JSONException e1) {
                                    param_jsona = null;
                                }
                            }
                        }
                    }
                    try {
                        JSONObject info = new JSONObject();
                        info.put("type", drectPushType);
                        info.put("titlehead", titlehead);
                        info.put("title", title);
                        info.put("app", app);
                        info.put("immediately", immediately);
                        info.put("page", page);
                        if (param_json != null) {
                            info.put("param", param_json);
                        } else if (param_jsona != null) {
                            info.put("param", param_jsona);
                        } else if (param != null) {
                            info.put("param", param);
                        }
                        // The showing webview always gets the info text first. Its pushMonitor
                        // flag decides whether the push counts as consumed when no script handler
                        // exists.
                        boolean monitor_webview = false;
                        if (page_main.currentShowWebview != null) {
                            page_main.currentShowWebview.handleOnPushEvent(info.toString());
                            if (page_main.currentShowWebview.pushMonitor) {
                                monitor_webview = true;
                            }
                        }

                        // The handler comes from the page's registered event listeners, not from
                        // the onpush string that onPushCallback uses. It receives the info object
                        // as NativeJson.
                        Function onpushFunc = (Function) page_main.EventListenerMap_.get("onpush");
                        if (page_main != null && page_main.js_ != null && onpushFunc != null) {
                            NativeJson nJson = new NativeJson(info.toString());
                            page_main.js_.callJSFunction(onpushFunc, new Object[]{nJson});
                            // Returning here skips every type branch, so no system notification is
                            // posted for a push the page has handled.
                            return;
                        } else if (monitor_webview) {
                            return;
                        }
                    } catch (Exception e) {
                        // A failure while delivering to the page is only logged. Execution then
                        // continues to the notification stage.
                        Log.e("GaeaAndroidonpush(): " + e.getMessage());
                    }
                }
            }
        }
        // The app is cold-started only when nothing is running and immediately is "1". The
        // notification is posted either way, and its click later goes through messageClick.
        if (drectPushType != null && drectPushType.equalsIgnoreCase("Notify")) {
            Log.e("zhang@@####===com.fh.xpush.derecttcppush==drectPushType==" + drectPushType);

            if (GaeaMain.getTopActivity() == null && intentData.getString("immediately").equalsIgnoreCase("1")) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pushRestartApp = true;
                i.setClass(context.getApplicationContext(), WelcomActivity.class);
                context.startActivity(i);
            }

            try {
                showDrectPushNotification(data, context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (drectPushType != null && drectPushType.equalsIgnoreCase("App")) {
            // Each check reads getTopActivity afresh. The page is opened right away only when
            // immediately is "1"; otherwise it opens from the notification click. isClick false
            // keeps the location service from starting on arrival.
            if (GaeaMain.getTopActivity() == null && intentData.getString("immediately").equalsIgnoreCase("1")) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pushRestartApp = true;
                i.setClass(context.getApplicationContext(), WelcomActivity.class);
                context.startActivity(i);
                openDrectPush(intentData, context, 1000,false);
            }
            if (GaeaMain.getTopActivity() != null && intentData.getString("immediately").equalsIgnoreCase("1")) {
                Log.e("zhang@@####startActivity openPage===com.fh.xpush.derecttcppush==openPage==immediately==" + immediately);
                openDrectPush(intentData, context, 10,false);
            }
            try {
                showDrectPushNotification(data, context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (drectPushType != null && drectPushType.equalsIgnoreCase("appinstall")) {
            // The install parameters (title, appid, appversion and the parsed push id) are written
            // as text into content.param. That way showDrectPushNotification carries them in the
            // click intent. A missing content object throws here, and showDrectPushNotification
            // then throws too.
            try {
                JSONObject paramJson = new JSONObject();
                if (title != null && title.length() > 0) {
                    paramJson.put("title", title);
                }
                if (appid != null && appid.length() > 0) {
                    paramJson.put("appid", appid);
                }
                if (appversion != null && appversion.length() > 0) {
                    paramJson.put("appversion", appversion);
                }
                paramJson.put("pushnotifyid", pushid);
                param = paramJson.toString();
                data.getJSONObject("content").put("param", param);
            } catch (JSONException e) {
                com.welmerex.gaea.client.util.Log.e(e.getMessage());
            }
            intentData.putString("param", param);

            try {
                showDrectPushNotification(data, context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Needs top-level titlehead, title, app and pushmsgtype, and content.param. Otherwise a
     * JSONException propagates to the caller, which only prints it. The click intent's extras are
     * the same keys that messageClick reads back. The same notifyId is used as the notification
     * id, the PendingIntent request code and the pushnotifyid extra.
     */
    public void showDrectPushNotification(JSONObject data, Context context) throws JSONException {
        String ns = Context.NOTIFICATION_SERVICE;
        String titlehead = data.getString("titlehead");
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        int icon = Utils.getResourcesIdentifier(context, "R.drawable.exmobi_xpush_logo");
        CharSequence tickerText = null;
        long when = java.lang.System.currentTimeMillis();
        // the timestamp doubles as a unique notification id
        int notifyId = (int) when;
        if (titlehead == null) {
            tickerText = context.getString(Utils.getResourcesIdentifier(context, "R.string.exmobi_NoticificationMessage"));
        } else {
            tickerText = titlehead;
        }
        when = java.lang.System.currentTimeMillis();
        // This action must match the check in onReceive, or the click never reaches messageClick.
        Intent notificationIntent = new Intent(context.getApplicationInfo().packageName + ".message.click");
        notificationIntent.removeExtra("titlehead");
        notificationIntent.removeExtra("title");
        notificationIntent.removeExtra("app");
        notificationIntent.removeExtra("immediately");
        notificationIntent.removeExtra("page");
        notificationIntent.removeExtra("pushmsgtype");
        notificationIntent.removeExtra("param");
        notificationIntent.putExtra("titlehead", data.getString("titlehead"));
        notificationIntent.putExtra("title", data.getString("title"));
        notificationIntent.putExtra("app", data.getString("app"));
        // immediately and page are read from content with defaults "0" and "". The other extras
        // come from the top level.
        notificationIntent.putExtra("immediately", data.getJSONObject("content").optString("immediately", "0"));
        notificationIntent.putExtra("param", data.getJSONObject("content").getString("param"));
        notificationIntent.putExtra("pushmsgtype", data.getString("pushmsgtype"));
        notificationIntent.putExtra("page", data.getJSONObject("content").optString("page"));
        notificationIntent.putExtra("pushnotifyid", notifyId);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code, so
        // the extras are always this push's.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, notifyId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        CharSequence contentTitle = data.getString("title");

        Notification.Builder notificationBuilder = null;
        if (Build.VERSION.SDK_INT >= 26) {
            // Since Android 8 a notification shows only in a channel.
            mNotificationManager.createNotificationChannel(new NotificationChannel("push", context.getString(
                    Utils.getResourcesIdentifier(context, "R.string.exmobi_NoticificationMessage")), NotificationManager.IMPORTANCE_DEFAULT));
            // Creating the "push" channel on every call is allowed. For an existing channel id,
            // Android keeps the channel and updates only its name.
            notificationBuilder = new Notification.Builder(context, "push");
        } else {
            notificationBuilder = new Notification.Builder(context);
        }
        notificationBuilder.setContentTitle(titlehead);
        notificationBuilder.setContentText(contentTitle);
        notificationBuilder.setSmallIcon(icon);
        notificationBuilder.setTicker(tickerText);
        notificationBuilder.setWhen(when);
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= 16) {
            notification = notificationBuilder.build();
            notification.contentIntent = contentIntent;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }
        // This assignment replaces the flags set above. FLAG_AUTO_CANCEL is left as the only flag,
        // so tapping the notification removes it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.contentIntent = contentIntent;
        notification.ledOnMS = 5000;
        notification.ledARGB = 0x01;

        // Global settings may not be loaded when the app process was started only by the push.
        // init loads them before pushManner is read.
        if (Global.getOaSetInfo() == null) {
            init(context);
        }
        // Maps the configured manner to notification defaults: Vibrate gives vibration, Ring gives
        // sound, Mute gives lights only, RingAndVibrate gives both, and anything else gives sound.
        switch (Global.getOaSetInfo().pushManner) {
            case Vibrate:
                notification.defaults = Notification.DEFAULT_VIBRATE;
                break;
            case Ring:
                notification.defaults = Notification.DEFAULT_SOUND;
                break;
            case Mute:
                notification.defaults = Notification.DEFAULT_LIGHTS;
                break;
            case RingAndVibrate:
                notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
                break;
            default:
                notification.defaults = Notification.DEFAULT_SOUND;
                break;
        }
        mNotificationManager.notify(notifyId, notification);
    }

    public void init(Context context) {
        // The arguments 0 and true are passed through unchanged to the global initializer.
        Global.getGlobal().init(context, 0, true);
    }

    /**
     * appid must be one path segment and must not be "." or "..". page may contain either
     * separator, but none of its segments may be "..". Examples: ("news", "pages/a.xhtml") gives
     * true, ("news", "x/../y") gives false, and ("a/b", "p") gives false.
     */
    private static boolean isWithinAppFolder(String appid, String page) {
        if (appid.indexOf('/') >= 0 || appid.indexOf('\\') >= 0 || appid.equals(".") || appid.equals("..")) {
            return false;
        }
        for (String segment : page.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * The Handler binds to the calling thread's looper and re-checks readiness on each message. It
     * posts itself again after 500 ms while there is no top activity, the top is WelcomActivity,
     * or the active window or page is missing. It has no retry limit. Once ready, it brings the
     * top activity forward, checks that app and page point inside the app folder, reads the page
     * file, and posts an open-page event.
     */
    public void openDrectPush(final Bundle data, final Context context, int delay, final boolean isClick) {
        // retries every 500 ms until the app's page is ready, then opens the pushed page
        Handler notifyHandler = new Handler() {
            public void handleMessage(final Message msg) {
                if (GaeaMain.getTopActivity() != null && !(GaeaMain.getTopActivity() instanceof WelcomActivity)) {
                    boolean openLbs = (Boolean) ActivityUtil.getPreference(context, "exmobi_openlbs", false);
                    if (openLbs || (Global.getOaSetInfo() != null && Global.getOaSetInfo().isOpenLbs)) {
                        // The location service starts only for user clicks. It also requires that
                        // location is enabled, either in preferences or in the global settings.
                        if (isClick) {
                            Intent i = new Intent("android.intent.action.RUN");
                            i.setClass(context, LocalService.class);
                            context.startService(i);
                        }
                    }
                    Activity acti = GaeaMain.getTopActivity();
                    if (acti instanceof WelcomActivity) {
                        this.sendEmptyMessageDelayed(0, 500);
                    } else {
                        WinManagerModule wmodule = (WinManagerModule) EventManager.getInstance().getModule(0);
                        // When the window module is absent, the page check is skipped and opening
                        // goes ahead.
                        if (wmodule != null) {
                            if (wmodule.getActiveWindow() != null) {
                                HtmlPage page = wmodule.getActiveWindow().getActivePage();
                                if (page == null) {
                                    this.sendEmptyMessageDelayed(0, 500);
                                    return;
                                }
                            } else {
                                this.sendEmptyMessageDelayed(0, 500);
                                return;
                            }
                        }
                        Intent it = new Intent(Intent.ACTION_VIEW, null, GaeaMain.getTopActivity(), GaeaMain.getTopActivity().getClass());
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                        context.startActivity(it);
                        String appid = data.getString("app");
                        String page = data.getString("page");
                        String pushpageParam = data.getString("param");
                        // A missing app or page, or a path that leaves the app folder, shows the
                        // failure toast instead of opening anything.
                        if (appid == null || appid.length() <= 0 || page == null || page.length() <= 0
                                || !isWithinAppFolder(appid, page)) {
                            Toast.makeText(GaeaMain.getTopActivity(), ResMng.getResString("exmobi_eventbroadcast_msgfail", GaeaMain.getTopActivity()), Toast.LENGTH_LONG).show();
                        } else {
                            String path = Utils.getAppIdFilePath(appid, page, context);
                            String xhtml = FileUtils.readFile(path, context);

                            Log.e("zhang@@####startActivity openPage===com.fh.xpush.derecttcppush==openPage==" + path);
                            Log.e("zhang@@####startActivity openPage===com.fh.xpush.derecttcppush==openPage==" + xhtml);

                            // A null read means the page file could not be loaded, so a
                            // link-failure toast is shown.
                            if (xhtml == null) {
                                Toast.makeText(GaeaMain.getTopActivity(), ResMng.getResString("exmobi_eventbroadcast_linkfail", context), Toast.LENGTH_LONG).show();
                            } else {
                                OpenPageEvent event = new OpenPageEvent();
                                event.appId_ = appid;
                                event.xhtml_ = xhtml;
                                if (pushpageParam != null && pushpageParam.length() > 0) {
                                    // The opened page receives the push parameters under the
                                    // "drectpushparam" page parameter.
                                    event.pageParameters_.put("drectpushparam", pushpageParam);
                                }
                                event.isNewWindow_ = true;
                                event.target_ = 1;
                                event.winPush_ = "pushidentifier";
                                // Inside the processor activity, the page normally opens in the
                                // current window. When no app is pinned and a different app is
                                // current, that app is closed first with two events, and the page
                                // opens in a new window. Outside this activity, enterApp is used
                                // directly.
                                if (Utils.isGaeaProcessorActivity(GaeaMain.getGaeaAndroidActivity())) {
                                    event.isNewWindow_ = false;
                                    // another app is open: close it before entering the pushed app
                                    if (Global.getGlobal().specifiedAppid_.length() <= 0 &&
                                            Global.getGlobal().currentApp_.length() > 0 &&
                                            !appid.equalsIgnoreCase(Global.getGlobal().currentApp_)) {
                                        WinManagerModule module = (WinManagerModule) EventManager.getInstance().getModule(0);
                                        SendCloseAppMsgEvent closeAppMsgEvent = new SendCloseAppMsgEvent(Global.getGlobal().currentApp_);
                                        closeAppMsgEvent.isNeedSendCloseMsg_ = false;
                                        EventManager.getInstance().postEvent(3, closeAppMsgEvent, GaeaMain.getContext());
                                        CloseApplicationEvent closeevent = new CloseApplicationEvent();
                                        closeevent.closeAppIndex_ = module.activeWindowIndex_;
                                        closeevent.isNeedSendCloseMsg_ = true;
                                        EventManager.getInstance().postEvent(0, closeevent, GaeaMain.getContext());
                                        event.isNewWindow_ = true;
                                        Utils.enterApp(event, GaeaMain.getTopActivity());
                                    } else {
                                        EventManager.getInstance().postEvent(0, event, GaeaMain.getTopActivity());
                                    }
                                } else {
                                    Utils.enterApp(event, GaeaMain.getTopActivity());
                                }
                            }
                        }
                    }
                } else {
                    this.sendEmptyMessageDelayed(0, 500);
                }
            }


        };
        // Only this first message uses the given delay: 1000 ms after a cold start, 10 ms
        // otherwise. Later retries use 500 ms.
        notifyHandler.sendEmptyMessageDelayed(0, delay);
    }


}
