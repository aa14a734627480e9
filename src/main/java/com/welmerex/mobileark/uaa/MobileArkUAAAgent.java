/*
 * Keeps one shared instance that passes every call (init, page pause and resume, custom events,
 * session length) on to the _UAAAgent obtained from the first Context it was given. The HttpType
 * enum supplies the URL scheme prefix handed to init along with the host, port and app
 * identifiers.
 */
package com.welmerex.mobileark.uaa;

import android.content.Context;

import com.welmerex.mobiark.uaa._UAAAgent;

public class MobileArkUAAAgent {
	private static MobileArkUAAAgent mInstance;
	private _UAAAgent agent;

	private MobileArkUAAAgent(Context context) {
		agent = _UAAAgent.getInstance(context);
	}

	/**
	 * Only the first call's context is used to build the agent; later calls return the existing
	 * instance and ignore their argument.
	 */
	public static MobileArkUAAAgent getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new MobileArkUAAAgent(context);
		}
		return mInstance;
	}
	
	public final static String getVersion() {
		return "1.0.1";
	}
	
	public void init(HttpType type, String ip, String port, String ecid,
			String appId, String appVersion, int sessionTime, String appType) {
		agent.init(type, ip, port, ecid, appId, appVersion, sessionTime, appType);
	}
	
	public void onPause(String activityId, String activityName) {
		agent.onPause(activityId, activityName);
	}
	
	public void onResume(String activityId) {
		agent.onResume(activityId);
	}
	
	public void onEvent(String eventId, String eventLable, String activityId) {
		agent.onEvent(eventId, eventLable, activityId);
	}
	
	
	public void setSessionTime(int sessionTime) {
		agent.setSessionTime(sessionTime);
	}
	
	
	
	public enum HttpType {
		HTTP("http://"),
		HTTPS("https://");
		
		private final String v;
		
		private HttpType(String v) {
			this.v = v;
		}

		public String getValue() {
			return this.v;
		}
	}
}
