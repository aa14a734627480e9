package com.welmerex.imsdk.network.impl;

import com.google.gson.JsonObject;

/**
 * Result of one HTTP API call: result code and message, the body text and its JSON.
 */
public class ApiResponse {
	public int result = 200;
	public String msg = "";
	public String rspBody;
	public JsonObject rspJson;
}
