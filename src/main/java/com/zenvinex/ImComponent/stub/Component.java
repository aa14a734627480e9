/*
 * Base class for a view component hosted by a peer object, with lifecycle hooks that do nothing
 * unless overridden. The host must call _sys_initComponent with a ComponentContext before any
 * helper_ method or init runs. Each helper_ call first makes initPeerClassMethod look up the
 * peer's public helper methods by reflection. The resulting Method objects are cached in that
 * shared context, so later calls only invoke them. A failed lookup or call is logged, and the
 * helper returns a fallback value (null, false, "" or the input) instead of throwing.
 */
package com.zenvinex.ImComponent.stub;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

public abstract class Component
{
	/**
	 * Assigned only by _sys_initComponent; every helper reads it, so calling one earlier throws a
	 * NullPointerException.
	 */
	private ComponentContext componentContext_;

	/**
	 * Passed to ResManager by init, so setProjectName has to run before init or a null project
	 * name is stored.
	 */
	public String    projectName_;

	/**
	 * Subclasses supply the view, attribute access by name, a generic string call taking up to
	 * seven string arguments, and cleanup.
	 */
	abstract public View getView();
	abstract public View getNativeView(View superView);
	abstract public void set(String name,String value);
	abstract public String get(String name);
	abstract public String call(String methodName,String p1,
			String p2,String p3,String p4,String p5,
			String p6,String p7);
	abstract public void release();

	/**
	 * Default no-op hooks, so a subclass overrides only the callbacks it needs.
	 */
	public void addChildElement(String tagName, Object attributes){

	}

	public void onActivityResult(Integer requestCode,Integer resultCode,Object data){

	}
	public void onActivityResult(Integer requestCode, Object data){

	}

	public void handleReceiver(Context context,Intent intent){

	}

	public void onStart(){
	}

	public void onStop(){
	}

	public void onResume(){
	}

	public void setVisibility(Integer visibility){
	}

	public void onPause(){
	}

	public void onNewIntent(Object data){

	}

	/**
	 * Both key hooks return false by default, reporting the event as not consumed.
	 */
	public boolean onKeyUp(Integer keyCode,KeyEvent event){
		return false;
	}
	public boolean onKeyDown(Integer keyCode, KeyEvent event){
		return false;
	}

	public String helper_getAppId()
	{
		return componentContext_.appId;
	}

	public Context helper_getAndroidContext()
	{
		return componentContext_.androidContext;
	}


