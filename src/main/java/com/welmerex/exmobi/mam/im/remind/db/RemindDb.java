package com.welmerex.exmobi.mam.im.remind.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine;
import com.welmerex.exmobi.mam.sdk.model.AppConstant;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.net.obj.RemindEventInfo;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Per-account SQLite store of reminder events plus the last sync timestamp. Every method opens its
 * own helper and closes it before returning.
 */
public class RemindDb {
	private static final int DATABASE_VERSION = 3;

	/**
	 * The constructor replaces this only when the account name is non-empty, e.g. account "u01"
	 * gives "u01_ark_remind.db". Otherwise the previous value stays.
	 */
	public static String DATABASE_NAME = "ark_remind.db";

	private static RemindDb instance = null;

	public static final String REMIND_TABLE = "t_ark_remind";

	public static final String REMIND_TABLE_COL_ID = "_id";
	public static final String REMIND_TABLE_COL_APPID = "appid";
	public static final String REMIND_TABLE_COL_APPNAME = "appname";
	public static final String REMIND_TABLE_COL_EVENTID = "eventid";
	public static final String REMIND_TABLE_COL_EVENTTYPE = "eventtype";
	public static final String REMIND_TABLE_COL_TIMESTAMP = "timestamp";
	public static final String REMIND_TABLE_COL_TITLE = "title";
	public static final String REMIND_TABLE_COL_SUMMARY = "summary";
	public static final String REMIND_TABLE_COL_COL8 = "col8";

	public static final String REMIND_TABLE_COL_COL9 = "col9";
	public static final String REMIND_TABLE_COL_COL10 = "col10";	

	public static final String REMIND_TIMESTAMP_TABLE = "t_remind_timestamp";
	public static final String REMIND_TIMESTAMP_TABLE_COL_USERNAME = "username";
	public static final String REMIND_TIMESTAMP_TABLE_COL_TIMESTAMP = "timestamp";
	
	private RemindDb() {
		if (Global.getInstance().getPersonInfo() != null
				&& Global.getInstance().getPersonInfo().getAccount() != null
				&& Global.getInstance().getPersonInfo().getAccount().length() > 0) {
			DATABASE_NAME = Global.getInstance().getPersonInfo().getAccount()
					+ "_ark_remind.db";
		}
		avaible();
	}

	/**
	 * The file name is fixed when the instance is built, so onDestroy must run before the account
	 * changes. The next call then opens that account's file.
	 */
	public static RemindDb getInstance() {
		if (instance == null)
			instance = new RemindDb();
		return instance;
	}

	public static void onDestroy() {
		instance = null;
	}

	/**
	 * Creates the file under root + "data/db/" if it is absent, then opens and closes a helper
	 * once. The result is ignored by the constructor, and failures are only logged.
	 */
	private boolean avaible() {
		CSQLiteOpenHelper myDbOpenHelper = null;
		try {
			Context ctx = Global.getInstance().getContext();
			String root = AppConstant.getFileRootPath(ctx);
			String databasePath = root + "data/db" + "/" + DATABASE_NAME;
			File database = new File(databasePath);
			if (!database.exists()) {
				FileUtils.createFile(root + "data/db" + "/" + DATABASE_NAME,
						ctx);
				database.createNewFile();
			}
			myDbOpenHelper = new CSQLiteOpenHelper(DATABASE_NAME, null,
					DATABASE_VERSION);
			return true;
		} catch (Exception e) {
			Log.e("Database", "check database fail", e);
			return false;
		} finally {
			if (myDbOpenHelper != null) {
				myDbOpenHelper.close();
			}
		}
	}

