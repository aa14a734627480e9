/*
 * A lazily created singleton that keeps the application context. initContentObserver registers one
 * observer on the contacts URI, descendants included, and later calls return at once. Changes
 * arrive on the main thread and are passed on as a conversation change with a null argument.
 */
package com.welmerex.speedtong.im.common;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.welmerex.speedtong.im.storage.IMessageSqlManager;

/** Refreshes the conversation list when the phone's address book changes (names shown there). */
public class ECContentObservers {
	private static ECContentObservers instance;
	private final Context mContext;
	private ContentObserver mObserver;

	private ECContentObservers(Context context) {
		// The application context is kept so that the long-lived singleton does not hold on to an
		// activity.
		mContext = context.getApplicationContext();
	}

	public static synchronized ECContentObservers getInstance(Context context) {
		if (instance == null) {
			instance = new ECContentObservers(context);
		}
		return instance;
	}

	public void initContentObserver() {
		if (mObserver != null) {
			return;
		}
		mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange) {
				IMessageSqlManager.notifyConvChanged(null);
			}
		};
		try {
			// mObserver is already set when registration throws, so a later call does not try to
			// register again.
			mContext.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mObserver);
		} catch (SecurityException e) {
			// no contacts permission: names come from the IM contacts only
		}
	}
}
