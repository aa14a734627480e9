/*
 * Both notification methods have empty bodies, so calls do nothing.
 */
package com.welmerex.evvevik.util;

public class NotifyUtil {
	public void showNotification(String contentTitle,String contentText){
	}
	public void clearNotification(){
	}
}
