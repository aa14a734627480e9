package com.welmerex.gaea.sdk.sangforvpn;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.easyapp.SangforNbAuth;

import java.lang.reflect.Method;

/**
 * Static VPN settings read by VpnUtil at init and login time. Results go to the export-layer class
 * by reflection, so if it is absent they are only logged.
 */
public class SdkSangforVpnEngine {
	public static String vpnIp_ = "";
	public static String vpnPort_ = "";
	public static String authName_ = "";
	public static String authPassword_ = "";
	public static String certPassword_ = "";
	public static String certFile_ = "";
	
	private static SangforVpnListener sangforVpnListancer = null;
	/**
	 * 初始化VPN的配置参数信息
	 * @param vpnip VPN的IP地址
	 * @param vpnport VPN的端口
	 * @param authname 认证的用户名
	 * @param authpassword 认证的密码
	 * @param certpassword 证书的密码
	 * @param certfile 证书的文件路径
	 */
	public static  void initVpnSettingInfo(String vpnip, String vpnport, String authname, String authpassword, String certpassword, String certfile) {
		// Values are stored as given, nulls included. When both name and password are empty, a
		// negative authType falls back to certificate login.
		vpnIp_ = vpnip;
		vpnPort_ = vpnport;
		authName_ = authname;
		authPassword_ = authpassword;
		certPassword_ = certpassword;
		certFile_ = certfile;
	}
	
	/**
	 * 初始化sangfor的应用程序上下文信息
	 * @param application 应用程序上下文
	 * @param context Activity 的上下文信息
	 */
	public static  void init(Application application,Context context) {
		SangforAuth sfAuth = SangforAuth.getInstance();
		try {
			if(sangforVpnListancer==null){
				sangforVpnListancer = SangforVpnListener.getInstance(context);
			}
			// One listener instance is reused across repeated init calls.
			sfAuth.init(application, context,sangforVpnListancer,1);
			// The connect timeout is passed as the string "5", after init.
			sfAuth.setLoginParam("Auth.Connect.timeout", String.valueOf(5));
		} catch (SFException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 退出SangforVPN
	 */
	public static void vpnQuit() {
		SangforNbAuth.getInstance_2().vpnQuit();
	}

	/**
	 * 初始化VPN的连接信息
	 * @return 是否初始化成功
	 */
	public static  boolean initSslVpn() {
		return VpnUtil.initSslVpn();
	}
	
	/**
	 * 进行VPN的登录
	 * @param authType 0 为证书登录，1 为用户名/密码登录. 2 为短信登录
	 * @return 调用登录命令是否成功，不表示是否登录成功
	 */
	public static  boolean doVpnLogin(Integer authType, String pin) {
		// Unboxing authType here means a null value throws NullPointerException before VpnUtil is
		// reached.
		return VpnUtil.doVpnLogin(authType, pin);
	}
	
	/**
	 * 停止SangforVPN的连接
	 * @return 是否成功调用注销
	 */
	public static  boolean stopVpn() {
		return VpnUtil.stopVpn();
	}
	
	/**
	 * 获取SangforVPN的连接信息
	 * @return VPN的状态信息
	 */
	public static  int vpnQueryStatus() {
		
		return SangforNbAuth.getInstance_2().vpnQueryStatus();
	}
	
	/**
	 * 将Sangfor VPN 客户端结果通知脚本引擎
	 * @param vpnResult VPN的状态值信息
	 * @category vpn登录状态值描述
	 * @constant 0 VPN_STATUS_USER_AUTH_OK 用户登录认证通过支持
	 * @constant 1 VPN_STATUS_INIT_FAILED VPN初始化失败
	 * @constant 2 VPN_STATUS_AUTH_FAILED VPN认证失败
	 * @constant 3 VPN_STATUS_PAD_AUTH_OK VPN登录认证成功
	 * @constant 4 VPN_STATUS_HARDWARE_FAILED VPN认证失败 硬件验证失败
	 */
	public static  void onvpnCallback(Integer vpnResult) {
		try{
			String export_class_name = "com.welmerex.gaea.export.sangforvpn.ExmobiSdkSanforVpnEngine";
			Class export_class = Class.forName(export_class_name);
	    	Method export_method = export_class.getMethod("onvpnCallback", Integer.class);
	    	export_method.setAccessible(true);
	        export_method.invoke(export_class, vpnResult);
		}catch(Exception e){
			Log.e("SdkSangforVpnEngine", "===== onvpnCallback fail====");
		}
	}
	
	/**
	 * 将Sangfor VPN的结果通知脚本引擎
	 * @param vpnResult VPN的注销状态信息
	 * @category vpn注销登录状态值描述
	 * @constant 0 VPN_STATUS_AUTH_LOGOUT 用户主动退出
	 */
	public static  void onvpnStopCallback(Integer vpnResult) {
		try{
			String export_class_name = "com.welmerex.gaea.export.sangforvpn.ExmobiSdkSanforVpnEngine";
			Class export_class = Class.forName(export_class_name);
	    	Method export_method = export_class.getMethod("onvpnStopCallback", Integer.class);
	    	export_method.setAccessible(true);
	        export_method.invoke(export_class, vpnResult);
		}catch(Exception e){
			Log.e("SdkSangforVpnEngine", "===== onvpnStopCallback fail====");
		}
	}
	
	/**
	 * 解析String到Int
	 * @param strvalue 需要解释的数值
	 * @param defvalue 解析失败的默认数值
	 * @return 执行结果返回
	 */
	public static  int parseToInt(String strvalue, int defvalue) {
		int value = defvalue;
		try {
			if ((strvalue != null)&&(strvalue.length() != 0)) {
				// Text containing "." is parsed as a float and truncated toward zero, so "443.9"
				// gives 443 and "-1.5" gives -1. A very large value such as "30000000000.0" clamps
				// to Integer.MAX_VALUE. Null, empty or unparseable text returns defvalue.
				value = (strvalue.indexOf(".") != -1) ? (int ) Float.parseFloat(strvalue)
						: Integer.parseInt(strvalue);
			}
		} catch (Exception e) {
		} 
		return value;
	}
	
	// vpn的登录状态
	public static String VPN_STATUS_AUTH_OK = "VPN_STATUS_AUTH_OK";
	public static String VPN_STATUS_UNSTART = "VPN_STATUS_UNSTART";
	public static String VPN_STATUS_INIT_OK = "VPN_STATUS_INIT_OK";
	public static String AUTH_TYPE_SMS		= "AUTH_TYPE_SMS";
	public static String AUTH_TYPE_SMS1		= "AUTH_TYPE_SMS1";
	/**
	 * 获取SangforVPN登录状态信息
	 * @param strvaluestatus 状态值
	 * @return 返回当前VPN的Sangfor状态值信息
	 */
	public static int getIVpnDelegateStatus(String strvaluestatus){
		// Unknown strings give -1, and a null argument throws NullPointerException.
		// VPN_STATUS_INIT_OK and AUTH_TYPE_SMS both map to 2. The fields are not final, so the
		// comparison uses their current values.
		int ret = -1;
		if(strvaluestatus.equals(VPN_STATUS_AUTH_OK)){
			ret = 5;
		}else if(strvaluestatus.equals(VPN_STATUS_UNSTART)){
			ret = 0;
		}else if(strvaluestatus.equals(VPN_STATUS_INIT_OK)){
			ret = 2;
		}else if(strvaluestatus.equals(AUTH_TYPE_SMS)){
			ret = 2;
		}else if(strvaluestatus.equals(AUTH_TYPE_SMS1)){
			ret = 3;
		}
		return ret;
	}
}
