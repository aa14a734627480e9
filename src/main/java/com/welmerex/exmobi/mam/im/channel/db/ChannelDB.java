/*
 * Keeps a local copy of subscribed channels and their articles in four tables behind one
 * SDCardSQLiteOpenHelper, reached through a lazily created singleton. t_channel holds the channel
 * list and t_channel_content every article. t_channel_latest has one row per channel with its
 * newest article and an unread count in num. t_channel_stamp holds a single sync timestamp. The
 * unread count is worked out as the number of fetched articles not yet in t_channel_content, which
 * is why updateLatestContent has to run before updateContent stores them. Every public instance
 * method is synchronized, so calls on the shared instance do not interleave.
 */
package com.welmerex.exmobi.mam.im.channel.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.exmobi.mam.push.SDCardSQLiteOpenHelper;
import com.welmerex.exmobi.mam.sdk.net.obj.CMSChannelInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.ContentInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订阅频道的本地缓存（文件根目录 data/db/mam_channel.db）：订阅的频道、各频道文章、每个频道
 * 最新一篇及其未读数、内容同步的时间戳。
 */
public class ChannelDB {

	private static final String DB_NAME = "mam_channel.db";
	/**
	 * Raising the version runs onUpgrade, which only creates tables that are missing.
	 */
	private static final int DB_VERSION = 1;
	private static final String T_CHANNEL = "t_channel";
	private static final String T_CONTENT = "t_channel_content";
	private static final String T_LATEST = "t_channel_latest";
	private static final String T_STAMP = "t_channel_stamp";
	/**
	 * Shared column list, so t_channel_latest is t_channel_content plus num and toContent can read
	 * rows from either table.
	 */
	private static final String CONTENT_COLS = "id TEXT, channelcode TEXT, title TEXT, summary TEXT, url TEXT,"
			+ " author TEXT, thumb TEXT, publishtime TEXT, t TEXT";

	private static ChannelDB instance;

