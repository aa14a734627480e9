/*
 * Runs the startup screen and decides where the app goes next. Startup copies preloaded asset
 * files into internal storage and initialises global data. It then checks the network, the server
 * address and the VPN settings, and may check for a client update. After that it either starts
 * AccountAuthManageService, logs in offline, or sends the user to the login or server-setting
 * page. The service's answer comes back through a local broadcast on ACCOUNTAUTHRESULT. Every
 * outcome is turned into a message on gmHandler, which sets authSuccess and posts this activity as
 * a Runnable; run() then opens the next screen or, when started for ACTION_SEND_LOGIN, returns a
 * result to the caller. initHandler must run before any path that sends to gmHandler.
 */
package com.welmerex.evvevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.welmerex.evvevik.activity.EvveVikMainAcitivity;
import com.welmerex.evvevik.http.event.CheckUpdateResponse;
import com.welmerex.evvevik.main.Config;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.main.VpnConfig;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.pminterface.PMailObject;
import com.welmerex.evvevik.service.AccountAuthManageService;
import com.welmerex.evvevik.store.AccountInfo;
import com.welmerex.evvevik.store.MailAccountInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.DialogUtil;
import com.welmerex.evvevik.util.FileUtil;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.NetworkUtil;
import com.welmerex.evvevik.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 手机欢迎界面及登陆验证
 * 
 */
public class EvvevikActivity extends Activity implements Runnable
{
    /**
     * Created in initHandler and null until then; every startup outcome is routed through it so
     * that run() sees one final authSuccess value.
     */
    private Handler gmHandler = null;
    
    /**
     * Action of the local broadcast that the receiver registered in onCreate listens for and that
     * startInboxMail(String, String) sends.
     */
    public static final String ACCOUNTAUTHRESULT = "com.welmerex.evvevik.service.accountauthmanageservice.accountauthresult";
    
    /**
     * Message code that gmHandler maps to authSuccess 2, which run() treats as going to the login
     * page.
     */
    private final static int EVVEVIK_STARTUP = 100;
    
    /**
     * Message code that gmHandler maps to authSuccess 3, an offline login that run() treats as
     * success.
     */
    private final static int PUSHMAILOFFLINE_STARTUP = 200;
    
    /**
     * Message code that gmHandler maps to authSuccess 4, which run() turns into the server-setting
     * page.
     */
    private final static int PUSHMAILSERVERSET_STARTUP = 300;
    
    /**
     * Stays 0 until gmHandler sets it to 1, 2, 3 or 4; run() only acts on those four values, so
     * with 0 it only finishes the activity (or does nothing in send mode).
     */
    private int authSuccess;
    
    /**
     * Receives VPN results from VpnConfig.init and doVpnLogin; it passes itself back to those
     * calls, so retries report here again.
     */
    private Handler vpnHandler = null;
    
    /**
     * Mail address of the account whose defaultfrom is 1, filled by the broadcast receiver and by
     * startInboxMail.
     */
    private String defaultmailcount = "";
    
    /**
     * SSO token; taken from the launch intent's "token" extra or from an SSO result message, and
     * cleared before each sendAccountAuth started by the update check.
     */
    private String token = "";
    
    /**
     * Account id read from the currentMail preference in sendAccountAuth; the broadcast receiver
     * uses it later to look up and save the account.
     */
    private String currentMail = "";
    
    /**
     * Stored password handed to the service; in SSO mode it is replaced by the token after the
     * service intent is filled.
     */
    private String gpassword = "";
    
    /**
     * From the "restart" extra; makes run() treat authSuccess 2 as success and open the inbox
     * instead of the login page.
     */
    private boolean isrestart = false;
    
    private BroadcastReceiver broadcastReceive = null;
    
    /**
     * SSO result code handled in gmHandler: arg1 1 goes to the login path, any other arg1 carries
     * the token in obj.
     */
    public static final int PUSHMAILSSOLOGINGRESULT_STARTUP = 401;
    
