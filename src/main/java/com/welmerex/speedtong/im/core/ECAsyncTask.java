package com.welmerex.speedtong.im.core;

import android.content.Context;
import android.os.AsyncTask;

/** A background task of the chat screen, holding the screen's context. */
public abstract class ECAsyncTask extends AsyncTask<Object, Object, Object> {
	protected final Context mContext;

	public ECAsyncTask(Context context) {
		mContext = context;
	}
}
