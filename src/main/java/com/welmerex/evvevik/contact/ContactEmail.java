package com.welmerex.evvevik.contact;

/** An e-mail address of a phone contact and its ContactsContract type. */
public class ContactEmail {

	private String address;
	private String type;

	public ContactEmail(String address, String type) {
		this.address = address;
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public String getType() {
		return type;
	}
}
