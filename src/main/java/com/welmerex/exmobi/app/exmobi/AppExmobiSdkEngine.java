/*
 * Turns host JSON calls into server requests for login, logout, unbind, app updates and app
 * checks. Entry points store what they need in static fields and post a message number to
 * mHandler, whose handler passes every message to initHandler(Message). Request cases pair a
 * request with a response and call sendHttpMsg, which fetches a token and then starts an
 * HttpMsgThread; that thread sends and posts the filled response back under its own message
 * number. Response cases update the shared login state and report JSON by invoking static methods
 * of classes found by name through reflection. mHandler must exist before any method that only
 * calls getmHandler().
 */
package com.welmerex.exmobi.app.exmobi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zenvinex.MamWorkSpackComponent.MamImComponent;
import com.welmerex.exmobi.AccessAgent;
import com.welmerex.exmobi.OnAccessListener;
import com.welmerex.exmobi.mam.exmobi.ExmobiDB;
import com.welmerex.exmobi.mam.im.channel.db.ChannelDB;
import com.welmerex.exmobi.mam.im.remind.db.RemindDb;
import com.welmerex.exmobi.mam.sdk.biz.app.AppBiz;
import com.welmerex.exmobi.mam.sdk.biz.app.AppDBUtil;
import com.welmerex.exmobi.mam.sdk.biz.app.AppDownloadItem;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.manager.AppManager;
import com.welmerex.exmobi.mam.sdk.model.AppConstant;
import com.welmerex.exmobi.app.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.model.GlobalSet;
import com.welmerex.exmobi.app.sdk.model.OaSetInfo;
import com.welmerex.exmobi.mam.sdk.model.PersonInfo;
import com.welmerex.exmobi.mam.sdk.net.HttpHandler;
import com.welmerex.exmobi.app.sdk.net.event.BaseRequest;
import com.welmerex.exmobi.app.sdk.net.event.GetAppUpdateListEvent;
import com.welmerex.exmobi.app.sdk.net.event.HandsetUnbindingEvent;
import com.welmerex.exmobi.mam.sdk.net.event.HandsetUnbindingRsp;
import com.welmerex.exmobi.app.sdk.net.event.LoginEvent;
import com.welmerex.exmobi.app.sdk.net.event.LogoutReqEvent;
import com.welmerex.exmobi.mam.sdk.net.event.LogoutRsp;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.CMSChannelInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.RemindEventInfo;
import com.welmerex.exmobi.mam.sdk.net.rsp.LoginRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.app.sdk.net.rsp.app.CheckAppInfoReqEvent;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.GetAppUpdateListRsp;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.ui.activity.app.ActivityManager;
import com.welmerex.exmobi.mam.ui.activity.app.AppDetailActivity;
import com.welmerex.exmobi.mam.ui.activity.app.AppSearchActivity;
import com.welmerex.exmobi.mam.ui.activity.app.AppStoreActivity;
import com.welmerex.exmobi.mam.ui.widget.FhProgressDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for the anonymous Handler subclass created in initHandler().
 */
@SuppressLint("HandlerLeak")
public class AppExmobiSdkEngine {
	/**
	 * Holds the same class name that getAppUpDateInfosResponse looks up through its own literal,
	 * so changing this field does not change that lookup.
	 */
	public static String packageName = "com.welmerex.gaea.export.ExmobiApp.AppMAMEngine";
	public static final String TAG = "AppExmobiSdkEngine";
	/**
	 * Request message numbers posted to mHandler and matched in the dispatcher's switch. Java
	 * needs every case label to be distinct, so a new number must not equal 2004, 2005, 2025 or
	 * any ResponseMsg command value used there.
	 */
	private static final int LOGIN_MSGNO = 1;

    private static final int SSO_CHECKAPP_MSGNO = 2;
    private static final int LOGOUT_MSGNO = 3;
    private static final int UNBIND_MSGNO = 4;

    public static final int RESAULT_ENABLE = 4;//启用应用

    private static final int CLEAR_MSGNO = 5; //清除数据通知消息号

    /**
     * Context used by the dispatcher, the dialog, toasts and the HTTP handler; most entry points
     * overwrite it, so these use whichever context was stored last.
     */
    static Context mContext_;
    static boolean  isSso = false;		//是否是单点登录
    static String ssoAppid = "";
    static String ssoAppVersion = "";
    /**
     * Credentials kept from the last loginMam call. A login JSON missing a key leaves the earlier
     * value in place. The login case and doLoginSuccess read these fields.
     */
    static String usernameText = "";
    static String passwordText ="";
    static String inputEcid;
    static LoginEvent loginE;

    /**
     * Created lazily from mContext_ by the first call that needs it and kept afterwards, even when
     * later calls pass another context.
     */
    private static HttpHandler httpMsgHandler; // http消息发送处理接口
    /**
     * Created once by initHandler(); every request and every response passes through its
     * handleMessage.
     */
    private static Handler mHandler;
    public static FhProgressDialog masklayout = null;
    /**
     * Set true only by doLoginSuccess; cleared by init, a failed login, a successful logout, and
     * any unbind that succeeds or cannot be sent. getUnReadRemindNum and checkMamItems read it.
     */
    public static boolean isLoginSuccess = false;
    /**
     * App chosen by openApp, read when message 2005 builds its check request and when the plain
     * check response is handed to AppBiz.
     */
    static AppDataInfo currentDataInfo;

