/*
 * Reads contacts through the legacy Contacts.People provider, using its constants and literal
 * column names directly. newContactList lists every person and fetches phones and emails per
 * person id, sharing the ContentResolver field. That field must be set before getPhoneNumbers or
 * getEmailAddresses is called on its own.
 */
package com.welmerex.evvevik.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Contacts;

import java.util.ArrayList;

/**
 * interface of contact read class with version < 5
 * 
 * 
 */
public class ContactAccess2
    extends ContactAccess
{

    public ContactAccess2()
    {
    }

    public Cursor getCur()
    {
        return cur;
    }

    public void setCur(Cursor cur)
    {
        this.cur = cur;
    }

    public ContentResolver getCr()
    {
        return cr;
    }

    public void setCr(ContentResolver cr)
    {
        this.cr = cr;
    }

    public Intent getContactIntent()
    {
        // The pick intent targets the legacy People content URI.
        return new Intent("android.intent.action.PICK", Contacts.People.CONTENT_URI);
    }

    public ContactList newContactList(Context activity)
    {
        ContactList contactList = new ContactList();
        if(cr == null)
            cr = activity.getContentResolver();
        // This queries every person with all columns and keeps the cursor in the cur field for
        // getCur.
        cur = cr.query(Contacts.People.CONTENT_URI, null, null, null, null);
        if(cur.getCount() > 0)
            while(cur.moveToNext()) 
            {
                ContactCustom contact = new ContactCustom();
                // The _id value is reused as the person key in the phone and email queries.
                String id = cur.getString(cur.getColumnIndex("_id"));
                contact.setId(id);
                String name = cur.getString(cur.getColumnIndex("display_name"));
                contact.setDisplayName(name);
                // Phone numbers are fetched only when primary_phone parses to a value above zero,
                // so a non-null column must hold a numeric string.
                if(!cur.isNull(cur.getColumnIndex("primary_phone")) && Integer.parseInt(cur.getString(cur.getColumnIndex("primary_phone"))) > 0)
                    contact.setPhone(getPhoneNumbers(id));
                // Emails are fetched for every person, whether or not it has a phone.
                contact.setEmail(getEmailAddresses(id));
                contactList.addContact(contact);
            }
        return contactList;
    }

    public ArrayList<ContactPhone> getPhoneNumbers(String id)
    {
        ArrayList<ContactPhone> list = new ArrayList<ContactPhone>();
        // Rows are matched on the person column, with id bound as the selection argument.
        Cursor pCur = cr.query(Contacts.Phones.CONTENT_URI, null, "person = ?", new String[] {
            id
        }, null);
        // Each row adds a ContactPhone from its number and type columns. An empty result yields an
        // empty list.
        for(; pCur.moveToNext(); list.add(new ContactPhone(pCur.getString(pCur.getColumnIndex("number")), pCur.getString(pCur.getColumnIndex("type")))));
        pCur.close();
        return list;
    }

    public ArrayList<ContactEmail> getEmailAddresses(String id)
    {
        ArrayList<ContactEmail> list = new ArrayList<ContactEmail>();
        // CONTENT_EMAIL_URI limits contact methods to email rows. The data column supplies the
        // address.
        Cursor emailCur = cr.query(Contacts.ContactMethods.CONTENT_EMAIL_URI, null, "person = ?", new String[] {
            id
        }, null);
        for(; emailCur.moveToNext(); list.add(new ContactEmail(emailCur.getString(emailCur.getColumnIndex("data")), emailCur.getString(emailCur.getColumnIndex("type")))));
        emailCur.close();
        return list;
    }

    private ContentResolver cr;
    private Cursor cur;
}
