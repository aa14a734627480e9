package com.welmerex.mobiark.http.event;

import org.json.JSONObject;

/** A request of the analytics SDK: a JSON body POSTed to a full URL. */
public abstract class BaseRequest {

	public abstract String getUrl();

	public abstract JSONObject getBody();
}
