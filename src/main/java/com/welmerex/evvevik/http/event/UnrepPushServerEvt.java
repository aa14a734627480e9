/*
 * Unregister request: the parent's address with "/services/unRegister" appended.
 */
package com.welmerex.evvevik.http.event;

public class UnrepPushServerEvt extends RepPushServerEvt {
	
	public UnrepPushServerEvt()
	{
		super(ReqMailEvent.UNREGPUSHSERVER_EVENT);
		this.addressUrl += "/services/unRegister";
	}
}
