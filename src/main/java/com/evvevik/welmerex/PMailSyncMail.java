/*
 * Listener for mail sync results: setMessage keeps the engine's text in errorMessage, and
 * finishCallBack loads a JS bridge class by name and calls its finishCallBack(boolean, String)
 * with the stored result and message. A missing class or a failed call is printed and nothing is
 * delivered.
 */
package com.evvevik.welmerex;

import com.welmerex.evvevik.pminterface.PMailSyncMailListener;

import java.lang.reflect.Method;

/**
 * 邮件同步
 */
public class PMailSyncMail extends PMailSyncMailListener {

	@Override
	public void setMessage(String status) {
		this.errorMessage = status;
	}

	@Override
	public String getMessage() {
		
		return "";
	}
	@Override
	public void finishCallBack() {
		Class<?> JSPMailSyncMail = null;
		Object instance = null;
		try {
			JSPMailSyncMail = Class.forName("com.welmerex.gaea.client.html.js.JSPMailSyncMail");
		} catch (ClassNotFoundException e2) {
			e2.printStackTrace();
		}
		// 通过反射把同步结果回调给JS层
		if(JSPMailSyncMail != null){
			try {
				Method setSyncStatusMethod;
				Boolean result = this.result;
				if(result){
				}
				String message = this.errorMessage;
				// the listener is shared by every call: a message belongs to this callback only
				this.errorMessage = null;
				setSyncStatusMethod = JSPMailSyncMail.getMethod(
						"finishCallBack",new Class[]{boolean.class,String.class});
				setSyncStatusMethod.setAccessible(true);
				// Passing null as the receiver only works if finishCallBack is static on the
				// bridge class.
				setSyncStatusMethod.invoke(instance, result,message);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}
}
