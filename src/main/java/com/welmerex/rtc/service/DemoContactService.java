package com.welmerex.rtc.service;

import android.content.Context;
import android.util.SparseArray;

import com.welmerex.rtc.service.store.dataobj.ContactEntity;

/**
 * The app's contact list by IM number. It starts empty; getContactInfo gives null for a number
 * it does not hold.
 */
public class DemoContactService {
	public static DemoContactService instance;

	private final SparseArray<ContactEntity> mContacts = new SparseArray<ContactEntity>();

	public static void init(Context context) {
		if (instance == null) {
			instance = new DemoContactService();
		}
	}

	public ContactEntity getContactInfo(int imno) {
		return mContacts.get(imno);
	}
}
