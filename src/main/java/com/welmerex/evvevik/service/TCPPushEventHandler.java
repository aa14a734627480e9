/*
 * Drives the push client from a Handler: an alarm tick delivers EVENT_CHECK_MSG with a wake lock,
 * and each tick starts a worker thread that either logs in or drains waiting frames from the open
 * connection. Connect and read failures set mConnection to null, so the next tick logs in again.
 * mShouldReceiveMsgTimestamp holds the deadline by which the server must send something before an
 * idle connection is dropped. "P" frames are confirmed to the server and broadcast to the app,
 * while "A" and "L" frames carry the next interval. Each handled check or reset re-arms the alarm
 * through setTimer, and mThreadRunning keeps a new worker from starting while one is busy.
 */
package com.welmerex.evvevik.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.welmerex.evvevik.broadcast.MessageReceiver;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.NetworkUtil;
import com.welmerex.evvevik.util.Utils;

/**
 * XPush Service 的消息**
 * 
 */
public class TCPPushEventHandler extends Handler {

    /**
     * check push msg from server
     */
    public static final int EVENT_CHECK_MSG = 1;

    /**
     * connection broken and try login
     */
    public static final int EVENT_CONNECTION_RESET = 2;

    /**
     * Handled as a no-op in handleMessage.
     */
    public static final int EVENT_GET_PUSHLIST = 3;

    protected TCPPushConnection mConnection;

    // 持有client的context变量，便于广播消息给client
    public Context mContext;

    /**
     * Shared instance; its mContext is null until TCPPushService.onStart sets it, so messages are
     * sent to it only after that.
     */
    public static TCPPushEventHandler gInstance = new TCPPushEventHandler();

    /**
     * Wall-clock deadline in ms for hearing from the server; 0 counts as already passed, so the
     * next idle tick drops the connection.
     */
    private long mShouldReceiveMsgTimestamp = 0;

    // default 120 seconds, used until the server returns an interval
    private int reLoginTime = 120;

    // wake lock of the current timer tick, handed on to the worker thread
    private PowerManager.WakeLock mPendingWakeLock;

    // true while a connect or read thread is working on mConnection
    private volatile boolean mThreadRunning = false;

