package com.welmerex.sdk;

import android.content.Context;

import com.welmerex.mobileark.uaa.MobileArkUAAAgent;

/**
 * The agent is set only by init, so calling onPageStart, onPageEnd or onEvent before init throws a
 * NullPointerException.
 */
public class mobileArkUaaSdk {
	private static MobileArkUAAAgent agent;
	
	/**启动essp
	 * @param ip
	 * @param port
	 * @param ec
	 * @param isSsl
	 * @param sessionTimeOut
	 * @param context
	 * @param appId
	 * @param appVersion
	 * @param appType
	 */
	public static void init(String ip,String port,String ec,int isSsl,int sessionTimeOut,Context context,String appId,String appVersion,String appType){
		agent = MobileArkUAAAgent.getInstance(context);
		MobileArkUAAAgent.HttpType httpType = null;
		// Any nonzero isSsl value selects HTTPS.
		if (isSsl == 0) { // 启动http
			httpType = MobileArkUAAAgent.HttpType.HTTP;
		} else {
			httpType = MobileArkUAAAgent.HttpType.HTTPS;
		}
		// If ip, port or ec is null or empty, the agent is still assigned but never initialised,
		// and no error is reported.
		if (ip != null && ip.length() > 0) {
			if (port != null && port.length() > 0) {
				if (ec != null && ec.length() > 0) {
					agent.init(httpType, ip, port, ec, appId, appVersion, sessionTimeOut,appType);
				}
			}
		}
	}
	
	/**页面开始监听
	 * @param pageId
	 */
	public static void onPageStart(String pageId){
		if (pageId != null && pageId.length() > 0) {
			agent.onResume(pageId);
		}
	}
	
	/**页面结束监听
	 * @param pageId
	 * @param pageName
	 */
	public static void onPageEnd(String pageId,String pageName){
		if (pageId != null && pageId.length() > 0) {
			agent.onPause(pageId, pageName);
		}
	}
	
	/**事件监听
	 * @param eventId
	 * @param pageName
	 * @param behavior
	 */
	public static void onEvent(String eventId,String pageName,String behavior){
		if (eventId != null && eventId.length() > 0) {
			// Events without a page name are dropped, but behavior may be null or empty.
			if (pageName != null && pageName.length() > 0) {
				agent.onEvent(eventId, behavior, pageName);
			}
		}
	}
}
