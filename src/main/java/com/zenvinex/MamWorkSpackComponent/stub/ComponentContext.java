/*
 * Per-peer state handed to Component._sys_initComponent: the peer object that receives helper
 * calls, the app id and Android context, and the Method handles that Component resolves on the
 * peer once and reuses while methodLoaded is true.
 */
package com.zenvinex.MamWorkSpackComponent.stub;

import android.content.Context;

import java.lang.reflect.Method;

public class ComponentContext {
	String appId;
	Context androidContext;
	
	Object peer;
	boolean methodLoaded = false;
	
	Method method_helper_getImage;
	Method method_helper_getRealpathOfUri;
	Method method_helper_setCacheItem;
	Method method_helper_getCacheItem;
	Method method_helper_removeCacheItem;
    Method method_helper_callJsScript;
    Method method_helper_setValue;
    Method method_helper_setRequestCode;
    Method method_helper_getAbsolutePath;
    Method method_helper_getValue;
    Method method_helper_callJsFunctionScript;
    
	Method method_helper_closeWindow;
	
	public ComponentContext(Object peer_, String appId_, Context androidContext_) { 
		peer = peer_;
		appId = appId_;
		androidContext = androidContext_; 
	}
}
