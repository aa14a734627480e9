/*
 * Receives result callbacks from the Sangfor VPN library and turns them into numeric status codes
 * that SdkSangforVpnEngine forwards to the script layer. vpnCallback drives a multi-step login:
 * once init succeeds it starts a login through VpnUtil, and after each non-final auth step it
 * starts the next one. The relogin and random-code callbacks do nothing.
 */
package com.welmerex.gaea.sdk.sangforvpn;

import android.content.Context;
import android.util.Log;

import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.easyapp.SangforNbAuth;

public class SangforVpnListener implements IVpnDelegate {
    public static final String tag = "SangforVpnListener";  
    private static  SangforVpnListener instance_;
    
    /**
     * The Context matters only for the first call, and the constructor ignores it anyway.
     */
    public static  SangforVpnListener getInstance(Context context){
    	if(instance_==null){
    		instance_ = new SangforVpnListener(context);
    	}
	   return instance_;
    }
    
	public SangforVpnListener(Context context){
	}
    @Override
    public void reloginCallback(int status, int result) {
    }

	@Override
	public void vpnCallback(int result, int authType) {
		SangforNbAuth sfAuth = SangforNbAuth.getInstance_2();
		switch (result) {
		case 1://初始化vpn成功
			// Starts the first login step with the reported authType; the empty string is the SMS
			// code, which VpnUtil uses only for type 2.
			VpnUtil.doVpnLogin(authType,"");
            Log.i(tag, "RESULT_VPN_INIT_SUCCESS, current vpn status is " + sfAuth.vpnQueryStatus());
			break;		
		case 2://登录认证
			// Codes sent: 0 on final success, 3 when an SMS step is needed, and 2 if a further
			// step cannot be started.
			if (authType == 17) {//认证完成 0x11
			    SdkSangforVpnEngine.onvpnCallback(0);
				Log.i(tag, "welcom to sangfor sslvpn!");				
			} else if(authType == 2){//短信认证
			     SdkSangforVpnEngine.onvpnCallback(3);
			} else {
				Log.i(tag, "auth success, and need next auth, next auth type is " + authType);
				// For example, authType 3 issues vpnLogin(3). A type outside 0 to 3 issues nothing
				// and returns false, which is reported as 2.
				boolean loginResult = VpnUtil.doVpnLogin(authType,"");
				if (loginResult == false) {
                    SdkSangforVpnEngine.onvpnCallback(2);
				}
			}
		    break;
		case 3://特定条件下因安全要求需要主动注销时通知
            SdkSangforVpnEngine.onvpnStopCallback(0);
			Log.i(tag, "RESULT_VPN_AUTH_LOGOUT");
		    break;
		case -2://初始化失败
            Log.i(tag, "RESULT_VPN_INIT_FAIL, error is " + sfAuth.vpnGeterr());
            SdkSangforVpnEngine.onvpnCallback(1);
			break;
		case -1://认证失败
            Log.i(tag, "RESULT_VPN_AUTH_FAIL, error is " + sfAuth.vpnGeterr() + "==code==" + sfAuth.vpnGetRndCode());
		    String errorStr = sfAuth.vpnGeterr();
            // A hardware check failure is recognised by matching the error text in either language
            // and reported as 4; any other auth failure, including a null error, reports 2.
            if(errorStr != null && ((errorStr.contains("硬件特征码验证失败")) || errorStr.contains("Failed to verify hardware"))){
            	SdkSangforVpnEngine.onvpnCallback(4);
            }else{
            	SdkSangforVpnEngine.onvpnCallback(2);
            }
			break;
		default:
			Log.i(tag, "default result, vpn result is " + result);
			break;
		}
	}


	@Override
	public void vpnRndCodeCallback(byte[] rndCode) {
		
	}
}
