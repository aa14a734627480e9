/*
 * Wraps the Sangfor VPN client calls exposed by SdkSangforVpnEngine, reading connection and
 * credential settings from that class's static fields. initSslVpn resolves the configured host and
 * starts the VPN with it, doVpnLogin fills in parameters for one auth step and starts it, and
 * stopVpn logs out. Each returns whether the library call was accepted, with exceptions turned
 * into false; login results are reported separately to SangforVpnListener.
 */
package com.welmerex.gaea.sdk.sangforvpn;

import android.util.Log;

import com.sangfor.ssl.common.VpnCommon;
import com.sangfor.ssl.easyapp.SangforNbAuth;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * VPN的工具类
 *
 */
public class VpnUtil {
	public static String TAG = "vpn";
	/**
	 * 初始化SangforVPN 连接
	 * @return 是否VPN初始化成功
	 */
	public static  boolean initSslVpn() {
		try{
			InetAddress iAddr = null;
			SangforNbAuth sfAuth = SangforNbAuth.getInstance_2();
			String vpnIp = SdkSangforVpnEngine.vpnIp_;
			try {
				String host = "";
				// A null vpnIp_ throws here and the outer catch turns it into false.
				if (vpnIp.length() > 0) {
					host = vpnIp;
				}
				iAddr = InetAddress.getByName(host);
			} catch (UnknownHostException e) {
				e.printStackTrace();
				return false;
			}
			if ((iAddr != null) && (iAddr.getHostAddress() != null)) {
				// The port falls back to 443 when vpnPort_ is empty or not a number, and a decimal
				// such as "8443.7" is truncated to 8443 by parseToInt.
				long ipaddr = VpnCommon.ipToLong(iAddr.getHostAddress());
				Integer port = SdkSangforVpnEngine.parseToInt(SdkSangforVpnEngine.vpnPort_, 443);
				if (!sfAuth.vpnInit(ipaddr, port)) {
					Log.d(TAG, "vpn init fail, errno is " + sfAuth.vpnGeterr());
					return false;
				}
			} else {
				Log.d(TAG, "vpn host error");
				return  false;
			}
		}catch(Exception e){
			Log.d(TAG, "vpn init fail, errno is " + e.getStackTrace());
			return false;
		}
		return true;
	}

	
	/**
	 * 进行VPN的登录
	 * @param authType 0 为证书登录，1 为用户名/密码登录. 2 为短信登录
	 * @return 调用登录命令是否成功，不表示是否登录成功
	 */
	public static boolean doVpnLogin(int authType, String smsCode) {
		Log.d(TAG, "doVpnLogin authType " + authType);
		boolean ret = false;
		try{
			SangforNbAuth sfAuth = SangforNbAuth.getInstance_2();
			// A negative authType is chosen from the stored settings: a non-empty user name or
			// password selects 1, otherwise 0. For example, name "" and password "x" gives 1.
			if(authType<0){
				if(((SdkSangforVpnEngine.authName_!=null)&&(SdkSangforVpnEngine.authName_.length()>0))||((SdkSangforVpnEngine.authPassword_!=null)&&(SdkSangforVpnEngine.authPassword_.length()>0))){
					authType = 1;
				}else{
					authType = 0;
				}
			}
			// Types outside 0 to 3 issue no login, so ret stays false.
			switch (authType) {
				case 0: // 证书登录,0
					sfAuth.setLoginParam("CertAuth.Certs.PassWord", SdkSangforVpnEngine.certPassword_);
					sfAuth.setLoginParam("CertAuth.Certs.P12File", SdkSangforVpnEngine.certFile_);
					ret = sfAuth.vpnLogin(0);
					break;
				case 1: // 用户名/密码登录,1
					String name = SdkSangforVpnEngine.authName_;
					String password = SdkSangforVpnEngine.authPassword_;
					sfAuth.setLoginParam("NamePasswordAuth.name", name);
					sfAuth.setLoginParam("NamePasswordAuth.password", password);
					ret = sfAuth.vpnLogin(1);
					break;
				case 2: // 短信登录, 2
					sfAuth.setLoginParam("Message.Auth.Code", smsCode);
					ret = sfAuth.vpnLogin(2);
					break;
				// Type 3 sets no login parameter before calling vpnLogin.
				case 3: // 认证新的登录， 3
					ret = sfAuth.vpnLogin(3);
					break;
				default:
					Log.w(TAG, "default authType " + authType);
					break;
			}
	
			if (ret) {
				Log.i(TAG, "success to call login method");
			} else {
				Log.i(TAG, "fail to call login method");
			}
		}catch(Exception ex){
			ret = false;
			Log.i(TAG, "fail to call login method " + ex.getStackTrace());
		}
		return ret;
	}

	/**
	 * 停止SangforVPN的连接
	 * @return 是否成功调用注销
	 */
	public static boolean stopVpn() {
		boolean ret = false;
		try {
			// True only when the library accepts the logout.
			ret = SangforNbAuth.getInstance_2().vpnLogout();
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}
}
