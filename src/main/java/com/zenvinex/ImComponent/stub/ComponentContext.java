/*
 * Holds what a Component needs from its host: the peer object, app id and Android context passed
 * to the constructor. It also keeps the peer's reflected helper methods, which Component fills in
 * lazily, and the flag that marks them resolved.
 */
package com.zenvinex.ImComponent.stub;

import android.content.Context;

import java.lang.reflect.Method;

public class ComponentContext {
	Object  peer;
	 boolean methodLoaded = false;

	String appId;

	 Context androidContext;


	 Method    method_helper_getImage;
	 Method    method_helper_getRealpathOfUri;



	 Method    method_helper_setCacheItem;
	 Method    method_helper_getCacheItem;
	 Method    method_helper_removeCacheItem;
	 Method    method_helper_callJsScript;
	 Method    method_helper_callJsFunctionScript;
	 Method  method_helper_setValue;
	 Method  method_helper_getValue;
	 Method  method_helper_setRequestCode;
	 Method  method_helper_getAbsolutePath;

	 Method method_helper_closeWindow;

	public ComponentContext(Object peer,String appId,Context androidContext){
		this.peer = peer;
		this.appId = appId;
		this.androidContext = androidContext;
	}
}
