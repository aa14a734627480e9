/*
 * Base for push-server requests; each subclass appends its path to addressUrl.
 */
package com.welmerex.evvevik.http.event;

public class RepPushServerEvt extends ReqMailEvent{
	public String msisdn = "";
	public String addressUrl = "";
	
	public RepPushServerEvt(int cType) {
		super(cType);
	}
}
