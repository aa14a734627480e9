/*
 * Requests a single push document, putting its id in the path.
 */
package com.welmerex.evvevik.http.event;

public class RepPushDocEvt extends RepPushServerEvt{

	public RepPushDocEvt(String id) {
		super(ReqMailEvent.GETPUSHDOC_EVENT);
		addressUrl += "/services/getDoc/"+id;
	}

}
