/*
 * Keeps contacts in the contacts table and in an in-memory map keyed by contact id. Writes go to
 * both; getContact always reads the table, while getCacheContact checks the map first and fills it
 * from the table.
 */
package com.welmerex.speedtong.im.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.speedtong.im.ui.contact.ECContacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/** IM contacts: names and details fetched from the user-info server. */
public class ContactSqlManager extends AbstractSQLManager {

	/**
	 * Guarded by synchronized blocks on itself; it holds the same objects that were passed to
	 * insertContact.
	 */
	private static final HashMap<String, ECContacts> sCache = new HashMap<String, ECContacts>();
	private static final Random sRandom = new Random();

	public static ECContacts getContact(String contactId) {
		if (contactId == null) {
			return null;
		}
		Cursor c = db().query("contacts", null, "contact_id=?", new String[] { contactId }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			ECContacts contact = new ECContacts(c.getString(c.getColumnIndex("contact_id")));
			contact.setNickname(c.getString(c.getColumnIndex("nickname")));
			contact.setRemark(c.getString(c.getColumnIndex("remark")));
			contact.setInfos(c.getString(c.getColumnIndex("infos")));
			return contact;
		} finally {
			c.close();
		}
	}

	/** The contact from memory, else from the database. */
	public static ECContacts getCacheContact(String contactId) {
		synchronized (sCache) {
			ECContacts c = sCache.get(contactId);
			// Only hits are cached, so an unknown id queries the table on every call.
			if (c == null) {
				c = getContact(contactId);
				if (c != null) {
					sCache.put(contactId, c);
				}
			}
			return c;
		}
	}

	/** The first contact whose nickname contains the text, or null. */
	public static ECContacts getContactLikeUsername(String username) {
		if (username == null) {
			return null;
		}
		// The text is placed inside % wildcards, so a % or _ in it also matches anything; with
		// LIMIT 1 and no ORDER BY, SQLite decides which match comes first.
		Cursor c = db().query("contacts", new String[] { "contact_id" }, "nickname LIKE ?",
				new String[] { "%" + username + "%" }, null, null, null, "1");
		try {
			return c.moveToFirst() ? getContact(c.getString(0)) : null;
		} finally {
			c.close();
		}
	}

	/** Inserts or replaces the contact. */
	public static long insertContact(ECContacts contact) {
		ContentValues v = new ContentValues();
		v.put("contact_id", contact.getContactid());
		v.put("nickname", contact.getNickname());
		v.put("remark", contact.getRemark());
		v.put("infos", contact.getInfos());
		synchronized (sCache) {
			sCache.put(contact.getContactid(), contact);
		}
		// CONFLICT_REPLACE on the contact_id primary key makes a second insert of the same id
		// replace the row.
		return db().insertWithOnConflict("contacts", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static void insertContacts(ArrayList<ECContacts> contacts) {
		if (contacts == null) {
			return;
		}
		for (ECContacts c : contacts) {
			insertContact(c);
		}
	}

	/** Stores the names and details fetched from the server, keeping each contact's remark. */
	public static void updateContacts(ArrayList<ECContacts> contacts) {
		for (ECContacts c : contacts) {
			ECContacts old = getContact(c.getContactid());
			// A fetched contact with no remark keeps the stored one: a stored remark "Boss" with a
			// fetched remark of null saves "Boss". The list must not be null.
			if (old != null && c.getRemark() == null) {
				c.setRemark(old.getRemark());
			}
			insertContact(c);
		}
	}

	/** A random number from min to max, both included. */
	public static int getIntRandom(int max, int min) {
		// Needs max >= min: for max 5 and min 3, nextInt(3) gives 0 to 2, so the result is 3 to 5;
		// if max < min the bound is not positive and nextInt throws.
		return min + sRandom.nextInt(max - min + 1);
	}
}
