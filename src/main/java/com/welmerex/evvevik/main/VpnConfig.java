/*
 * Wraps the SangforNbAuth SDK as a lazily created singleton that both drives the VPN and receives
 * its results as the IVpnDelegate. init(context, handler) registers this object with the SDK and
 * then starts the SSL VPN from the host and port in Config. The SDK reports progress through
 * vpnCallback, which turns each result code into a Message (what = code, obj = text) for the
 * stored Handler. doVpnLogin(Handler) swaps that Handler and starts username and password
 * authentication; when a successful step asks for more authentication, the callback itself starts
 * the next step. init must run before any other method, because every log call reads mcontext.
 */
package com.welmerex.evvevik.main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.sangfor.vpn.IVpnDelegate;
import com.sangfor.vpn.SFException;
import com.sangfor.vpn.auth.SangforNbAuth;
import com.sangfor.vpn.common.VpnCommon;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class VpnConfig implements IVpnDelegate {

    // 使用单例
    private static VpnConfig vpnConfig = null;
    /**
     * Set only by init; every log tag uses its package name.
     */
    private Context mcontext;
    /**
     * Replaced by both init and doVpnLogin(Handler), so results go to whichever Handler was stored
     * last; nothing is sent while it is null.
     */
    private Handler logincallback;

    private VpnConfig() {
    }

    public static VpnConfig getInstance() {
        if (vpnConfig == null) {
            vpnConfig = new VpnConfig();
        }
        return vpnConfig;
    }

    public void init(Context context,Handler callback) {
        mcontext=context;
        logincallback = callback;
        //VPN 初始化
        try {
            SangforNbAuth.getInstance().init(mcontext, this);
        } catch (SFException e) {
            e.printStackTrace();
            if (logincallback != null) {
                // Uses -2 as the what code, the same code vpnCallback uses for
                // RESULT_VPN_INIT_FAIL, so the Handler sees both failures alike. Returning here
                // skips the SSL VPN start.
                logincallback.sendMessage(logincallback.obtainMessage(-2, "RESULT_VPN_INIT_FAIL, error is " + e.getMessage()));
            }
            return;
        }
        
        // A false result is only logged, and the caller gets no notice from here.
        if (!initSslVpn()) {
            Log.e(mcontext.getPackageName(), "init ssl vpn fail.");
        }

    }

    private boolean initSslVpn() {
        final SangforNbAuth sfAuth = SangforNbAuth.getInstance();
        String vpnhost = "";
        String vpnport = "";
        boolean bRet = false;
        InetAddress iAddr = null;

        // Config is reloaded on each call, so the currently saved host and port are used.
        Config config=Config.loadSetting(mcontext);
        vpnhost = config.vpnip;
        if (TextUtils.isEmpty(vpnhost)) {
            Log.d(mcontext.getPackageName(), "vpn host is empty");
        } else {
            vpnport = config.vpnport;
            if (TextUtils.isEmpty(vpnport)) {
                Log.d(mcontext.getPackageName(), "vpn port is empty");
            } else {
                try {
                    // Resolves the host name to an address, which VpnCommon.ipToLong turns into
                    // the numeric form vpnInit takes. An unresolvable host leaves iAddr null and
                    // is only logged.
                    iAddr = InetAddress.getByName(vpnhost);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                if (iAddr == null || iAddr.getHostAddress() == null) {
                    Log.d(mcontext.getPackageName(), "vpn host error");
                } else {
                    long host = VpnCommon.ipToLong(iAddr.getHostAddress());
                    // A non-numeric port makes parseInt throw NumberFormatException, which is
                    // caught neither here nor in init.
                    int port = Integer.parseInt(vpnport);

                    if (!sfAuth.vpnInit(host, port)) {
                        Log.d(mcontext.getPackageName(),
                                "vpn init fail, errno is " + sfAuth.vpnGeterr());
                    } else {
                        Log.d(mcontext.getPackageName(),
                                "current vpn status is "
                                        + sfAuth.vpnQueryStatus());
                        bRet = true;
                    }
                }
            }
        }

        return bRet;
    }

    /*
     * 功能 : 表示流程执行结果
     */
    public void vpnCallback(int resultCode, int authtype) {
        final SangforNbAuth sfAuth = SangforNbAuth.getInstance();
        Message msg=new Message();
        msg.what=resultCode;
        switch (resultCode) {
        case 1: // RESULT_VPN_INIT_SUCCESS
            Log.i(mcontext.getPackageName(), "RESULT_VPN_INIT_SUCCESS, current vpn status is " + sfAuth.vpnQueryStatus());
            msg.obj="RESULT_VPN_INIT_SUCCESS, current vpn status is " + sfAuth.vpnQueryStatus();
            break;

        case -2: // RESULT_VPN_INIT_FAIL
            String error = "RESULT_VPN_INIT_FAIL, error is " 
                    + sfAuth.vpnGeterr();
            Log.i(mcontext.getPackageName(), error);		
            msg.obj="RESULT_VPN_INIT_FAIL, error is " + sfAuth.vpnGeterr();
            break;

        case 2: // RESULT_VPN_AUTH_SUCCESS
            // 17: 认证流程已完成
            if (authtype == 17) {
                Log.i(mcontext.getPackageName(), "welcom to sangfor sslvpn!");
                msg.obj="welcom to sangfor sslvpn!";
            } else{
                // doVpnLogin(int) handles only types 0 and 1 and merely logs any other requested
                // type; this step's message is still sent after that call returns.
                Log.i(mcontext.getPackageName(), "auth success, and need next auth, next auth type is " + authtype);
                msg.obj="auth success, and need next auth, next auth type is " + authtype;
                // 发起下一次验证	
                doVpnLogin(authtype);

            }
            break;

        case -1: // RESULT_VPN_AUTH_FAIL
            Log.i(mcontext.getPackageName(), "RESULT_VPN_AUTH_FAIL, error is " + sfAuth.vpnGeterr());
            msg.obj="RESULT_VPN_AUTH_FAIL, error is " + sfAuth.vpnGeterr();
            break;

        case 3: // RESULT_VPN_AUTH_LOGOUT
            Log.i(mcontext.getPackageName(), "RESULT_VPN_AUTH_LOGOUT");
            msg.obj="RESULT_VPN_AUTH_LOGOUT";
            break;

        // An unknown code is reported with the logout text, but msg.what still carries the raw
        // code.
        default:
            Log.i(mcontext.getPackageName(), "RESULT_VPN_AUTH_LOGOUT");
            msg.obj="RESULT_VPN_AUTH_LOGOUT";
            break;
        }
        if(logincallback != null){
        	logincallback.sendMessage(msg);
           	
        } 
    }

    /**
     * Only logs; the random-code bitmap data is not passed on.
     */
    public void vpnRndCodeCallback(byte[] data) {
        Log.d(mcontext.getPackageName(), "RndCode callback, the data is bitmap of rndCode.");
    }

    /**
     * Username and password authentication (type 1) is always the first step; any further steps
     * come from vpnCallback.
     */
    public void doVpnLogin(Handler callback) {
        logincallback = callback;
        // 1: 用户名密码认证
        doVpnLogin(1);
    }

    private void doVpnLogin(int authType) {
        Log.d(mcontext.getPackageName(), "doVpnLogin authType " + authType);

        boolean ret = false;

       
        Config config=Config.loadSetting(mcontext);
        // An empty host or port is only logged, and the login call below still runs.
        if (TextUtils.isEmpty(config.vpnip)) {		
            Log.d(mcontext.getPackageName(), "vpn host is empty");
        }

        if (TextUtils.isEmpty(config.vpnport)) {
            Log.d(mcontext.getPackageName(), "vpn port is empty");
        }

        SangforNbAuth sForward = SangforNbAuth.getInstance();
        switch (authType) {
        case 0: // 证书认证
            sForward.setLoginParam("CertAuth.Certs.PassWord", "CERT_PASSWORD_PLACEHOLDER");
            sForward.setLoginParam("CertAuth.Certs.P12File", "/sdcard/csh/csh.p12");
            ret = sForward.vpnLogin(0);
            break;

        case 1: // 用户名密码认证
            Log.i(mcontext.getPackageName(),"vpnusername=" + (config != null ? config.vpnusername:""));
            sForward.setLoginParam("NamePasswordAuth.name", config != null ? config.vpnusername:"");
            sForward.setLoginParam("NamePasswordAuth.password", config != null ? config.vpnpassword:"");
            ret = sForward.vpnLogin(1);
            break;

        default:
            Log.w(mcontext.getPackageName(), "default authType " + authType);
            break;
        }

        // ret only says whether the SDK accepted the login request; the outcome arrives later
        // through vpnCallback.
        if (ret) {
            Log.i(mcontext.getPackageName(), "success to call login method");
        } else {
            Log.i(mcontext.getPackageName(), "fail to call login method");
        }
    }

    public void doVpnLogout() {
        SangforNbAuth.getInstance().vpnLogout(); 
    }

    public void reset() {

        SangforNbAuth.getInstance().vpnQuit();

    }

    /**
     * Returns -1 when getInstance yields null, otherwise the SDK's status value unchanged.
     */
    public int getvpnStatus() {
        final SangforNbAuth sfAuth = SangforNbAuth.getInstance();
        if (sfAuth != null) {
            return sfAuth.vpnQueryStatus();
        } else {
            return -1;
        }
    }
}
