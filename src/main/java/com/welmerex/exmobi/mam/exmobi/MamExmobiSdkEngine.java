/*
 * Lets a host drive an app-management SDK through JSON strings and hands results back by
 * reflection to an external engine class. Settings calls store the server ip, port and ec id in
 * Global's OaSetInfo, and UI calls start AppStoreActivity, AppSearchActivity and
 * AppDetailActivity. Login, logout, unbind, update-list and app-check requests are queued as
 * message codes on mHandler and each is sent on its own HttpMsgThread. Their responses return to
 * the same handler, where initHandler(Message) updates isLoginSuccess and databases before
 * forwarding a JSON result. Every call shares the static fields, and mHandler exists only after
 * loginMam, logoutMam or unBind has run.
 */
package com.welmerex.exmobi.mam.exmobi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zenvinex.MamWorkSpackComponent.MamImComponent;
import com.welmerex.exmobi.mam.im.channel.db.ChannelDB;
import com.welmerex.exmobi.mam.im.remind.db.RemindDb;
import com.welmerex.exmobi.mam.sdk.biz.app.AppBiz;
import com.welmerex.exmobi.mam.sdk.biz.app.AppDBUtil;
import com.welmerex.exmobi.mam.sdk.biz.app.AppDownloadItem;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.exception.CusHttpException;
import com.welmerex.exmobi.mam.sdk.manager.AppManager;
import com.welmerex.exmobi.mam.sdk.model.AppConstant;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.model.GlobalSet;
import com.welmerex.exmobi.mam.sdk.model.OaSetInfo;
import com.welmerex.exmobi.mam.sdk.model.PersonInfo;
import com.welmerex.exmobi.mam.sdk.net.HttpHandler;
import com.welmerex.exmobi.mam.sdk.net.event.BaseRequest;
import com.welmerex.exmobi.mam.sdk.net.event.GetAppUpdateListEvent;
import com.welmerex.exmobi.mam.sdk.net.event.HandsetUnbindingEvent;
import com.welmerex.exmobi.mam.sdk.net.event.HandsetUnbindingRsp;
import com.welmerex.exmobi.mam.sdk.net.event.LoginEvent;
import com.welmerex.exmobi.mam.sdk.net.event.LogoutReqEvent;
import com.welmerex.exmobi.mam.sdk.net.event.LogoutRsp;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.CMSChannelInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.Policy;
import com.welmerex.exmobi.mam.sdk.net.obj.RemindEventInfo;
import com.welmerex.exmobi.mam.sdk.net.rsp.LoginRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.CheckAppInfoReqEvent;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.GetAppUpdateListRsp;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.ui.activity.app.ActivityManager;
import com.welmerex.exmobi.mam.ui.activity.app.AppDetailActivity;
import com.welmerex.exmobi.mam.ui.activity.app.AppSearchActivity;
import com.welmerex.exmobi.mam.ui.activity.app.AppStoreActivity;
import com.welmerex.exmobi.mam.ui.widget.FhProgressDialog;
import com.welmerex.mobiark.mdm.MDMAdminReceiver;
import com.welmerex.mobiark.mdm.OutCallbackListener;
import com.welmerex.mobileark.export.LoginResultInfo;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.export.MdmAgent;
import com.welmerex.mobileark.export.SettingInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MamExmobiSdkEngine {
    /**
     * Request code for the device-admin prompt started in initMDM and checked again in
     * onActivityResult; it shares the value 4 with UNBIND_MSGNO, but the two are used in separate
     * places and never meet.
     */
    public static final int RESAULT_ENABLE = 4;
    /**
     * Message codes queued by the public entry points and handled in initHandler(Message). The
     * same switch also receives ResponseMsg's Command_Emp_* codes and the literals 2004, 2005 and
     * 2025, and Java rejects duplicate case labels, so every case label there is distinct.
     */
    private static final int LOGIN_MSGNO = 1;
    private static final int UNBIND_MSGNO = 4;
    private static final int LOGOUT_MSGNO = 3;
    private static final int SSO_CHECKAPP_MSGNO = 2;
    private static final int CLEAR_MSGNO = 5;
    /**
     * Created by the first loginMam, logoutMam or unBind with that call's Activity and then kept;
     * later calls don't replace it even when they pass another Activity.
     */
    private static HttpHandler httpMsgHandler;
    /**
     * When true, a successful login fills a blank account from usernameText and queues
     * SSO_CHECKAPP_MSGNO.
     */
    static boolean isSso = false;
    static String ssoAppid = "";
    static String ssoAppVersion = "";
    /**
     * Captured by loginMam and read later on the handler, both for the login request and for
     * saving after success, so a second loginMam before the first response arrives changes what
     * doLoginSuccess saves.
     */
    static String usernameText = "";
    static String passwordText = "";
    public static final String TAG = "MamExmobiSdkEngine";
    /**
     * Holds the most recent LoginEvent built in the LOGIN_MSGNO case.
     */
    static LoginEvent loginE;
    /**
     * Set by openApp and read when message 2005 is handled; also passed to AppBiz.doCheckAppBiz
     * for app-check responses that aren't flagged isCheckApp.
     */
    static AppDataInfo currentDataInfo;
    /**
     * Passed unchanged to each LoginEvent through setInputEcid.
     */
    static String inputEcid;
    public static FhProgressDialog masklayout = null;
    /**
     * Set true by doLoginSuccess and cleared by init, by a non-zero login report, by a successful
     * logout or unbind, and by an unbind send failure. While it is false, getUnReadRemindNum
     * returns 0 and checkMamItems skips the remind check.
     */
    public static boolean isLoginSuccess = false;

    /**
     * Global gets the context first so that later settings reads have it; init then resets the
     * login flag, and the download table is registered through the application context, so no
     * Activity is held by AppDBUtil.
     */
    public static void initMam(Context context) {
        Global.getInstance().setContext(context);
        init(context);
        AppDBUtil appDBUtil = new AppDBUtil(context.getApplicationContext(), null);
        appDBUtil.addTable(AppDBUtil.APP_TABLE_NAME, new AppDownloadItem());
    }

    private static void init(Context context) {
        isLoginSuccess = false;
        // Stores the application context in MAEngineManager's static field, then calls
        // ExmobiDB.getInstance() only for its side effect; the returned instance isn't kept.
        MAEngineManager.mContext = context.getApplicationContext();
        ExmobiDB.getInstance();
    }

    public static void openRemindUndo() {
        try {
            String className = "com.welmerex.gaea.export.mam.ExMobMAMEngine";
            Class<?> engineClass = Class.forName(className);
            String methodName = "openRemindUndo";
            Method method = engineClass.getMethod(methodName);
            method.setAccessible(true);
            // invoke ignores its target argument for a static method, so this works only when the
            // engine's openRemindUndo is public, static and takes no arguments. Any failure,
            // including the class being absent, is printed and swallowed, and the caller gets no
            // signal.
            method.invoke(engineClass);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty URL changes nothing; otherwise the URL goes both into GlobalSet.MOSSSL_URL for the
     * running process and into OaSetInfo saved through saveSettinfo.
     */
    public static void setMosAdress(Context context, String mosUrl) {
        if (!StringUtils.isEmpty(mosUrl)) {
            Global.getInstance().setContext(context);
            GlobalSet.MOSSSL_URL = mosUrl;
            OaSetInfo oaSet = Global.getInstance().getSettinfo();
            oaSet.setMosUrl(mosUrl);
            Global.getInstance().saveSettinfo(oaSet);
        }
    }

    /**
     * Same reflection pattern and failure handling as openRemindUndo, calling closeRemindUndo.
     */
    public static void closeRemindUndo() {
        try {
            String className = "com.welmerex.gaea.export.mam.ExMobMAMEngine";
            Class<?> engineClass = Class.forName(className);
            String methodName = "closeRemindUndo";
            Method method = engineClass.getMethod(methodName);
            method.setAccessible(true);
            method.invoke(engineClass);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the engine's current Activity, or null when the call fails or returns something that
     * isn't an Activity.
     */
    public static Activity getExmobiActivity() {
        try {
            String className = "com.welmerex.gaea.export.mam.ExMobMAMEngine";
            Class<?> engineClass = Class.forName(className);
            String methodName = "getExmobiActivity";
            Method method = engineClass.getMethod(methodName);
            method.setAccessible(true);
            Object obj = method.invoke(engineClass);

            if (obj != null && obj instanceof Activity) {
                return (Activity) obj;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each key is read on its own, so a missing or mistyped key keeps its default. For
     * {"ip":"h","port":"x"}, getInt fails and port 8443 is saved, with ec, tags and userid saved
     * as empty strings. Returns false only when the text is empty or doesn't parse as a JSON
     * object; any parsed object returns true, even {}.
     */
    public static boolean setSettingInfo(Context context, String jsonMsg) {
        if (!StringUtils.isEmpty(jsonMsg)) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(jsonMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String ipDomain = "";
            if (jsonObj != null) {
                try {
                    ipDomain = jsonObj.getString("ip");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int newSport = 8443;
                try {
                    newSport = jsonObj.getInt("port");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String EcId = "";
                try {
                    EcId = jsonObj.getString("ec");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String tags = "";
                try {
                    tags = jsonObj.getString("tags");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String userid = "";
                try {
                    userid = jsonObj.getString("userid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RemindDb.onDestroy();
                ChannelDB.onDestroy();

                Global.getInstance().setContext(context);
                OaSetInfo oaSet = Global.getInstance().getSettinfo();
                oaSet.setIp(ipDomain);
                oaSet.setPort(newSport);
                oaSet.setEcid(EcId);
                oaSet.setTags(tags);
                oaSet.setUserid(userid);
                Global.getInstance().saveSettinfo(oaSet);

                Global.getInstance().clearAccountInfo();
                return true;
            }
        }
        return false;
    }

    /**
     * Pops every Activity on ActivityManager's screen stack; the context isn't used.
     */
    public static void closeMamNativeActivity(Context context) {
        ActivityManager.getScreenManager().popAllActivity();
    }

    /**
     * The NEW_TASK flag is added only for non-Activity contexts, because Android requires it when
     * an Activity is started from outside an Activity.
     */
    public static void startMamSearchUi(Context context) {
        Global.getInstance().setContext(context);
        Intent intent = new Intent(context, AppSearchActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same launch rule as startMamSearchUi, for AppStoreActivity.
     */
    public static void startMamListUi(Context context) {
        Global.getInstance().setContext(context);
        Intent intent = new Intent(context, AppStoreActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Returns "" when no ip is stored. Otherwise port is always written, ec and tags are left out
     * when empty, and userid is never written, so passing the result back to setSettingInfo saves
     * an empty userid. Example: ip "h", port 8443, empty ec and tags gives {"ip":"h","port":8443}.
     */
    public static String getSettingInfo() {
        OaSetInfo oaSet = Global.getInstance().getSettinfo();
        String ipDomain = oaSet.getIp();
        int port = oaSet.getPort();
        String EcId = oaSet.getEcid();
        String jsonData = "";
        if (!StringUtils.isEmpty(ipDomain)) {
            JSONObject json = new JSONObject();
            try {
                json.put("ip", ipDomain);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                json.put("port", port);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!StringUtils.isEmpty(EcId))
                    json.put("ec", EcId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!StringUtils.isEmpty(oaSet.getTags()))
                    json.put("tags", oaSet.getTags());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonData = json.toString();
        }
        return jsonData;
    }

    /**
     * context must be an Activity, or the cast throws ClassCastException. The request is only
     * queued as LOGIN_MSGNO, so it is sent when mHandler's looper processes it. An empty loginJson
     * sets up the handlers but sends nothing, while text that fails to parse still sends a login
     * with whatever usernameText and passwordText already hold.
     */
    public static void loginMam(String loginJson, Context context) {
        Global.getInstance().setContext(context);
        mContext_ = (Activity) context;
        if (httpMsgHandler == null) {
            httpMsgHandler = new HttpHandler(mContext_);
        }
        initHandler();

        if (!StringUtils.isEmpty(loginJson)) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(loginJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObj != null) {
                try {
                    usernameText = jsonObj.getString("userId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    passwordText = jsonObj.getString("password");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            loginreq();
        }
    }

    private static void loginreq() {
        getmHandler().sendEmptyMessage(MamExmobiSdkEngine.LOGIN_MSGNO);
    }

    /**
     * The engine receives one string: the server's response JSON when present and non-empty;
     * otherwise, for a non-zero code, a built {"resultcode":code,"resultmessage":...}. With code 0
     * and no response JSON it receives null. Example: a send failure calls this with -2 and null,
     * which yields {"resultcode":-2,...}.
     */
    private static void logoutRsp(int code, LogoutRsp loginRsp) {
        String json = null;
        try {
            if (loginRsp != null && loginRsp.getRespJson() != null) {
                String rspContent = loginRsp.getRespJson().toString();
                if (!StringUtils.isEmpty(rspContent))
                    json = rspContent;
            }
            if (code != 0 && StringUtils.isEmpty(json)) {
                JSONObject JSON = new JSONObject();
                JSON.put("resultcode", code);
                JSON.put("resultmessage", "服务器连接失败");
                json = JSON.toString();
            }
            String className = "com.welmerex.gaea.export.mam.ExMobMAMEngine";
            Class<?> engineClass = Class.forName(className);
            String methodName = "onLogoutResp";
            Method method_logoutRsp = engineClass.getMethod(methodName, String.class);
            method_logoutRsp.setAccessible(true);
            method_logoutRsp.invoke(engineClass, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same JSON rule as logoutRsp, reported through the engine's unBindRsp method.
     */
    private static void unBindRsp(int code, HandsetUnbindingRsp unbindingRsp) {
        String json = null;
        try {
            if (unbindingRsp != null && unbindingRsp.getRespJson() != null) {
                String rspContent = unbindingRsp.getRespJson().toString();
                if (!StringUtils.isEmpty(rspContent))
                    json = rspContent;
            }
            if (code != 0 && StringUtils.isEmpty(json)) {
                JSONObject JSON = new JSONObject();
                JSON.put("resultcode", code);
                JSON.put("resultmessage", "服务器连接失败");
                json = JSON.toString();
            }
            String className = "com.welmerex.gaea.export.mam.ExMobMAMEngine";
            Class<?> engineClass = Class.forName(className);
            String methodName = "unBindRsp";
            Method method_unBindRsp = engineClass.getMethod(methodName, String.class);
            method_unBindRsp.setAccessible(true);
            method_unBindRsp.invoke(engineClass, json);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same JSON rule as logoutRsp, reported through onLoginResp; a non-zero code clears
     * isLoginSuccess first, so the flag is already false when the engine reacts.
     */
    private static void loginRsp(int code, LoginRsp loginRsp) {
        String json = null;
        try {
            if (loginRsp != null && loginRsp.getRespJson() != null) {
                String rspContent = loginRsp.getRespJson().toString();
                if (!StringUtils.isEmpty(rspContent))
                    json = rspContent;
            }
            if (code != 0 && StringUtils.isEmpty(json)) {
                JSONObject JSON = new JSONObject();
                JSON.put("resultcode", code);
                JSON.put("resultmessage", "服务器连接失败");
                json = JSON.toString();
            }

            if (code != 0) {
                isLoginSuccess = false;
            }

            String className = "com.welmerex.gaea.export.mam.ExMobMAMEngine";
            Class<?> engineClass = Class.forName(className);
            String methodName = "onLoginResp";
            Method method_loginRsp = engineClass.getMethod(methodName, String.class);
            method_loginRsp.setAccessible(true);
            method_loginRsp.invoke(engineClass, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same Activity and handler setup as loginMam, then queues LOGOUT_MSGNO; the logout JSON isn't
     * read.
     */
    public static void logoutMam(String loginOutJson, Context context) {
        Global.getInstance().setContext(context);
        mContext_ = (Activity) context;
        if (httpMsgHandler == null) {
            httpMsgHandler = new HttpHandler(mContext_);
        }
        initHandler();
        loginOutreq();
    }

    private static void loginOutreq() {
        getmHandler().sendEmptyMessage(MamExmobiSdkEngine.LOGOUT_MSGNO);
    }

    /**
     * Returns the engine's client id, or "" when the call fails or doesn't return a String.
     */
    public static String getClientId() {
        try {
            String className = "com.welmerex.gaea.export.mam.ExMobMAMEngine";
            Class<?> engineClass = Class.forName(className);
            String methodName = "getClientId";
            Method method = engineClass.getMethod(methodName);
            method.setAccessible(true);
            Object obj = method.invoke(engineClass);

            if (obj != null && obj instanceof String) {
                return (String) obj;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same setup as loginMam, then queues UNBIND_MSGNO; the JSON argument isn't read.
     */
    public static void unBind(String unBindJson, Context context) {
        Global.getInstance().setContext(context);
        mContext_ = (Activity) context;
        if (httpMsgHandler == null) {
            httpMsgHandler = new HttpHandler(mContext_);
        }
        initHandler();
        unBindReq();
    }

    private static void unBindReq() {
        getmHandler().sendEmptyMessage(MamExmobiSdkEngine.UNBIND_MSGNO);
    }

    /**
     * Serves two roles on mHandler's looper. Request codes build a BaseRequest with a matching
     * ResponseMsg and start sendHttpMsg. Response codes, posted by HttpMsgThread with the response
     * in msg.obj, update state and report to the engine. Each response case checks msg.obj's type
     * first, so a message carrying a different object does nothing.
     */
    public static void initHandler(Message msg) {
        switch (msg.what) {
            case LOGIN_MSGNO:
                // Credentials are read from the statics when this message is handled, not when
                // loginMam queued it.
                loginE = new LoginEvent(mContext_);
                loginE.loginname = usernameText;
                loginE.password = passwordText;
                loginE.setInputEcid(inputEcid);
                LoginRsp rsp = new LoginRsp();
                sendHttpMsg(loginE, rsp);
                break;
            case LOGOUT_MSGNO:
                LogoutReqEvent event = new LogoutReqEvent();
                LogoutRsp logoutrsp = new LogoutRsp();
                sendHttpMsg(event, logoutrsp);
                break;
            case UNBIND_MSGNO:
                HandsetUnbindingEvent req = new HandsetUnbindingEvent();
                HandsetUnbindingRsp unbindrsp = new HandsetUnbindingRsp();
                sendHttpMsg(req, unbindrsp);
                break;
            // Queued after a successful unbind; clearPersonData runs on a plain thread, off
            // mHandler's looper.
            case CLEAR_MSGNO:
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Utils.clearPersonData(mContext_);
                        // the rescan notifies the screens' adapters, so it runs on the main thread
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                Utils.initData(mContext_);
                            }
                        });
                    }
                }).start();
                break;
            // Queued by getAppUpdateInfos; the reply is handled in the case that checks for
            // GetAppUpdateListRsp.
            case 2004:
                // 获取当前待更新应用列表
                GetAppUpdateListEvent uReq = new GetAppUpdateListEvent(mContext_);
                GetAppUpdateListRsp uRes = new GetAppUpdateListRsp();
                sendHttpMsg(uReq, uRes);
                break;
            // With isOK and isPageError a toast is shown and doLoginSuccess is skipped, yet the
            // engine is still told code 0 and initMDM still runs. Without isOK the engine gets -2,
            // and neither AppConstant.initData nor initMDM runs.
            case ResponseMsg.Command_Emp_Login: {
                if (msg.obj instanceof LoginRsp) {
                    LoginRsp loginRsp = (LoginRsp) msg.obj;
                    if (loginRsp.isOK()) {
                        if (loginRsp.isPageError()) {
                            showToast("客户端版本不符");
                        } else {
                            /** 登录成功 **/
                            doLoginSuccess(loginRsp);
                            // Only for SSO: a blank account is filled from usernameText before
                            // SSO_CHECKAPP_MSGNO is queued.
                            if (isSso) {
                                PersonInfo personInfo = Global.getInstance().getPersonInfo();
                                if (StringUtils.isEmpty(personInfo.getAccount())) {
                                    personInfo.setAccount(usernameText);
                                }
                                getmHandler().sendEmptyMessage(SSO_CHECKAPP_MSGNO);
                            }
                        }
                        // The engine is told first, then AppConstant and the IM layout refresh,
                        // and initMDM runs last with mContext_, which must be an Activity for its
                        // device-admin branch.
                        loginRsp(0, loginRsp);
                        AppConstant.initData(mContext_);
                        if (MamImComponent.layout != null) {
                            MamImComponent.layout.onResume();
                        }
                        initMDM(mContext_);
                    } else {
                        loginRsp(-2, loginRsp);
                    }
                }
                break;
            }
            // A successful response forwards its update list with code 0; a failure forwards -1
            // with null, which leaves updateInfo out of the JSON.
            case ResponseMsg.Command_Emp_GetAppUpdatelist:
                if (msg.obj instanceof GetAppUpdateListRsp) {
                    GetAppUpdateListRsp r = (GetAppUpdateListRsp) msg.obj;
                    if (r.isOK()) {
                        r.getParamsMap();
                        getAppUpDateInfosResponse(0, r.getUpdateAppList());
                    } else {
                        StringUtils.isNotEmpty(r.getResultmessage());
                        getAppUpDateInfosResponse(-1, null);
                    }
                }
                break;
            // The dialog is hidden before the type check, which also closes the one shown for
            // message 2005. Responses flagged isCheckApp, which both 2005 and 2025 set, go to
            // checkAppInfoRsp. Others that are OK go to AppBiz.doCheckAppBiz with currentDataInfo.
            case ResponseMsg.Command_Emp_CheckAppInfo:
                hideProgressBar();
                if (msg.obj instanceof CheckAppInfoRsp) {
                    CheckAppInfoRsp cir = (CheckAppInfoRsp) msg.obj;
                    if (cir.isCheckApp) {
                        checkAppInfoRsp(cir);
                    } else {
                        if (cir.isOK()) {
                            AppBiz.doCheckAppBiz(mContext_, cir, currentDataInfo);
                        } else {
                            cir.getResultmessage();
                        }
                    }
                }
                break;
            // A successful logout clears the login flag and calls RemindDb.onDestroy before
            // reporting 0. A failure reports the server's resultcode through Utils.parseToInt,
            // with -2 given as the fallback.
            case ResponseMsg.Command_Emp_Logout:
                if (msg.obj instanceof LogoutRsp) {
                    LogoutRsp logoutRsp = (LogoutRsp) msg.obj;
                    if (logoutRsp.isOK()) {
                        /** 退出 **/
                        isLoginSuccess = false;
                        RemindDb.onDestroy();

                        logoutRsp(0, logoutRsp);
                    } else {
                        logoutRsp(Utils.parseToInt(logoutRsp.getResultcode(), -2), logoutRsp);
                    }

                }
                break;
            // A successful unbind calls onDestroy on RemindDb and ExmobiDB, clears the login flag
            // and reports 0. CLEAR_MSGNO is queued only afterwards, so the engine hears the result
            // before clearPersonData runs. Failures report the parsed resultcode, with -2 as the
            // fallback.
            case ResponseMsg.Command_Emp_HandsetUnbinding:
                if (msg.obj instanceof HandsetUnbindingRsp) {
                    HandsetUnbindingRsp rsp2 = (HandsetUnbindingRsp) msg.obj;
                    if (rsp2.isOK()) {
                        RemindDb.onDestroy();
                        ExmobiDB.onDestroy();
                        isLoginSuccess = false;
                        unBindRsp(0, rsp2);
                        getmHandler().sendEmptyMessage(CLEAR_MSGNO);
                    } else {
                        unBindRsp(Utils.parseToInt(rsp2.getResultcode(), -2), rsp2);
                    }
                }
                break;
            // Queued by openApp after it sets currentDataInfo; the dialog shown here is hidden
            // when the app-check response is handled.
            case 2005:
                showProgressBar();
                //开始请求服务器数据
                CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
                cReq.appid_ = currentDataInfo.appid_;
                cReq.appVersion = currentDataInfo.version_;
                cReq.apptype = currentDataInfo.apptype;
                CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
                cRsp.isCheckApp = true;
                sendHttpMsg(cReq, cRsp);
                break;
            // Queued by checkAppInfo with the record in msg.obj. Unlike 2005 it shows no dialog
            // and leaves currentDataInfo alone, and the record travels on the response as appinfo.
            case 2025://加载选中的App
                AppDataInfo appinfo = (AppDataInfo) msg.obj;
                //开始请求服务器数据
                CheckAppInfoReqEvent cReq2 = new CheckAppInfoReqEvent();
                cReq2.appid_ = appinfo.appid_;
                cReq2.appVersion = appinfo.version_;
                cReq2.apptype = appinfo.apptype;
                CheckAppInfoRsp cRsp2 = new CheckAppInfoRsp();
                cRsp2.isCheckApp = true;
                cRsp2.appinfo = appinfo;
                sendHttpMsg(cReq2, cRsp2);
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is created with the Activity current at that time and reused until it is hidden.
     */
    public static void showProgressBar() {
        if (masklayout == null) {
            masklayout = new FhProgressDialog(mContext_);
        }
        if (!masklayout.isShowing()) {
            masklayout.show();
        }

    }

    /**
     * Dismiss errors are printed and ignored. The field is nulled whether or not a dialog was
     * showing, and that nulling is what ends reuse.
     */
    public static void hideProgressBar() {
        try {
            if (masklayout != null && masklayout.isShowing()) {
                masklayout.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        masklayout = null;
    }

    /**
     * Called only for an OK login without a page error. Saves the loginMam credentials through
     * Utils and into Global's PersonInfo.
     */
    private static void doLoginSuccess(LoginRsp loginRsp) {
        isLoginSuccess = true;
        Utils.saveUserInfo(loginRsp, usernameText, mContext_);
        Utils.savePasswordInfo(passwordText);
        Global.getInstance().getPersonInfo().setAccount(usernameText);
        Global.getInstance().getPersonInfo().setPassword(passwordText);
    }

    /**
     * Each call starts a new thread, so concurrent requests have no order and their responses
     * reach mHandler in completion order. An error while starting the thread is printed and
     * dropped.
     */
    public static void sendHttpMsg(BaseRequest request, ResponseMsg response) {
        try {
            HttpMsgThread httpthread = new HttpMsgThread(request, response);
            httpthread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one request and the response object that run() later posts to mHandler.
     */
    public static class HttpMsgThread extends Thread {
        private BaseRequest request;
        private ResponseMsg response;

        public HttpMsgThread(BaseRequest request, ResponseMsg response) {
            this.request = request;
            this.response = response;
        }

        /**
         * Runs on its own thread, so the callbacks in the catch block run off the main thread. The
         * response is posted to mHandler unless the send threw for a request that already reported
         * its failure, and getMsgno() decides which handler case receives it.
         */
        public void run() {
            try {
                getHttpMsgHandler().sendMessage(request, response);
                Log.d(this.getClass().getSimpleName(), "sendhttp over...");
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof CusHttpException) {
                    CusHttpException cEx = (CusHttpException) e;
                    if (cEx.getExNo() != 800) {
                    }
                }
                // On a send failure, only event types 12322, 12327 and 12326 report to the engine
                // right away, each with code -2 and a null response, and post no response. Any
                // other request reports only through its posted response.
                if (request.getEventType() == 12322) {
                    loginRsp(-2, null);
                    return;
                } else if (request.getEventType() == 12327) {
                    logoutRsp(-2, null);
                    return;
                } else if (request.getEventType() == 12326) {
                    RemindDb.onDestroy();
                    isLoginSuccess = false;
                    unBindRsp(-2, null);
                    return;
                }

            }
            // Reached after a successful send, and also after a failed send for any event type
            // other than the three above. In that case the response object is posted as it stands,
            // and the handler's isOK check decides the outcome.
            Message msg = new Message();
            msg.what = response.getMsgno();
            msg.obj = response;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Needs mContext_ from an earlier loginMam, logoutMam or unBind; does nothing when that
     * Activity is finishing or the tip is empty.
     */
    public static void showToast(String tip) {
        if (!mContext_.isFinishing() && StringUtils.isNotEmpty(tip))
            Toast.makeText(mContext_, tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * The last Activity passed to loginMam, logoutMam or unBind. Requests, toasts, the progress
     * dialog and initMDM all use it.
     */
    static Activity mContext_;

    /**
     * Null until the first loginMam, logoutMam or unBind.
     */
    public static HttpHandler getHttpMsgHandler() {
        return httpMsgHandler;
    }

    /**
     * Created once by initHandler(); getmHandler returns null before that, so getAppUpdateInfos,
     * openApp and checkAppInfo depend on an earlier login, logout or unbind call.
     */
    private static Handler mHandler;

    public static Handler getmHandler() {
        return mHandler;
    }

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so the first of
     * loginMam, logoutMam or unBind fixes which thread handles every later message.
     */
    private static void initHandler() {
        if (mHandler == null)
        {
            mHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    initHandler(msg);
                }
            };
        }
    }

    /**
     * Counts remind rows whose eventtype is "0" and passes that count to notifyUnReadNumChange.
     */
    public static void notifyRemind() {
        RemindDb database = RemindDb.getInstance();
        ArrayList<RemindEventInfo> remindInfos = database.queryAllRemind();
        int unReadNum = 0;
        for (RemindEventInfo info : remindInfos) {
            if ("0".equals(info.eventtype)) {
                unReadNum++;
            }
        }
        notifyUnReadNumChange(unReadNum);
    }

    /**
     * Looks up the public no-argument notifyUnReadNumChange on the SdkIMEngine class and invokes
     * it; failures, including the class being absent, are printed and swallowed.
     */
    public static void notifyUnReadNumChange(Integer unReadNum) {
        try {
            String className = "com.welmerex.speedtong.im.SdkIMEngine";
            Class<?> engineClass = Class.forName(className);
            String methodName = "notifyUnReadNumChange";
            Method method = engineClass.getMethod(methodName);
            method.setAccessible(true);
            method.invoke(engineClass);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 until a login has succeeded; after that, the number of remind rows with eventtype
     * "0". For example, rows with eventtype "0", "1" and "0" give 2.
     */
    public static Integer getUnReadRemindNum(Context context) {
        if (isLoginSuccess) {
            RemindDb database = RemindDb.getInstance();
            ArrayList<RemindEventInfo> remindInfos = database.queryAllRemind();
            int unReadNum = 0;
            for (RemindEventInfo info : remindInfos) {
                if ("0".equals(info.eventtype)) {
                    unReadNum++;
                }
            }
            return unReadNum;
        }
        return 0;
    }

    /**
     * True when logged in with at least one remind row, or, logged in or not, when ChannelDB holds
     * at least one channel. For example, with no login, no reminds and one channel the result is
     * true.
     */
    public static Boolean checkMamItems() {
        if (isLoginSuccess) {
            RemindDb database = RemindDb.getInstance();
            ArrayList<RemindEventInfo> remindInfos = database.queryAllRemind();
            if (remindInfos != null && remindInfos.size() > 0) {
                return true;
            }
        }
        // channel check
        ChannelDB db = ChannelDB.getInstance();
        List<CMSChannelInfo> objects = db.queryAllChannel();
        if (objects != null && objects.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Passes show to SdkIMEngine's notifyMamItemsChange(Boolean) by reflection; failures are
     * printed and swallowed.
     */
    public static void notifyMamItemsChange(Boolean show) {
        try {
            String className = "com.welmerex.speedtong.im.SdkIMEngine";
            Class<?> engineClass = Class.forName(className);
            String methodName = "notifyMamItemsChange";
            Method method = engineClass.getMethod(methodName, Boolean.class);
            method.setAccessible(true);
            method.invoke(engineClass, show);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one JSON object per installed record, with id, name, version, description, a numeric
     * type and icon, skipping null entries and those whose apptype is "22". The list is empty
     * rather than null when nothing qualifies.
     */
    public static ArrayList<JSONObject> getAppInfos(Context context) {
        ArrayList<JSONObject> infoObjectList = new ArrayList<JSONObject>();
        ArrayList<AppDataInfo> appInfoList = AppManager.getInstance().getInstalledWidgets();
        if (appInfoList != null && appInfoList.size() > 0) {
            for (AppDataInfo info : appInfoList) {
                if(info!=null && !info.apptype.equals("22")){
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("id", info.appid_);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        jsonObj.put("name", info.name_);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        jsonObj.put("version", info.version_);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        jsonObj.put("description", info.description_);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        jsonObj.put("description", info.description_);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Integer.valueOf throws NumberFormatException for a non-numeric apptype;
                        // the JSONException handler doesn't catch it, so it propagates out of
                        // getAppInfos.
                        jsonObj.put("type", Integer.valueOf(info.apptype));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        //获取桌面图标路径
                        String iconPath = AppConstant.getFileRootPath(context) + info.icon_;
                        // Icon paths are normally AppConstant's file root plus icon_; records for
                        // which isExmobi() is true keep icon_ unchanged.
                        if (info.isExmobi()) {
                            iconPath = info.icon_;
                        }
                        jsonObj.put("icon", iconPath);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    infoObjectList.add(jsonObj);
                }
            }
            return infoObjectList;
        }
        return infoObjectList;
    }

    /**
     * Queues message 2004; the update list reaches the engine later through
     * getAppUpDateInfosResponse.
     */
    public static void getAppUpdateInfos(Context context) {
        getmHandler().sendEmptyMessage(2004);
    }

    /**
     * Sends the engine {"resultcode":n,"updateInfo":[...]}, where each entry holds id,
     * latestVersion from serversion_, and type. Null entries are skipped, and updateInfo is left
     * out when infos is null, as in the failure case, which gives just {"resultcode":-1}.
     */
    public static void getAppUpDateInfosResponse(int resultcode, ArrayList<AppDataInfo> infos) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("resultcode", resultcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (infos != null) {
            JSONArray jsonArray = new JSONArray();
            for (AppDataInfo info : infos) {
                if (info != null) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("id", info.appid_);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        obj.put("latestVersion", info.serversion_);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        obj.put("type", info.apptype);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(obj);
                }
            }
            try {
                jsonObj.put("updateInfo", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            String className = "com.welmerex.gaea.export.mam.ExMobMAMEngine";
            Class<?> engineClass = Class.forName(className);
            String methodName = "getAppUpDateInfosResponse";
            Method method = engineClass.getMethod(methodName, String.class);
            method.setAccessible(true);
            method.invoke(engineClass, jsonObj.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the id up through AppManager, stores the record in currentDataInfo and queues 2005.
     * The record is read only when 2005 is handled, so a second openApp in between replaces it.
     * Empty or unparseable input, a missing id or an empty id queues nothing.
     */
    public static void openApp(String jsonData, Context context) {
        if (StringUtils.isNotEmpty(jsonData)) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(jsonData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObj != null) {
                try {
                    String appid = jsonObj.getString("id");
                    if (StringUtils.isNotEmpty(appid)) {
                        currentDataInfo = AppManager.getInstance().getAppDataInfo(appid);
                        getmHandler().sendEmptyMessage(2005);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Configures the MDM agent after login. The stored ip, port and ec id go into SettingInfo.
     * When GlobalSet.policy is set, its mobile-config url, md5 and immediate-location flag go into
     * LoginResultInfo. The callback is then registered, and the device's managed state is
     * reconciled with the policy.
     */
    public static void initMDM(Context context) {
        OaSetInfo settinfo = Global.getInstance().getSettinfo();
        SettingInfo setting = new SettingInfo();
        setting.setIp(settinfo.getIp());
        // SettingInfo takes the port as text, so 8443 becomes "8443".
        setting.setPort(settinfo.getPort() + "");
        setting.setOrganization(settinfo.getEcid());
        MAEngineManager instance = MAEngineManager.getInstance();
        instance.init(context, setting);

        Policy policy = GlobalSet.policy;
        if (policy != null) {
            String mobileconfigurl = policy.mobileconfigurl;
            String mobileconfigmd5 = policy.mobileconfigmd5;
            LoginResultInfo loginResultInfo = new LoginResultInfo(mobileconfigurl, mobileconfigmd5, policy
                    .mLocationPolicy.mImmediatelyLocation);
            instance.setLoginResultInfo(loginResultInfo);
        }

        // When the agent fires this callback, it uninstalls each record from getInstalledWidgets
        // through the agent if safeCanUsed reports true, then calls clearPersonData and
        // cleanExmobiData. An exception stops the remaining steps and is only printed.
        MAEngineManager.getInstance().getMdmAgent().doBombSync(new OutCallbackListener() {
            @Override
            public void doSomething() {
                // 卸载所有apk
                try {
                    MdmAgent instance = MAEngineManager.getInstance().getMdmAgent();
                    if (context != null) {
                        boolean supportSamsungsafe = instance.safeCanUsed(context);
                        if (supportSamsungsafe) {
                            ArrayList<AppDataInfo> arrayUnload = AppManager.getInstance().getInstalledWidgets();
                            if (arrayUnload != null && arrayUnload.size() > 0) {
                                for (int i = 0; i < arrayUnload.size(); i++) {
                                    instance.mdmUnInstallApplication(arrayUnload.get(i).appid_);
                                }
                            }
                        }

                    }

                    Utils.clearPersonData(context);
                    cleanExmobiData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Without a policy, only the agent init and callback registration above happen.
        if (policy != null) {

            // A policy that needs no management stops MDM if the device is currently managed, the
            // same as stopMDM.
            if (policy.isNoNeedMdmManager()) {
                boolean isDeviceManaged = MAEngineManager.getInstance().getMdmAgent().isDeviceManaged();
                L.d(TAG, "=============无需管控状态=============  当前Mdm状态：" + isDeviceManaged);
                if (isDeviceManaged) {
                    MAEngineManager.getInstance().getMdmAgent().stopMDM();
                }
            } else {
                // A managed device reports its control status when the policy asks, then applies
                // the password policy and installs the basic MDM app. Errors in those two steps
                // are printed so they don't leave initMDM.
                boolean isDeviceManaged = MAEngineManager.getInstance().getMdmAgent().isDeviceManaged();
                L.d(TAG, "=============非 无需管控状态=============  当前Mdm状态：" + isDeviceManaged);
                if (isDeviceManaged) {
                    Log.e(TAG, "=======================initMdm 服务启动==============================");
                    L.e(TAG, "\tisDeviceManaged:startService");
                    if (policy.isNeedUpdateMdmStatus()) {
                        MAEngineManager.getInstance().getMdmAgent().ReportmdmControl(true);
                    }

                    try {
                        //密码强度
                        MAEngineManager.getInstance().getMdmAgent().checkAndExecutePasswordPolicy();
                        //安装mdm
                        MAEngineManager.getInstance().getMdmAgent().installMdmBasicApp();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    L.d(TAG, "=======================initMdm 屏幕关闭===============================");

                    // context must be an Activity here, because both getIntent and
                    // startActivityForResult are called on it through casts.
                    Intent it = ((Activity) context).getIntent();
                    boolean isLangSet = false;
                    if (it != null) {
                        isLangSet = it.getBooleanExtra("languageSet", false);
                    }
                    //如果是进入语言设置页面，则不作激活动作
                    if (!isLangSet) {
                        // Opens the system device-admin prompt for MDMAdminReceiver; the answer
                        // comes back to the host with RESAULT_ENABLE as the request code.
                        Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
                        intent.putExtra("android.app.extra.DEVICE_ADMIN", new ComponentName(context, MDMAdminReceiver.class));
                        ((Activity) context).startActivityForResult(intent, MamExmobiSdkEngine.RESAULT_ENABLE);
                    }
                }
            }
        }
    }

    /**
     * Invokes the engine's no-argument cleanExmobiData; the callback in initMDM uses it, and
     * failures are printed and swallowed.
     */
    private static void cleanExmobiData() {
        try {
            String className = "com.welmerex.gaea.export.mam.ExMobMAMEngine";
            Class<?> engineClass = Class.forName(className);
            String methodName = "cleanExmobiData";
            Method method = engineClass.getMethod(methodName);
            method.setAccessible(true);
            method.invoke(engineClass);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the command string to the MDM agent with the application context. Nothing happens
     * when there is no agent, and any exception is printed.
     */
    public static void exeCommand(String msg, Context context) {
        try {
            if (MAEngineManager.getInstance().getMdmAgent() != null) {
                MAEngineManager.getInstance().getMdmAgent().
                        exeCommand(msg, context.getApplicationContext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes requestCode with RESAULT_ENABLE to the agent's doMdmSelectAction; exceptions,
     * including one from a null agent, are printed and swallowed.
     */
    public static void onActivityResult(int requestCode, int resultCode,
                                        Intent data, Context context) {
        try {
            MAEngineManager.getInstance().getMdmAgent().
                    doMdmSelectAction(requestCode, RESAULT_ENABLE,
                            context.getApplicationContext());

            // For the activation request the managed state is queried again; the returned value
            // isn't kept here.
            if (requestCode == RESAULT_ENABLE) {
                MAEngineManager.getInstance().getMdmAgent().isDeviceManaged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops MDM only when the agent reports the device as managed.
     */
    public static void stopMDM(Context context) {
        boolean isDeviceManaged = MAEngineManager.getInstance().getMdmAgent().isDeviceManaged();
        L.d(TAG, "=============无需管控状态=============  当前Mdm状态：" + isDeviceManaged);
        if (isDeviceManaged) {
            MAEngineManager.getInstance().getMdmAgent().stopMDM();
        }
    }

    /**
     * Passes a new AppDataInfo as the "app" extra to AppDetailActivity. Missing keys default to ""
     * for id, name and version and to 0 for type and starNumber, so {"id":"a","type":3} carries
     * apptype "3" and starnumber "0.0". Empty or unparseable input opens nothing.
     */
    public static void startMamAppUi(String jaonData, Context context) {
        if (StringUtils.isNotEmpty(jaonData)) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(jaonData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObj != null) {
                String id = "";
                try {
                    id = jsonObj.getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String name = "";
                try {
                    name = jsonObj.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String version = "";
                try {
                    version = jsonObj.getString("version");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int type = 0;
                try {
                    type = jsonObj.getInt("type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                double starNumber = 0;
                try {
                    starNumber = jsonObj.getDouble("starNumber");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppDataInfo item = new AppDataInfo();
                item.appid_ = id;
                item.name_ = name;
                item.apptype = String.valueOf(type);
                item.version_ = version;
                item.starnumber = String.valueOf(starNumber);
                Intent intent = new Intent(context, AppDetailActivity.class);
                intent.putExtra("app", item);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }

    }

    /**
     * Builds an AppDataInfo from id, name, version and type and posts it as message 2025. Nothing
     * is posted when id is missing or empty, and a missing type becomes apptype "-1".
     */
    public static void checkAppInfo(String jsonData, Context context) {
        if (StringUtils.isNotEmpty(jsonData)) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(jsonData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObj != null) {
                String appid = "";
                try {
                    appid = jsonObj.getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String name = "";
                try {
                    name = jsonObj.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String version = "";
                try {
                    version = jsonObj.getString("version");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int type = -1;
                try {
                    type = jsonObj.getInt("type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (StringUtils.isNotEmpty(appid)) {
                    AppDataInfo appInfo = new AppDataInfo();
                    appInfo.appid_ = appid;
                    appInfo.name_ = name;
                    appInfo.version_ = version;
                    appInfo.apptype = String.valueOf(type);

                    Message msg = new Message();
                    msg.obj = appInfo;
                    msg.what = 2025;
                    getmHandler().sendMessage(msg);
                }
            }
        }
    }

    /**
     * Reports {"resultcode":code,"resultmessage":msg} to the engine, with code 0 only when the
     * response is OK and isPermit() is true, and -1 otherwise. Example: an OK response with
     * isPermit() false sends -1 with the server's message.
     */
    private static void checkAppInfoRsp(CheckAppInfoRsp checkAppRsp) {
        int code = -1;
        try {
            String resultmessage = "";
            if (checkAppRsp != null && checkAppRsp.isOK() && checkAppRsp.isPermit()) {
                code = 0;
            }
            if (checkAppRsp != null) {
                resultmessage = checkAppRsp.getResultmessage();
            }

            JSONObject JSON = new JSONObject();
            JSON.put("resultcode", code);
            JSON.put("resultmessage", resultmessage);
            String json = JSON.toString();
            String className = "com.welmerex.gaea.export.mam.ExMobMAMEngine";
            Class<?> engineClass = Class.forName(className);
            String methodName = "checkAppInfoRsp";
            Method method = engineClass.getMethod(methodName, String.class);
            method.setAccessible(true);
            method.invoke(engineClass, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