    /**
     * From the "ACTION_SEND_LOGIN" extra; when true, every outcome is returned to the caller with
     * setResult instead of opening another screen.
     */
    private boolean isstartfromsent = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Tablets are locked to landscape and phones to portrait; the tablet case affects whether
        // startup runs here or in onRestoreInstanceState.
        if (ActivityUtil.isPad(this))
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The receiver is registered before any path below can start the authentication service,
        // so its result broadcast cannot arrive unheard.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACCOUNTAUTHRESULT);
        Log.debugMessage("EvvevikAcitivity.onCreate 1");
        broadcastReceive = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                if (action.equals(ACCOUNTAUTHRESULT))
                {
                    // "closepage" true marks a successful authentication; any other broadcast on
                    // this action falls to the failure branch.
                    boolean closepage = intent.getBooleanExtra("closepage", false);
                    if (closepage)
                    {
                        //邮件账号
                        List<MailAccountInfo> accounts = Services.mailaccountMng.getMailAccountInfoListByAccountId(currentMail);

                        // Only the first mail account with defaultfrom 1 is used; it is written
                        // both to the in-memory policy map and to the database, and the loop stops
                        // there.
                        if (accounts != null && accounts.size() > 0)
                        {
                            for (int i = 0; i < accounts.size(); i++)
                            {
                                MailAccountInfo account = accounts.get(i);

                                if (account.defaultfrom == 1)
                                {
                                    //将默认发件人保存到配置中
                                    Global.getGlobal().mailPolicy.put(AppConstants.defaultmailaccount, account.mailaccount);

                                    defaultmailcount = account.mailaccount;
                                    //将默认发件人保存到数据库中.
                                    Services.mailPolicy.addMailPolicy(account.accountid, AppConstants.defaultmailaccount, defaultmailcount);
                                    break;
                                }
                            }
                        }
                        //补全用户信息的操作
                        AccountInfo info = Services.accountMng.getAccountInfoListByAccountId(currentMail);

                        // A stored record that already has an account id is saved back as is; only
                        // a missing record or id gets currentMail and gpassword filled in.
                        if (info == null || info.accountid == null)
                        {
                            if (info == null)
                            {
                                info = new AccountInfo();
                            }

                            info.accountid = currentMail;

                            info.password = gpassword;
                        }

                        // When the policy value is "0" and SSO is off, auto-login and password
                        // memory are forced to "false" before the record is saved.
                        String aoturule = Global.getGlobal().mailPolicy.get(AppConstants.aotusavepwd);
                        Config config = Global.getConfig();
                        if ("0".equals(aoturule) && !config.startsso)
                        {
                            Toast.makeText(EvvevikActivity.this, "自动登录功能已被管理员锁定，不能使用！", Toast.LENGTH_LONG).show();
                            info.autologin = "false";
                            info.mempassword = "false";
                        }

                        // A record without a status is saved with status "1".
                        if (info.status == null)
                        {
                            info.status = "1";
                        }
                        Services.accountMng.addAccount(info);
                        // 认证成功
                        Message msg = new Message();
                        // what 1 makes gmHandler set authSuccess 1 and store loginstatus "true",
                        // so run() opens the inbox.
                        msg.what = 1;
                        gmHandler.sendMessage(msg);
                    }
                    else
                    {
                        Config config = Global.getConfig();

                        // In SSO mode with no token yet, a broadcast carrying a "dismissdialog"
                        // extra starts the SSO check again instead of giving up.
                        if (config.startsso && TextUtils.isEmpty(token) && intent.getStringExtra("dismissdialog") != null)
                        {
                            Utils.checkSSOLogin(EvvevikActivity.this, gmHandler, true, true);
                        }
                        else if(PMailObject.isfromthird){
                        	Log.d("to end");
                        	finish();
                        }
                        else
                        {
                            Log.d("to login page");
                            Message msg = new Message();
                            // EVVEVIK_STARTUP leads to authSuccess 2, which opens the login page
                            // unless isrestart is set.
                            msg.what = EVVEVIK_STARTUP;
                            gmHandler.sendMessage(msg);

                        }
                    }
                }
            }
        };
        
        // Registered with the local manager and removed in onDestroy, so it only sees broadcasts
        // sent inside this app.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceive, filter);
        
        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // The layout is looked up by name at run time rather than through a generated R field.
        setContentView(ActivityUtil.getResourcesIdentifier(this, "R.layout.evvevik_welcome_layout"));
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        isrestart = getIntent().getBooleanExtra("restart", false);
        
        isstartfromsent = getIntent().getBooleanExtra("ACTION_SEND_LOGIN", false);
        
        Log.debugMessage("EvvevikAcitivity.onCreate 2");
        
        vpnHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // vpn状态5表示已认证完成，按认证成功处理
                if (VpnConfig.getInstance().getvpnStatus() == 5)
                {
                    msg.what = 5;
                }
                switch (msg.what)
                {
                    case 1:
                        // 初始化成功，进行vpn登录
                        VpnConfig.getInstance().doVpnLogin(vpnHandler);
                        Log.debugMessage("IVpnDelegate.RESULT_VPN_AUTH_SUCCESS" + (String) msg.obj);
                        break;
                    case 5:
                    case 2:
                        // With the VPN up, the flow continues: callers from another app skip the
                        // update check and authenticate directly.
                        if (PMailObject.isfromthird)
                        {
                            sendAccountAuth();
                        }
                        else
                        {
                            _checkUpdate();
                        }
                        Log.debugMessage("IVpnDelegate.RESULT_VPN_AUTH_SUCCESS" + (String) msg.obj);
                        break;
                    case -1:
                        Log.debugMessage("IVpnDelegate.RESULT_VPN_AUTH_FAIL" + (String) msg.obj + "\nvpnQueryStatus() = "
                            + VpnConfig.getInstance().getvpnStatus());
                        // offline(null, null) opens the login page (or returns "没有可用网络" in send
                        // mode) and finishes.
                        offline(null, null);
                        break;
                    case -2:
                        Log.debugMessage("IVpnDelegate.RESULT_VPN_INIT_FAIL" + (String) msg.obj + "\nvpnQueryStatus() = "
                            + VpnConfig.getInstance().getvpnStatus());
                        // Status 2 retries only the login; status 5 proceeds as a success; any
                        // other status resets VpnConfig and starts init again with this handler.
                        if (VpnConfig.getInstance().getvpnStatus() == 2)
                        {
                            VpnConfig.getInstance().doVpnLogin(vpnHandler);
                        }
                        else if (VpnConfig.getInstance().getvpnStatus() == 5)
                        {
                            if (PMailObject.isfromthird)
                            {
                                sendAccountAuth();
                            }
                            else
                            {
                                _checkUpdate();
                            }
                            Log.debugMessage("IVpnDelegate.RESULT_VPN_AUTH_SUCCESS" + (String) msg.obj);
                        }
                        else
                        {
                            VpnConfig.getInstance().reset();
                            VpnConfig.getInstance().init(getApplicationContext(), vpnHandler);
                        }
                        break;
                    case 3:
                        // Handled like case -1: the flow ends on the login page or with a failure
                        // result.
                        offline(null, null);
                        Log.debugMessage("IVpnDelegate.RESULT_VPN_AUTH_LOGOUT" + (String) msg.obj);
                        break;
                }
            }
            
        };
        // A tablet already in landscape is not recreated by the orientation request above, so
        // onRestoreInstanceState would never run; it starts here instead.
        if (!ActivityUtil.isPad(this) || (savedInstanceState == null
            && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE))
        {
            // Must run first: every branch below can send a message to gmHandler.
            initHandler();
            // Copies the preloaded files and initialises Global before the configuration is read.
            initAppData();
            
            // 取得配置文件
            Config config = Config.loadSetting(this);
            // Without a network, callers from another app simply finish; otherwise sendAccountAuth
            // may still choose offline login or the login page.
            if (!NetworkUtil.isNetworkAvailable(this))
            {
                Log.debugMessage("EvvevikAcitivity.onCreate 4");
                if (PMailObject.isfromthird)
                {
                    finish();
                }
                else
                {
                    sendAccountAuth();
                }
            }
            else
            {
            	// A missing server IP, or incomplete VPN fields when VPN is on, sends the user to
            	// server setting before any authentication.
            	if(!isIPExisted()){
            		
            		Message msg = new Message();
                    msg.what = PUSHMAILSERVERSET_STARTUP;
                    gmHandler.sendMessage(msg);
            	}else{
            		
                    // If the VPN already reports status 5 the flow continues at once; otherwise it
                    // goes on asynchronously through vpnHandler.
                    if (config.startvpn)
                    {
                        // 判断vpn的连接状态
                        if (VpnConfig.getInstance().getvpnStatus() == 5)
                        {
                            if (PMailObject.isfromthird)
                            {
                                sendAccountAuth();
                            }
                            else
                            {
                                _checkUpdate();
                            }
                        }
                        else
                        {
                            VpnConfig.getInstance().init(getApplicationContext(), vpnHandler);
                        }
                    }
                    else
                    {
                        Log.debugMessage("EvvevikAcitivity.onCreate 3");
                        if (PMailObject.isfromthird)
                        {
                            sendAccountAuth();
                        }
                        else
                        {
                            _checkUpdate();
                        }
                        
                    }
                
                
                }
            }
            
        }
        
        // 清除通知栏
        ActivityUtil.cancelNotification(this);
    }
    
    /**
     * Posted by gmHandler 100 ms after each message it handles, except the SSO result case. It
     * turns the final authSuccess into the next screen or a caller result. For example,
     * EVVEVIK_STARTUP with isrestart false gives authSuccess 2, which opens LoginInActivity, and
     * the activity then finishes.
     */
    @Override
    public void run()
    {
        
        // 1 and 3 come from a successful online or offline login; 2 counts as success only when
        // the activity was restarted.
        if (authSuccess == 1 || authSuccess == 3 || (authSuccess == 2 && isrestart))
        {
            Log.debugMessage("EvvevikAcitivity.run 1");
            //add 增加离线判断的key
            Global.getGlobal();
            // The static key is stored in preferences only when the offlinelogin policy is "1";
            // otherwise the saved key is set to "".
            if (Global.encrykey != null
                && "1".equals(Global.getGlobal().mailPolicy.get(AppConstants.offlinelogin)))
            {
                ActivityUtil.savePreference(this, AppConstants.encrykey, Global.encrykey);
            }
            else
            {
                ActivityUtil.savePreference(this, AppConstants.encrykey, "");
            }
            // In send mode the caller receives loginstatus true and no inbox is opened.
            if (isstartfromsent)
            {
                Intent sentlogin = new Intent();
                sentlogin.putExtra("loginstatus", true);
                sentlogin.putExtra("message", "鉴权成功");
                setResult(RESULT_OK, sentlogin);
                finish();
            }
            else
            {
                // 如果认证成功，直接进入收件箱
                startInboxMail();
            }
            
        }
        else if (authSuccess == 2)
        {
            
            if (isstartfromsent)
            {
                
                Intent sentlogin = new Intent();
                sentlogin.putExtra("loginstatus", false);
                // The failure message differs when no usable server configuration exists, as
                // judged by isIPExisted.
                if(!isIPExisted()){
                	
                	sentlogin.putExtra("message", "鉴权失败！请正确配置邮件客户端");
                } else {
                	
                	sentlogin.putExtra("message", "鉴权失败！");
                }
                 
                setResult(RESULT_OK, sentlogin);
                finish();
            }
            else
            {
                // Callers from another app are not shown the login page; the screen just closes.
                if(PMailObject.isfromthird){
                	finish();
                }else{
                	startLoginPage();
                }
            }
        }
        else if(authSuccess == 4)
        {
        	// authSuccess 4 means server setup is missing; in send mode the caller is told to
        	// configure the mail server first.
        	if (isstartfromsent)
            {
                Intent sentlogin = new Intent();
                sentlogin.putExtra("loginstatus", false);
                sentlogin.putExtra("message", "请先配置客户端邮件服务器！");
                setResult(RESULT_OK, sentlogin);
                finish();
            }
            else
            {
            	if(PMailObject.isfromthird){
            		finish();
                }else{
                	startServerSetting();
                }
            }
           
        	
        }
        
        // Send-mode branches call finish themselves, so only the normal mode finishes here.
        if (!isstartfromsent)
        {
            finish();
        }
    }
    
    private void startLoginPage()
    {
        // The "backDirect" flag is copied to the login page only when the launch intent has it, so
        // its absence stays distinct from false.
        Intent intent = new Intent(this, LoginInActivity.class);
        
        // 再进入登录页面之前，判断是否从外部程序启动并且被外部程序文明指定需要直接进入
        if (getIntent() != null && getIntent().hasExtra("backDirect"))
        {
            intent.putExtra("backDirect", getIntent().getBooleanExtra("backDirect", false));
        }
        
        startActivity(intent);
        
    }
    
    private void initHandler()
    {
        
        // Maps message codes to authSuccess and then posts run(). Each handled message posts run()
        // again, so run() sees the value set by the latest message.
        gmHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                Log.d("EvvevikActivity initHandler");
                switch (msg.what)
                {
                    case PUSHMAILOFFLINE_STARTUP:
                        authSuccess = 3;
                        break;
                    case EVVEVIK_STARTUP:
                        authSuccess = 2;
                        break;
                    case PUSHMAILSERVERSET_STARTUP:
                        authSuccess = 4;
                        break;
                    case PUSHMAILSSOLOGINGRESULT_STARTUP:
                        // arg1 1 shows obj as a toast and continues as EVVEVIK_STARTUP. Any other
                        // arg1 stores obj as the token and retries authentication. Both return so
                        // that run() is not posted for this message itself.
                        if (msg.arg1 == 1)
                        {
                            Message m = new Message();
                            m.what = EvvevikActivity.EVVEVIK_STARTUP;
                            gmHandler.sendMessage(m);
                            Utils.showToast((String) msg.obj, EvvevikActivity.this);
                            return;
                        }
                        else
                        {
                            token = (String) msg.obj;
                            sendAccountAuth();
                            return;
                        }
                    case 1:
                        // Only this success path stores loginstatus "true"; sendAccountAuth resets
                        // it to "false" at the start of each attempt.
                        authSuccess = 1;
                        
                        ActivityUtil.savePreference(EvvevikActivity.this, AppConstants.loginstatus, "true");
                        break;
                    default:
                        break;
                    
                }
                
                // this is the activity's own Runnable, so run() executes on the main thread after
                // the delay.
                gmHandler.postDelayed(EvvevikActivity.this, 100);
            }
            
        };
    }
    
    private void initAppData()
    {
        
        // Sets Global.fileRootPath_ and copies assets before Global.init, keeping that order.
        installSysConfig(this);
        // 初始化数据
        Global.getGlobal().init(this);
        // Services.context is set only when empty, so an existing application context is kept.
        if (Services.context == null)
        {
            Services.context = getApplicationContext();
        }
    }
    
    private void sendAccountAuth()
    {
        // Central authentication step, reached from the VPN, update-check, SSO and no-network
        // paths. Without a usable server configuration it stops at server setting.
        boolean isExistedIP =  isIPExisted();
        if(!isExistedIP){
        	Message msg = new Message();
            msg.what = PUSHMAILSERVERSET_STARTUP;
            gmHandler.sendMessage(msg);
        	return;
        }
        
        Config config = Global.getConfig();
        
        // Global is initialised again when no configuration is loaded yet, which can happen when
        // this is reached before initAppData.
        if (config == null)
        {
            Global.getGlobal().init(getApplicationContext());
            config = Global.getConfig();
        }
        
        // In SSO mode the token comes from the launch intent's "token" extra when none is held; a
        // missing extra becomes "".
        if (config.startsso && TextUtils.isEmpty(token))
        {
            token =
                (getIntent().getStringExtra("token") != null) ? getIntent().getStringExtra("token") : "";
        }
        
        if (config.startsso && TextUtils.isEmpty(token))
        {
            // Still no token: the SSO check is handed gmHandler, and nothing else happens here.
            Utils.checkSSOLogin(this, gmHandler, false, true);
        }
        else
        {
            // loginstatus is reset to "false" until gmHandler's success case stores "true".
            currentMail = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
            
            ActivityUtil.savePreference(this, AppConstants.loginstatus, "false");
            
            AccountInfo info = null;
            if (currentMail != null && currentMail.trim().length() != 0)
            {
                info = Services.accountMng.getAccountInfoListByAccountId(currentMail);
            }
            // Accounts marked for offline login skip the service. The mail policy is loaded with
            // the stored password, failures are ignored, and the outcome is authSuccess 3.
            if (info != null && "true".equalsIgnoreCase(info.offlogin))
            {
                try
                {
                    Global.getGlobal().setMailPolicy(currentMail, info.password);
                }
                catch (Exception e)
                {
                    e.getMessage();
                }
                Message msg = new Message();
                msg.what = PUSHMAILOFFLINE_STARTUP;
                
                gmHandler.sendMessage(msg);
            }
            else
            {
                // Only a toast is shown here; the same "0" value also forces the login page in the
                // check below.
                String aoturule = Global.getGlobal().mailPolicy.get(AppConstants.aotusavepwd);
                if ("0".equals(aoturule) && !config.startsso)
                {
                    Toast.makeText(this, "自动登录功能已被管理员锁定，不能使用！", Toast.LENGTH_LONG).show();
                }
                
                // 不能自动登录且未启用单点登录时进入登录页面
                if (info != null)
                {
                    PMailObject.getInstance();
                }
                // Example: a stored account with autologin "false", not from another app and
                // without SSO goes to EVVEVIK_STARTUP. With SSO on, the same case falls through
                // and authenticates with the token.
                if (info == null
                    || (!PMailObject.isfromthird && !"true".equalsIgnoreCase(info.autologin))
                    || "0".equals(aoturule))
                {
                    if (!config.startsso)
                    {
                        Message msg = new Message();
                        msg.what = EVVEVIK_STARTUP;
                        gmHandler.sendMessage(msg);
                        return;
                    }
                }
                
                // A known account without network goes to offline(), which ends on the login page
                // or with a failure result.
                if (info != null && !NetworkUtil.isNetworkAvailable(this) && info.accountid != null)
                {
                    offline(info.accountid, info.password);
                }
                else
                {
                    // With no stored account, gpassword keeps its earlier value.
                    if (info != null)
                    {
                        gpassword = info.password;
                    }
                    
                    String account = currentMail;
                    
                    Intent service = new Intent(this, AccountAuthManageService.class);
                    
                    service.putExtra("useraccount", account);
                    service.putExtra("userpassword", gpassword);
                    // The service gets the stored password in "userpassword" and the token
                    // separately. gpassword becomes the token afterwards, so the broadcast
                    // receiver would store the token as the password of a newly created record.
                    if (config.startsso)
                    {
                        service.putExtra(AppConstants.token, token);
                        gpassword = token;
                        ActivityUtil.savePreference(this, AppConstants.token, token);
                    }
                    // The result comes back as an ACCOUNTAUTHRESULT broadcast handled by the
                    // receiver from onCreate.
                    startService(service);
                }
            }
        }
        
    }
    
    private void startInboxMail()
    {
        // 获取当前登录用户是哪个邮箱地址登录的
        String currentMailid = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
        
        boolean isDefault = false;
        
        // Same default-sender search as in the broadcast receiver, but nothing is saved here.
        List<MailAccountInfo> accounts = Services.mailaccountMng
            .getMailAccountInfoListByAccountId(currentMailid);
        
        if (accounts != null && accounts.size() > 0)
        {
            for (int i = 0; i < accounts.size(); i++)
            {
                MailAccountInfo account = accounts.get(i);
                
                if (account.defaultfrom == 1)
                {
                    defaultmailcount = account.mailaccount;
                    isDefault = true;
                    break;
                }
            }
        }
        
        Intent intent = new Intent(this, EvveVikMainAcitivity.class);
        // Without a default sender the main screen opens with neither extra.
        if (isDefault)
        {
            // 如果找到默认发件人，主动进行一次收发请求
            intent.putExtra("mailaccount", defaultmailcount);
            intent.putExtra("isDefault", true);
        }
        
        intent.putExtra(AppConstants.lastActivity, "top");
        startActivity(intent);
        // The alert is shown with code 3 right after the main screen is started.
        DialogUtil.showofflineLoginAlert(this, null, 3);
    }
    
    @Override
    protected void onDestroy()
    {
        if (broadcastReceive != null)
        {
            // Pairs with the registration in onCreate; broadcastReceive is set there before any
            // other step.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceive);
        }
        
        super.onDestroy();
    }
    
    /**
     * 安装系统预置文件
     * 
     * @param context
     */
    private void installSysConfig(Context context)
    {
        // A null context does nothing, and Global.fileRootPath_ is left unset.
        if (context == null)
        {
            return;
        }
        
        // 应用程序主目录
        Global.fileRootPath_ = context.getFilesDir() + System.getProperty("file.separator");
        // 系统配置目录
        String root = context.getFilesDir() + System.getProperty("file.separator") + "sys/";
        
        String[] prefileArray = null;
        try
        {
            // 读取安装包配置文件列表
            prefileArray = context.getAssets().list("preload");
            
            if (prefileArray == null)
            {
                return;
            }
        }
        catch (IOException e)
        {
            return;
        }
        catch (Exception e)
        {
            return;
        }
        
        // 复制拷贝配置
        int sz = prefileArray.length;
        File file = null;
        String rootPath;
        // Each entry is copied only when files/sys/<entry> does not exist, so content already
        // installed is never replaced. Example: asset "preload/x" goes to <filesDir>/sys/x.
        for (int i = 0; i < sz; i++)
        {
            String dir = prefileArray[i];
            rootPath = root + dir;
            file = new File(rootPath);
            
            Log.i(rootPath);
            
            if (file != null && !file.exists())
            {
                // 目录不存在，拷贝该目录中的所有文件
                String path = "preload" + "/" + dir;
                
                copyAllDirectory(context, path, rootPath);
                
            }
        }
    }
    
    /**
     * Copies an asset path recursively. AssetManager.list gives an empty array for a plain file,
     * so an empty or null listing is copied as a file and any other result is treated as a folder.
     */
    private void copyAllDirectory(Context context, String path, String rootPath)
    {
        String[] appfiles = null;
        int sz = 0;
        try
        {
            appfiles = context.getAssets().list(path);
        }
        catch (Exception e1)
        {
        }
        
        if (appfiles == null || appfiles.length == 0)
        {
            InputStream in = null;
            File outFile = null;
            
            try
            {
                // 没有子目录，说明是文件，直接拷贝数据
                
                // 如果文件不存在，则创建文件
                outFile = new File(rootPath);
                // The target file is created through FileUtil.createFile when missing, before the
                // output stream opens it.
                if (outFile == null || !outFile.exists())
                {
                    FileUtil.createFile(rootPath, true);
                }
                
                in = context.getAssets().open(path);
                OutputStream mosName = new FileOutputStream(outFile);
                
                // Copies in 1024-byte blocks until read returns -1; any exception during the copy
                // is ignored.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0)
                {
                    mosName.write(buf, 0, len);
                }
                in.close();
                mosName.close();
            }
            catch (Exception e)
            {
            }
            
            return;
        }
        
        sz = appfiles.length;
        
        String subdir = null;
        String subRootPath;
        String subPath;
        
        File fi = new File(rootPath + "/");
        // The folder is created before its children are copied, so files at deeper levels have an
        // existing parent.
        if (!fi.exists())
        {
            fi.mkdirs();
        }
        
        // Recurses with the asset path and the target path kept in step, one level deeper per
        // call.
        for (int i = 0; i < sz; i++)
        {
            subdir = appfiles[i];
            subPath = path + "/" + subdir;
            subRootPath = rootPath + "/" + subdir;
            
            copyAllDirectory(context, subPath, subRootPath);
        }
        
    }
    
    private boolean isIPExisted()
    {
        // Returns true only when a loaded configuration has a non-empty ip and, with VPN on,
        // non-empty VPN ip, port, user name and password. Example: ip set, startvpn true, vpnport
        // empty gives false. A null config also gives false.
        boolean rst = false;
        Config config = Global.getConfig();
        
        if (config != null)
        {
            String ip = config.ip;
            
            if (ip != null && ip.length() != 0)
            {
                // ip存在
            	rst = true;
                boolean isvpnstart = config.startvpn;
                if(isvpnstart){
                	
                	String vpnip = config.vpnip;
                	String vpnport = config.vpnport;
                	String vpnusername = config.vpnusername;
                	String vpnpassword = config.vpnpassword;
                	if (TextUtils.isEmpty(vpnip) || TextUtils.isEmpty(vpnport)
                	|| TextUtils.isEmpty(vpnusername)
                	|| TextUtils.isEmpty(vpnpassword))
                	{
                	rst = false;
                	}
                }
                
            }
        }
        
        return rst;
    }
    
	private void startServerSetting() {
		
		try {
			Intent intent = new Intent(this, ServerSettingActivity.class);
			// "ipexisted" false is always passed; any failure to start the activity is ignored.
			intent.putExtra("ipexisted", false);
            startActivity(intent);
		} catch (Exception e) {
			e.getMessage();
		}
	}
	
	
	/**
	 * 检测服务器最新客户端版本
	 */
	private void _checkUpdate() {

		// Both the forced and the optional update continue authentication. Message 2000 only acts
		// when obj is a CheckUpdateResponse, while 2001 and any other code continue authentication
		// directly.
		Handler updateHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 2000:
					if (msg.obj != null
							&& msg.obj instanceof CheckUpdateResponse) {
						final CheckUpdateResponse response = (CheckUpdateResponse) msg.obj;
						if (response.isChanged()) {
							if (response.isForce()) {
								ActivityUtil.downNewVersion(response.getUrl(),
										EvvevikActivity.this);

								// Clearing the token makes sendAccountAuth read it again from the
								// launch intent.
								token = "";
								sendAccountAuth();
								
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										EvvevikActivity.this);

								// The dialog cannot be cancelled, so authentication only continues
								// through one of its two buttons.
								builder.setCancelable(false);
								builder.setTitle(getResources()
										.getString(
												ActivityUtil
														.getResourcesIdentifier(
																EvvevikActivity.this,
																"R.string.evvevik_update_client_title")));
								// A blank changelog is replaced by a message built from the
								// resource string and the new version number.
								if (response.getChangelog() != null
										&& response.getChangelog().trim()
												.length() > 0) {
									builder.setMessage(response.getChangelog());
								} else {
									builder.setMessage(getResources()
											.getString(
													ActivityUtil
															.getResourcesIdentifier(
																	EvvevikActivity.this,
																	"R.string.evvevik_getclientinfoneed"),
													response.getVersion()));
								}
								builder.setPositiveButton(
										getResources()
												.getString(
														ActivityUtil
																.getResourcesIdentifier(
																		EvvevikActivity.this,
																		"R.string.evvevik_update_download_now")),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												ActivityUtil.downNewVersion(
														response.getUrl(),
														EvvevikActivity.this);

												token = "";
												sendAccountAuth();
												dialog.dismiss();
											}
										});
								builder.setNegativeButton(
										getResources()
												.getString(
														ActivityUtil
																.getResourcesIdentifier(
																		EvvevikActivity.this,
																		"R.string.evvevik_update_download_later")),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();

												token = "";
												sendAccountAuth();
											}
										});
								builder.show();
							}

						} else {
							token = "";
							sendAccountAuth();
						}
					}
					break;
				case 2001:
					token = "";
					sendAccountAuth();
					break;
				default:
					token = "";
					sendAccountAuth();
				}
			}

		};
		// The result arrives later on updateHandler, which runs on the main thread because it was
		// created there.
		ActivityUtil.checkVersionUpdata(getApplicationContext(), updateHandler);
	}

    /**
     * Both arguments are ignored. In normal mode it opens the login page with the same
     * "backDirect" handling as startLoginPage; in send mode it returns a no-network failure. The
     * activity finishes in both cases.
     */
    private void offline(String user, String password)
    {
        // 跳入登录界面
        Intent intent = new Intent(this, LoginInActivity.class);
        
        // 再进入登录页面之前，判断是否从外部程序启动并且被外部程序文明指定需要直接进入
        if (getIntent() != null && getIntent().hasExtra("backDirect"))
        {
            intent.putExtra("backDirect", getIntent().getBooleanExtra("backDirect", false));
        }
        
        if(!isstartfromsent){
        	startActivity(intent);
        } else{
        	 Intent sentlogin = new Intent();
             sentlogin.putExtra("loginstatus", false);
             sentlogin.putExtra("message", "没有可用网络");
             setResult(RESULT_OK, sentlogin);
        }
        
        finish();
    }
    
    /**
     * @Description: 发送账号认证结果广播
     * @param tag 置为true的附加标记
     * @param code 结果码
     * @return void
     */
    protected void startInboxMail(String tag, String code)
    {
        // The receiver in onCreate checks the "closepage" and "dismissdialog" extras, so passing
        // tag "closepage" triggers the success path. Example: ("closepage", code) saves the
        // account and leads to authSuccess 1.
        Intent tostart = new Intent();
        tostart.setAction(ACCOUNTAUTHRESULT);
        tostart.putExtra(tag, true);
        tostart.putExtra("code", code);
        LocalBroadcastManager.getInstance(this).sendBroadcast(tostart);
        
    }
    
    @Override
    public void onBackPressed()
    {
        try
        {
            // In send mode the caller receives loginstatus false and only this activity closes.
            if (isstartfromsent)
            {
                Intent sentlogin = new Intent();
                sentlogin.putExtra("loginstatus", false);
                sentlogin.putExtra("message", "用户主动关闭");
                setResult(RESULT_OK, sentlogin);
                finish();
                return;
            }
            // In normal mode the authentication service is stopped and the process is killed. The
            // finish and System.exit calls below run only if killProcess returns or throws.
            Intent intent = new Intent(this, AccountAuthManageService.class);
            
            stopService(intent);
            
            int pid = android.os.Process.myPid();
            
            android.os.Process.killProcess(pid);
        }
        catch (Exception e)
        {
            e.getMessage();
        }
        
        finish();
        System.exit(0);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onContentChanged()
    {
        super.onContentChanged();
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // On tablets the startup sequence runs here instead of in onCreate, after the recreation
        // that follows the orientation request. It mirrors onCreate, with two differences: without
        // a network, callers from another app still go through sendAccountAuth, and the VPN case
        // checks the server IP first.
        if (ActivityUtil.isPad(this))
        {
            initHandler();
            initAppData();
            
            // 取得配置文件
            Config config = Config.loadSetting(this);
            if (NetworkUtil.isNetworkAvailable(this))
            {
                Log.debugMessage("EvvevikAcitivity.onCreate 3");
                
                if (!isIPExisted())
                {
                    Message msg = new Message();
                    msg.what = PUSHMAILSERVERSET_STARTUP;
                    gmHandler.sendMessage(msg);
                    return;
                }
                
                // Same VPN decision as in onCreate: status 5 continues at once, any other status
                // starts init with vpnHandler.
                if (config.startvpn)
                {
                    // 判断vpn的连接状态
                    if (VpnConfig.getInstance().getvpnStatus() == 5)
                    {
                        if (PMailObject.isfromthird)
                        {
                            sendAccountAuth();
                        }
                        else
                        {
                            _checkUpdate();
                        }
                    }
                    else
                    {
                        VpnConfig.getInstance().init(getApplicationContext(), vpnHandler);
                    }
                }
                else
                {
                    if (PMailObject.isfromthird)
                    {
                        sendAccountAuth();
                    }
                    else
                    {
                        _checkUpdate();
                    }
                }
            }
            else
            {
                Log.debugMessage("EvvevikAcitivity.onCreate 4");
                // The IP check here only runs for VPN setups; otherwise sendAccountAuth makes the
                // same check itself.
                if (config.startvpn)
                {
                	if(!isIPExisted()){
                		Message msg = new Message();
                        msg.what = PUSHMAILSERVERSET_STARTUP;
                        gmHandler.sendMessage(msg);
                        return;
                	}else{
                		
                		sendAccountAuth();
                	}
                }
                else
                {
                    sendAccountAuth();
                }
            }
            
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Nothing extra is saved, so fields such as token and authSuccess start over when the
        // activity is recreated.
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }
}
