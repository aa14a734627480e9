/*
 * Holds the contact's fields. The email and phone lists start empty, so they are not null unless a
 * setter is given null.
 */
package com.welmerex.evvevik.contact;

import java.util.ArrayList;

/** A phone contact as ContactAccess1/2 read it: id, name, e-mail addresses and phone numbers. */
public class ContactCustom {

	private String id;
	private String displayName;
	private ArrayList<ContactEmail> email = new ArrayList<ContactEmail>();
	private ArrayList<ContactPhone> phone = new ArrayList<ContactPhone>();

	public void setId(String id) {
		this.id = id;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setEmail(ArrayList<ContactEmail> email) {
		this.email = email;
	}

	public ArrayList<ContactEmail> getEmail() {
		return email;
	}

	public void setPhone(ArrayList<ContactPhone> phone) {
		this.phone = phone;
	}
}
