package com.welmerex.evvevik.contact;

/** A phone number of a phone contact and its ContactsContract type. */
public class ContactPhone {

	private String number;
	private String type;

	public ContactPhone(String number, String type) {
		this.number = number;
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
