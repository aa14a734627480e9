/*
 * Forwards script-layer calls to an SDK class looked up by name at run time, invoking each method
 * by reflection as a static method. If the class or method is missing, the failure is only logged.
 * login, getUserInfo and shareQQMessage store the caller's script Function in a static field
 * before invoking. The matching Resp methods take a JSON string, parse it into a NativeJson and
 * pass it to that Function. init pushes the app id and Context into the SDK before calling its
 * init. All state is static and shared, so a new request of the same kind replaces the previous
 * callback.
 */
package com.welmerex.gaea.export.qq;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.lang.reflect.Method;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

public class ExmobiSdkQQEngine {
	public static Context mContext;
	/**
	 * Default id used by init when the global settings give no non-empty qq_appid; otherwise init
	 * overwrites it.
	 */
	public static String mAppid = "YOUR_QQ_APP_ID";
	public static String TAG = "ExmobiSdkQQEngine";
	/**
	 * Script callbacks, one per request kind; each holds only the latest caller's Function and
	 * none is cleared after being called.
	 */
	static Function loginFunction;
	static Function mGetUserInfoFunction;
	static Function shareFunction;
	/**
	 * Handler from the latest share call; it is cleared after one message is sent, so each share
	 * notifies it at most once.
	 */
	static Handler mHandler = null;
	
