/*
 * Wraps one SQLCipher database handle: open creates the folder and file when asked, then opens the
 * file with a key kept in a static field shared by all instances. Queries and updates use the
 * handle only after a successful open, flagged by isOpenSuccess, and return empty lists or false
 * instead of throwing. Transactions follow the order beginTransaction, then
 * setTransactionSuccessful, then commitTransaction.
 */
package com.welmerex.exmobi.sdk.dbcipher;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class CipherBasicDataBase {
	private final static String TAG = "BasicDataBase";
	/**
	 * Null until open succeeds and again after close; every operation checks it before touching
	 * the database.
	 */
	private SQLiteDatabase mpDB = null;
	private String dbPath;
    /**
     * Set false at the start of each open and true only when openDatabase returns a handle, so a
     * failed reopen leaves queries and updates refusing to run.
     */
    private boolean isOpenSuccess;
    /**
     * Static, so each open replaces the key seen by every instance.
     */
    public static String mkey = "";
    public SQLiteDatabase getSQLiteDatabase() {
    	return this.mpDB;
    }

	// 执行DataBase的打开操作
	// 当bCreate=true时，创建数据库文件
	public boolean open(Context ctx, String sDBName, boolean bCreate, String path, String key) {
		isOpenSuccess = false;
		mkey = key;
		try {
			this.dbPath = path;
			File file = new File(dbPath);
			if ((file.exists() == false) && (bCreate == true)) {
				file.mkdirs();
			}

			// The name is appended with no separator, so path must end with one; for example
			// "/data/app/db/" plus "a.db" gives "/data/app/db/a.db".
			dbPath = dbPath + sDBName;
			file = new File(dbPath);
			if ((file.exists() == false) && (bCreate == true)) {
				file.createNewFile();
			}

			// Releases any handle from an earlier open before the new one replaces it.
			close();
			mpDB = SQLiteDatabase.openDatabase(dbPath, mkey, null,SQLiteDatabase.CREATE_IF_NECESSARY);
			if (mpDB!=null){
			    isOpenSuccess = true;
				return true;
			}
			return false;
		} catch (SQLException e) {
			Log.e(TAG, "database open false:" + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "database open false:" + e.getMessage());
		}
		return false;
	}
	
	// 判断数据库是否已经打开
	public boolean isOpen() {
		if (mpDB != null)
			return mpDB.isOpen();
		return false;
	}

	// 关闭数据库
	public boolean close() {
		boolean bResult = false;
		try {
			if (mpDB != null) {
				mpDB.close();
				mpDB = null;
				bResult = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "database close false:" + e.getMessage());
		}
		return bResult;
	}

	/**
	 * Returns rows as string arrays with the column names as the first element, so a table with no
	 * rows yields a list holding only the header; for example one row (1, "x") in columns id and
	 * name gives [[id, name], [1, x]]. Any failure, including a call before open, ends in an empty
	 * list.
	 */
	public ArrayList<String[]> executeQuery(String sql) {
        Cursor c = null;
        ArrayList<String[]> xAL = null;
        try
        {
        	if(isOpenSuccess == false || mpDB==null){
        		return new ArrayList<String[]>();
        	}
            c = mpDB.rawQuery(sql,null);
            
            xAL = new ArrayList<String[]>();

            if (c != null)
            {
                if (c.getCount() >= 0)
                {
                    int colcnt = c.getColumnCount();
                    String[] colNames = new String[colcnt];
                    for (int i = 0; i <colcnt; i++)
                    {
                        colNames[i] = c.getColumnName(i);
                    }
                    
                    // 加入表头
                    xAL.add(colNames);

                    if (c.moveToFirst()==true)
                    {
                        while (c.isAfterLast() == false)
                        {
                            String[] values = new String[colcnt];
                            for (int i = 0; i < colcnt; i++)
                            {
                                values[i] = c.getString(i);
                            }
                            xAL.add(values);
                            c.moveToNext();
                        }
                    }
                }
            }

        }
        catch (Exception e)
        {
            // Discards a partly filled result so callers never get half a result set.
            xAL = new ArrayList<String[]>();
        }
        finally
        {
            try
            {
                // After the early return c is still null, so this close throws and the catch below
                // supplies the empty list.
                c.close();
                return xAL;
            }
            catch (Exception e)
            {
                return new ArrayList<String[]>();
            }
        }
    }

	
	public boolean executeUpdate(String sql) {
		if(isOpenSuccess == false || mpDB==null){
    		return false;
    	}
		boolean bResult = false;
		try {
			mpDB.execSQL(sql);
			bResult = true;
		} catch (SQLException E) {
			Log.e(TAG, "executeUpdate(): Sql = " + sql + ", Error = "+ E.getMessage());
		}
		return bResult;
	}
	

	public void setTimeOut(int nMillisecond) {
	}
	
	// 判断表是否存在
	public boolean isTableExist(String tabName) {
		Cursor c = null;
		try {
			// Counts schema rows whose tbl_name matches the bound parameter; any count above zero
			// means the table exists.
			String sql = "select count(*) xcount  from sqlite_master where tbl_name=?";
			
			if(isOpenSuccess == false || mpDB==null){
        		return false;
        	}
			
			c = mpDB.rawQuery(sql, new String[] { tabName });
			c.moveToFirst();
			int xcount = c.getInt(0);
			if (xcount != 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			return false;
		} finally {
			try {
				c.close();
			} catch (Exception ex) {
				Log.e(TAG, "cursor close false:" + ex.getMessage());
			}
		}
		
	}
	
	// 执行DataBase事务开始操作
	public void beginTransaction() {
		try {
			if (mpDB != null)
				mpDB.beginTransaction();
		} catch (Exception e) {
			Log.e(TAG, "beginTransaction false:" + e.getMessage());
		}
	}

	// 执行DataBase设置事务操作是否成功操作
	public void setTransactionSuccessful() {
		try {
			if (mpDB != null)
				mpDB.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "setTransactionSuccessful false:" + e.getMessage());
		}
	}

	// 执行DataBase提交事务操作
	public void commitTransaction() {
		// endTransaction commits only when setTransactionSuccessful was called in this
		// transaction, and rolls back otherwise.
		try {
			if (mpDB != null)
				mpDB.endTransaction();
		} catch (Exception e) {
			Log.e(TAG, "commitTransaction false:" + e.getMessage());
		}
	}
	
	// 校验新密钥是否为空或只含字母和数字
    public boolean rekey(String strUserPwd) {
    	// Only checks the string and leaves the database key as it is: false before a successful
    	// open, otherwise true when the trimmed value is empty or only ASCII letters and digits,
    	// so " ab1 " gives true and "a-b" gives false.
    	boolean tag = false;
        if (isOpenSuccess == false) {
            return false;
        }
        String encKey = strUserPwd.trim();
        if (encKey.length() == 0)
        {
            tag = true;
        }
        else
        {
            boolean isalnum = true;
            for (int index = 0; index < encKey.length();index++)
            {
                char eachChar = encKey.charAt(index);
                if (((eachChar >= 'a' && eachChar <= 'z')) || ((eachChar >= 'A' && eachChar <= 'Z')) || ((eachChar >= '0' && eachChar <= '9')))
                {
                    continue;
                }
                isalnum = false;
                break;
            }
            if (!isalnum)
            {
            	tag = false;
            }
            else
            {
                tag = true;
            }
        }
        return tag;
    }
    
    /**
     * 检查数据库是否打开
     */
    public boolean checkDB()
    {
    	// Checks only for a handle, unlike isOpen, which also asks the handle whether it is still
    	// open.
    	return mpDB!=null;
    }
}
