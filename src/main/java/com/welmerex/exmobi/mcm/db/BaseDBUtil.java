/*
 * Maps plain Java objects to and from SQLite rows by reflection. Each declared field name is used
 * as a column name, so a bean class must match its table's layout. Subclasses must set manager
 * before calling anything, since every method gets its database from manager.openDatabase().
 * Values are written as text and converted back by field type when read. Most failures are printed
 * and swallowed, so callers see -1, an empty or partial list, or no change.
 */
package com.welmerex.exmobi.mcm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.welmerex.exmobi.mam.push.BaseDbManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class BaseDBUtil {
	protected Context context;
	public BaseDBUtil(Context context){
		this.context = context;
	}
	
	/**
	 * Assigned by subclasses in their constructors; a null manager makes every method below throw.
	 */
	protected BaseDbManager manager = null;
	
	/**
	 * Builds one ContentValues entry per declared field, static fields included, and inserts them
	 * as one row.
	 */
	public <T> long insertObject(T obj, String tabName){
		SQLiteDatabase db = manager.openDatabase();
		long status = -1;
		try {
			if (obj != null) {
				ContentValues values = new ContentValues();
				
				@SuppressWarnings("unchecked")
				Class<? extends T> clasz =
					(Class<? extends T>) obj.getClass();

				Field[] fields = clasz.getDeclaredFields();
				for (int i = 0; i < fields.length; i++) {
					Field f = fields[i];
					f.setAccessible(true);
					String key = f.getName();
					// Every value is stored as text, and a null field is stored as SQL NULL.
					Object raw = f.get(obj);
					// For example, an int 5 becomes "5" and a boolean true becomes "true", which
					// the reader parses back.
					String value = raw == null ? null : "" + raw;
					values.put(key, value);
				}

				status = db.insert(tabName, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// -1 means the object was null, reflection or insert threw, or insert itself reported
		// failure.
		return status;
	}
	
	private static final String sel = "SELECT * FROM ";
	private static final String where = " WHERE ";
	/**
	 * 
	 * @param whereArgs
	 *            判断条件，如果判断条件和判断值都为空，则查询返回所有数据
	 * @param whereValue
	 *            判断值
	 * @param clasz
	 *            返回数组的类型
	 * @return 返回正确的Java对象集合
	 */
	public <T> ArrayList<T> findItemsByWhereAndWhereValue(String tabName, String whereArgs,String[] whereValue,Class<T> clasz, String orderCommand) {
		// Builds the column list from clasz's fields, runs one of three query forms, then fills a
		// new instance per row by matching each column back to its field.
		ArrayList<T> list = new ArrayList<T>();
		
		Cursor cursor = null;
		try {			
			SQLiteDatabase db = manager.openDatabase();
			
			Field[] fields = clasz.getDeclaredFields();
			String[] columns = new String[fields.length];
			for (int i = 0; i < fields.length; i++) {
				fields[i].setAccessible(true);
				columns[i] = fields[i].getName();
			}
			// With no condition and no values the selection is null, so every row is returned.
			if (TextUtils.isEmpty(whereArgs) && whereValue == null) {
				cursor = db.query(tabName, columns, whereArgs, whereValue,
						null, null, orderCommand);
			} else if (!TextUtils.isEmpty(whereArgs) && whereValue == null) {
				// A condition with no values is concatenated into raw SQL, and orderCommand is
				// appended after a space.
				String sql = sel + tabName + where + whereArgs;
				if(!TextUtils.isEmpty(orderCommand)){
					sql += " " +orderCommand;
				}
				cursor = db.rawQuery(sql,null);
			} else{
				// This branch also handles a condition with bound values.
				cursor = db.query(tabName, columns, whereArgs, whereValue,
						null, null, orderCommand);
			} 
			while (cursor.moveToNext()) { // 依次取出每个对象
				T obj = clasz.newInstance(); // 新建对象

				// Columns come from the same fields, so each column matches exactly one field by
				// name.
				for (String c : columns) {
					Object objValue = null;
					for (int i = 0; i < fields.length; i++) {
						fields[i].setAccessible(true);
						String fname = fields[i].getName();
						if (fname.equals(c)) {
							String type = fields[i].getType().getSimpleName();
							if (type.equals("String")) {
								objValue = cursor.getString(cursor
										.getColumnIndex(c));
							} else if (type.equals("Long")||type.equals("long")) {
								objValue = cursor.getLong(cursor
										.getColumnIndex(c));
							} else if (type.equals("Integer")||type.equals("int")) {
								objValue = cursor.getInt(cursor
										.getColumnIndex(c));
							} else if (type.equals("boolean")) {
								objValue = Boolean.parseBoolean(cursor
										.getString(cursor.getColumnIndex(c)));
							} else if (type.equals("Float")||type.equals("float")) {
								objValue = cursor.getFloat(cursor
										.getColumnIndex(c));
							} else if (type.equals("Double")||type.equals("double")) {
								objValue = cursor.getDouble(cursor
										.getColumnIndex(c));
							} else if (type.equals("Short")||type.equals("short")) {
								objValue = cursor.getShort(cursor
										.getColumnIndex(c));
							} 
							
							// Static fields are read as columns but never assigned, so shared
							// class state is left alone.
							if (!Modifier.isStatic(fields[i].getModifiers())) {
								fields[i].set(obj, objValue);
							}
						}
					}
				}
				list.add(obj);
			}
		} catch (Exception e) {
			// Rows already built stay in the list, so an error can return a partial result.
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 根据传入的javabean更新数据库(要求和数据库结构匹配)
	 * 
	 * @param tabName
	 * @param whereName
	 * @param whereValue
	 * @param obj
	 */
	public void updateValuesByJavaBean(String tabName, String whereName,
			String[] whereValue, Object obj) {
		// Every declared field is copied, and null ones become SQL NULL, so the matched rows are
		// overwritten with the bean's full state.
		ContentValues values = null;
		try {
 
			values = new ContentValues();
			Field[] fields = obj.getClass().getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				String key = field.getName();
				Object raw = field.get(obj);
				String value = raw == null ? null : "" + raw;
				values.put(key, value);
			}
			// Runs only if all fields were read. A reflection error skips the update entirely.
			updateValue(tabName, whereName, whereValue, values);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public void updateValue(String tabName, String whereName,
			String[] whereValue, ContentValues updateValues) {
		SQLiteDatabase db = manager.openDatabase();
		// A null database silently skips the update.
		if (db != null) {
			db.update(tabName, updateValues, whereName, whereValue);
		}
	}
	
	/**
	 * Unlike updateValue, this does not check for a null database.
	 */
	public void deleteItem(String tabName, String whereClause, String[] whereArgs){
		SQLiteDatabase db = manager.openDatabase();
		db.delete(tabName, whereClause, whereArgs);
	}
	
	/**
	 * Closes whatever database the manager hands back.
	 */
	public void closeDb(){
		SQLiteDatabase db = manager.openDatabase();
		db.close();
	}
	
}
