/*
 * Builds the text parameters of an update-check request, prefilled with JSON format, version 1.0
 * and the update-check method; put adds or overrides entries.
 */
package com.welmerex.evvevik.http.event;

import java.util.HashMap;
import java.util.Map;

public class CheckUpdateRequest {
	public CheckUpdateRequest() {
		mTextParams = new HashMap<String, String>();
		mTextParams.put("format", "json");
		mTextParams.put("v", "1.0");
		mTextParams.put("method", "mapps.client.updatecheck");
	}

	public Map<String, String> getTextParams() {
		return mTextParams;
	}
	
	public void put(String key, String value) {
		mTextParams.put(key, value);
	}
	
	private Map<String, String> mTextParams;
	
}
