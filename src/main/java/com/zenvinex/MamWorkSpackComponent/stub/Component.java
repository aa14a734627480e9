/*
 * Base class for plugin UI controls. Subclasses supply the view and a string-based property and
 * call interface, and may override the empty lifecycle and event hooks. They reach host services
 * through the helper_ methods. The host first hands over a ComponentContext through
 * _sys_initComponent. Most helpers then use reflection to find public methods of the same name on
 * the context's peer object, cache the Method handles in that context, and invoke them on the
 * peer. A failure in a reflective helper is logged and becomes a default result (null, false, an
 * empty string or the input path) instead of being thrown.
 */
package com.zenvinex.MamWorkSpackComponent.stub;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

/**
 * 该类为公开接口类作为APP扩展控件实现类的基类，所有对象必须继承该基类 ，所有基类方法不可直接调用。
 *
 */
public abstract class Component {

	/**
	 * Null until _sys_initComponent runs, and every helper_ method dereferences it, so calling any
	 * helper earlier throws NullPointerException. The cached Method handles live in this object,
	 * so components given the same context share one lookup.
	 */
	private ComponentContext componentContext_;
	/**
	 * Set by setProjectName or directly. init passes it to ResManager, which uses it as the folder
	 * name under external storage.
	 */
	public String projectName_;

	public Component() {
		
	}
	
	/**
	 * UI控件要求实现的方法 包含View的返回
	 * @return UI实现对象
	 */
	public abstract View getView();
	
	
	public abstract void release();
	/**
	 * UI控件要求实现的方法 包含View赋值和属性设置的接口
	 */
	public abstract void set(String property, String value);
	/**
	 * UI控件要求实现的方法 包含View获取和属性读取的接口
	 */
	public abstract String get(String property);
	
	/**
	 * UI控件要求实现的方法 包含View.js事件的处理方法
	 */
	public abstract String call(String function, String args0, String args1, String args2, String args3, String args4,
			String args5, String args6);
	
	/**
	 * 扩展方法，向插件发送onNewIntent 事件 
	 * @param intent 原生intent的包装对象
	 */
	public void onNewIntent(Object intent) {}
	
	/**
	 * 扩展方法，向插件发送onPause事件 
	 */
	public void onPause() { }
	
	/**
	 * 扩展方法，向插件发送onKeyDown事件 
	 */
	public boolean onKeyDown(Integer keyCode, KeyEvent keyEvent) { return false;}
	
	/**
	 * 扩展方法，向插件发送onKeyUp事件 
	 */
	public boolean onKeyUp(Integer keyCode, KeyEvent keyEvent) {return false; }
	
	/**
	 * 扩展方法，向插件发送onResume事件 
	 */
	public void onResume() {  }
	/**
	 * 扩展方法，向插件发送onActivityResult事件 
	 * @param requestCode 程序使用原生接口，自定义onActivityResult事件的判断
	 * @param data 实际返回的结果
	 */
	public void onActivityResult(Integer requestCode, Object data) { }
	
	/**
	 * 扩展方法，向插件发送onActivityResult事件 
	 * @param requestCode 程序使用原生接口，自定义onActivityResult事件的判断
	 * @param resultCode 原生状态
	 * @param data 实际返回的结果
	 */
	public void onActivityResult(Integer requestCode, Integer resultCode, Object data) { }
	
	/**
	 * 扩展方法，向插件发送当前ViewGroup的可见状态 
	 * @param visibility 可见状态
	 */
	public void setVisibility(Integer visibility) { }
	
	/**
	 * 扩展方法，向插件发送onBroadCast事件 
	 * @param context,intent
	 */
	public void handleReceiver(Context context, Intent intent) { }
	
	/**
	 * 扩展方法，向插件发送onStart事件 
	 */
	public void onStart() {}
	
	/**
	 * 扩展方法，向插件发送onStop事件 
	 */
	public void onStop() {}
	
	/**
	 * 扩展方法，向插件增加子节点
	 * @param nodeName 模板名称
	 * @param properties 插件的JavaBean实体
	 */
	public void addChildElement(String nodeName, Object properties) { }
		
	/**
	 * helper,	封装私有方法,获取应用的ID
	 * @return 应用ID号
	 */
	public String helper_getAppId() {
		return componentContext_.appId;
	}

	/**
	 * helper,	封装私有方法,获取应用的上下文
	 * @return 应用上下文包装对象
	 */
	public Context helper_getAndroidContext() {
		return componentContext_.androidContext;
	}

