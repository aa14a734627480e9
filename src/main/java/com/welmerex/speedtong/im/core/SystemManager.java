/*
 * Lazily created singleton whose ImgCacheManager is built from the Context passed to the first
 * getInstance call.
 */
package com.welmerex.speedtong.im.core;

import android.content.Context;

public class SystemManager {

	/***上下文***/
	private static Context mContext;
	/***文件操作管理***/
	public ImgCacheManager imgCache;
	private static SystemManager mgr = null;
	
	
	private SystemManager(){
		imgCache = new ImgCacheManager(mContext);		
	}
	
	public static SystemManager getInstance(Context context){
		// Every call replaces the stored context, but imgCache keeps the context from the first
		// call.
		SystemManager.mContext = context;
		if(SystemManager.mgr == null){
			SystemManager.mgr = new SystemManager();
		}
		
		return mgr;
	}
	
	
}
