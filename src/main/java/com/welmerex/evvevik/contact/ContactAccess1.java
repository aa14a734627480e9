/*
 * Reads contacts through the ContactsContract provider, reaching every provider class and column
 * name by reflection so they are resolved only at run time. newContactList queries all contacts
 * and, for each row, runs one query for phone numbers and one for email addresses, both through
 * the shared ContentResolver field. That field must be set, by setCr or by an earlier
 * newContactList, before either lookup is called directly.
 */
package com.welmerex.evvevik.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * interface of contact read class with version >= 5
 * 
 * 
 */
public class ContactAccess1
    extends ContactAccess
{

    public ContactAccess1()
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

    /**
     * The pick intent targets the Contacts CONTENT_URI. Any reflection failure is swallowed, and
     * null is returned.
     */
    public Intent getContactIntent()
    {
        Intent intent = null;
        try
        {
            Class cls = Class.forName("android.provider.ContactsContract$Contacts");
            intent = new Intent("android.intent.action.PICK", (Uri)cls.getField("CONTENT_URI").get(null));
        }
        catch(Exception e)
        {
        }
        return intent;
    }

    /**
     * Builds one ContactCustom for each contact row, carrying its id, display name, phones and
     * emails.
     */
    public ContactList newContactList(Context activity)
    {
        Class cls;
        Uri uri;
        String displayname;
        String contactId;
        String hasphone;
        try
        {
            // The provider's URI and column names are read from static fields. If any lookup
            // fails, null is returned instead of a list.
            cls = Class.forName("android.provider.ContactsContract$Contacts");
            uri = (Uri)cls.getField("CONTENT_URI").get(null);
            contactId = (String)cls.getField("_ID").get(null);
            displayname = (String)cls.getField("DISPLAY_NAME").get(null);
            hasphone = (String)cls.getField("HAS_PHONE_NUMBER").get(null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        ContactList contactList = new ContactList();
        // A resolver set earlier through setCr takes priority over the one from the passed
        // context.
        if(cr == null)
            cr = activity.getContentResolver();
        // The cursor is kept in the cur field, where getCur returns it after this call.
        cur = cr.query(uri, null, null, null, null);
        if(cur.getCount() > 0)
            while(cur.moveToNext()) 
            {
                ContactCustom contact = new ContactCustom();
                String id = cur.getString(cur.getColumnIndex(contactId));
                contact.setId(id);
                String name = cur.getString(cur.getColumnIndex(displayname));
                contact.setDisplayName(name);
                // Phone numbers are fetched only when the has-phone column is above zero.
                if(cur.getInt(cur.getColumnIndex(hasphone)) > 0)
                    contact.setPhone(getPhoneNumbers(id));
                // Emails are looked up for every contact. The result is null only if the email
                // reflection lookup fails.
                contact.setEmail(getEmailAddresses(id));
                contactList.addContact(contact);
            }
        return contactList;
    }

    /**
     * Returns the phone rows of one contact as number and type pairs, an empty list when there are
     * none, or null if reflection fails.
     */
    public ArrayList<ContactPhone> getPhoneNumbers(String id)
    {
        Class cls;
        Uri uri;
        String contactId;
        String number;
        String type;
        try
        {
            cls = Class.forName("android.provider.ContactsContract$CommonDataKinds$Phone");
            uri = (Uri)cls.getField("CONTENT_URI").get(null);
            contactId = (String)cls.getField("CONTACT_ID").get(null);
            number = (String)cls.getField("NUMBER").get(null);
            type = (String)cls.getField("TYPE").get(null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        ArrayList<ContactPhone> list = new ArrayList<ContactPhone>();
        // The selection is the CONTACT_ID column name followed by " = ?", with id bound as the
        // argument rather than placed into the SQL text.
        Cursor pCur = cr.query(uri, null, (new StringBuilder(String.valueOf(contactId))).append(" = ?").toString(), new String[] {
            id
        }, null);
        // The loop body sits in the update clause, so each row moved to adds one ContactPhone
        // built from its number and type columns.
        for(; pCur.moveToNext(); list.add(new ContactPhone(pCur.getString(pCur.getColumnIndex(number)), pCur.getString(pCur.getColumnIndex(type)))));
        pCur.close();
        return list;
    }

    /**
     * Returns the email rows of one contact as address and type pairs. The DATA column holds the
     * address. Like the phone lookup, it returns null on reflection failure.
     */
    public ArrayList<ContactEmail> getEmailAddresses(String id)
    {
        Class cls;
        Uri uri;
        String contactId;
        String data;
        String type;
        try
        {
            cls = Class.forName("android.provider.ContactsContract$CommonDataKinds$Email");
            uri = (Uri)cls.getField("CONTENT_URI").get(null);
            contactId = (String)cls.getField("CONTACT_ID").get(null);
            data = (String)cls.getField("DATA").get(null);
            type = (String)cls.getField("TYPE").get(null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        ArrayList<ContactEmail> list = new ArrayList<ContactEmail>();
        Cursor emailCur = cr.query(uri, null, (new StringBuilder(String.valueOf(contactId))).append(" = ?").toString(), new String[] {
            id
        }, null);
        while(emailCur.moveToNext())
        {
            ContactEmail contactEmail = new ContactEmail(emailCur.getString(emailCur.getColumnIndex(data)), emailCur.getString(emailCur.getColumnIndex(type)));
            list.add(contactEmail);
        }

        emailCur.close();
        return list;
    }

    private ContentResolver cr;
    private Cursor cur;
}