	/**
	 * Returns unread rows ('0') first, then read rows ('1'), each newest first. Rows with any
	 * other event type are left out.
	 */
	public ArrayList<RemindEventInfo> queryAllRemind() {
		CSQLiteOpenHelper myDbOpenHelper = null;

		String select = "SELECT * FROM " + REMIND_TABLE
				+ " WHERE " + REMIND_TABLE_COL_EVENTTYPE + " = '0' order by timestamp desc";
		String select1 = "SELECT * FROM " + REMIND_TABLE
				+ " WHERE " + REMIND_TABLE_COL_EVENTTYPE + " = '1' order by timestamp desc";

		ArrayList<RemindEventInfo> vec = new ArrayList<RemindEventInfo>();
		// Returns an empty list when not logged in, so getUnreadNum and hasUnread then report
		// nothing unread.
		if (!MamExmobiSdkEngine.isLoginSuccess) {
			return vec;
		}
		try {
			myDbOpenHelper = new CSQLiteOpenHelper(DATABASE_NAME, null,
					DATABASE_VERSION);
			SQLiteDatabase myDatabase = myDbOpenHelper.getWritableDatabase();
			Cursor cursor = myDatabase.rawQuery(select, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RemindEventInfo info = new RemindEventInfo();
				info.eventid = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_EVENTID));
				info.timestamp = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_TIMESTAMP));
				info.title = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_TITLE));
				info.summary = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_SUMMARY));
				info.appid = cursor.getString(cursor.getColumnIndex(RemindDb.REMIND_TABLE_COL_APPID));
				info.appname = cursor.getString(cursor.getColumnIndex(RemindDb.REMIND_TABLE_COL_APPNAME));
				info.eventtype = cursor.getString(cursor.getColumnIndex(RemindDb.REMIND_TABLE_COL_EVENTTYPE));
				info.apptype = cursor.getString(cursor.getColumnIndex(RemindDb.REMIND_TABLE_COL_COL8));
				vec.add(info);
				cursor.moveToNext();
			}
			cursor.close();
			
			cursor = myDatabase.rawQuery(select1, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RemindEventInfo info = new RemindEventInfo();
				info.eventid = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_EVENTID));
				info.timestamp = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_TIMESTAMP));
				info.title = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_TITLE));
				info.summary = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_SUMMARY));
				info.appid = cursor.getString(cursor.getColumnIndex(RemindDb.REMIND_TABLE_COL_APPID));
				info.appname = cursor.getString(cursor.getColumnIndex(RemindDb.REMIND_TABLE_COL_APPNAME));
				info.eventtype = cursor.getString(cursor.getColumnIndex(RemindDb.REMIND_TABLE_COL_EVENTTYPE));
				info.apptype = cursor.getString(cursor.getColumnIndex(RemindDb.REMIND_TABLE_COL_COL8));
				vec.add(info);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			// On error the rows read so far are still returned.
			e.printStackTrace();
		} finally {
			if (myDbOpenHelper != null) {
				myDbOpenHelper.close();
			}
		}
		return vec;
	}

	/**
	 * Upserts by event id: each item's existing row is deleted, then the item is inserted. There
	 * is no transaction, so an exception part way keeps the items written before it.
	 */
	public void insert(ArrayList<RemindEventInfo> vec){
		CSQLiteOpenHelper myDbOpenHelper = null;
		try{
		myDbOpenHelper = new CSQLiteOpenHelper(DATABASE_NAME, null,
				DATABASE_VERSION);
		SQLiteDatabase myDatabase = myDbOpenHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// cv is reused, but every key is put again on each pass, so no value carries over between
		// items.
		for (RemindEventInfo item : vec) {
	
			cv.put(REMIND_TABLE_COL_APPID, item.appid);
			cv.put(REMIND_TABLE_COL_APPNAME, item.appname);
			cv.put(REMIND_TABLE_COL_EVENTID, item.eventid);
			cv.put(REMIND_TABLE_COL_EVENTTYPE, item.eventtype);
			cv.put(REMIND_TABLE_COL_TIMESTAMP, item.timestamp);
			cv.put(REMIND_TABLE_COL_TITLE, item.title);
			cv.put(REMIND_TABLE_COL_SUMMARY, item.summary);
			cv.put(REMIND_TABLE_COL_COL8, item.apptype);
			// replace any existing row with the same event id
			myDatabase.delete(REMIND_TABLE, REMIND_TABLE_COL_EVENTID + "=?",
					new String[] { String.valueOf(item.eventid) });
			myDatabase.insert(REMIND_TABLE, null, cv);
		}
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (myDbOpenHelper != null) {
				myDbOpenHelper.close();
			}
		}
	}
	
	/**
	 * Keeps one timestamp row per account by deleting that account's row before inserting. Without
	 * person info the exception is caught and nothing is written.
	 */
	public void updateStampTime(String stamptime) {
		CSQLiteOpenHelper myDbOpenHelper = null;
		try {
			myDbOpenHelper = new CSQLiteOpenHelper(DATABASE_NAME, null,
					DATABASE_VERSION);
			SQLiteDatabase myDatabase = myDbOpenHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(REMIND_TIMESTAMP_TABLE_COL_TIMESTAMP, stamptime);
			cv.put(REMIND_TIMESTAMP_TABLE_COL_USERNAME, Global.getInstance()
					.getPersonInfo().getAccount());
			myDatabase.delete(REMIND_TIMESTAMP_TABLE,
					REMIND_TIMESTAMP_TABLE_COL_USERNAME + "= ?",
					new String[] { String.valueOf(Global.getInstance().getPersonInfo().getAccount()) });
			myDatabase.insert(REMIND_TIMESTAMP_TABLE, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (myDbOpenHelper != null) {
				myDbOpenHelper.close();
			}
		}
	}

	/**
	 * Returns "0" when the account has no row or the query fails. If several rows exist, the last
	 * one read wins.
	 */
	public String queryStampTime() {
		CSQLiteOpenHelper myDbOpenHelper = null;
		String select = "SELECT " + REMIND_TIMESTAMP_TABLE_COL_TIMESTAMP
				+ " FROM " + REMIND_TIMESTAMP_TABLE + " WHERE "
				+ REMIND_TIMESTAMP_TABLE_COL_USERNAME + " = ?";
		// This lookup is outside the try, so person info must be set before calling.
		String account = String.valueOf(Global.getInstance().getPersonInfo().getAccount());
		try {
			myDbOpenHelper = new CSQLiteOpenHelper(DATABASE_NAME, null,
					DATABASE_VERSION);
			SQLiteDatabase myDatabase = myDbOpenHelper.getWritableDatabase();

			Cursor cursor = myDatabase.rawQuery(select, new String[] { account });
			cursor.moveToFirst();
			String str = "0";
			while (!cursor.isAfterLast()) {
				str = cursor
						.getString(cursor
								.getColumnIndex(REMIND_TIMESTAMP_TABLE_COL_TIMESTAMP));
				cursor.moveToNext();
			}
			cursor.close();

			return str;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (myDbOpenHelper != null) {
				myDbOpenHelper.close();
			}
		}
		return "0";
	}
	
	/**
	 * Event type '1' means read, and getUnreadNum counts '0' as unread.
	 */
	public void updateEventType(RemindEventInfo item) {
		CSQLiteOpenHelper myDbOpenHelper = null;
		String update;
		Object[] args;
		try {
			// a null item marks every reminder as read
			if(item == null){
				update = "UPDATE " + REMIND_TABLE + " SET "
						+ REMIND_TABLE_COL_EVENTTYPE + " = '1'" ;
				args = new Object[0];
			} else {
				update = "UPDATE " + REMIND_TABLE + " SET "
						+ REMIND_TABLE_COL_EVENTTYPE + " = '1'" + " WHERE "
						+ REMIND_TABLE_COL_EVENTID + " = ?";
				args = new Object[] { String.valueOf(item.eventid) };
			}

			myDbOpenHelper = new CSQLiteOpenHelper(DATABASE_NAME, null,
					DATABASE_VERSION);
			SQLiteDatabase myDatabase = myDbOpenHelper.getWritableDatabase();

			myDatabase.execSQL(update, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (myDbOpenHelper != null) {
				myDbOpenHelper.close();
			}
		}
	}
	
	/**
	 * A null item deletes every reminder.
	 */
	public void deleteRemind(RemindEventInfo item) {
		CSQLiteOpenHelper myDbOpenHelper = null;
		try {
			myDbOpenHelper = new CSQLiteOpenHelper(DATABASE_NAME, null,
					DATABASE_VERSION);
			SQLiteDatabase myDatabase = myDbOpenHelper.getWritableDatabase();
			// a null item deletes every reminder
			if(item == null) {
				myDatabase.delete(REMIND_TABLE, null, null);
			} else {
				myDatabase.delete(REMIND_TABLE, REMIND_TABLE_COL_EVENTID + " = ?",
						new String[] { String.valueOf(item.eventid) });
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (myDbOpenHelper != null) {
				myDbOpenHelper.close();
			}
		}
	}
	 
	
	/**
	 * Loads every row to count them. It yields 0 when not logged in or when the query fails before
	 * any row is read.
	 */
	public int getUnreadNum(){
		int unreadNum = 0;
		ArrayList<RemindEventInfo> remindInfos = queryAllRemind();
		for(RemindEventInfo info : remindInfos){
			if("0".equals(info.eventtype)){
				unreadNum ++;
			}
		}
		return unreadNum;
	}
	
	public boolean hasUnread(){
		boolean hasUnread = false;
		int unreadNum = getUnreadNum();
		if (unreadNum > 0){
			hasUnread = true;
		}
		return hasUnread;
	}

}