	private boolean initPeerClassMethod(){
		// The flag lives in the context, so every component sharing one context resolves the peer
		// methods at most once.
		if(componentContext_.methodLoaded){
			return true;
		}

		boolean result = true;
		// Lookup uses the peer's runtime class, and getMethod finds public methods only, including
		// inherited ones.
		Class<? extends Object> c = componentContext_.peer.getClass();
		try {

			Class clazz = c;
			componentContext_.method_helper_getImage = clazz.getMethod("helper_getImage", String.class);
			componentContext_.method_helper_getImage.setAccessible(true);
			componentContext_.method_helper_getRealpathOfUri = clazz.getMethod("helper_getRealpathOfUri", String.class);
			componentContext_.method_helper_getRealpathOfUri.setAccessible(true);


			componentContext_.method_helper_setCacheItem = clazz.getMethod("helper_setCacheItem", String.class,String.class);
			componentContext_.method_helper_setCacheItem.setAccessible(true);
			componentContext_.method_helper_getCacheItem = clazz.getMethod("helper_getCacheItem", String.class);
			componentContext_.method_helper_getCacheItem.setAccessible(true);
			componentContext_.method_helper_removeCacheItem = clazz.getMethod("helper_removeCacheItem", String.class);
			componentContext_.method_helper_removeCacheItem.setAccessible(true);
			componentContext_.method_helper_callJsScript = clazz.getMethod("helper_callJsScript",String.class);
			componentContext_.method_helper_callJsScript.setAccessible(true);
			componentContext_.method_helper_callJsFunctionScript = clazz.getMethod("helper_callJsFunctionScript",String.class,String.class);
			componentContext_.method_helper_callJsFunctionScript.setAccessible(true);

			componentContext_.method_helper_setValue = clazz.getMethod("helper_setValue",String.class);
			componentContext_.method_helper_setValue.setAccessible(true);
			componentContext_.method_helper_getValue = clazz.getMethod("helper_getValue");
			componentContext_.method_helper_getValue.setAccessible(true);
			componentContext_.method_helper_setRequestCode = clazz.getMethod("helper_setRequestCode",Integer.class);
			componentContext_.method_helper_setRequestCode.setAccessible(true);
			componentContext_.method_helper_getAbsolutePath = clazz.getMethod("helper_getAbsolutePath",String.class);
			componentContext_.method_helper_getAbsolutePath.setAccessible(true);
			// closeWindow is optional on the peer
			try{
				componentContext_.method_helper_closeWindow = clazz.getMethod("helper_closeWindow");
				componentContext_.method_helper_closeWindow.setAccessible(true);

			}catch(Exception e){

			}
			// Set only after every required method resolved; if any lookup throws, the flag stays
			// false and the next helper call retries the whole lookup.
			componentContext_.methodLoaded = true;

		} catch (Throwable e) {
			Log.e("Component", "Connect peer component class method fail ",e);
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public Drawable helper_getImage(String imageFilename)
	{

		Drawable d = null;
		// Returns null both when the peer methods could not be resolved and when the invocation
		// throws.
		if(!initPeerClassMethod()){
			return d;
		}

		try {
			d = (Drawable)componentContext_.method_helper_getImage.invoke(componentContext_.peer, imageFilename);
		} catch (Throwable e) {
			Log.e("Component", "Invoke peer getImage fail",e);
		}

		return d;
	}

	public String helper_getRealpathOfUri(String uri)
	{
		String real = null;
		if(!initPeerClassMethod()){
			return real;
		}

		try {
			real = (String)componentContext_.method_helper_getRealpathOfUri.invoke(componentContext_.peer, uri);
		} catch (Throwable e) {
			Log.e("Component", "Invoke peer helper_getRealpathOfUri fail",e);
		}

		return real;
	}


	public void helper_setCacheItem(String key,String value)
	{
		if(!initPeerClassMethod()){
			return;
		}

		try {
			componentContext_.method_helper_setCacheItem.invoke(componentContext_.peer, key,value);
		} catch (Throwable e) {
			Log.e("Component", "Invoke peer helper_setCacheItem fail",e);
		}
	}

	public String helper_getCacheItem(String key)
	{
		String value = null;
		if(!initPeerClassMethod()){
			return value;
		}

		try {
			value = (String)componentContext_.method_helper_getCacheItem.invoke(componentContext_.peer, key);
		} catch (Throwable e) {
			Log.e("Component", "Invoke peer helper_getCacheItem fail",e);
		}
		return value;
	}

	public void helper_removeCacheItem(String key)
	{
	 if(!initPeerClassMethod()){
			return;
		}

		try {
			componentContext_.method_helper_removeCacheItem.invoke(componentContext_.peer, key);
		} catch (Throwable e) {
			Log.e("Component", "Invoke peer helper_removeCacheItem fail",e);
		}
	}

	public boolean helper_callJsScript(String script)
	{
		boolean value = false;
	       // If the peer returns null, unboxing it into value throws inside the try, so the caller
	       // gets false.
	       if(!initPeerClassMethod()){
				return value;
			}

		try {
			Log.d("Component","Call script:"+script);
			 Boolean ret = (Boolean)componentContext_.method_helper_callJsScript.invoke(componentContext_.peer, script);
			 value = ret;
		} catch (Throwable e) {
			Log.e("Component", "Invoke peer helper_callJsScript fail, script:"+script,e);
		}
		return value;
	}

	public void helper_callJsFunctionScript(String key,String parmas){
		if(!initPeerClassMethod()){
			return;
		}

		try {
			Log.d("Component","Call helper_callJsFunctionScript:"+key);
			componentContext_.method_helper_callJsFunctionScript.invoke(componentContext_.peer, key, parmas);
		} catch (Throwable e) {
			Log.e("Component", "Invoke peer helper_callJsFunctionScript fail, script:"+key,e);
		}
	}

	/**
	 * Any failure here is logged.
	 */
	public void helper_closeWindow(){
		if(!initPeerClassMethod()){
			return;
		}

		try{
			// Checked because closeWindow is the one optional peer method and may be unresolved.
			if(componentContext_.method_helper_closeWindow != null){
				componentContext_.method_helper_closeWindow.invoke(componentContext_.peer);
			}
		}catch(Throwable e){
			Log.e("Component", "Invoke peer helper_closeWindow fail",e);
		}



	}

	public void helper_setValue(String value){

		if(!initPeerClassMethod()){
			return;
		}

		try{
			Log.d("Component","setValue:"+value);
			componentContext_.method_helper_setValue.invoke(componentContext_.peer,value);
		}catch(Throwable e){
			Log.e("Component", "Invoke peer helper_setValue fail, value:"+value,e);
		}

	}


	/**
	 * The int is autoboxed on invoke to match the Integer parameter type used in the lookup.
	 */
	public void helper_setRequestCode(int code){
		if(!initPeerClassMethod()){
			return;
		}

		try{

			componentContext_.method_helper_setRequestCode.invoke(componentContext_.peer,code);
		}catch(Throwable e){
			Log.e("Component", "Invoke peer helper_setRequestCode fail, value:"+code,e);
		}
	}

	public String helper_getAbsolutePath(String url){
		if(!initPeerClassMethod()){
			// Falls back to the unchanged input; if the invocation throws, url keeps its original
			// value because the assignment never completes.
			return url;
		}

		try{

			url = (String)componentContext_.method_helper_getAbsolutePath.invoke(componentContext_.peer, url);
		}catch(Throwable e){
			Log.e("Component", "Invoke peer helper_getAbsolutePath fail, value:"+url,e);
		}

		return url;

	}

	public String helper_getValue(){

		// Unlike the other getters this one never returns null: it gives "" on lookup failure,
		// invocation failure or a null result.
		String res = "";
		if(!initPeerClassMethod()){
			return res;
		}

		try{
			Log.d("Component","getValue:");
			Object ret = componentContext_.method_helper_getValue.invoke(componentContext_.peer);
			if(ret != null){
				res = (String)ret;
			}

		}catch(Throwable e){
			Log.e("Component", "Invoke peer helper_getValue fail, value:",e);
		}

		return res;
	}



	public boolean _sys_initComponent(Object componentContext){
		// The parameter is typed Object and cast, so passing anything other than a
		// ComponentContext throws ClassCastException. The method always returns true.
		this.componentContext_ = (ComponentContext)componentContext;
		return true;
	}


	public void setProjectName(String projectName){
		this.projectName_ = projectName;
	}

	public void init(){
		// Configures the process-wide ResManager singleton, so the most recent init from any
		// component decides its app id, context and project name.
		ResManager.getInstance().init(helper_getAndroidContext(), helper_getAppId(), projectName_);
	}

}