    /**
     * EVENT_CHECK_MSG passes its wake lock to handleTimerCheck through mPendingWakeLock; if a
     * worker takes it, the field is nulled and the worker releases it, otherwise the finally here
     * does, so each lock is released once.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case EVENT_CHECK_MSG:
            PowerManager.WakeLock wakelock = (PowerManager.WakeLock) msg.obj;

            try {
                mPendingWakeLock = wakelock;
                handleTimerCheck();
            } catch (Exception e) {
                Log.debugMessage("TCPPushEventHandler.handleMessage(): "
                        + e.getMessage());
            } finally {
                if (mPendingWakeLock != null)
                    mPendingWakeLock.release();
                mPendingWakeLock = null;
                // Re-arming in finally keeps the tick chain going even when the check threw.
                setTimer(mContext, TCPPushConfig.TIMER_INTERVAL);
            }
            break;

        case EVENT_CONNECTION_RESET:
            // Only forgets the connection without closing it; the next tick finds null and logs in
            // again.
            handleConnectionReset(); // 在收到连接socket的建立者重新建立联系
            setTimer(mContext, TCPPushConfig.TIMER_INTERVAL);
            break;
        case EVENT_GET_PUSHLIST:
           
            break;
        default:
            super.handleMessage(msg);
            break;
        }
    }

    public void handleTimerCheck() {

        // A tick that arrives while a worker is still busy does nothing, and handleMessage
        // releases its wake lock.
        if (mThreadRunning)
            return;

        // Clearing the deadline means that, once the network is back, an existing connection with
        // no data waiting is dropped on the first tick and rebuilt.
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            mShouldReceiveMsgTimestamp = 0;

            Log.e("TCPPushEventHandler.handleTimerCheck(): Network is NOT Available!");
            return;
        }

        // Moves the wake lock into the worker so the device stays awake until the connect or read
        // finishes; handleMessage then sees null and leaves it alone.
        final PowerManager.WakeLock lock = mPendingWakeLock;
        mPendingWakeLock = null;
        mThreadRunning = true;
        // With no connection, the worker connects and sends the identity frame, then allows
        // RETRY_LOGIN_INTERVAL for the server's first reply.
        if (mConnection == null) {
            mConnection = new TCPPushConnection(this);
            new Thread() {

                public void run() {
                    try {
                    if (mConnection != null
                            && mConnection.buildConnection(mContext)) {
                        mShouldReceiveMsgTimestamp = System.currentTimeMillis()
                                + TCPPushConfig.RETRY_LOGIN_INTERVAL;
                    } else {
                        // A failed connect clears the field so the next tick tries again.
                        mConnection = null;
                    }
                    } finally {
                        mThreadRunning = false;
                        if (lock != null)
                            lock.release();
                    }
                };
            }.start();

        } else {
            new Thread() {

                public void run() {

                    try {
                        // available() reports only bytes already buffered, so a tick with nothing
                        // waiting takes the idle branch instead of blocking in receiveMsg.
                        if (mConnection != null
                                && mConnection.mInputStream.available() != 0) {
                            do {
                                String line[] = mConnection.receiveMsg();
                                // Command "P" is a push whose text splits on "##" into content and
                                // message id, with an optional third field.
                                if (line[1].equalsIgnoreCase("P")
                                        && line[0].length() > 0) {
                                    // 推送消息的命令字是 "P"
                                    String[] pushMsg = line[0].split("##");
                                    // The type is always "Notify", so the type test below always
                                    // passes and MessageConfirm alone decides whether the push is
                                    // delivered.
                                    String pushMsgType = "Notify";
                                    String pushMsgID = pushMsg[1];
                                    // The push is broadcast only after its confirmation frame was
                                    // written; if the confirmation fails, nothing is delivered.
                                    if (mConnection != null
                                            && mConnection
                                                    .MessageConfirm(pushMsgID)
                                            && (pushMsgType
                                                    .equalsIgnoreCase("Notify") || pushMsgType
                                                    .equalsIgnoreCase("App"))) {
                                        Intent derectPushIntent = new Intent();
                                        String pushMsgContent = pushMsg[0];
                                        String bomb = null;
                                        // A third field of "bomb" sends the package's ".bomb"
                                        // broadcast instead and returns from run, leaving any
                                        // further buffered frames for a later tick.
                                        if (pushMsg.length == 3) {
                                            pushMsgID = pushMsg[1];
                                            bomb = pushMsg[2];
                                            if (bomb.equalsIgnoreCase("bomb")) {
                                                Log.d("bomb---" + pushMsgID);
                                                derectPushIntent
                                                        .setAction(mContext
                                                                .getApplicationInfo().packageName
                                                                + ".bomb");
                                                mContext.sendBroadcast(derectPushIntent);
                                                return;

                                            }
                                        }
                                        Log.i("TCPPushEventHandler----message---"
                                                + pushMsgContent);
                                        onPush(pushMsgContent, pushMsgID);
                                    }
                                }

                                // "A" and "L" replies carry an interval after one leading
                                // character; the deadline becomes that many seconds plus 30, so
                                // "x270" gives 300 s, and a non-numeric value gives 300 + 30.
                                if (line[1].equalsIgnoreCase("A")
                                        || line[1].equalsIgnoreCase("L")) {
                                    if (line[0].length() > 0) {
                                        int nextInterval = Utils.parseToInt(
                                                line[0].substring(1), 300);
                                        nextInterval += 30; // 在服务器返回间隔的基础上 +
                                                            // 30s
                                        reLoginTime = nextInterval;

                                        mShouldReceiveMsgTimestamp = 0;
                                        mShouldReceiveMsgTimestamp = System
                                                .currentTimeMillis()
                                                + (nextInterval * 1000);
                                    }
                                }

                                // Each push extends the deadline by reLoginTime, which is 120 s
                                // until an "A" or "L" reply sets it.
                                if (line[1].equalsIgnoreCase("P")
                                        && line[0].length() > 0) {
                                    mShouldReceiveMsgTimestamp = 0;
                                    mShouldReceiveMsgTimestamp = System
                                            .currentTimeMillis()
                                            + (reLoginTime * 1000);

                                }

                            } while (mConnection.mInputStream.available() > 0);

                        } else {
                            // On an idle tick the connection is kept until the deadline passes,
                            // then it is closed and cleared so the following tick logs in again.
                            Log.e("TCPPushEventHandler.handleTimerCheck(): No msg form server!");
                            if (System.currentTimeMillis() > mShouldReceiveMsgTimestamp
                                    && mConnection != null) {

                                mConnection.release();
                                mConnection = null;
                            }

                        }

                    } catch (Exception e) {

                        // Any exception in the drain loop drops the connection so the next tick
                        // starts with a fresh login.
                        Log.debugMessage("TCPPushEventHandler.handleTimerCheck(): "
                                + e.getMessage());

                        if (mConnection != null)
                            mConnection.release();
                        mConnection = null;
                    } finally {
                        // Clearing the flag lets the next tick start a worker; the wake lock taken
                        // from the tick is released here.
                        mThreadRunning = false;
                        if (lock != null)
                            lock.release();
                    }
                };
            }.start();
        }
    }

    /**
     * host:port of the push server's TCP side: the mail account's PNS_TCP policy.
     */
    public String getTcpPushHost(Context c) {
        // Looks up the signed-in account from preferences; the returned policy value may carry
        // ":port", which buildConnection splits off.
        String userid = ActivityUtil.getPreference(c, AppConstants.currentMail, "");
        return Services.mailPolicy.getMailPolicyInfoListByAccountId(userid).get(AppConstants.pnsTcp);
    }

