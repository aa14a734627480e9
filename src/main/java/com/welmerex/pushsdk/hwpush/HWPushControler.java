/*
 * Keeps one shared controller that owns a HuaweiApiClient for the push API, bound to the Activity
 * last passed to creatConnect. On every successful connection it requests a push token on a
 * background thread. The token itself is not returned here; it arrives later through the
 * receiver's onToken callback. Connection failures are handled in one of three ways: the error is
 * handed to HMS for user resolution on the main thread, the client is rebuilt for two session
 * errors, or the SDK falls back to the "TCP" push service. reConnect and the fallback both rely on
 * creatConnect having stored an Activity first.
 */
package com.welmerex.pushsdk.hwpush;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.welmerex.pushsdk.PushManager;
import com.welmerex.pushsdk.utils.Log;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.PushException;
import com.huawei.hms.support.api.push.TokenResult;

/**
 * Acts as its own connection and failure listener, so every client it builds reports back to the
 * same shared instance.
 */
public class HWPushControler implements
        HuaweiApiClient.ConnectionCallbacks,
        HuaweiApiClient.OnConnectionFailedListener {

    public static final String TAG = "HWPushControler------";

    public static final String EXTRA_RESULT = "intent.extra.RESULT";

    /**
     * Created on the first call to getPushInstance and reused after that, so client and mActivity
     * are shared by all callers.
     */
    private static HWPushControler sPushControler;
    /**
     * Replaced on each connect or rebuild; callbacks and the token, status and delete calls always
     * use whichever client is current.
     */
    private HuaweiApiClient client;
    /**
     * Serves as the builder context, the source of the main looper and finishing checks, and the
     * context for the fallback service start.
     */
    private Activity mActivity;

    public static HWPushControler getPushInstance() {
        if (sPushControler == null) {
            sPushControler = new HWPushControler();
        }
        return sPushControler;
    }

    /**
     * A new client is built only when none exists or the current one is neither connected nor
     * connecting. If it is live and the same Activity is passed, nothing happens. If it is live
     * and a different Activity is passed, the old client is disconnected and a new one is bound to
     * the new Activity.
     */
    public void creatConnect(Activity activity) {
        //第一步：构建HuaweiApiClient实例
        if (client == null || (!client.isConnected() && !client.isConnecting())) {
            mActivity = activity;
            client = new HuaweiApiClient.Builder(activity)
                    .addApi(HuaweiPush.PUSH_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            //第二步：连接华为移动服务
            client.connect();
        } else if (!mActivity.equals(activity)){
            mActivity = activity;
            // The old client is disconnected before the reference is overwritten so it does not
            // stay connected alongside the new one.
            client.disconnect();
            client = new HuaweiApiClient.Builder(activity)
                    .addApi(HuaweiPush.PUSH_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            //第二步：连接华为移动服务
            client.connect();
        }
    }

    /**
     * Rebuilds the client unconditionally from the stored Activity, whatever state the current
     * client is in; does nothing if creatConnect never ran.
     */
    public void reConnect() {
        if (mActivity != null) {
            if (client != null) {
                client.disconnect();
            }
            client = new HuaweiApiClient.Builder(mActivity)
                    .addApi(HuaweiPush.PUSH_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            //第二步：连接华为移动服务
            client.connect();
        }
    }

    public void disconnect() {
        if (client != null) {
            client.disconnect();
        }
    }

    // 连接建立成功，执行同步接口的调用
    @Override
    public void onConnected() {
        // Fires after every successful connect, including reconnects, so each one triggers a fresh
        // token request.
        Log.e(TAG +"HuaweiApiClient 连接成功");

        //拿令牌：getTokenSync
        getTokenSync();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e(TAG +"HuaweiApiClient 连接断开");
        // The same client is reconnected only while its Activity is alive; otherwise the
        // connection stays suspended.
        if (mActivity != null && !mActivity.isFinishing()) {
            client.connect();
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG +"HuaweiApiClient连接失败，错误码：" + connectionResult.getErrorCode());
        // Captured as a final local so the posted Runnable can read it.
        final int errorCode = connectionResult.getErrorCode();
        // Goes through the shared instance, which is this same object, so the failed client is
        // disconnected before any recovery starts.
        getPushInstance().disconnect();
        if (HuaweiApiAvailability.getInstance().isUserResolvableError(connectionResult.getErrorCode())) {
            Log.e(TAG +"isUserResolvableError");
            if (mActivity != null) {
                // resolveError shows UI, so it is posted to the Activity's main looper whatever
                // thread delivered this callback.
                Handler handler = new Handler(mActivity.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the Activity may finish between posting and
                        // running.
                        if (mActivity != null && !mActivity.isFinishing()) {
                            HuaweiApiAvailability.getInstance().resolveError(mActivity, errorCode, 1000);
                        }
                    }
                });
            }
        } else {
            Log.e(TAG +"otherError");
            String showmessage = "";
            // The switch only chooses a log message. The exceptions are 907135003 and 907135006,
            // which rebuild the client and return. Every other code, unlisted ones included
            // (logged as an empty string), reaches the TCP fallback below.
            switch (errorCode) {
                case 3:
                    showmessage = "华为移动服务被禁用了，请到设备系统设置中启用";
                    break;
                case 8:
                    showmessage = "内部接口出现异常，请联系华为方支持人员";
                    break;
                case 9:
                    showmessage = "设备上安装的华为移动服务应用有伪造嫌疑，请确认华为移动服务应用来源是否正确";
                    break;
                case 10:
                    showmessage = "aidl连接成功但是获取不到aidl句柄，一般是开发配置错误导致";
                    break;
                case 13:
                    showmessage = "华为移动服务版本过低时，弹出升级对话框，此时用户取消了升级";
                    break;
                case 14:
                    showmessage = "华为移动服务版本过低时，弹出升级引导，在下载升级包时超时了";
                    break;
                case 21:
                    showmessage = "设备版本太低，HMS支持的android最低版本为Android4.0.3";
                    break;
                case 6002:
                    showmessage = "应用的鉴权信息不存在";
                    break;
                case 6003:
                    showmessage = "证书指纹校验：证书指纹错误\n" +
                            "1、检查是否在华为开发者联盟上配置了正确的证书指纹。登录开发者联盟，点击“管理中心”，在“我的产品”点击需要检查证书指纹应用的服务，在“产品服务列表”界面检查“SHA256证书指纹”配置的信息是否和获取的指纹证书一致，如果不一致请修改，修改后请等待10分钟后清理华为移动服务缓存。\n" +
                            "2、如果检查都正确，请联系华为方支持人员。";
                    break;
                case 6004:
                    showmessage = "接口鉴权：权限不存在，未在联盟上申请";
                    break;
                case 6005:
                    showmessage = "接口鉴权：未授权";
                    break;
                case 6006:
                    showmessage = "接口鉴权：授权过期";
                    break;
                //SDK通用错误码
                case 907135000:
                    showmessage = "传入的参数错误";
                    break;
                case 907135001:
                    showmessage = "内部错误，表示内部出现异常且无法恢复，请联系华为方支持人员";
                    break;
                case 907135002:
                    showmessage = "服务不存在，调用的接口不存在,请检查构建HuaweiApiClient时设置的API是否正确";
                    break;
                case 907135003:
                    showmessage = "ApiClient对象无效";
                    Log.e(TAG +showmessage);
                    // Returning here skips the TCP fallback so the rebuilt client gets its chance
                    // to connect.
                    reConnect();
                    return;
                case 907135004:
                    showmessage = "调用AIDL超时,此错误码只出现在开发者直接调用await接口时，请尝试将超时时间参数加大。如果觉得已经影响业务，请联系华为方支持人员";
                    break;
                case 907135005:
                    showmessage = "当前区域不支持此业务";
                    break;
                case 907135006:
                    showmessage = "AIDL连接session无效";
                    Log.e(TAG +showmessage);
                    reConnect();
                    return;
                //调用网关相关错误码
                case 907135700:
                    showmessage = "调用网关查询应用scope失败,请检查当前应用是否在华为开发者联盟创建并申请相关服务。如果检查都正确，请联系华为方支持人员";
                    break;
                case 907135701:
                    showmessage = "OpenGW没有配置scope,请检查当前应用是否在华为开发者联盟创建并申请相关服务。如果检查都正确，请联系华为方支持人员";
                    break;
                case 907135702:
                    showmessage = "OpenGW没有配置指纹证书,\n" +
                            "1、请检查手机网络是否可以正常访问互联网。\n" +
                            "2、检查是否在华为开发者联盟上配置了正确的证书指纹。登录开发者联盟，点击“管理中心”，在“我的产品”点击需要检查证书指纹应用的服务，在“产品服务列表”界面检查“SHA256证书指纹”配置的信息是否和获取的指纹证书一致，如果不一致请修改，修改后请等待10分钟左右生效。\n" +
                            "3、如果检查都正确，请联系华为方支持人员。";
                    break;
                case 907135703:
                    showmessage = "OpenGW没有配置Permission,请检查当前应用是否在华为开发者联盟创建并申请相关服务。如果检查都正确，请联系华为方支持人员";
                    break;
                default:
                    break;
            }
            Log.e(TAG +showmessage);
            if (mActivity != null) {
                // Falls back to the SDK's own "TCP" push service when HMS cannot be used.
                PushManager.getPushInstance().startPushService("TCP", mActivity.getApplicationContext(), null);
            } else {
                Log.e(TAG +"启动的页面不存在");
            }
        }
    }

    /**
     * 获取push token
     */
    public void getTokenSync() {
        // If the client is not connected, this only starts a connection; its onConnected callback
        // then calls back here. Otherwise await would block, so the request runs on a new thread.
        // A return code of 0 only means the request was accepted, and the token arrives by
        // broadcast.
        if (!client.isConnected()) {
            Log.e(TAG +"获取token失败，原因：HuaweiApiClient未连接");
            client.connect();
        } else {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Log.e(TAG +"同步接口获取push token");
                    PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(client);
                    TokenResult result = tokenResult.await();
                    if (result.getTokenRes().getRetCode() == 0) {
                        Log.e(TAG +"获取push token 成功，等待广播");
                        //onToken广播返回
                    } else {
                        Log.e(TAG +"获取push token 失败，code = " + result.getTokenRes().getRetCode());
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * 获取PUSH服务连接状态，异步接口
     */
    private void getPushStatus() {

        // Same connect-or-run pattern as getTokenSync; the state is not read back here.
        if (!client.isConnected()) {
            Log.e(TAG +"获取PUSH连接状态失败，原因：HuaweiApiClient未连接");
            client.connect();
        } else {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Log.e(TAG +"开始获取PUSH连接状态");
                    HuaweiPush.HuaweiPushApi.getPushState(client);
                }
            };
            thread.start();
        }

    }

    /**
     * 删除Token，异步接口
     * @param token push token
     */
    private void deleteToken(final String token) {

        // A null or empty token is skipped without a call. A PushException is only logged, so
        // callers never learn whether the deletion succeeded.
        if (!client.isConnected()) {
            Log.e(TAG +"注销token失败，原因：HuaweiApiClient未连接");
            client.connect();
        } else {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Log.i(TAG +"删除Token：" + token);
                    //如果有Token，可以调用删除接口
                    if (!TextUtils.isEmpty(token)) {
                        try {
                            HuaweiPush.HuaweiPushApi.deleteToken(client, token);
                        } catch (PushException e) {
                            Log.e(TAG +"删除Token失败:" + e.getMessage());
                        }
                    }
                }
            };
            thread.start();
        }

    }

}
