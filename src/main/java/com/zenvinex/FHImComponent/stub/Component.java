/*
 * Abstract base for a native component that is driven by string properties and function calls. Its
 * Android lifecycle, key and result hooks do nothing unless a subclass overrides them. Most
 * helper_ methods do no work themselves: they forward by reflection to a same-named public method
 * on a peer object held in the ComponentContext given to _sys_initComponent. helper_getAppId and
 * helper_getAndroidContext only read that context. The context must be set before any helper or
 * init runs. Method handles are looked up on first helper use and cached in the context; on lookup
 * or invocation failure the error is logged and the helper returns a fallback.
 */
package com.zenvinex.FHImComponent.stub;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

public abstract class Component {
	/**
	 * Activity 返回事件
	 * 
	 * @param requestCode
	 * @param intent
	 */
	public void onActivityResult(Integer requestCode,Object intent)
	{
		
	};
	
	public void onActivityResult(Integer requestCode,Integer resultCode,Object intent)
	{
		
	}
	
	
	/**
	 * Set only by _sys_initComponent; every helper dereferences it outside its try block, so
	 * calling one before initialisation throws NullPointerException.
	 */
	private ComponentContext componentContext_;
	/**
	 * Handed to ResManager by init; stays null unless setProjectName ran first.
	 */
	public String projectName_;
	
	public boolean onKeyUp(Integer keycode,KeyEvent event)
	{
		// Returning false reports the key event as unhandled, so Android keeps dispatching it
		// unless a subclass overrides this.
		return false;
	}
	
	public boolean onKeyDown(Integer keycode,KeyEvent event)
	{
		return false;
	}
	public void onNewIntent(Object intent)
	{
		
	}
	
	public void handleReceiver(Context intent, Intent itt)
	{
		
	}
	public void onStart()
	{
		
	}
	public void onStop()
	{
		
	}
	
	public void onPause()
	{
		
	}
	
	public void onResume()
	{
		
	}
	

	public abstract View getView();
	public abstract void release();
	public void setVisibility( Integer object ){
		
	}
	/**
	 * native控件，用于web里面的对象获取
	 * @param view
	 * @return
	 */
	public abstract View getNativeView(View view);
	public abstract void set(String property, String value);
	
	public abstract String get(String property );
	
	
	/**
	 * Generic entry point taking a function name and up to seven string arguments; each subclass
	 * decides the meaning and the returned string.
	 */
	public abstract String call(String function,String p1,String p2,String p3,String p4,String p5,String p6,String p7 );

	public void addChildElement(String elementType,Object elementParams)
	{
		
	}
	
	/**
	 * 核心接口，获取当前组件绑定的appId
	 * @return
	 */
	public String helper_getAppId()
	{
		return componentContext_.appId;
	}
	
	/**
	 * 核心接口，获取当前组件类绑定peer的Android中对象
	 * @return
	 */
	public Context helper_getAndroidContext()
	{
		return componentContext_.androidContext;
		
	}

