/*
 * Lets a caller read or replace the contact list an implementer holds.
 */
package com.welmerex.evvevik.pminterface;

import java.util.ArrayList;

public interface DataExchanger {
	
	public ArrayList<ContactDetails> getContacts();
	
	public void setContacts(ArrayList<ContactDetails> contacts);

}
