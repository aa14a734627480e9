/*
 * Base for lists backed by a database cursor. Each item is built from the row at its position,
 * using a template item given at construction. A subclass supplies the first cursor in initCursor
 * and a new one in notifyChange; notifyChange runs whenever the storage layer reports a change.
 * setCursor closes the cursor it replaces.
 */
package com.welmerex.speedtong.im.ui;

import android.content.Context;
import android.database.Cursor;
import android.widget.BaseAdapter;

import com.welmerex.speedtong.im.storage.AbstractSQLManager;
import com.welmerex.speedtong.im.ui.chatting.mode.Conversation;

/** A list over a database cursor, one item of type T a row, requeried when its data changes. */
public abstract class CCPListAdapter<T> extends BaseAdapter implements AbstractSQLManager.OnMessageChange {

	/** What the list screen is told by its adapter. */
	public interface OnListAdapterCallBackListener {
		void OnListAdapterCallBack();

		void OnUpdateMsgUnreadCounts();

		void onDeleteItem(Conversation conversation);
	}

	protected final Context mContext;
	protected final T mItem;
	private Cursor mCursor;

	/**
	 * initCursor runs before the subclass constructor body, so subclass fields are still unset
	 * while it executes.
	 */
	public CCPListAdapter(Context context, T item) {
		mContext = context;
		mItem = item;
		initCursor();
	}

	protected abstract void initCursor();

	protected abstract T getItem(T t, Cursor cursor);

	protected abstract void notifyChange();

	public void setCursor(Cursor cursor) {
		// Closes the old cursor only when a different one replaces it, so setting the same cursor
		// again keeps it open.
		if (mCursor != null && mCursor != cursor) {
			mCursor.close();
		}
		mCursor = cursor;
	}

	public Cursor getCursor() {
		return mCursor;
	}

	public void closeCursor() {
		setCursor(null);
	}

	@Override
	public int getCount() {
		// A null or closed cursor counts as an empty list.
		return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Null for positions past the end or rows the cursor cannot reach; otherwise the subclass
		// reads the row the cursor now points at.
		if (getCount() <= position || !mCursor.moveToPosition(position)) {
			return null;
		}
		return getItem(mItem, mCursor);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onChanged(String sessionId) {
		notifyChange();
	}
}