	/**
	 * Resolves all peer Method handles on the first call and returns false only if a required one
	 * is missing, which makes every caller take its fallback path.
	 */
	private boolean initPeerClassMethod()
	{
		// The loaded flag lives in the ComponentContext, not the component, so components sharing
		// one context also share one lookup.
		if(!componentContext_.methodLoaded)
        {
        	// getMethod finds only public methods, inherited ones included, with exactly these
        	// parameter types; helper_setRequestCode must therefore take Integer, not int.
        	Class<?> peerClass = componentContext_.peer.getClass();
        	try
        	{
        		Class<?> clazz = peerClass;
        		componentContext_.method_helper_getImage = clazz.getMethod("helper_getImage",String.class);
        		// setAccessible lets invoke succeed even when the peer's class itself is not
        		// public.
        		componentContext_.method_helper_getImage.setAccessible(true);
        		
        		componentContext_.method_helper_getRealpathOfUri = clazz.getMethod("helper_getRealpathOfUri",String.class);
        		componentContext_.method_helper_getRealpathOfUri.setAccessible(true);
        
        		// 缓存相关的接口
            	componentContext_.method_helper_setCacheItem = clazz.getMethod("helper_setCacheItem", String.class,String.class);
            	componentContext_.method_helper_setCacheItem.setAccessible(true);
            	
            	componentContext_.method_helper_getCacheItem = clazz.getMethod("helper_getCacheItem", String.class);
            	componentContext_.method_helper_getCacheItem.setAccessible(true);
            	
            	componentContext_.method_helper_removeCacheItem = clazz.getMethod("helper_removeCacheItem", String.class);
            	componentContext_.method_helper_removeCacheItem.setAccessible(true);
            	
            	// JS执行脚本的接口
            	componentContext_.method_helper_callJsScript = clazz.getMethod("helper_callJsScript", String.class);
            	componentContext_.method_helper_callJsScript.setAccessible(true);

            	componentContext_.method_helper_callJsFunctionScript = clazz.getMethod("helper_callJsFunctionScript", String.class,String.class);
            	componentContext_.method_helper_callJsFunctionScript.setAccessible(true);
            	
            	componentContext_.method_helper_setValue = clazz.getMethod("helper_setValue", String.class);
            	componentContext_.method_helper_setValue.setAccessible(true);
            	componentContext_.method_helper_getValue = clazz.getMethod("helper_getValue");
            	componentContext_.method_helper_getValue.setAccessible(true);
            	
            	componentContext_.method_helper_setRequestCode = clazz.getMethod("helper_setRequestCode", Integer.class);
            	componentContext_.method_helper_setRequestCode.setAccessible(true);
            	
            	componentContext_.method_helper_getAbsolutePath = clazz.getMethod("helper_getAbsolutePath", String.class);
            	componentContext_.method_helper_getAbsolutePath.setAccessible(true);
            	// closeWindow 为可选接口，peer 没有时忽略
            	try{
	            	// Its NoSuchMethodException is caught here, so a missing closeWindow leaves
	            	// the field null without failing the outer lookup.
	            	componentContext_.method_helper_closeWindow = clazz.getMethod("helper_closeWindow");
	            	componentContext_.method_helper_closeWindow.setAccessible(true);
            	}catch (Exception e) {
				}
            	
        	
        		// Set only after every required lookup succeeded; if one throws, the flag stays
        		// false and the next helper call repeats the whole lookup.
        		componentContext_.methodLoaded = true;
        		 
        	}
        	catch (Throwable t)
        	{
        		Log.e("Component","Connect peer component class method fail ",t);
        		t.printStackTrace();
        		return false;
        	}
        }
		return true;
	}	
	
    /**
     * 核心接口，根据图片的名称，获取程序内相应的Drawable<br>
     * @param filename
     * @return
     */
	public Drawable helper_getImage(String filename)
	{
		if(!initPeerClassMethod())
        	return null;
        
        try
        {
        	Object obj = componentContext_.method_helper_getImage.invoke(componentContext_.peer, filename);
        	// A non-Drawable result throws ClassCastException, which the catch below turns into a
        	// null return.
        	return (Drawable)obj;
        }
        catch(Throwable t)
        {
        	Log.e("Component","Invoke peer getImage fail",t);
        }
        return null;
	}
	/**
	 * 核心接口,通过uri获取绝对路径
	 * @param uri
	 * @return
	 */
	public String helper_getRealpathOfUri(String uri)
	{
		if(!initPeerClassMethod())
        	return null;
        
        try
        {
        	Object obj = componentContext_.method_helper_getRealpathOfUri.invoke(componentContext_.peer, uri);
        	return (String)obj;
        }
        catch(Throwable t)
        {
        	Log.e("Component","Invoke peer helper_getRealpathOfUri fail",t);
        }
        return null;
	}
	

	/**
	 * 核心接口，设置缓存项<br>
	 * @param key
	 * @param value
	 */
	public void helper_setCacheItem(String key,String value)
	{
		if(!initPeerClassMethod())
        	return;
        
        try
        {
        	componentContext_.method_helper_setCacheItem.invoke(componentContext_.peer, key,value);
        }
        catch(Throwable t)
        {
        	Log.e("Component","Invoke peer helper_setCacheItem fail",t);
        }
	}
	
	/**
	 * 核心接口，根据key获取缓存项<br>
	 * @param key
	 */
	public String helper_getCacheItem(String key)
	{	
		if(!initPeerClassMethod())
        	return null;
        
        try
        {
        	Object obj = componentContext_.method_helper_getCacheItem.invoke(componentContext_.peer, key);
        	return (String)obj;
        }
        catch(Throwable t)
        {
        	Log.e("Component","Invoke peer helper_getCacheItem fail",t);
        }
        return null;
	}
	
