/*
 * Listener for the result of setting a mail address: setMessage stores the engine's text, and
 * finishCallBack looks up a JS bridge class by name and invokes its finishCallBack(boolean,
 * String) with the stored result and message. Any lookup or invocation failure is printed and
 * nothing is delivered.
 */
package com.evvevik.welmerex;

import com.welmerex.evvevik.pminterface.PMailSetMailAddressListener;

import java.lang.reflect.Method;

/**
 * 邮箱地址设置回调
 */
public class PMailSyncMailAddress extends PMailSetMailAddressListener {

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
			JSPMailSyncMail = Class.forName("com.welmerex.gaea.client.html.js.JSPMailSyncMailAddress");
		} catch (ClassNotFoundException e2) {
			e2.printStackTrace();
		}
		// 通过反射把设置结果回调给JS层
		if(JSPMailSyncMail != null){
			try {
				Method setSyncStatusMethod;
				Boolean result =  this.result;
				String message = this.errorMessage;
				// the listener is shared by every call: a message belongs to this callback only
				this.errorMessage = null;
				setSyncStatusMethod = JSPMailSyncMail.getMethod(
						"finishCallBack",new Class[]{boolean.class,String.class});
				setSyncStatusMethod.setAccessible(true);
				// The null receiver needs finishCallBack to be static on the bridge class.
				setSyncStatusMethod.invoke(instance, result,message);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}
}
