/*
 * Asks an installed MobileArk app for single sign-on over broadcasts and hands the reply to an
 * SSOConnectStatusListener. startConnectSSO first checks that a target package is installed. On a
 * worker thread it then registers a receiver for the reply action, broadcasts a base64-encoded
 * request carrying this app's package name and version, and posts a 90-second timeout to the
 * handler. The receiver accepts only a reply whose appid matches this app; it cancels the timeout
 * and fills the listener before calling finishCallBack. Reply and timeout both run onDestroy,
 * which unregisters the receiver and clears the context and the singleton.
 */
package com.welmerex.mobileark.sso;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.welmerex.mobileark.common.util.Utils;

import java.util.HashMap;
import java.util.Set;

public class MobileArkSSOAgent
{
    /**
     * Cleared by onDestroy, so getInstance after a finished connection builds a new agent.
     */
    private static MobileArkSSOAgent maObject;
    
    private Context mContext;
    
    /**
     * Guards unregisterReceiver so it runs only while the receiver is actually registered.
     */
    private boolean isregisterReceiver;
    
    public final String APPID_PARAM = "appid";
    
    public final String APPVERSION_PARAM = "appversion";
    
    public final String BROADCASE_SSOCONNECT = "com.welmerex.mobileark.sso.connect";
    
    public final String BROADCASE_SSOCONNECT_RES = "com.welmerex.mobark3.sdk.sso.connect";
    
    /**
     * Names of extras read from the reply; both values arrive base64-encoded.
     */
    private final String BROADCASE_RESULTCODE = "resultcode";
    
    private final String BROADCASE_RESULTMESSAGE = "resultmessage";
    
    /**
     * May list several packages separated by '|'; an empty value falls back to the default name. A
     * new agent built after onDestroy starts again from this default.
     */
    private String arkpackagename = "com.welmerex.mobileark";
    
    /**
     * Set to null after finishCallBack, so a later reply or timeout finds no listener to report
     * to.
     */
    private SSOConnectStatusListener ssoconnetlistener;
    
    private Handler ssoconnethandler;
    
    Message msg = new Message();
    
    private MobileArkSSOAgent()
    {
    	
    }
    