	/**
	 * 核心接口，根据key删除缓存项<br>
	 * @param key
	 */
	public void helper_removeCacheItem(String key)
	{
		if(!initPeerClassMethod())
        	return;
        
        try
        {
        	componentContext_.method_helper_removeCacheItem.invoke(componentContext_.peer, key);
        }
        catch(Throwable t)
        {
        	Log.e("Component","Invoke peer helper_removeCacheItem fail",t);
        }
	}
	/**
	 * @param script 要执行的脚本
	 * @return peer 返回的执行结果，调用失败时为 false
	 */
	public boolean helper_callJsScript(String script)
	{
		if(!initPeerClassMethod())
        	return false;
        
        try
        {
        	Log.d("Component", "Call script:" + script);
        	Object obj = componentContext_.method_helper_callJsScript.invoke(componentContext_.peer, script);
        	// A null or non-Boolean result fails on unboxing or the cast; the catch logs it and
        	// the method returns false.
        	return (Boolean)obj;
        }
        catch(Throwable t)
        {
        	Log.e("Component","Invoke peer helper_callJsScript fail, script:"  + script,t);
        }
        return false;
	}
	
	/**
	 * @param functionName 要调用的JS函数名
	 * @param json 传给函数的参数
	 */
	public void helper_callJsFunctionScript(String functionName,String json)
	{
		if(!initPeerClassMethod())
        	return;
        
        try
        {
        	Log.d("Component", "Call helper_callJsFunctionScript:" + functionName);
        	componentContext_.method_helper_callJsFunctionScript.invoke(componentContext_.peer, functionName,json);
        }
        catch(Throwable t)
        {
        	Log.e("Component","Invoke peer helper_callJsFunctionScript fail, script:"  + functionName,t);
        }
	}
	

	public void helper_closeWindow()
	{
		if(!initPeerClassMethod())
        	return;
        
        try
        {
        	// Null when the peer has no helper_closeWindow; then this call does nothing.
        	// Invocation errors are logged.
        	if(componentContext_.method_helper_closeWindow!=null){
        		componentContext_.method_helper_closeWindow.invoke( componentContext_.peer );
        	}
        }
        catch(Throwable t)
        {
        	Log.e("Component","Invoke peer helper_closeWindow fail",t);
        }
	}
	
	/**
	 * @param value 要设置的值
	 */
	public void helper_setValue(String value)
	{
		if(!initPeerClassMethod())
        	return;
        
        try
        {
        	Log.d("Component", "setValue:" + value);
        	componentContext_.method_helper_setValue.invoke(componentContext_.peer, value);
        }
        catch(Throwable t)
        {
        	Log.e("Component","Invoke peer helper_setValue fail, value:"  + value,t);
        }
	}

	public void helper_setRequestCode(int value)
	{
		if(!initPeerClassMethod())
        	return;
        
        try
        {
        	// The int is autoboxed to Integer, matching the Integer.class signature resolved
        	// during lookup.
        	componentContext_.method_helper_setRequestCode.invoke(componentContext_.peer, value);
        }
        catch(Throwable t)
        {
        	Log.e("Component","Invoke peer helper_setRequestCode fail, value:"  + value,t);
        }
	}
	
	/**
	 * @param path 文件路径
	 * @return 完整路径
	 */
	public String helper_getAbsolutePath(String path)
	{
		// Unlike the other getters, this falls back to the input path unchanged, e.g. "img/a.png"
		// comes back as "img/a.png" when the peer call fails.
		if(!initPeerClassMethod())
        	return path;
        
        try
        {
        	Object obj = componentContext_.method_helper_getAbsolutePath.invoke(componentContext_.peer, path);
        	return (String)obj;
        }
        catch(Throwable t)
        {
        	Log.e("Component","Invoke peer helper_getAbsolutePath fail, value:"  + path,t);
        }
        return path;
	}
	
	public String helper_getValue()
	{
		// Empty string rather than null is returned when the lookup fails, the peer returns null
		// or the result is not a String.
		String res = "";
		if(!initPeerClassMethod())
        	return res;
        
        try
        {
        	Log.d("Component", "getValue:");
        	Object obj = componentContext_.method_helper_getValue.invoke(componentContext_.peer);
        	if(obj != null){
        		res =  (String)obj; 
        	}
        }
        catch(Throwable t)
        {
        	Log.e("Component","Invoke peer helper_getValue fail, value:",t);
        }
        return res;
	}
	/**
	 * @param obj
	 */
	public boolean _sys_initComponent(Object obj)
	{
		// Any object other than a ComponentContext throws ClassCastException here; otherwise the
		// result is always true.
		componentContext_ = (ComponentContext)obj;
		return true;
	}

	public void setProjectName(String projectName_) {
		this.projectName_ = projectName_;
	}
	
	public void init(){
		// Relies on _sys_initComponent having run, because both helpers read componentContext_;
		// ResManager is a singleton, so the last component to call init sets its state for all.
		ResManager.getInstance().init(helper_getAndroidContext(), helper_getAppId(),projectName_);
	}
	

}