	/**
	 * Every table uses IF NOT EXISTS, so onUpgrade can rerun onCreate without touching existing
	 * data.
	 */
	private final SDCardSQLiteOpenHelper helper = new SDCardSQLiteOpenHelper(DB_NAME, null, DB_VERSION) {
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + T_CHANNEL
					+ " (channelname TEXT, channelcode TEXT, channeltype TEXT, logourl TEXT, col7 TEXT, summary TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + T_CONTENT + " (" + CONTENT_COLS + ")");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + T_LATEST + " (" + CONTENT_COLS + ", num INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + T_STAMP + " (timestamp TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	};

	/**
	 * Synchronized on the class, so only one instance exists between onDestroy calls.
	 */
	public static synchronized ChannelDB getInstance() {
		if (instance == null) {
			instance = new ChannelDB();
		}
		return instance;
	}

	/** 关闭并丢弃实例（切换服务器或用户时） */
	public static synchronized void onDestroy() {
		if (instance != null) {
			instance.helper.close();
		}
		// After this, the next getInstance builds a new instance with a new helper.
		instance = null;
	}

	/**
	 * The database is fetched from the helper on every call instead of being cached in a field.
	 */
	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	private static CMSChannelInfo toChannel(Cursor c) {
		HashMap<String, String> row = new HashMap<String, String>();
		// Five columns are copied into a map keyed by column name for the CMSChannelInfo
		// constructor. summary is set directly afterwards.
		for (String col : new String[] { "channelname", "channelcode", "channeltype", "logourl", "col7" }) {
			row.put(col, c.getString(c.getColumnIndex(col)));
		}
		CMSChannelInfo info = new CMSChannelInfo(row);
		info.summary = c.getString(c.getColumnIndex("summary"));
		return info;
	}

	private static ContentInfo toContent(Cursor c) {
		ContentInfo info = new ContentInfo();
		info.mId = c.getString(c.getColumnIndex("id"));
		info.channelCode = c.getString(c.getColumnIndex("channelcode"));
		info.mTitle = c.getString(c.getColumnIndex("title"));
		info.mSummary = c.getString(c.getColumnIndex("summary"));
		info.mUrl = c.getString(c.getColumnIndex("url"));
		info.mAuthor = c.getString(c.getColumnIndex("author"));
		info.mThumbImageId = c.getString(c.getColumnIndex("thumb"));
		info.mPublishTime = c.getString(c.getColumnIndex("publishtime"));
		info.mT = c.getString(c.getColumnIndex("t"));
		// getColumnIndex returns -1 when the cursor has no num column, as with t_channel_content
		// rows, so num is read only from t_channel_latest rows.
		int num = c.getColumnIndex("num");
		if (num >= 0) {
			info.num = c.getInt(num);
		}
		return info;
	}

	/**
	 * The channel code is passed separately so callers choose which code the row is stored under.
	 * num is not included; callers add it.
	 */
	private static ContentValues values(ContentInfo info, String channelCode) {
		ContentValues cv = new ContentValues();
		cv.put("id", info.mId);
		cv.put("channelcode", channelCode);
		cv.put("title", info.mTitle);
		cv.put("summary", info.mSummary);
		cv.put("url", info.mUrl);
		cv.put("author", info.mAuthor);
		cv.put("thumb", info.mThumbImageId);
		cv.put("publishtime", info.mPublishTime);
		cv.put("t", info.mT);
		return cv;
	}

	public synchronized ArrayList<CMSChannelInfo> queryAllChannel() {
		ArrayList<CMSChannelInfo> list = new ArrayList<CMSChannelInfo>();
		Cursor c = db().query(T_CHANNEL, null, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				list.add(toChannel(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public synchronized CMSChannelInfo queryChannelInfo(String channelCode) {
		// Only the first row is returned if several share the code.
		Cursor c = db().query(T_CHANNEL, null, "channelcode=?", new String[] { channelCode }, null, null, null);
		try {
			return c.moveToFirst() ? toChannel(c) : null;
		} finally {
			c.close();
		}
	}

	/** 以服务端的订阅列表替换本地频道；不再订阅的频道的文章一并删除 */
	public synchronized void updateChannel(ArrayList<CMSChannelInfo> channels) {
		// Everything runs in one transaction, so a failure leaves the old channel list and
		// articles as they were. For example, if latest rows exist for A and B and the new list is
		// B and C, the latest row and articles of A are deleted, B is kept, and C has nothing to
		// remove.
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			db.delete(T_CHANNEL, null, null);
			ArrayList<String> codes = new ArrayList<String>();
			if (channels != null) {
				for (CMSChannelInfo info : channels) {
					ContentValues cv = new ContentValues();
					cv.put("channelname", info.channelName);
					cv.put("channelcode", info.channelCode);
					cv.put("channeltype", info.channelType);
					cv.put("logourl", info.logoUrl);
					cv.put("col7", info.description);
					cv.put("summary", info.summary);
					db.insert(T_CHANNEL, null, cv);
					codes.add(info.channelCode);
				}
			}
			// Only channels that have a latest row are checked, so articles of a channel that
			// never had one are not removed here.
			Cursor c = db.query(T_LATEST, new String[] { "channelcode" }, null, null, null, null, null);
			ArrayList<String> gone = new ArrayList<String>();
			while (c.moveToNext()) {
				if (!codes.contains(c.getString(0))) {
					gone.add(c.getString(0));
				}
			}
			c.close();
			for (String code : gone) {
				db.delete(T_LATEST, "channelcode=?", new String[] { code });
				db.delete(T_CONTENT, "channelcode=?", new String[] { code });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 按频道名删除一个频道 */
	public synchronized void delete(String channelName) {
		// Only t_channel changes; the channel's articles and latest row stay.
		db().delete(T_CHANNEL, "channelname=?", new String[] { channelName });
	}

	/** 各频道最新一篇（num 为未读数） */
	public synchronized ArrayList<ContentInfo> queryLatestContent() {
		// One row per channel, newest first across all channels.
		return toContents(db().query(T_LATEST, null, null, null, null, null, "publishtime DESC"));
	}

	/** The articles of the cursor's rows; closes the cursor. */
	private ArrayList<ContentInfo> toContents(Cursor c) {
		// The cursor is closed even if reading a row throws.
		ArrayList<ContentInfo> list = new ArrayList<ContentInfo>();
		try {
			while (c.moveToNext()) {
				list.add(toContent(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 新拉到的文章：每个频道以其第一篇为最新一篇，未读数加上其中尚未存过的文章数（须在 updateContent 之前调用） */
	public synchronized void updateLatestContent(ArrayList<CMSChannelInfo> channels) {
		if (channels == null) {
			return;
		}
		for (CMSChannelInfo info : channels) {
			// Channels with no fetched articles keep their current latest row and count.
			if (info.mContentInfos == null || info.mContentInfos.isEmpty()) {
				continue;
			}
			ContentInfo latest = info.getLatestContent();
			ContentValues cv = values(latest, info.channelCode);
			int added = 0;
			for (ContentInfo c : info.mContentInfos) {
				// Counts the fetched articles whose id is not yet stored for this channel. With an
				// old count of 2 and 3 fetched articles, 1 of them already stored, num becomes 2 +
				// 2 = 4. After updateContent all of them would be stored, and added would be 0.
				if (DatabaseUtils.queryNumEntries(db(), T_CONTENT, "id=? AND channelcode=?",
						new String[] { c.mId, info.channelCode }) == 0) {
					added++;
				}
			}
			cv.put("num", unread(info.channelCode) + added);
			// Delete then insert keeps one latest row per channel. It is not in a transaction, so
			// each channel is written on its own.
			db().delete(T_LATEST, "channelcode=?", new String[] { info.channelCode });
			db().insert(T_LATEST, null, cv);
		}
	}

	/**
	 * 0 when the channel has no latest row.
	 */
	private int unread(String channelCode) {
		Cursor c = db().query(T_LATEST, new String[] { "num" }, "channelcode=?", new String[] { channelCode }, null,
				null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** 删除文章后，以该频道现存最新的一篇重设最新一篇（没有文章则去掉） */
	public synchronized void updateLatestContent(String channelCode) {
		// The count is read before the row is deleted so it carries over to the new latest row.
		// When no articles are left, no row is inserted and the count is lost.
		int num = unread(channelCode);
		db().delete(T_LATEST, "channelcode=?", new String[] { channelCode });
		Cursor c = db().query(T_CONTENT, null, "channelcode=?", new String[] { channelCode }, null, null,
				"publishtime DESC", "1");
		try {
			if (c.moveToFirst()) {
				ContentValues cv = values(toContent(c), channelCode);
				cv.put("num", num);
				db().insert(T_LATEST, null, cv);
			}
		} finally {
			c.close();
		}
	}

	/** 频道已读 */
	public synchronized void resetLatestContentByCode(String channelCode) {
		ContentValues cv = new ContentValues();
		cv.put("num", 0);
		// Changes nothing when the channel has no latest row.
		db().update(T_LATEST, cv, "channelcode=?", new String[] { channelCode });
	}

	public synchronized void updateContent(ArrayList<ContentInfo> contents) {
		if (contents == null) {
			return;
		}
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (ContentInfo info : contents) {
				// Delete then insert by id and channel code, so a refetched article replaces its
				// old row instead of adding a duplicate. The transaction writes all of the
				// articles or none.
				db.delete(T_CONTENT, "id=? AND channelcode=?", new String[] { info.mId, info.channelCode });
				db.insert(T_CONTENT, null, values(info, info.channelCode));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 频道文章的发布时间，新的在前 */
	public synchronized ArrayList<String> queryTimeList(String channelCode) {
		ArrayList<String> list = new ArrayList<String>();
		// DISTINCT gives one entry per publish time even when several articles share it. Each
		// entry then serves as a key for queryAllContent.
		Cursor c = db().query(true, T_CONTENT, new String[] { "publishtime" }, "channelcode=?",
				new String[] { channelCode }, null, null, "publishtime DESC", null);
		try {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public synchronized ArrayList<ContentInfo> queryAllContent(String channelCode, String publishTime) {
		// Matches the channel and the exact publish time string.
		return toContents(db().query(T_CONTENT, null, "channelcode=? AND publishtime=?",
				new String[] { channelCode, publishTime }, null, null, null));
	}

	/** 按文章 id 删除 */
	public synchronized void deletContent(ArrayList<String> ids) {
		if (ids == null) {
			return;
		}
		for (String id : ids) {
			// Deletes by id in every channel, one statement per id, outside a transaction.
			// t_channel_latest is left alone; updateLatestContent(channelCode) resets it.
			db().delete(T_CONTENT, "id=?", new String[] { id });
		}
	}

	/** 删除频道某一发布时间的文章，publishTime 为空时删除该频道全部文章 */
	public synchronized void deletContent(String channelCode, String publishTime) {
		// Only null selects the whole channel.
		if (publishTime == null) {
			db().delete(T_CONTENT, "channelcode=?", new String[] { channelCode });
		} else {
			db().delete(T_CONTENT, "channelcode=? AND publishtime=?", new String[] { channelCode, publishTime });
		}
	}

	public synchronized boolean hasUnread() {
		// Counts the channels whose unread count is above 0; true when there is at least one.
		Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + T_LATEST + " WHERE num > 0", null);
		try {
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}

	/** 所有频道中最新一篇的标题，没有为 null */
	public synchronized String getLatestContent() {
		// The newest latest row across all channels, ordered by publishtime as a string.
		Cursor c = db().query(T_LATEST, new String[] { "title" }, null, null, null, null, "publishtime DESC", "1");
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** 上次同步的时间戳，从未同步为 "0" */
	public synchronized String queryStampTime() {
		Cursor c = db().query(T_STAMP, new String[] { "timestamp" }, null, null, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : "0";
		} finally {
			c.close();
		}
	}

	public synchronized void updateStampTime(String timestamp) {
		// Delete then insert keeps a single row. The two steps are not in a transaction.
		db().delete(T_STAMP, null, null);
		ContentValues cv = new ContentValues();
		cv.put("timestamp", timestamp);
		db().insert(T_STAMP, null, cv);
	}
}
