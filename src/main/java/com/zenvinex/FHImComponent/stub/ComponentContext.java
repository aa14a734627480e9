/*
 * Holds one component's shared state: its peer object, appId and Android Context, plus the
 * reflected peer methods that Component resolves lazily and marks loaded. Its fields are
 * package-private, so Component reads and fills them directly.
 */
package com.zenvinex.FHImComponent.stub;

import android.content.Context;

import java.lang.reflect.Method;

public class ComponentContext
{

	Object peer;
	Method method_helper_getImage;
	Method method_helper_getRealpathOfUri;
	Method method_helper_closeWindow;
	Method method_helper_setCacheItem;
	Method method_helper_getCacheItem;
	Method method_helper_removeCacheItem;
	Method method_helper_callJsScript;
	Method method_helper_callJsFunctionScript;
	Method method_helper_setValue;
	Method method_helper_getValue;
	Method method_helper_setRequestCode;
	Method method_helper_getAbsolutePath;
	String appId;
	Context androidContext;
	boolean methodLoaded = false;
	
	
	public ComponentContext(Object peer,String appId,Context context)
	{
		this.peer = peer;
		this.appId = appId;
		this.androidContext = context;
	}
}
