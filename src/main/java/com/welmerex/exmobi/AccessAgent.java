/*
 * Builds an RSA-encrypted, Base64 "accessinfo" string from the package name, app id and the access
 * code registered through init, appends it to a caller's URL and fetches a token on a background
 * HttpThread. The result returns through mHandler, which caches the token and then passes it to
 * the listener set by the most recent getToken call. A cache hit answers at once, on the caller's
 * thread, without a request. All state is static and shared, and init creates the token cache that
 * storeToken writes to, so init is expected to run before any token arrives.
 */
package com.welmerex.exmobi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welmerex.exmobi.net.HttpThread;
import com.welmerex.exmobi.utils.RSAUtil;
import com.welmerex.exmobi.utils.Utils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AccessAgent {
    /**
     * Default app id, substituted wherever a null or empty app id is given to init or
     * getAccessCodeByAppid.
     */
    public static final String mExmobiAppid = "androidExmobiApp";

    /**
     * Replaced on every getToken call, so a response still in flight is delivered to whichever
     * listener was set last.
     */
    private static OnAccessListener mOnAccessListener = null;
    /**
     * Encrypted accessinfo that includes the current timestamp; this is what is actually sent.
     */
    private static String mAccessInfo = null;
    /**
     * Encrypted accessinfo built before the timestamp is filled in, used to form the cache key.
     */
    private static String mTmpAccessInfo = null;
    /**
     * Token cache keyed by URL plus the timestamp-free accessinfo; entries are removed by delayed
     * runnables posted in storeToken.
     */
    private static Map<String, Token> mTokenMap = null;
    /**
     * Access codes per app id, filled by init.
     */
    private static Map<String, String> mAppAccessCodeMap = null;

    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only message code 4096 is handled; obj carries the Response and the "tmpurl"
                // extra carries the cache key that getToken passed to HttpThread.
                case 4096:
                    Response response = (Response) msg.obj;
                    Bundle bundle = msg.getData();
                    String url = bundle.getString("tmpurl");
                    // Caching before the callback means a getToken call made from inside the
                    // listener already finds this token.
                    storeToken(response, url);
                    getTokenCallback(response);
                    break;
            }
        }
    };

    /**
     * Returns "" rather than null when init has not run or the app id was never registered; a null
     * or empty appid looks up the default id.
     */
    public static String getAccessCodeByAppid(String appid){
        if (appid == null || appid.length() <= 0){
            appid = mExmobiAppid;
        }

        return (mAppAccessCodeMap != null && mAppAccessCodeMap.containsKey(appid))? mAppAccessCodeMap.get(appid):"";
    }

    /**
     * Registering the same app id again overwrites its access code; the context is not used here.
     */
    public static void init(Context context, String accessCode, String appId) {
        if(mAppAccessCodeMap == null){
            mAppAccessCodeMap = new HashMap<String, String>();
        }

        String appid = mExmobiAppid;
        if(appId != null && appId.length() > 0){
            appid = appId;
        }

        mAppAccessCodeMap.put(appid, accessCode);

        if (mTokenMap == null) {
            mTokenMap = new HashMap<String, Token>();
        }
    }

    /**
     * Overload that sends results by reflection to the static setTokenResponse of the named engine
     * class, with no thread attached; any reflection failure is printed and swallowed.
     */
    public static void getToken(final Context context, String url, final String appid) {
        getToken(context, url, new OnAccessListener() {
            @Override
            public void onResult(int result, String tokenText, String message, String expiresIn, Thread httpthread) {
                String className = "com.welmerex.gaea.export.accessauth.ExmobiSdkAccessAuthEngine";
                try {
                    Class clss = Class.forName(className);
                    java.lang.reflect.Method method = clss.getMethod("setTokenResponse", Integer.class, String.class, String.class, String.class);
                    method.setAccessible(true);
                    // The int result is boxed to Integer to match the declared parameter; because
                    // the method is static, the Class receiver is ignored.
                    method.invoke(clss,result, tokenText, message, expiresIn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null, appid);

    }

    /**
     * Returns without a callback if context, url or listener is null, or if the timestamped
     * accessinfo cannot be encrypted.
     */
    public static void getToken(Context context, String url, OnAccessListener listener, Thread httpthread, String appid) {
        if (context == null || url == null || listener == null) {
            return;
        }

        mOnAccessListener = listener;
        // Cleared so that values from a previous call cannot leak into this request.
        mAccessInfo = null;
        mTmpAccessInfo = null;

        if (getAccessInfo(context, appid)) {
            String tmpUrl = url + "?accessinfo=" + mTmpAccessInfo; // 不含时间戳的 accessinfo，用作 token 缓存的 key
            String tmpUrl2 = url + "?accessinfo=" + mAccessInfo; // 实际请求的 url
            if (mTokenMap != null && !mTokenMap.isEmpty()) {
                Token token = mTokenMap.get(tmpUrl);
                if (token != null) {
                    mOnAccessListener.onResult(0,
                            token.getTokenText(), token.getMessage(), token.getExpiresIn(), httpthread);
                    return;
                }
            }
            // HttpThread gets both the real URL and the cache key, so the key can travel back with
            // the response to storeToken.
            HttpThread thread = new HttpThread(mHandler, tmpUrl2, httpthread, tmpUrl);
            thread.start();
        }
    }

    /**
     * With appid "app1", the package name is blanked and the plaintext reads
     * "packagename=|apppluginid=app1|accesscode=<code>|timestamp=<ms>"; with a null appid the
     * package name stays and apppluginid is empty.
     */
    private static boolean getAccessInfo(Context context, String appid) {
        mAccessInfo = "packagename=packagenamevalue|apppluginid=apppluginidvalue|accesscode=accesscodevalue|timestamp=timestampvalue";
        String pkgname = context.getPackageName();

        if(appid != null && appid.length() > 0){
            pkgname = "";
        }
        String accesscode = getAccessCodeByAppid(appid);

        mAccessInfo = mAccessInfo.replace("packagenamevalue", pkgname);
        mAccessInfo = mAccessInfo.replace("apppluginidvalue", appid != null ? appid : "");
        mAccessInfo = mAccessInfo.replace("accesscodevalue", accesscode);

        try {
            // The timestamp placeholder is still literal at this point, so the cache key does not
            // vary with time; if this step fails the key becomes empty, but the request still goes
            // ahead.
            mTmpAccessInfo = Utils.base64Encode(RSAUtil.rsaEncrypt(mAccessInfo.getBytes()));
            // '+' is replaced because the value goes into a query string unencoded, where '+'
            // would be read as a space.
            mTmpAccessInfo = mTmpAccessInfo.replace("+", "_");
        } catch (Exception e) {
            mTmpAccessInfo = "";
        }
        mAccessInfo = mAccessInfo.replace("timestampvalue", "" + System.currentTimeMillis());
        try {
            mAccessInfo = Utils.base64Encode(RSAUtil.rsaEncrypt(mAccessInfo.getBytes()));
            mAccessInfo = mAccessInfo.replace("+", "_");
        } catch (Exception e) {
            // Failing here returns false, so getToken sends no request and the listener is never
            // called.
            e.printStackTrace();
            mAccessInfo = "";
            return false;
        }
        return true;
    }

    /**
     * Only responses with code 0 are cached.
     */
    private static void storeToken(Response response, final String url) {
        if ((response != null) && (response.getCode() == 0)) {
            mTokenMap.put(url, response.getToken());
            int expiresIn = 1800;
            try {
                // A non-numeric or null expiresIn throws NumberFormatException and keeps 1800. For
                // example, "7200" schedules removal after (7200-60)*1000 = 7140000 ms; a value of
                // 60 or less gives a zero or negative delay, so the entry is removed almost at
                // once.
                expiresIn = Integer.parseInt(response.getToken().getExpiresIn());
            } catch (NumberFormatException e) {}
            mHandler.postDelayed(new Runnable() { // 过期前 60 秒从缓存中移除该 url 对应的 token
                @Override
                public void run() {
                    mTokenMap.remove(url);
                }
            }, (expiresIn - 60) * 1000); // 1000 毫秒是一秒
        }
    }

    /**
     * Failure codes also reach the listener, but only when the response carries a token; a null
     * response or token produces no callback.
     */
    private static void getTokenCallback(Response response) {
        if (response != null) {
            int result = response.getCode();
            Token token = response.getToken();
            if (token != null) {
                mOnAccessListener.onResult(result, token.getTokenText(),
                        token.getMessage(),token.getExpiresIn(), response.getHttpthread());
            }
        }
    }

}