    /**
     * Hands a received push on: the mail module fetches the new mail in the background.
     */
    protected void onPush(String pushMsgContent, String pushMsgID) {
        // The broadcast action is the package name plus ".pns.push", and the push text travels in
        // the "messagecontent" extra.
        Intent derectPushIntent = new Intent();
        derectPushIntent.putExtra("messagecontent", pushMsgContent);
        derectPushIntent.setAction(mContext.getApplicationInfo().packageName + ".pns.push");
        mContext.sendBroadcast(derectPushIntent);
    }

    /**
     * 重置mConnection，下次运行handleTimerCheck()会自动重新登录
     */
    public void handleConnectionReset() {
        // Drops the reference without closing it; handleTimerCheck then takes the login branch.
        mConnection = null;
    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm delaytime ms from now that broadcasts the timer action to
     * MessageReceiver; because the intent and request code 0 stay the same, each call replaces the
     * pending alarm instead of adding another.
     */
    public void setTimer(Context context, int delaytime) {

        Intent intent = new Intent(context, MessageReceiver.class);
        intent.setAction(context.getApplicationInfo().packageName
                + ".evvevik.tcp.timer");
        // Lets the broadcast reach the receiver even while the app is in the stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long firstime = System.currentTimeMillis();

        // Global is re-initialised when its config is missing or when the data root, ip or port is
        // empty.
        String dataRootPath = Global.getGlobal().dataRootPath;
        if (Global.getGlobal().getConfig() == null)
            Global.getGlobal().init(context);
        String ip = Global.getGlobal().getConfig().ip;
        String port = Global.getGlobal().getConfig().port;
        if (dataRootPath == null
                || dataRootPath.trim().length() <= 0
                || ip == null
                || ip.trim().length() <= 0
                || port == null
                || port.trim().length() <= 0)
            Global.getGlobal().init(context);

        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, firstime + delaytime, sender);
    }
}
