/*
 * A builder for a contact picker: set a title, two labelled buttons with listeners and contact
 * lists with two display flags, then call show. Each listener receives a contact list and an int
 * count.
 */
package com.welmerex.evvevik.pminterface;

import java.util.ArrayList;

public interface PickerViewBuilder {

	public void setTitle(String title);

	public void setNegativeButton(String text, OnClickListener listener);

	public void setPositiveButton(String text, OnClickListener listener);

	public void addContactDetails(ArrayList<ContactDetails> contacts,
			boolean showCompany, boolean isVIP);

	public void show();

	public interface OnClickListener {
		public void onClick(ArrayList<ContactDetails> contacts, int vipCount);
	}
}
