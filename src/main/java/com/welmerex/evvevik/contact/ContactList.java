/*
 * A mutable holder for an ordered list of ContactCustom, starting empty and filled through
 * addContact.
 */
package com.welmerex.evvevik.contact;

import java.util.ArrayList;

/**
 * A list used to store <code>ContactCustom</code>.
 * 
 * 
 */
public class ContactList
{

    public ContactList()
    {
        contacts = new ArrayList<ContactCustom>();
    }

    public ArrayList<ContactCustom> getContacts()
    {
        // This returns the live list, not a copy, so a caller's changes alter this ContactList.
        return contacts;
    }

    public void setContacts(ArrayList<ContactCustom> contacts)
    {
        // The whole list is replaced. addContact then appends to the new list.
        this.contacts = contacts;
    }

    public void addContact(ContactCustom contact)
    {
        contacts.add(contact);
    }

    private ArrayList<ContactCustom> contacts;
}
