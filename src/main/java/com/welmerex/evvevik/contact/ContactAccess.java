/*
 * An abstract entry point for reading the device contacts, with one lazily created shared instance
 * chosen by platform level. Callers get the instance from getAPI, may give it a ContentResolver,
 * and then call newContactList. Both shown implementations keep the resulting cursor in a field
 * that getCur exposes. getContactIntent gives a pick intent aimed at the matching contacts
 * provider.
 */
package com.welmerex.evvevik.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import com.welmerex.evvevik.util.Log;

/**
 * Interface of Contact read module.
 * 
 * 
 */
public abstract class ContactAccess
{

    private static ContactAccess api;
	
    public static ContactAccess getAPI()
    {
        if(api == null)
        {
            String clsstr = null;
            // Build.VERSION.SDK is a string that is parsed here. Level 5 or above loads
            // ContactAccess1 and lower levels load ContactAccess2, both by class name, so only the
            // chosen class is loaded.
            if(Integer.parseInt(Build.VERSION.SDK) >= 5)
                clsstr = "com.welmerex.evvevik.contact.ContactAccess1";
            else
                clsstr = "com.welmerex.evvevik.contact.ContactAccess2";
            try
            {
                // asSubclass makes loading fail here if the named class is not a ContactAccess.
                Class cls = Class.forName(clsstr).asSubclass(com.welmerex.evvevik.contact.ContactAccess.class);
                api = (ContactAccess)cls.newInstance();
            }
            catch(Exception exception) 
            {
                // Any loading or instantiation failure is rethrown unchecked and leaves api null,
                // so a later call tries again.
                throw new IllegalStateException(exception);
            }
        }
        Log.i("get api");
        return api;
    }
    
    public abstract Cursor getCur();
    
    public abstract void setCur(Cursor cur);
    
    public abstract ContentResolver getCr();
    
    public abstract void setCr(ContentResolver cr);

    public abstract Intent getContactIntent();
    
    public abstract ContactList newContactList(Context activity);
}
