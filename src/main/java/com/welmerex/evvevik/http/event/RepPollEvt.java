/*
 * Poll request to the push server; its address gains the poll path.
 */
package com.welmerex.evvevik.http.event;

public class RepPollEvt extends RepPushServerEvt{
	
	public String maxid = "0";
	
	public RepPollEvt() {
		super(ReqMailEvent.POLLTOPUSHSERVER_EVENT);
		addressUrl += "/poll";
	}
}
