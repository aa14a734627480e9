/*
 * Reaches a named property of any object through its public getX/setX methods by reflection, and
 * lets callers fetch such a property, cast it to Cache and pass get, put, inCache or clearAll on
 * to it. Every cache helper depends on getPropertyValue. A missing getter, a getter that throws,
 * or a null property makes the helper do nothing and return null or false instead of failing.
 */
package com.welmerex.evvevik.util;

import java.lang.reflect.Method;

import com.welmerex.evvevik.cache.Cache;

public class EngineUtils {

	public static void clearAllCache(Object obj, String[] cacheList) {
		for (String name : cacheList) {
			try {
				Cache cache = (Cache) getPropertyValue(obj, name);
				if (cache != null) {
					// 以对象形式存储的数据，执行销毁动作
					cache.clearAll(obj);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	public static Object getPropertyValue(Object obj, String name) {
		// The getter name is built from the property name: "userCache" becomes "getUserCache". An
		// empty name makes charAt(0) throw before the try block is reached.
		String methodName = "get" + Character.toUpperCase(name.charAt(0))
				+ name.substring(1);
		Object result = null;
		try {
			Method md = obj.getClass().getMethod(methodName);
			result = md.invoke(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void setPropertyValue(Object obj, String name, Object value) {
		String methodName = "set" + Character.toUpperCase(name.charAt(0))
				+ name.substring(1);
		try {
			// 查找带一个参数的setter方法
			for (Method md : obj.getClass().getMethods()) {
				if (md.getName().equals(methodName)
						&& md.getParameterTypes().length == 1) {
					md.invoke(obj, value);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Object getCacheValue(Object obj, String name, String key) {
		Object result = null;
		Cache cache = (Cache) getPropertyValue(obj, name);
		if (cache != null)
			result = cache.get(key);
		return result;
	}

	public static void putCacheValue(Object obj, String name, String key,
			Object value) {
		Cache cache = (Cache) getPropertyValue(obj, name);
		if (cache != null)
			cache.put(key, value);
	}

	public static boolean inCache(Object obj, String name, String key) {
		boolean result = false;
		Cache cache = (Cache) getPropertyValue(obj, name);
		if (cache != null)
			result = cache.inCache(key);
		return result;
	}
}