	/**
	 * helper,	初始化得到PeerClass本地缓存方法
	 * @return 方法是否加载成功
	 */
	private boolean initPeerClassMethod() {
		// The lookup runs once per context. Once every required method is found, methodLoaded
		// becomes true and later calls skip straight to returning true. If any required lookup
		// throws, the flag stays false, handles found before the failure stay set, and the next
		// helper call retries the whole lookup.
		if (!componentContext_.methodLoaded) {
			// getMethod finds only public methods, inherited ones included, whose parameter types
			// match exactly. For example, a peer declaring helper_setRequestCode(int) instead of
			// Integer would not match, and the whole load would fail.
			Class<?> c = componentContext_.peer.getClass();

			try {

				componentContext_.method_helper_getImage = c.getMethod("helper_getImage", String.class);
				componentContext_.method_helper_getImage.setAccessible(true);

				componentContext_.method_helper_getRealpathOfUri = c.getMethod("helper_getRealpathOfUri",
						String.class);
				componentContext_.method_helper_getRealpathOfUri.setAccessible(true);

				componentContext_.method_helper_setCacheItem = c.getMethod("helper_setCacheItem", String.class,
						String.class);
				componentContext_.method_helper_setCacheItem.setAccessible(true);

				componentContext_.method_helper_getCacheItem = c.getMethod("helper_getCacheItem", String.class);
				componentContext_.method_helper_getCacheItem.setAccessible(true);

				componentContext_.method_helper_removeCacheItem = c.getMethod("helper_removeCacheItem", String.class);
				componentContext_.method_helper_removeCacheItem.setAccessible(true);

				componentContext_.method_helper_callJsScript = c.getMethod("helper_callJsScript", String.class);
				componentContext_.method_helper_callJsScript.setAccessible(true);

				componentContext_.method_helper_callJsFunctionScript = c.getMethod("helper_callJsFunctionScript",
						String.class, String.class);
				componentContext_.method_helper_callJsFunctionScript.setAccessible(true);

				componentContext_.method_helper_setValue = c.getMethod("helper_setValue", String.class);
				componentContext_.method_helper_setValue.setAccessible(true);

				componentContext_.method_helper_getValue = c.getMethod("helper_getValue");
				componentContext_.method_helper_getValue.setAccessible(true);

				componentContext_.method_helper_setRequestCode = c.getMethod("helper_setRequestCode", Integer.class);
				componentContext_.method_helper_setRequestCode.setAccessible(true);

				componentContext_.method_helper_getAbsolutePath = c.getMethod("helper_getAbsolutePath", String.class);
				componentContext_.method_helper_getAbsolutePath.setAccessible(true);

				// This separate try keeps a failure here away from the outer catch, so loading
				// still completes and methodLoaded becomes true.
				try {
					componentContext_.method_helper_closeWindow = c.getMethod("helper_closeWindow");
					componentContext_.method_helper_closeWindow.setAccessible(true);
				} catch (Exception e) {
					// helper_closeWindow is optional on the peer
				}

				componentContext_.methodLoaded = true;
			} catch (Throwable e) {
				Log.e("Component", "Connect peer component class method fail ", e);
				e.printStackTrace();
				return false;
			}
		}

		return true;
	}

	/**
	 * helper,	封装私有方法,获取图片
	 * @return Image对象，转成成Drawable
	 */
	public Drawable helper_getImage(String imagepath) {
		if (!initPeerClassMethod())
			return null;

		try {
			// If the peer returns something that is not a Drawable, the cast throws
			// ClassCastException. That is caught like any invocation failure, so the method
			// returns null.
			return (Drawable) componentContext_.method_helper_getImage.invoke(componentContext_.peer, imagepath);
		} catch (Throwable e) {
			Log.e("Component", "Invoke peer getImage fail", e);
		}

		return null;
	}

	/**
	 * helper,	封装私有方法 ,获取本地Uri转成文件路径
	 * @return 文件实际路径
	 */
	public String helper_getRealpathOfUri(String uri) {
		if (!initPeerClassMethod())
			return null;

		try {
			return (String) componentContext_.method_helper_getRealpathOfUri.invoke(componentContext_.peer, uri);
		} catch (Throwable e) {
			Log.e("Component", "Invoke peer helper_getRealpathOfUri fail", e);
		}

		return null;
	}
	
	/**
	 * helper,	封装私有方法,调用缓存保存数据
	 * @param key key标识
	 * @param value 保存的value对象
	 */
	public void helper_setCacheItem(String key, String value) {
		if (!initPeerClassMethod())
			return;

		try {
			componentContext_.method_helper_setCacheItem.invoke(componentContext_.peer, key, value);
		} catch (Throwable e) {
			Log.e("Component", "Invoke peer helper_setCacheItem fail", e);
		}
	}
	
	/**
	 * helper,	封装私有方法,调用缓存获取数据
	 * @param  key key标识
	 * @return value 保存的value对象
	 */
	public String helper_getCacheItem(String key) {
		if (!initPeerClassMethod())
			return null;

		try {
			return (String) componentContext_.method_helper_getCacheItem.invoke(componentContext_.peer, key);
		} catch (Throwable e) {
			Log.e("Component", "Invoke peer helper_getCacheItem fail", e);
		}

		return null;
	}

	/**
	 * helper,	封装私有方法;删除缓存项
	 * @param  key key标识
	 */
	public void helper_removeCacheItem(String key) {
		if (!initPeerClassMethod())
			return;

		try {
			componentContext_.method_helper_removeCacheItem.invoke(componentContext_.peer, key);
		} catch (Throwable e) {
			Log.e("Component", "Invoke peer helper_removeCacheItem fail", e);
		}
	}

