/*
 * Converts a JSONObject into a HashMap, recursing into nested objects, and then maps each value to
 * text with String.valueOf. Arrays stay as JSONArray values, and JSONObject.NULL stays as itself
 * until toString turns it into "null".
 */
package com.welmerex.sdk.umeng.mtj;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	/** The object's members, nested objects as maps. */
	public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = json.get(key);
			// Only direct nested objects recurse; an object inside an array stays as JSON.
			map.put(key, value instanceof JSONObject ? jsonToMap((JSONObject) value) : value);
		}
		return map;
	}

	/** The same map with each value as text. */
	public static Map<String, String> toString(Map<String, Object> map) {
		Map<String, String> result = new HashMap<String, String>();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			result.put(e.getKey(), String.valueOf(e.getValue()));
		}
		return result;
	}
}
