/*
 * Requests the push list; the list service path is appended, and maxid starts at "0".
 */
package com.welmerex.evvevik.http.event;

public class RepPushlistEvt extends RepPushServerEvt{
	
	public String maxid = "0";
	
	public RepPushlistEvt() {
		super(ReqMailEvent.GETPUSHLIST_EVENT);
		addressUrl += "/services/getList";
	}
}
