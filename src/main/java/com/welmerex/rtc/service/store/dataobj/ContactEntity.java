package com.welmerex.rtc.service.store.dataobj;

/**
 * A contact known to the app: IM number, name and icon address.
 */
public class ContactEntity {
	public int imno;
	public String name;
	public String iconurl;
}
