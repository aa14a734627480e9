/*
 * Android service that decides at creation whether TCP push is enabled for the signed-in mail
 * account and, if it is, starts the alarm chain. Each later start with the timer extra becomes an
 * EVENT_CHECK_MSG carrying a fresh partial wake lock. A start with the network-change extra posts
 * EVENT_CONNECTION_RESET so the handler logs in again. When push is off, the service stops itself,
 * and a timer start that arrives anyway releases its lock and stops it again.
 */
package com.welmerex.evvevik.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.Log;

import java.util.HashMap;

public class TCPPushService extends Service {
    /**
     * Set true only when the account's pnsenable policy is exactly "Y"; timer starts check it
     * before posting a check.
     */
    private boolean istarttcp = false;

    @Override
    public void onCreate() {

        super.onCreate();

        Log.e("TCPPushService.onCreate(): Service started! ");
        // Runs first because setTimer below reads Global's config.
        intiGlobal(this);

        String userid = ActivityUtil.getPreference(TCPPushService.this,
                AppConstants.currentMail, "");
        // With no account signed in nothing is decided here: istarttcp stays false, so the first
        // timer start stops the service.
        if (userid != null && userid.trim().length() > 0) {
            HashMap<String, String> mailPolicylist = Services.mailPolicy
                    .getMailPolicyInfoListByAccountId(userid);
            Log.debugMessage("TCPPushService.onCreate(): Service pns "
                    + mailPolicylist.get(AppConstants.pnsenable));
            if ((mailPolicylist.get(AppConstants.pnsenable) != null)
                    && ("Y".equals(mailPolicylist.get(AppConstants.pnsenable)))) {
                istarttcp = true;
                // The first alarm fires RECEIVE_TIMEOUT ms after creation.
                TCPPushEventHandler.gInstance.setTimer(TCPPushService.this,
                        TCPPushConfig.RECEIVE_TIMEOUT);
            } else {
                istarttcp = false;
                TCPPushService.super.stopSelf();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {

        if (intent != null
                && intent.getBooleanExtra("com.welmerex.timer", false)) {

            Log.e("TCPPushService.onStart(): EVENT_CHECK_MSG ");

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running until the handler or its worker thread
            // releases it.
            PowerManager.WakeLock wl = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, TCPPushService.class
                            .getName());
            wl.acquire();
            TCPPushEventHandler.gInstance.mContext = this;
            Message msg = Message.obtain();
            msg.what = TCPPushEventHandler.EVENT_CHECK_MSG;
            msg.obj = wl;
            // When push is off, the lock is released at once and the service stops instead of
            // checking.
            if (istarttcp) {
                TCPPushEventHandler.gInstance.sendMessage(msg);
            } else {
                wl.release();
                TCPPushService.this.stopSelf();
            }
        }
        // This test is separate from the timer one, so an intent carrying both extras triggers
        // both a check and a reset.
        if (intent != null
                && intent.getBooleanExtra("com.welmerex.tcppush.net.change",
                        false)) {
            Log.e("TCPPushService.onStart(): com.welmerex.tcppush.net.change! ");
            TCPPushEventHandler.gInstance.mContext = this;
            TCPPushEventHandler.gInstance
                    .sendEmptyMessage(TCPPushEventHandler.EVENT_CONNECTION_RESET);
        }

        super.onStart(intent, startId);
    }

    /**
     * Re-initialises Global when its data root, config, ip or port is missing or blank; the
     * parameter is only passed on to init.
     */
    private void intiGlobal(Context mContext) {
        if (null == Services.context) {
            Services.context = getApplicationContext();
        }
        if (Global.getGlobal().dataRootPath == null
                || Global.getGlobal().dataRootPath.trim().length() <= 0
                || Global.getGlobal().getConfig() == null
                || Global.getGlobal().getConfig().ip == null
                || Global.getGlobal().getConfig().ip.trim().length() <= 0
                || Global.getGlobal().getConfig().port == null
                || Global.getGlobal().getConfig().port.trim().length() <= 0)
            reStart(mContext);
    }

    private void reStart(Context mContext) {
        Global.getGlobal().init(mContext);
    }
}
