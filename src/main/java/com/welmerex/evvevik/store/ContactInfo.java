/*
 * Holds a contact's display name and mail address as public strings, both empty by default.
 */
package com.welmerex.evvevik.store;

public class ContactInfo{
	public String mailname="";
	public String mailaddress="";
}