    /**
     * Must run before the calls that post through getmHandler() without creating the handler, such
     * as getAppUpdateInfos, openApp and checkAppInfo.
     */
    public static void initMam(Context context){
    	mContext_ = context;
		Global.getInstance().setContext(context);
		// the app store, download and database classes shared with the mam flavour read its Global
		com.welmerex.exmobi.mam.sdk.model.Global.getInstance().setContext(context);
		// Resets the login flag before the table and handler are set up.
		init(context);
        // Registers the download table for AppDownloadItem through a helper bound to the
        // application context rather than the passed one.
        AppDBUtil appDBUtil = new AppDBUtil(context.getApplicationContext(), null);
        appDBUtil.addTable(AppDBUtil.APP_TABLE_NAME, new AppDownloadItem());
		// The Handler binds to the Looper of the calling thread, so responses are handled on the
		// thread that runs this first.
		initHandler();

    }
    private static void init(Context context) {
    	isLoginSuccess = false;
		ExmobiDB.getInstance();
	}

    /**
     * The token path is appended to url with no separator added. On code 0 with a non-empty token,
     * the token is stored in Global and only then is the thread started.
     */
    public static void getToken(Context context,
			String url, final Thread httpthread) {
		AccessAgent.getToken(context, url + "api/getAccessToken",
				new OnAccessListener() {

					@Override
					public void onResult(int code, String token,
							String message, String expiresIn, Thread httpthread) {
						if (code == 0 && StringUtils.areNotEmpty(token)) {
							Global.getInstance().setToken(token);
							// Uses the thread handed back through the callback's own parameter,
							// which shadows the outer httpthread. A Thread can be started only
							// once, which is why sendHttpMsg builds a new one for each request.
							if (httpthread != null) {
								httpthread.start();
							}
						} else if (httpthread instanceof HttpMsgThread) {
							// Other request types get no reply here, so a failed token fetch for
							// an update list or an app check leaves the caller without an answer.
							reportRequestFailure(((HttpMsgThread) httpthread).request);
						}
					}
				}, httpthread, "");
	}
	/** A login, logout or unbind that could not go out (no token, or the send failed) is answered with -2. */
	private static void reportRequestFailure(BaseRequest request) {
		// Event types other than these three fall through with no answer. The unbind branch also
		// closes RemindDb and clears the login flag before reporting, as a successful unbind does,
		// but it skips ExmobiDB and the local data clearing.
		if (request.getEventType() == 12322) {
			loginRsp(-2, null);
		} else if (request.getEventType() == 12327) {
			logoutRsp(-2, null);
		} else if (request.getEventType() == 12326) {
			RemindDb.onDestroy();
			isLoginSuccess = false;
			unBindRsp(-2, null);
		}
	}
    /**
     * Calls the public no-argument static openRemindUndo of a class found by name; Method.invoke
     * ignores its first argument for a static method, and a missing class or method only prints a
     * stack trace.
     */
    public static void openRemindUndo(){
		String classStr="com.welmerex.gaea.export.mam.ExMobMAMEngine";

        String methodStr = "openRemindUndo";
		try {
			Class<?> cls = Class.forName(classStr);
			   Method  method = cls.getMethod(methodStr);
		  method.setAccessible(true);
		  method.invoke(cls);
		} catch (Exception e) {
			e.printStackTrace();
		}

    }
    /**
     * Empty input changes nothing; otherwise the address goes both into the static
     * GlobalSet.MOSSSL_URL and into the stored settings, which are then saved.
     */
    public static void setMosAdress(Context context, String mosAdress){
		if(!StringUtils.isEmpty(mosAdress)){
			Global.getInstance().setContext(context);
			GlobalSet.MOSSSL_URL = mosAdress;
			OaSetInfo setinfo = Global.getInstance().getSettinfo();
			setinfo.setMosUrl(mosAdress);
			Global.getInstance().saveSettinfo(setinfo);
		}

	}
	/**
	 * Same reflective call as openRemindUndo, for closeRemindUndo.
	 */
	public static void closeRemindUndo(){
		String classStr="com.welmerex.gaea.export.mam.ExMobMAMEngine";

        String methodStr = "closeRemindUndo";
		try {
			Class<?> cls = Class.forName(classStr);
			   Method  method = cls.getMethod(methodStr);
		  method.setAccessible(true);
		  method.invoke(cls);
		} catch (Exception e) {
			e.printStackTrace();
		}

    }
	/**
	 * Returns null when the class or method cannot be found, the call throws, or the result is not
	 * an Activity.
	 */
	public static Activity getExmobiActivity()
	{
		Activity ac = null;
	    String classStr="com.welmerex.gaea.export.mam.ExMobMAMEngine";

        String methodStr = "getExmobiActivity";
		try {
			Class<?> cls = Class.forName(classStr);
			   Method  method = cls.getMethod(methodStr);
		  method.setAccessible(true);
		  Object obj = method.invoke(cls);
		  if(obj != null){
			  if(obj instanceof Activity){
				  ac = (Activity)obj;
			  }
		  }
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ac;
	}
	/**
	 * A missing "url" stores an empty url. Any valid body also resets ip to "" and port to -1 and
	 * clears account info, and the return value is true. Empty or invalid JSON changes nothing and
	 * returns false.
	 */
	public static boolean setSettingInfo(Context context, String jsonMsg)
    {
		if(!StringUtils.isEmpty(jsonMsg)){
			JSONObject jsonObj = null;
	    	try {
				jsonObj = new JSONObject(jsonMsg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = "";

			if(jsonObj != null){

			    try {
                    url = jsonObj.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
			    String ip = "";
                int port = -1;
                Global.getInstance().setContext(context);
                OaSetInfo setinfo = Global.getInstance().getSettinfo();
                setinfo.setUrl(url);
                setinfo.setIp(ip);
                setinfo.setPort(port);
                Global.getInstance().saveSettinfo(setinfo);
                Global.getInstance().clearAccountInfo();
                return true;
			}
		}
		return false;
    }

	/**
	 * Returns "" when there are no settings or the stored url is empty; a stored url u gives
	 * {"url":"u"}, the same key setSettingInfo reads.
	 */
	public static String getSettingInfo()
    {
		OaSetInfo setinfo = Global.getInstance().getSettinfo();
		String jsonStr = "";
		if(setinfo != null){
			String url = setinfo.getUrl();
			if(!StringUtils.isEmpty(url)){
				JSONObject json = new JSONObject();
                try {
                    json.put("url", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
				 jsonStr = json.toString();
			}
		}

	    return jsonStr;
    }

	/**
	 * The context must be an Activity, since the cast below throws ClassCastException otherwise.
	 * An empty string posts nothing, while non-empty text that fails to parse still posts a login
	 * with whatever credentials the fields hold from before.
	 */
	public static void loginMam(String loginJson, Context context) {
		Global.getInstance().setContext(context);
		mContext_ = (Activity)context;
		if (httpMsgHandler == null) {
			httpMsgHandler = new HttpHandler(mContext_);
		}

		// Ensures mHandler exists before the post; the login request itself is built later, on the
		// handler's thread, from usernameText and passwordText.
		initHandler();
		if(!StringUtils.isEmpty(loginJson)){
			JSONObject jsonObj = null;
	    	try {
				jsonObj = new JSONObject(loginJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(jsonObj != null){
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
    	getmHandler().sendEmptyMessage(LOGIN_MSGNO);
	}
    /**
     * Forwards the server's response JSON when there is one. For a nonzero code with no body it
     * builds {"resultcode": code, "resultmessage": fixed failure text}, so -2 gives resultcode -2;
     * a zero code with no body passes null. The result goes to the public static
     * onLogoutResp(String) of a class found by name, and any exception is only printed.
     */
    private static void logoutRsp(int errorcode, LogoutRsp loginRsp){
    	String json = null;
    	try {
    		if(loginRsp != null){
    			if(loginRsp.getRespJson() != null){
        			String rspContent = loginRsp.getRespJson().toString();
        			if(!StringUtils.isEmpty(rspContent)){
        				json = rspContent;
        			}
        		}
    		}
    		if (errorcode != 0) {//有错误码，拼装错误码格式
    			if (StringUtils.isEmpty(json)) {
    				JSONObject JSON = new JSONObject();
    				JSON.put("resultcode", errorcode);
    				JSON.put("resultmessage", "服务器连接失败");
    				json = JSON.toString();
				}

			}
		String classStr = "com.welmerex.gaea.export.mam.ExMobMAMEngine";
        String methodStr = "onLogoutResp";
        Class<?> cls_logoutRsp = Class.forName(classStr);
        Method  method_logoutRsp = cls_logoutRsp.getMethod(methodStr,String.class);
        method_logoutRsp.setAccessible(true);
        method_logoutRsp.invoke(cls_logoutRsp,json);
    	  } catch (Exception e) {
			e.printStackTrace();
    	  }
    }
    /**
     * Shapes the result the same way as logoutRsp and hands it to unBindRsp(String) on the class
     * found by name.
     */
    private static void unBindRsp(int errorcode, HandsetUnbindingRsp unbindingRsp){
    	String json = null;
    	try {
    		if(unbindingRsp != null){
        		if(unbindingRsp.getRespJson() != null){
        			String rspContent = unbindingRsp.getRespJson().toString();
        			if(!StringUtils.isEmpty(rspContent)){
        				json = rspContent;
        			}
        		}
    		}
    		if (errorcode != 0) {//有错误码，拼装错误码格式
    			if (StringUtils.isEmpty(json)) {
    				JSONObject JSON = new JSONObject();
    				JSON.put("resultcode", errorcode);
    				JSON.put("resultmessage", "服务器连接失败");
    				json = JSON.toString();
				}

			}
		String classStr = "com.welmerex.gaea.export.mam.ExMobMAMEngine";
        String methodStr = "unBindRsp";
        Class<?> cls_unBindRsp = Class.forName(classStr);
        Method  method_unBindRsp = cls_unBindRsp.getMethod(methodStr,String.class);
        method_unBindRsp.setAccessible(true);
        method_unBindRsp.invoke(cls_unBindRsp,json);
    	  } catch (Exception e) {
			e.printStackTrace();
    	  }
    }
    /**
     * Shapes the result as logoutRsp does; a nonzero code also clears isLoginSuccess before
     * onLoginResp(String) is invoked. A zero code never sets the flag here, doLoginSuccess does.
     */
    private static void loginRsp(int errorcode, LoginRsp loginRsp) {
    	String json = null;
    	try {
    		if(loginRsp != null){
    			if(loginRsp.getRespJson() != null){
        			String rspContent = loginRsp.getRespJson().toString();
        			if(!StringUtils.isEmpty(rspContent)){
        				json = rspContent;
        			}
        		}
    		}
    		if(errorcode != 0){//有错误码，拼装错误码格式
    			if(StringUtils.isEmpty(json)){
    				JSONObject JSON = new JSONObject();
                    JSON.put("resultcode", errorcode);
                    JSON.put("resultmessage", "服务器连接失败");
                    json = JSON.toString();
    			}

    		}
    		if(errorcode != 0){
    			isLoginSuccess = false;
    		}
    		String classStr = "com.welmerex.gaea.export.mam.ExMobMAMEngine";
            String methodStr = "onLoginResp";
            Class<?> cls_loginRsp = Class.forName(classStr);
            Method  method_loginRsp = cls_loginRsp.getMethod(methodStr,String.class);
            method_loginRsp.setAccessible(true);
            method_loginRsp.invoke(cls_loginRsp,json);

    	  } catch (Exception e) {
			e.printStackTrace();
    	  }

    }

	/**
	 * Same setup as loginMam, including the Activity cast; the JSON argument is not read.
	 */
	public static void logoutMam(String loginOutJson, Context context) {
		Global.getInstance().setContext(context);
		mContext_ = (Activity)context;
		if (httpMsgHandler == null) {
			httpMsgHandler = new HttpHandler(mContext_);
		}
		initHandler();
		loginOutreq();
	}

	private static void loginOutreq() {
		getmHandler().sendEmptyMessage(LOGOUT_MSGNO);
	}

	/**
	 * Returns the String result of getClientId on the class found by name, or "" when the lookup
	 * or call fails or the result is not a String.
	 */
	public static String getClientId(){
	String classStr="com.welmerex.gaea.export.mam.ExMobMAMEngine";

    String methodStr = "getClientId";
	try {
		Class<?> cls = Class.forName(classStr);
		   Method  method = cls.getMethod(methodStr);
	  method.setAccessible(true);
	  Object obj = method.invoke(cls);
	  if(obj != null){
		  if(obj instanceof String){
			 return (String)obj;
		  }
	  }
	} catch (Exception e) {
		e.printStackTrace();
	}

	return "";
    }

	/**
	 * Same setup as logoutMam; the JSON argument is not read.
	 */
	public static void unBind(String unBindJson, Context context) {
		Global.getInstance().setContext(context);
		mContext_ = (Activity)context;
		if (httpMsgHandler == null) {
			httpMsgHandler = new HttpHandler(mContext_);
		}
		initHandler();
		unBindReq();
	}
	private static void unBindReq(){
		getmHandler().sendEmptyMessage(UNBIND_MSGNO);
	}

	/**
	 * Runs on mHandler's thread for every message. Request numbers build a request and response
	 * and call sendHttpMsg; response numbers arrive with the filled response in msg.obj, and each
	 * instanceof check makes a message carrying another object do nothing.
	 */
	public static void initHandler(Message msg) {
		switch (msg.what) {

		case LOGIN_MSGNO: {
			// Kept in a static field and replaced on every login.
			loginE = new LoginEvent(mContext_);
			loginE.loginname = usernameText;
			loginE.password = passwordText;
			loginE.setInputEcid(inputEcid);
			LoginRsp loginResponse = new LoginRsp();
			sendHttpMsg(loginE, loginResponse);
			break;
		}
		case LOGOUT_MSGNO: {
			LogoutReqEvent event = new LogoutReqEvent();
			LogoutRsp logoutrsp = new LogoutRsp();
			sendHttpMsg(event, logoutrsp);
			break;
		}
		case UNBIND_MSGNO: {
			HandsetUnbindingEvent req = new HandsetUnbindingEvent();
			HandsetUnbindingRsp unbindrsp = new HandsetUnbindingRsp();
			sendHttpMsg(req, unbindrsp);
			break;
		}
		case CLEAR_MSGNO:
			// The clearing runs on a new thread, so it may still be running after the unbind
			// result has been reported.
			new Thread(new Runnable() {
                public void run() {
                    // 清除本地应用、用户信息
                    Utils.clearPersonData(mContext_);
                    Utils.initData(mContext_);
                }
            }).start();
			break;
		case 2004: // app update list request
			GetAppUpdateListEvent uReq = new GetAppUpdateListEvent(mContext_);
            GetAppUpdateListRsp uRes = new GetAppUpdateListRsp();
            sendHttpMsg(uReq, uRes);

			break;
		case ResponseMsg.Command_Emp_Login: // login response
			if(msg.obj instanceof LoginRsp){
				LoginRsp loginRsp = (LoginRsp) msg.obj;
				// An OK response is reported with code 0 even when isPageError only shows the
				// toast and skips doLoginSuccess; in that case isLoginSuccess keeps its old value.
				if (loginRsp.isOK()) {
					if (loginRsp.isPageError()) {
						showToast("客户端版本不符");
					}else{
						doLoginSuccess(loginRsp);
						if(isSso){
							PersonInfo pinfo = Global.getInstance()
									.getPersonInfo();
							if (StringUtils.isEmpty(pinfo.getAccount())) {
								pinfo.setAccount(usernameText);
							}
							getmHandler().sendEmptyMessage(
									SSO_CHECKAPP_MSGNO);
						}

					}
					// In the success path doLoginSuccess has already run, so the flag is true when
					// the host's callback runs.
					loginRsp(0, loginRsp);
					AppConstant.initData(mContext_);
					if(MamImComponent.layout!=null){
						MamImComponent.layout.onResume();
					}
				}else{
					// A non-OK login forwards the server body when there is one; only an empty
					// body yields resultcode -2.
					loginRsp(-2 , loginRsp);

				}
			}
			break;
		case ResponseMsg.Command_Emp_GetAppUpdatelist: // app update list response
			if (msg.obj instanceof GetAppUpdateListRsp) {
                GetAppUpdateListRsp r = (GetAppUpdateListRsp) msg.obj;
                // Success reports code 0 with the list; any failure reports -1 with no updateInfo
                // array.
                if (r.isOK()) {
                    r.getParamsMap();
                    getAppUpDateInfosResponse(0, r.getUpdateAppList());
                } else {
                    if (StringUtils.isNotEmpty(r.getResultmessage())) {
                    }
                    getAppUpDateInfosResponse(-1, null);
                }
            }
			break;
		case ResponseMsg.Command_Emp_CheckAppInfo: // check app response
			// The dialog is hidden for both kinds of check response before either is handled.
			hideProgressBar();
			if (msg.obj instanceof CheckAppInfoRsp) {
                CheckAppInfoRsp cir = (CheckAppInfoRsp) msg.obj;
                // In this file isCheckApp is set true only on responses made for message 2025, so
                // checks requested by checkAppInfo are reported back as JSON, while those from
                // 2005 go to AppBiz with currentDataInfo and a non-OK one is dropped.
                if (cir.isCheckApp) {
                	checkAppInfoRsp(cir);
                } else if (cir.isOK()) {
                    AppBiz.doCheckAppBiz(mContext_, cir, currentDataInfo);
                }
            }
			break;
		case ResponseMsg.Command_Emp_Logout: // logout response
			if(msg.obj instanceof LogoutRsp){
				LogoutRsp logoutRsp = (LogoutRsp) msg.obj;
				if (logoutRsp.isOK()) {
					isLoginSuccess = false;
					RemindDb.onDestroy();
					logoutRsp(0, logoutRsp);
				}else{
					// The parsed code, with -2 as the fallback argument to Utils.parseToInt,
					// matters only when the response has no JSON body, since logoutRsp otherwise
					// forwards the body.
					logoutRsp(Utils.parseToInt(logoutRsp.getResultcode(), -2), logoutRsp);

				}
			}
			break;
		case ResponseMsg.Command_Emp_HandsetUnbinding: // unbind response
			if(msg.obj instanceof HandsetUnbindingRsp){
				HandsetUnbindingRsp rsp = (HandsetUnbindingRsp) msg.obj;
				if (rsp.isOK()) {
					// Both databases are closed and the flag cleared before the host is told; the
					// local clearing is queued after the report, so it runs once this message
					// returns.
					RemindDb.onDestroy();
					ExmobiDB.onDestroy();
					isLoginSuccess = false;
					unBindRsp(0, rsp);
					// 启动本地清数据
					getmHandler().sendEmptyMessage(CLEAR_MSGNO);
				}else{
					unBindRsp(Utils.parseToInt(rsp.getResultcode(), -2), rsp);
				}
			}
			break;
		case 2005: // check currentDataInfo, then open it (case 1010)
			CheckAppInfoReqEvent oReq = new CheckAppInfoReqEvent();
			// currentDataInfo must already be set, as openApp does just before posting 2005.
			oReq.appid_ = currentDataInfo.appid_;
			oReq.appVersion = currentDataInfo.version_;
			oReq.apptype = currentDataInfo.apptype;
			sendHttpMsg(oReq, new CheckAppInfoRsp());
			break;
		case 2025: // check app request from js
            // msg.obj must be the AppDataInfo built by checkAppInfo; the response keeps it and is
            // marked isCheckApp so its answer takes the JSON reporting path.
            AppDataInfo appinfo = (AppDataInfo) msg.obj;
            CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
            cReq.appid_ = appinfo.appid_;
            cReq.appVersion = appinfo.version_;
            cReq.apptype = appinfo.apptype;
            CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
            cRsp.isCheckApp = true;
            cRsp.appinfo = appinfo;
            sendHttpMsg(cReq, cRsp);
            break;
		default:
			break;
		}
	}
	/**
	 * The dialog is created bound to mContext_ as it is then, and reused until it is hidden.
	 */
	public static void showProgressBar(){
		if(masklayout == null){
			masklayout = new FhProgressDialog(mContext_);
		}

		if(!masklayout.isShowing()){
			masklayout.show();
		}
	}

	/**
	 * Dismiss errors are printed and ignored; the field is cleared every time, so the next
	 * showProgressBar builds a dialog on the current mContext_.
	 */
	public static void hideProgressBar(){
		try{
			if(masklayout != null){
				if(masklayout.isShowing()){
					masklayout.dismiss();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		masklayout = null;
	}
	/**
	 * Sets the flag first, then stores user info, the password, and the account and password on
	 * Global's PersonInfo, all taken from the fields loginMam filled.
	 */
	private static void doLoginSuccess(LoginRsp loginRsp){
		isLoginSuccess = true;
		Utils.saveUserInfo(loginRsp, usernameText, mContext_);
		 // 账号密码需要保存
        Utils.savePasswordInfo(passwordText);
        Global.getInstance().getPersonInfo().setAccount(usernameText);
        Global.getInstance().getPersonInfo().setPassword(passwordText);

	}
	// fetches an access token first, the request thread is started once it arrives
	public static void sendHttpMsg(BaseRequest request, ResponseMsg response) {
		try {
			HttpMsgThread httpthread = new HttpMsgThread(request, response);
			OaSetInfo setinfo = Global.getInstance().getSettinfo();
			// With no settings the thread is never started and nothing is reported for this
			// request.
			if (setinfo != null) {
				getToken(Global.getInstance().getContext(), setinfo.getUrl(), httpthread);
			}
		} catch (Exception e) {
			// Exceptions here are printed and the request is dropped with no report.
			e.printStackTrace();
		}
	}
	public static class HttpMsgThread extends Thread {
		/**
		 * Read by reportRequestFailure through this field as well as by run.
		 */
		private BaseRequest request;
		private ResponseMsg response;

		public HttpMsgThread( BaseRequest request,
				ResponseMsg response) {
			this.request = request;
			this.response = response;
		}

		/**
		 * Runs on its own thread. The response object is then posted to mHandler, so the
		 * dispatcher sees it even after a failure, except when a login, logout or unbind send
		 * fails: those are reported once by the failure callbacks below, which run on this
		 * worker thread, not on the handler's thread.
		 */
		@Override
		public void run() {
			try {

				try {
					getHttpMsgHandler().sendMessage(request, response);
					Log.d(getClass().getSimpleName(), "sendhttp over...");
				} catch (Exception e) {
					e.printStackTrace();
					// 12322: login, 12327: logout, 12326: unbind
					reportRequestFailure(request);

					if (request.getEventType() == 12322 || request.getEventType() == 12327
							|| request.getEventType() == 12326) {
						return;
					}
				}
			} finally {
			}
			// msg.what comes from the response's own message number, which selects the matching
			// response case in the dispatcher; the post uses mHandler directly.
			Message msg = new Message();
			msg.what = response.getMsgno();
			msg.obj = response;
			mHandler.sendMessage(msg);

		}
	}
	 /**
	  * Null or empty text shows nothing; the toast uses the last stored mContext_.
	  */
	 public static void showToast(String tip){
		 if(StringUtils.isNotEmpty(tip)){
			 Toast.makeText(mContext_, tip, Toast.LENGTH_SHORT).show();
		 }

	 }
	 public static HttpHandler getHttpMsgHandler(){
	    	return httpMsgHandler;
	    }
	    public static Handler getmHandler(){
	    	return mHandler;

	    }
	    /**
	     * Creates the handler only on the first call, bound to the calling thread's Looper, and
	     * the HTTP handler from the current mContext_ if none exists yet.
	     */
	    private static void initHandler(){
	    	if(mHandler == null){
				mHandler = new Handler() {
					public void handleMessage(Message msg) {
						initHandler(msg);
					}
				};
			}
	    	if(httpMsgHandler == null){
				httpMsgHandler = new HttpHandler(mContext_);
			}

	    }

	 /**
	  * Counts reminds whose eventtype is "0", so types "0", "1", "0" give 2, then calls
	  * notifyUnReadNumChange. Unlike getUnReadRemindNum, this reads RemindDb whether or not a
	  * login has succeeded.
	  */
	 public static void notifyRemind() {
	        RemindDb database = RemindDb.getInstance();
	        ArrayList<RemindEventInfo> remindInfos = database.queryAllRemind();
	        int unReadNum = 0;
	        for (RemindEventInfo info : remindInfos) {
	            if("0".equals(info.eventtype)){//未读消息
	                unReadNum++;
	            }
	        }
	        notifyUnReadNumChange(unReadNum);
	    }
	    /**
	     * Invokes the no-argument notifyUnReadNumChange on the class found by name, printing any
	     * failure.
	     */
	    public static void notifyUnReadNumChange(Integer unReadNum){
	    	 try {
	    		 String classStr="com.welmerex.speedtong.im.SdkIMEngine";
				    Class<?> cls = Class.forName(classStr);
				    //1.调用不带参数的方法
				    Method  method= cls.getMethod("notifyUnReadNumChange");
					method.setAccessible(true);
					method.invoke(cls);
			 } catch (Exception e) {
					e.printStackTrace();
			}
	    }
	    /**
	     * Returns 0 without touching RemindDb while not logged in; otherwise the same count
	     * notifyRemind computes.
	     */
	    public static Integer getUnReadRemindNum(Context context){
	    	Integer unReadNum = 0;
	    	if(isLoginSuccess){
	    		RemindDb database = RemindDb.getInstance();
	    		ArrayList<RemindEventInfo> remindInfos = database.queryAllRemind();
	    		for (RemindEventInfo info : remindInfos) {
	    			if("0".equals(info.eventtype)){//未读消息
	    				unReadNum++;
	    			}
	    		}
	    	}
	    	return unReadNum;
	    }
	    /**
	     * Reminds count only while logged in, but channels are checked either way, so this can
	     * return true after logout when ChannelDB still holds channels.
	     */
	    public static Boolean checkMamItems(){
	    	if(isLoginSuccess){
	    		RemindDb database = RemindDb.getInstance();
		    	ArrayList<RemindEventInfo> remindInfos = database.queryAllRemind();
		        if(remindInfos != null && remindInfos.size() > 0){
		        	return true;
		        }
	    	}

	    	ChannelDB db = ChannelDB.getInstance();
	    	List<CMSChannelInfo> objects = db.queryAllChannel();
	        if(objects != null && objects.size() > 0){
	        	return true;
	        }
	        return false;
	    }
	    /**
	     * Passes isShow as a Boolean, matching getMethod with Boolean.class; a target declared
	     * with a primitive boolean parameter would not be found.
	     */
	    public static void notifyMamItemsChange(Boolean isShow){
	    	 try {
	    		 String classStr="com.welmerex.speedtong.im.SdkIMEngine";
				    Class<?> cls = Class.forName(classStr);
				    Method  method= cls.getMethod("notifyMamItemsChange",Boolean.class);
					method.setAccessible(true);
					method.invoke(cls,isShow);
			 } catch (Exception e) {
					e.printStackTrace();
			}
	    }
	    /**
	     * Builds one JSON object per installed app, skipping null entries and apptype "22"; each
	     * field is put separately so one failed put leaves the others. apptype must be non-null
	     * numeric text, as Integer.valueOf throws NumberFormatException, which the JSONException
	     * catches do not handle.
	     */
	    public static ArrayList<JSONObject> getAppInfos(Context context){
	    	ArrayList<JSONObject> infoObjectList = new ArrayList<>();
	    	ArrayList<AppDataInfo> appInfoList = AppManager.getInstance().getInstalledWidgets();
	    	if(appInfoList != null && appInfoList.size() > 0){
	    		for(AppDataInfo info:appInfoList){
	    			if(info != null){
	    				if (!info.apptype.equals("22")) {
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
		    					jsonObj.put("author", info.authorText_);
		    				} catch (JSONException e) {
		    					e.printStackTrace();
		    				}
		    				try {
		    					jsonObj.put("type", Integer.valueOf(info.apptype));
		    				} catch (JSONException e) {
		    					e.printStackTrace();
		    				}
		    				try {
		    					// Icon paths get the file root path prefixed, except for apps
		    					// where isExmobi() is true, which keep icon_ as stored.
		    					String iconPath = AppConstant.getFileRootPath(context) + info.icon_;
		    					if(info.isExmobi()){
		    						iconPath = info.icon_;
		    					}
		    					jsonObj.put("icon", iconPath);
		    				} catch (JSONException e) {
		    					e.printStackTrace();
		    				}
		    				infoObjectList.add(jsonObj);
	    				}

	    			}
	    		}
	    	}
	    	return infoObjectList;
	    }

	    /**
	     * Posts 2004 without creating the handler; the result arrives later through
	     * getAppUpDateInfosResponse.
	     */
	    public static void getAppUpdateInfos(Context context){
	    	getmHandler().sendEmptyMessage(2004);
	    }
	    /**
	     * Builds {"code": resultcode, "updateInfo": [{"id", "latestVersion", "type"}, ...]},
	     * skipping null entries and leaving out updateInfo when infos is null, as on the -1
	     * failure path. The JSON string goes to getAppUpDateInfosResponse(String) on the class
	     * found by name.
	     */
	    public static void getAppUpDateInfosResponse(int resultcode,ArrayList<AppDataInfo> infos){
	    	JSONObject jsonObj = new JSONObject();
	    	try {
				jsonObj.put("code", resultcode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	if(infos != null){
	    		 JSONArray jsonArray = new JSONArray();
	    		for(AppDataInfo info:infos){
	    			if(info != null){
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
	    		 String classStr="com.welmerex.gaea.export.ExmobiApp.AppMAMEngine";
				    Class<?> cls = Class.forName(classStr);
				    Method  method= cls.getMethod("getAppUpDateInfosResponse", String.class);
					method.setAccessible(true);
					method.invoke(cls,jsonObj.toString());
			 } catch (Exception e) {
					e.printStackTrace();
			}
	    }
	    /**
	     * Stores context as mContext_ but does not create the handler. Only a non-empty "id" leads
	     * on: the app is looked up in AppManager and message 2005 is posted to check it.
	     */
	    public static void openApp(String jsonData, Context context){
	    	mContext_ = context;
	    	if(StringUtils.isNotEmpty(jsonData)){
				JSONObject jsonObj = null;
		    	try {
					jsonObj = new JSONObject(jsonData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	if(jsonObj != null){
		    		String appid = "";
			    	try {
						appid = jsonObj.getString("id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// String, String 的通用map
					HashMap<String, String> params = new HashMap<String, String>();
					try {
						JSONArray jsonArray = jsonObj.getJSONArray("");
						if(jsonArray != null){
							if(jsonArray.length() > 0){
								for(int i = 0 ; i < jsonArray.length(); i++){
									JSONObject obj = jsonArray.getJSONObject(i);
									Iterator<String> iter = obj.keys();
									while (iter.hasNext()) {
										String key = (String) iter.next();
										String value = obj.getString(key);
										params.put(key, value);
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			    	if(StringUtils.isNotEmpty(appid)){
			    		currentDataInfo = AppManager.getInstance()
								.getAppDataInfo(appid);
						getmHandler().sendEmptyMessage(2005);
			    	}
		    	}
			}
	    }
	    /**
	     * Missing fields default to "" and to 0 for type and starNumber; numbers are kept as text,
	     * so type 3 gives "3" and starNumber 4.5 gives "4.5", while a missing starNumber gives
	     * "0.0". The detail screen receives the item as the "app" extra.
	     */
	    public static void startMamAppUi(String jaonData, Context context){
			if(StringUtils.isNotEmpty(jaonData)){
				JSONObject jsonObj = null;
		    	try {
					jsonObj = new JSONObject(jaonData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	if(jsonObj != null){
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
					// 标识符号
					item.appid_ = id;
					// 应用名称
					item.name_ = name;
					// 应用类型
					item.apptype = String.valueOf(type);
					//版本号
					item.version_ = version;
					//评星
					item.starnumber = String.valueOf(starNumber);
					Intent intent = new Intent(context, AppDetailActivity.class);
					intent.putExtra("app", item);
					// Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context
					// that is not an Activity.
					if(!(context instanceof Activity)){
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(intent);
		    	}
			}
	    }

	    /**
	     * Global's context is replaced before launch; a non-Activity context gets a new task as in
	     * startMamAppUi.
	     */
	    public static void startMamListUi(Context context){
			Global.getInstance().setContext(context);
	    	Intent intent = new Intent(context,AppStoreActivity.class);
			if(!(context instanceof Activity)){
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
	    }
	    /**
	     * Same as startMamListUi, for the search screen.
	     */
	    public static void startMamSearchUi(Context context){
	    	Global.getInstance().setContext(context);
	    	Intent intent = new Intent(context,AppSearchActivity.class);
			if(!(context instanceof Activity)){
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
	    }
	    /**
	     * Pops every activity tracked by ActivityManager.getScreenManager(), the app's own stack
	     * class rather than Android's.
	     */
	    public static void closeMamNativeActivity(Context context){
	    	ActivityManager.getScreenManager().popAllActivity();
	    }
	    /**
	     * Without a non-empty "id" nothing is posted; a missing type becomes "-1". The AppDataInfo
	     * travels in msg.obj with message 2025, so the answer comes back through checkAppInfoRsp.
	     */
	    public static void checkAppInfo(String jaonData, Context context){
			if(StringUtils.isNotEmpty(jaonData)){
				JSONObject jsonObj = null;
		    	try {
					jsonObj = new JSONObject(jaonData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	if(jsonObj != null){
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
			    	if(StringUtils.isNotEmpty(appid)){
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
	     * resultcode is 0 only when the response is OK and isPermit() is true, otherwise -1;
	     * resultmessage is the response's own message. The JSON goes to checkAppInfoRsp(String) on
	     * the class found by name.
	     */
	    private static void checkAppInfoRsp(CheckAppInfoRsp checkAppRsp){
	    	int errorcode = -1;
	    	String resultmessage = "";
	    	try {
	    		if(checkAppRsp != null){
	    			if(checkAppRsp.isOK()){
	    				if(checkAppRsp.isPermit()){
	    					errorcode = 0;
	    				}
	    			}
    			}
	    		if(checkAppRsp != null){
	    			resultmessage = checkAppRsp.getResultmessage();
	    		}
	    		JSONObject JSON = new JSONObject();
                JSON.put("resultcode", errorcode);
                JSON.put("resultmessage", resultmessage);
                String json = JSON.toString();
        		String classStr = "com.welmerex.gaea.export.mam.ExMobMAMEngine";
                String methodStr = "checkAppInfoRsp";
                Class<?> cls_checkAppInfoRsp = Class.forName(classStr);
                Method  method_checkAppInfoRsp = cls_checkAppInfoRsp.getMethod(methodStr,String.class);
                method_checkAppInfoRsp.setAccessible(true);
                method_checkAppInfoRsp.invoke(cls_checkAppInfoRsp,json);
	          } catch (Exception e) {
	            e.printStackTrace();
	        }


	    }
	    /**
	     * Same reflective call as openRemindUndo, for cleanExmobiData.
	     */
	    private static void cleanExmobiData(){
	    	String classStr = "com.welmerex.gaea.export.mam.ExMobMAMEngine";
	        String methodStr = "cleanExmobiData";
	        Class<?> cls_cleanExmobiData;
			try {
				cls_cleanExmobiData = Class.forName(classStr);
				Method  method_cleanExmobiData = cls_cleanExmobiData.getMethod(methodStr);
		        method_cleanExmobiData.setAccessible(true);
		        method_cleanExmobiData.invoke(cls_cleanExmobiData);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    public static void onActivityResult(int requestCode, int resultCode, Intent data, Context context){

	    }
	    public static void exeCommand(String json, Context context){

	    }
	    public static void stopMDM(Context context){

	    }
}
