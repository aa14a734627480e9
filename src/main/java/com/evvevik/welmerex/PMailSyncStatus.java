/*
 * Listener for account status sync: finishCallBack loads a JS bridge class by name and calls its
 * static finishCallBack(boolean, String) with getStatus() and getMessage().
 */
package com.evvevik.welmerex;

import com.welmerex.evvevik.pminterface.PMailSyncStatusListener;

import java.lang.reflect.Method;

/**
 * 邮件状态同步
 */
public class PMailSyncStatus extends PMailSyncStatusListener {

	@Override
	public void setMessage(String status) {
		
	}

	@Override
	public String getMessage() {
		
		return "";
	}
	@Override
	public void finishCallBack() {
		Class<?> JSPMailSyncStatus = null;
		Object instance = null;
		try {
			JSPMailSyncStatus = Class.forName("com.welmerex.gaea.client.html.js.JSPMailSyncStatus");
		} catch (ClassNotFoundException e2) {
			e2.printStackTrace();
		}
		// 通过反射把同步状态回调给JS层
		if(JSPMailSyncStatus != null){
			try {
				Method setSyncStatusMethod;
				if(getStatus()){
				}
				// setMessage discards its argument, so the text sent is whatever getMessage
				// returns, not the engine's message.
				String message = getMessage();
				setSyncStatusMethod = JSPMailSyncStatus.getMethod(
						"finishCallBack",new Class[]{boolean.class,String.class});
				setSyncStatusMethod.setAccessible(true);
				setSyncStatusMethod.invoke(instance, getStatus(),message);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}
}
