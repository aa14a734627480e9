package com.welmerex.evvevik.http.event;

public class UnrepPushServerEvt extends RepPushServerEvt {
	
	public UnrepPushServerEvt()
	{
		super(23);
		// Adds the unregister path to the address the superclass constructor built.
		this.addressUrl += "/services/unRegister";
	}
}