    /**
     * The no-argument Handler binds to the Looper of the calling thread, so startConnectSSO must
     * run on a thread that has one. handleMessage serves both what 0 (no MobileArk installed) and
     * what 1 (the timeout). It tears down first, then reports "-1" with a fixed failure text
     * unless the listener already holds status "0".
     */
    private void inithandler()
    {
        ssoconnethandler = null;
        ssoconnethandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                onDestroy();
                if (ssoconnetlistener != null)
                {
                    if (!ssoconnetlistener.getStatus())
                    {
                        ssoconnetlistener.setStatus("-1");
                        ssoconnetlistener.setMessage("无法启动，连接MobileArk失败！");
                        ssoconnetlistener.finishCallBack();
                        ssoconnetlistener = null;
                    }
                }
                
            }
            
        };
    }
    
    /**
     * After onDestroy this returns a fresh agent, so a package name set earlier is lost and the
     * default applies again.
     */
    public static MobileArkSSOAgent getInstance()
    {
        if (maObject == null)
        {
            maObject = new MobileArkSSOAgent();
        }
        return maObject;
    }
    
    public void setMobilearkPackagename(String packagename)
    {
        arkpackagename = packagename;
    }
    
    /**
     * Only the first non-null Context is kept, as its application context; later calls reuse it
     * until onDestroy clears it.
     */
    public void startConnectSSO(Context context,
        SSOConnectStatusListener listener)
    {
        ssoconnetlistener = listener;
        if (mContext == null)
        {
            mContext = context.getApplicationContext();
        }
        Log.i("MKSDK", "startConnectSSO");
        inithandler();
        if (ssoconnethandler == null)
        {
            inithandler();
        }
        Intent startark = new Intent();
        if (isHasMobileArk(arkpackagename, context))
        {
            Log.i("MKSDK", "HasMobileArk");
            ComponentName comp = new ComponentName(arkpackagename,
                "com.welmerex.mobileark.push.TCPPushService");
            startark.setComponent(comp);
            // A receiver that is still registered means an earlier request is pending; it is
            // removed and the thread waits 20 seconds before registering again.
            new Thread()
            {
                @Override
                public void run()
                {
                	if(isregisterReceiver)
                	{
	                    mContext.unregisterReceiver(receiver);
	                    isregisterReceiver = false;
						try {
							sleep(20 * 1000);
						} catch (InterruptedException e) { 
							e.printStackTrace();
						}
                	}
                    // onDestroy may have cleared mContext in the meantime, for example during the
                    // 20-second wait, and then nothing is sent.
                    if (mContext == null)
                    {
                        return;
                    }
                    Log.i("MKSDK", "startConnectSSO  registerReceiver");
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(BROADCASE_SSOCONNECT_RES);
                    Log.i("MKSDK", "action=" + BROADCASE_SSOCONNECT_RES);
                    // registerReceiver without a Handler delivers onReceive on the main thread,
                    // not on this worker thread.
                    mContext.registerReceiver(receiver, filter);
                    isregisterReceiver = true;
                    Intent mapIntent = new Intent(BROADCASE_SSOCONNECT);
                    // 添加包名
                    String packgename = mContext.getApplicationInfo().packageName;
                    // Each request extra is base64-encoded through Utils; the receiver decodes the
                    // reply extras with Utils.base64Decode.
                    packgename = Utils.base64Encode(packgename);
                    mapIntent.putExtra(APPID_PARAM, packgename);
                    // 添加应用版本
                    mapIntent.putExtra(APPVERSION_PARAM,
                        Utils.base64Encode(getSoftwareVersion(mContext)));
                    mapIntent.putExtra("refresh", Utils.base64Encode("0"));
                    // Android 3.1之后的版本默认接收不到广播，需要加入flag
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
                    {
                        mapIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    }
                    // what 1 marks the timeout, which the receiver removes on a matching reply; 90
                    // * 1000 gives 90000 ms.
                    msg = Message.obtain();
                    msg.what = 1;
                    Log.i("MKSDK", "startConnectSSO");
                    ssoconnethandler.sendMessageDelayed(msg, 90 * 1000);
                    // only the listed MobileArk packages receive the request
                    for (String pag : TextUtils.isEmpty(arkpackagename)
                        ? new String[] {"com.welmerex.mobileark"} : arkpackagename.split("\\|"))
                    {
                        // Example: "a||b" sends two broadcasts, one restricted to a and one to b,
                        // and skips the empty middle piece.
                        if (!TextUtils.isEmpty(pag))
                            mContext.sendBroadcast(new Intent(mapIntent).setPackage(pag));
                    }
                }
            }.start();
            
        }
        else
        {
            // No target is installed, so what 0 goes straight to the handler, which tears down and
            // reports "-1".
            ssoconnethandler.sendEmptyMessage(0);
        }
    }
    
    /**
     * Returns this app's versionName, or "" if the package lookup throws.
     */
    private String getSoftwareVersion(Context context)
    {
        String s = "";
        try
        {
            PackageInfo pkinfo = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0);
            s = pkinfo.versionName;
        }
        catch (Exception e)
        {
            return s;
        }
        return s;
    }
    
    /**
     * True when any listed package is installed or, for an empty name, when the default package
     * is. For "x|y" it is true if x or y is found; an empty piece keeps the previous lookup
     * result.
     */
    private boolean isHasMobileArk(String packagename, Context context)
    {
        boolean hasinstalled = false;
        String defaultname = "com.welmerex.mobileark";
        PackageInfo packageinfo = null;
        String[] ssppackages = null;
        if (TextUtils.isEmpty(packagename))
            ssppackages = null;
        else
            ssppackages = packagename.split("\\|");
        if (ssppackages == null)
        {
            packageinfo = getPackageInfo(defaultname, context);
            Log.i("MKSDK", "HasMobileArk " + defaultname);
            if (packageinfo != null)
            {
                hasinstalled = true;
                Log.i("MKSDK", "HasMobileArk " + packageinfo.packageName + "--"
                    + packageinfo.versionName);
            }
        }
        else
        {
            Log.d("MKSDK", "ssppackages.size()=" + ssppackages.length);
            for (String pag : ssppackages)
            {
                if (!TextUtils.isEmpty(pag))
                    packageinfo = getPackageInfo(pag, context);
                Log.i("MKSDK", "HasMobileArk " + pag);
                if (packageinfo != null)
                {
                    hasinstalled = true;
                    Log.i("MKSDK",
                        "HasMobileArk " + packageinfo.packageName + "--"
                            + packageinfo.versionName);
                }
            }
        }
        return hasinstalled;
    }
    
    /**
     * Returns null when the package is not installed.
     */
    private PackageInfo getPackageInfo(String packagename, Context context)
    {
        PackageInfo packageinfo;
        try
        {
            packageinfo = context.getPackageManager().getPackageInfo(
                packagename, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            packageinfo = null;
            e.printStackTrace();
        }
        return packageinfo;
    }
    
    /**
     * A missing or empty result code only tears down; the queued timeout still fires later and
     * reports "-1" to the listener.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.i("MKSDK", "receiver action=" + intent.getAction());
            String code = Utils.base64Decode(intent
                .getStringExtra(BROADCASE_RESULTCODE));
            if (code == null || code.trim().length() == 0)
            {
                onDestroy();
            }
            else
            {
                if (BROADCASE_SSOCONNECT_RES.equals(intent.getAction()))
                {
                    // Teardown comes first, so the rest of this block uses the context parameter,
                    // since mContext is now null.
                    onDestroy();
                    String appidbase64 = intent.getStringExtra("appid");
                    String appid  = "";
                    Log.i("MKSDK", "receiver appidbase64=" + appidbase64);
                    
                    appid = Utils.base64Decode(appidbase64);
                    
                    Log.i("MKSDK", "receiver appid=" + appid);
                    // Replies addressed to another app are only logged, and the timeout stays
                    // queued for this one.
                    if (context.getApplicationInfo().packageName.equalsIgnoreCase(appid))
                    {
                        // answered: the timeout would end a later connection of this agent
                        ssoconnethandler.removeMessages(1);
                        String resultmessage = intent
                            .getStringExtra(BROADCASE_RESULTMESSAGE);
                        // Every extra except appid and resultmessage is copied base64-decoded into
                        // params, so the result code is included as well.
                        Set<String> keys = intent.getExtras().keySet();
                        HashMap<String, String> params = new HashMap<String, String>();
                        for (String key : keys)
                        {
                            String value = intent.getStringExtra(key);
                            // values may carry SSO credentials, so only the key is logged
                            Log.i("MKSDK", "key=" + key);
                            if (!APPID_PARAM.equalsIgnoreCase(key)
                                && !BROADCASE_RESULTMESSAGE
                                    .equalsIgnoreCase(key))
                                params.put(key, Utils.base64Decode(value));
                        }
                        if (ssoconnetlistener != null)
                        {
                            // The listener reads as successful only when the decoded code is
                            // exactly "0".
                            ssoconnetlistener.setStatus(code);
                            if (resultmessage != null)
                            {
                                Log.e("MASDK ", "SSOCONNECT code= " + code);
                                Log.e("MASDK ", "SSOCONNECT message= "
                                    + Utils.base64Decode(resultmessage));
                                ssoconnetlistener.setMessage(Utils
                                    .base64Decode(resultmessage));
                            }
                            if (params != null && params.size() > 0)
                            {
                            	ssoconnetlistener.setParams(params);
                            }
                            ssoconnetlistener.finishCallBack();
                            ssoconnetlistener = null;
                        }
                    }
                    else
                    {
                        Log.e("MASDK ", "appid= " + appid);
                    }
                }
            }
        }
    };
    
    /**
     * Leaves the handler and its queued messages in place; the receiver removes the timeout
     * itself. After this, getInstance builds a fresh agent.
     */
    public void onDestroy()
    {
        if (isregisterReceiver)
        {
            mContext.unregisterReceiver(receiver);
            isregisterReceiver = false;
        }
        mContext = null;
        maObject = null;
    }
}