	/**
	 * helper,	封装私有方法 ,执行script脚本
	 * @param script javascript脚本字串
	 */
	public boolean helper_callJsScript(String script) {
		if (!initPeerClassMethod())
			return false;

		try {
	        Log.d("Component", "Call script:" + script);
			// If the peer returns null, unboxing on return throws NullPointerException inside the
			// try, so the method logs it and returns false.
			Boolean ret = (Boolean) componentContext_.method_helper_callJsScript.invoke(componentContext_.peer, script);
			return ret;
		} catch (Throwable e) {
			Log.e("Component", "Invoke peer helper_callJsScript fail, script:" + script, e);
		}

		return false;
	}
	
	/**
	 * helper,	封装方法 
	 * @param functionName
	 * @param json 参数内容，json对象
	 */
	public void helper_callJsFunctionScript(String functionName, String json) {
		if (!initPeerClassMethod())
			return;

		try {
			Log.d("Component", "Call helper_callJsFunctionScript:" + functionName);
			componentContext_.method_helper_callJsFunctionScript.invoke(componentContext_.peer, functionName, json);
		} catch (Throwable e) {
			Log.e("Component", "Invoke peer helper_callJsFunctionScript fail, script:" + functionName, e);
		}
	}

	/**
	 * helper,	封装方法;关闭窗口
	 */
	public void helper_closeWindow() {
		if (!initPeerClassMethod())
			return;
		
		try {
			// Null when the peer has no helper_closeWindow, so the call does nothing. Failures
			// here are logged.
			if (componentContext_.method_helper_closeWindow != null) {
				componentContext_.method_helper_closeWindow.invoke(componentContext_.peer);
			}

		} catch (Throwable e) {
			Log.e("Component", "Invoke peer helper_closeWindow fail", e);
		}
	}
	/**
	 * helper,	封装私有方法 ;设置返回值
	 * @param value 返回值的内容，String类型
	 */
	public void helper_setValue(String value) {
		if (!initPeerClassMethod())
			return;
		
		try {
	        Log.d("Component", "setValue:" + value);
			componentContext_.method_helper_setValue.invoke(componentContext_.peer, value);
		} catch (Throwable e) {
			Log.e("Component", "Invoke peer helper_setValue fail, value:" + value, e);
		}
	}

	/**
	 * helper,	封装私有方法;设置Requestcode
	 * @param value requestCode
	 */
	public void helper_setRequestCode(int value) {
		if (!initPeerClassMethod())
			return;
		
		try {
			// The int is boxed to Integer to match the Integer.class parameter that the lookup
			// required.
			componentContext_.method_helper_setRequestCode.invoke(componentContext_.peer, value);
		} catch (Throwable e) {
			Log.e("Component", "Invoke peer helper_setRequestCode fail, value:" + value, e);
		}
	}

	/**
	 * helper,	封装私有方法;获得绝对路径
	 * @param path 路径
	 * @return 绝对路径
	 */
	public String helper_getAbsolutePath(String path) {
		// Unlike the other helpers, this one returns the caller's path unchanged on failure. That
		// covers both a failed lookup and a throwing invocation, because path is only reassigned
		// on success.
		if (!initPeerClassMethod())
			return path;
		
		try {
			path = (String) componentContext_.method_helper_getAbsolutePath.invoke(componentContext_.peer, path);
		} catch (Throwable e) {
			Log.e("Component", "Invoke peer helper_getAbsolutePath fail, value:" + path, e);
		}
		return path;
	}

	/**
	 * helper,	封装私有方法;获得传递的参数
	 * @return 传递的内容
	 */
	public String helper_getValue() {
		// Starting with an empty string means callers get "" rather than null when the lookup
		// fails, the peer returns null, or the call throws.
		String res = "";
		if (!initPeerClassMethod())
			return res;
		
		try {
	        Log.d("Component", "getValue:");
			Object r = componentContext_.method_helper_getValue.invoke(componentContext_.peer);
			if (r != null) res = (String) r;
		} catch (Throwable e) {
			Log.e("Component", "Invoke peer helper_getValue fail, value:", e);
		}
		return res;
	}
	
	//////////////////////////////////////////////////////////////////////////
	// System API: DO NOT CALL !
	//////////////////////////////////////////////////////////////////////////
	/**
	 * 初始化得到"控件"对象
	 * @return true
	 */
	public boolean _sys_initComponent(Object context) {
		// The cast throws ClassCastException for anything but a ComponentContext. This must run
		// before any helper or init.
		componentContext_ = (ComponentContext) context;
		return true;
	}
	public void setProjectName(String projectName) {
		this.projectName_ = projectName;
	}
	
	/**
	 * Should follow _sys_initComponent and setProjectName, otherwise a null is passed. ResManager
	 * is one shared instance, so each call replaces the context, app id and project name that any
	 * earlier component stored.
	 */
	public void init() {
		ResManager.getInstance().init(helper_getAndroidContext(), helper_getAppId(), projectName_);
	}
}