	public static void setAppId(String appid) {
		mAppid = appid;
		try {
			String sdk_class_name = "com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine";
			Class sdk_class = Class.forName(sdk_class_name);
        	Method sdk_method = sdk_class.getMethod("setAppId", String.class);
        	sdk_method.setAccessible(true);
            sdk_method.invoke(sdk_class, appid);
		}catch(Exception e) {
			// Any failure, including the SDK class being absent, is logged and swallowed; the id
			// is still kept in mAppid.
			Log.e(TAG, "===== setAppId fail====");
		}
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			String sdk_class_name = "com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine";
			Class sdk_class = Class.forName(sdk_class_name);
        	Method sdk_method = sdk_class.getMethod("onActivityResult", Integer.class, Integer.class, Intent.class);
        	sdk_method.setAccessible(true);
            sdk_method.invoke(sdk_class, requestCode, resultCode, data);
		}catch(Exception e) {
			Log.e(TAG, "===== onActivityResult fail====");
		}
	}
	
	public static void setContext(Context context) {
		mContext = context;
		try {
			String sdk_class_name = "com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine";
			Class sdk_class = Class.forName(sdk_class_name);
        	Method sdk_method = sdk_class.getMethod("setContext", Context.class);
        	sdk_method.setAccessible(true);
            sdk_method.invoke(sdk_class, context);
		}catch(Exception e) {
			Log.e(TAG, "===== setContext fail====");
		}
	}
	
	public static void init(Context context ) {
		
		// An empty qq_appid counts as not configured, so the current mAppid is kept.
		if(Global.getOaSetInfo() != null && Global.getOaSetInfo().qq_appid != null &&  Global.getOaSetInfo().qq_appid.length() > 0) {//已经配置了qq_appid 就直接使用
			mAppid = Global.getOaSetInfo().qq_appid;
		}
		// Each of these two calls catches its own failure, so the SDK's init is still attempted if
		// either fails.
		setAppId(mAppid);
		setContext(context);
		Class sdk_class = null;
		try {
			String sdk_class_name = "com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine";
			sdk_class = Class.forName(sdk_class_name);
        	Method sdk_method = sdk_class.getMethod("init");
        	sdk_method.setAccessible(true);
            sdk_method.invoke(sdk_class);
		}catch(Exception e) {
			Log.e(TAG, "===== init fail====");
		}
		
		// sdk_class stays null only when Class.forName failed. If only init failed, setAppName is
		// still attempted.
		if(sdk_class != null) {
			try {
				// Any exception while resolving the resource or invoking is logged, and setAppName
				// is then not called.
				String app_name = context.getString(Utils.getResourcesIdentifier(context, "R.string.exmobi_app_name"));
				Method sdk_method = sdk_class.getMethod("setAppName", String.class);
	        	sdk_method.setAccessible(true);
	            sdk_method.invoke(sdk_class, app_name);
			}catch(Exception e) {
				Log.e(TAG, "===== setAppName fail====");
			}
		}
		
	}
	
	/**
	 * The appid argument goes to the SDK as given and is not stored in mAppid; the callback is
	 * stored even if the invoke fails.
	 */
	public static void login(String appid, Function call_back_f) {
		loginFunction = call_back_f ;
		try {
			String sdk_class_name = "com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine";
			Class sdk_class = Class.forName(sdk_class_name);
        	Method sdk_method = sdk_class.getMethod("login", String.class);
        	sdk_method.setAccessible(true);
            sdk_method.invoke(sdk_class, appid);
		}catch(Exception e) {
			Log.e(TAG, "===== login fail====");
		}
	}
	
	/**
	 * Null or empty input is ignored without a callback. Exceptions from building the NativeJson
	 * reach the outer catch, and exceptions from the callback reach the inner one.
	 */
	public static void onLoginResp(String data_str) {
		try {
			if (data_str != null && data_str.length() > 0) {
				NativeJson object = new NativeJson(data_str);
				try {
					if (loginFunction != null) {
						Object[] obj = new Object[] { object };
						loginFunction.call(obj);
					}
				} catch (Exception e) {
					Log.e(e.getMessage());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "onLoginFunction " + e.getMessage());
		}
	}
	
	public static void logout() {
		try {
			String sdk_class_name = "com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine";
			Class sdk_class = Class.forName(sdk_class_name);
        	Method sdk_method = sdk_class.getMethod("logout");
        	sdk_method.setAccessible(true);
            sdk_method.invoke(sdk_class);
		}catch(Exception e) {
			Log.e(TAG, "===== logout fail====");
		}
	}
	
	public static boolean isLogin() {
		boolean ret = false;
		try {
			String sdk_class_name = "com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine";
			Class sdk_class = Class.forName(sdk_class_name);
        	Method sdk_method = sdk_class.getMethod("isLogin");
        	sdk_method.setAccessible(true);
            Object obj = sdk_method.invoke(sdk_class);
            // A null or non-Boolean result, or any failure, yields false.
            if(obj != null && obj instanceof Boolean) {
            	ret = (Boolean)obj;
            }
		}catch(Exception e) {
			Log.e(TAG, "===== isLogin fail====");
		}
		return ret;
	}
	
	/**
	 * Each call replaces the callback that getUserInfoResp delivers to.
	 */
	public static void getUserInfo(String token, Function call_back_f) {
		mGetUserInfoFunction = call_back_f;
		try {
			String sdk_class_name = "com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine";
			Class sdk_class = Class.forName(sdk_class_name);
        	Method sdk_method = sdk_class.getMethod("getUserInfo", String.class);
        	sdk_method.setAccessible(true);
            sdk_method.invoke(sdk_class, token);
		}catch(Exception e) {
			Log.e(TAG, "===== getUserInfo fail====");
		}
	}
	
	/**
	 * Same flow as onLoginResp, but it delivers to the Function stored by getUserInfo.
	 */
	public static void getUserInfoResp(String data_str) {
		try {
			if (data_str != null && data_str.length() > 0) {
				NativeJson object = new NativeJson(data_str);
				try {
					if (mGetUserInfoFunction != null) {
						Object[] obj = new Object[] { object };
						mGetUserInfoFunction.call(obj);
					}
				} catch (Exception e) {
					Log.e(TAG, "===== getUserInfoResp fail====");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getUserInfoResp " + e.getMessage());
		}
	}
	
	/**
	 * Both the callback and the handler are stored for shareQQMessageResp; passing a null handler
	 * clears any handler left by an earlier share.
	 */
	public static void shareQQMessage(String json_msg, String share_img, int qq_share_type, String title, String url, String description, final Function call_back_f, final Handler background_handle) {
		mHandler = background_handle;
		shareFunction = call_back_f;
		try {
			String sdk_class_name = "com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine";
			Class sdk_class = Class.forName(sdk_class_name);
        	Method sdk_method = sdk_class.getMethod("shareQQMessage", String.class, String.class, Integer.class, String.class, String.class, String.class);
        	sdk_method.setAccessible(true);
            sdk_method.invoke(sdk_class, json_msg, share_img, qq_share_type, title, url, description);
		}catch(Exception e) {
			Log.e(TAG, "===== shareQQMessage fail====");
		}
	}
	
	
	/**
	 * The stored Function runs first, then the raw JSON string is posted to the handler if one is
	 * set. If the Function throws, the handler step is skipped and the handler stays set.
	 */
	public static void shareQQMessageResp(final String data_str) {
		try {
			if (data_str != null && data_str.length() > 0) {
				NativeJson object = new NativeJson(data_str);
				try {
					if (shareFunction != null) {
						Object[] obj = new Object[] { object };
						shareFunction.call(obj);
					}
					if(mHandler != null) {
						Message message = new Message();
						// 通知后台线程回调
						message.what = 231003;
						message.obj = data_str;
						mHandler.sendMessage(message);
						// Cleared so that a later response without a new share does not notify the
						// same handler again.
						mHandler = null;
					}
					
				} catch (Exception e) {
					Log.e(e.getMessage());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getUserInfoResp " + e.getMessage());
		}
	}
}
