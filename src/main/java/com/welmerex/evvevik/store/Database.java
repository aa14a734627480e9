/*
 * Gives the app one access point to three SQLite files under Global.dataRootPath/database: the
 * main store, the company contacter store and the delete-sync store. dbname picks which file a
 * call uses, and creatHelper turns that name into the matching helper subclass. Each data method
 * opens a fresh helper, runs its SQL and closes the helper before returning, so no connection is
 * kept between calls. avaible must succeed first; the constructors call it so the files and
 * folders exist. Reads come back as lists of String arrays, or as objects filled by reflection in
 * executeQuery.
 */
package com.welmerex.evvevik.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.model.db.BaseDBProxy;
import com.welmerex.evvevik.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Database {
	/**
	 * Shared instance handed out by getDatabase, bound to the main file because dbname keeps its
	 * default.
	 */
	private static Database database;
	public static final String DATABASE_NAME = "evvevik.db";
	public static final String CONTACTERDATABASE_NAME= "companycontacter.db";
	public static final String DELETEMAILSYNINFOCDATABASE_NAME  = "deletemailsyncinfo.db";
	/**
	 * Read by every data method through creatHelper; only the three *_NAME constants produce a
	 * helper.
	 */
	private String dbname=DATABASE_NAME;

    /**
     * SD卡上的文件根目录
     */
    public static final String FILEROOTPATH=Environment.getExternalStorageDirectory()
    .getAbsolutePath()+System.getProperty("file.separator") + "EvveVik/";
    /**
     * Subfolder of Global.dataRootPath that holds all three database files; attachments go under
     * FILEROOTPATH instead.
     */
    public static final String SYSTEM_DIRECTORY_DATA_DATABASES = "database";
    public static final String SYSTEM_DIRECTORY_DATA_ATTCHMENTS = "attchments";
	/**
	 * All Result
	 */
	public static final int ALLRESULT=0;
	
	/**
	 * 绑定项目的名称
	 */
	private static final String PROJECTNAME="EvveVik";
	
	/**
	 * 数据库版本号
	 */
	private static final int DATABASE_VERSION = 3;


	
	/**
	 * Running avaible here means any instance made this way has checked or created its files
	 * before the first query.
	 */
	private Database() {
		this.avaible();
	}
	public Database(String databasename){
		
		// Building this temporary instance runs avaible(), so the files exist before this instance
		// is pointed at databasename below.
		new Database();
		setDbname(databasename);
	}
	
	
	public String getDbname() {
		return dbname;
	}

	/**
	 * Later calls open the named file; a name matching none of the three constants leaves
	 * creatHelper returning null.
	 */
	public void setDbname(String dbname) {
		this.dbname = dbname;
	}

	/**
	 * Lazily creates the shared instance, bound to evvevik.db.
	 */
	public static Database getDatabase() {
		// Uses the private constructor, so avaible runs when the shared instance is first built.
		if (database == null) {
			database = new Database();
		}
		return database;
	}
	
	/**
	 * 如果数据库文件不存在,则创建该数据库文件
	 * 
	 * @return true 如果创建数据库文件成功或数据库文件存在时返回true，否则返回false
	 */
	public boolean avaible() {
		
		// Declared outside the try so the finally block can close whichever helpers were created,
		// including on the early return paths.
		SDSQLiteOpenHelper sddb = null;
		SDSQLiteOpenHelper ctdb = null;
		SDSQLiteOpenHelper dsdb = null;
		try {
			 
			// With no data root set, nothing is created and the method falls through to return
			// false.
			if(Global.dataRootPath != null)
	        {
				// mkdir creates only the last folder, so the parent of dataRootPath must already
				// exist.
				File fpush=new File(Global.dataRootPath + System.getProperty("file.separator"));
				if(!fpush.exists())
					fpush.mkdir();
				
				
				File fdb = new File(Global.dataRootPath + System.getProperty("file.separator")
                        + SYSTEM_DIRECTORY_DATA_DATABASES + "/"+DATABASE_NAME);
				File fcdb = new File(Global.dataRootPath + System.getProperty("file.separator")
                        + SYSTEM_DIRECTORY_DATA_DATABASES + "/"+CONTACTERDATABASE_NAME);
				File fdsdb = new File(Global.dataRootPath + System.getProperty("file.separator")
                        + SYSTEM_DIRECTORY_DATA_DATABASES + "/"+DELETEMAILSYNINFOCDATABASE_NAME);
                
                try
                {
                	
                	
    				// The database folder has to exist before createNewFile can make the three
    				// files inside it.
    				File dbf =new File(Global.dataRootPath + System.getProperty("file.separator")
                            + SYSTEM_DIRECTORY_DATA_DATABASES);
    				if(!dbf.exists())
    					dbf.mkdir();
    				
                	// Each missing file is created empty so the helpers below find a file at the
                	// expected path.
                	if(!fdb.exists()){
                            fdb.createNewFile();
                	}
                	if(!fcdb.exists()){
                        fcdb.createNewFile();
            	}
                	if(!fdsdb.exists()){
                        fdsdb.createNewFile();
            	}  	
                	
                	sddb = creatHelper(sddb, DATABASE_NAME);
                	ctdb = creatHelper(ctdb, CONTACTERDATABASE_NAME);
                	dsdb = creatHelper(dsdb, DELETEMAILSYNINFOCDATABASE_NAME);
                	// Only a result of 0 triggers the ALTER TABLE that adds the dept TEXT column;
                	// any other value leaves the table unchanged.
                	int check_c_dept=ctdb.checktablekey("companycontacter", "dept");
                	switch(check_c_dept){
                	case  0 : if(ctdb==null){
                		          return false;
                		      }
                	          Log.d(ctdb.getWritableDatabase().getPath()+"  isReadOnly()="+ctdb.getWritableDatabase().isReadOnly());
                	          ctdb.getWritableDatabase().execSQL("ALTER TABLE 'companycontacter' ADD COLUMN dept "+ "TEXT"); 
                              break;
                	}             	
                    
                    // Attachments live on external storage under FILEROOTPATH, separate from the
                    // database folder.
                    File fdocs = new File(FILEROOTPATH+SYSTEM_DIRECTORY_DATA_ATTCHMENTS);
        			if (Environment.getExternalStorageDirectory()!=null && !fdocs.exists()) {    				  
        				fdocs.mkdir();
        			}
                    // True only when every step above finished without throwing; any exception is
                    // logged and the method returns false.
                    return true;
                }
                catch (Exception ex)
                {
                	  android.util.Log.e(Database.class.getSimpleName(),"check database fail", ex);
                }
	        }  
			
		} finally {
			if (sddb != null) {
				sddb.close();
			}
			if (ctdb != null) {
				ctdb.close();
			}
			if(dsdb != null){
				dsdb.close();
			}
		}
		return false;
	}
	
	/**
	 * 向数据库表中插入记录，如成功则返回新记录的行号，否则返回-1
	 * 
	 * @param table
	 *            待插入的表名
	 * @param args
	 *            待插入的值
	 * @return 如成功则返回新记录的行号，否则返回-1
	 */
	public int insert(String table, ContentValues args) {
		SDSQLiteOpenHelper sddb = null;
		try {

			// A new helper per call; the finally block closes it whether the insert succeeds or
			// fails.
			sddb = creatHelper(sddb, dbname);

			SQLiteDatabase wd = sddb.getWritableDatabase();
			if (wd == null) {
				return -1;
			}
			boolean hasexe = false;
			while (!hasexe) {
				// Polls in 50 ms steps until neither this thread nor another holds the database
				// lock, then inserts exactly once.
				if (!wd.isDbLockedByCurrentThread() && !wd.isDbLockedByOtherThreads()) {
					hasexe = true;
					long id = wd.insert(table, null, args);
					// SQLiteDatabase.insert returns -1 on failure, so that value passes straight
					// through; a row id above Integer.MAX_VALUE is truncated by the cast.
					return (int) id;
				} else {
					Thread.sleep(50);
				}
			}

		} catch (Exception ex) {
			// Any exception, including an interrupted sleep or a null helper, is logged and ends
			// with -1 below.
			android.util.Log.e("database","update database fail,table=" + table, ex);
		} finally {
			if (sddb != null) {
				sddb.close();
			}
		}
		return -1;
	}

	/**
	 * 根据数据库名称创建不同的数据库帮助类
	 * @param sddb
	 * @param databasename
	 */
	private SDSQLiteOpenHelper creatHelper(SDSQLiteOpenHelper sddb,String databasename){
		// All three helpers share DATABASE_VERSION 3; if the name matches none of them, the sddb
		// argument is returned unchanged, which is null for every caller here.
		if (databasename.equals(DATABASE_NAME)) {
			sddb = new SDSQLiteOpenHelper(DATABASE_NAME, null, DATABASE_VERSION);
		}
		else if (databasename.equals(CONTACTERDATABASE_NAME)) {
			sddb = new ContacterSQLiteOpenHelper(CONTACTERDATABASE_NAME,null,DATABASE_VERSION);
		}
		else if (databasename.equals(DELETEMAILSYNINFOCDATABASE_NAME)) {
			sddb = new DeleteMailSQLiteOpenHelper(DELETEMAILSYNINFOCDATABASE_NAME,null,DATABASE_VERSION);
		}
		return sddb;
	}
	/**
	 * 更新数据库表内容
	 * 
	 * @param sql
	 *            要执行的SQL语句
	 * @param bindArgs
	 *            执行语句的值
	 * @return 如成功则返回0，否则返回-1
	 */
	public  int update(String sql, Object[] bindArgs) {
		SDSQLiteOpenHelper sddb = null;
		try {
			// SQLiteDatabase.execSQL rejects a null bindArgs array, so null becomes an empty one.
			if(bindArgs == null){
				bindArgs = new Object[0];
			}
			sddb = creatHelper(sddb, dbname);
			
			SQLiteDatabase db = sddb.getWritableDatabase();
			if (db == null) {
				return -1;
			}
			boolean hasexe = false;
			while (!hasexe) {
				// Waits in 100 ms steps while another thread holds the lock or the database is
				// read-only; the loop ends only when execSQL runs or something throws.
				if (db.isDbLockedByOtherThreads() ||db.isReadOnly()) {
					Thread.sleep(100);
				} else {
					hasexe = true;
					db.execSQL(sql, bindArgs);
					return 0;
				}
			}
			return -1;
		} catch (Exception ex) {
		
			android.util.Log.e("database", "update database fail,sql=" + sql, ex);
			return -1;
		} finally {
			if (sddb != null) {
				sddb.close();
			}
		}
		
	}

	/**
	 * Runs every key as SQL with its value as bind arguments, all inside one transaction, so
	 * either every statement commits or an exception rolls all of them back and yields -1 without
	 * logging. HashMap iteration order is unspecified, so the statements must not depend on
	 * running in a given order.
	 */
	public int update(HashMap updateHashMap) {
		SDSQLiteOpenHelper sddb = null;
		try {
			sddb = creatHelper(sddb, dbname);

			SQLiteDatabase db = sddb.getWritableDatabase();
			if (db == null) {
				return  -1;
			}
			db.beginTransaction();// 开启事务
			try {
				Iterator<Map.Entry<String, Object[]>> iter = updateHashMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, Object[]> entry = iter.next();
					String sql = entry.getKey();
					Object[] bindArgs = entry.getValue();
					// A null value means the statement has no placeholders; execSQL needs a
					// non-null array.
					if(bindArgs == null){
						bindArgs = new Object[0];
					}
					db.execSQL(sql, bindArgs);
				}
				db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
			} finally {
				// Runs even when execSQL throws; since setTransactionSuccessful was not reached,
				// the work is rolled back.
				db.endTransaction();// 处理完成
			}
			return 0;

		} catch (Exception ex) {
			
			return -1;
		} finally {
			if (sddb != null) {
				sddb.close();
			}
		}
		
	}

	/**
	 * Returns the first row, or null when the query matched nothing or failed.
	 */
	public String[]  query(String sql, String[] params) {
		List<String[]> results = null;
		
		if(params == null ){
			params =new String[0];
		}
		// Passing 1 does not limit the read; querys loads every matching row and only row 0 is
		// kept.
		results = this.querys(sql, params, 1);
		
		String[] str=null;
		if (results != null && !results.isEmpty()) {
			str=(String[]) results.get(0);
		}
		return str;
	}

	/**
	 * Same as the three-argument form; the 500 is passed along but does not cap the row count.
	 */
	public List<String[]> querys(String sql, String[] params) {

		return querys(sql, params, 500);
	}
	/**
	 * 查询符合条件的记录集合
	 * 
	 * @param sql 查询条件语句
	 * @param params 条件条件具体值
	 * @param topmost 未使用
	 * @return 返回记录集合
	 */
	public List<String[]> querys(String sql, String[] params, int topmost) {
		if(params == null ){
			params =new String[0];
		}
		SDSQLiteOpenHelper sddb = null;
		Cursor cursor = null;
		try {
			
			sddb = creatHelper(sddb, dbname);
			
			SQLiteDatabase db = sddb.getReadableDatabase();
			
			cursor = db.rawQuery(sql, params);
			
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and an empty list is returned, not null.
			cursor.moveToFirst();
			int columnLen = cursor.getColumnCount();
			
			List<String[]> us = new ArrayList<String[]>(cursor.getCount());
			while (!cursor.isAfterLast()) {
				String[] item = new String[columnLen];
				for (int i = 0; i < columnLen; i++) {
					// Every column is read as text; SQL NULL gives a null entry and numbers come
					// back as their string form.
					item[i] = cursor.getString(i);
				}
				us.add(item);
				cursor.moveToNext();
			}
			
			return us;
		} catch (Exception ex) {
			
			android.util.Log.e("database", "query database fail, sql=" + sql, ex);
			
			// null signals failure, so callers can tell an error apart from an empty result.
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sddb != null) {
				sddb.close();
					
			}
		}
	}
	
	/**
	 * Compiles sql once, lets binder fill its parameters for each element, then executes it, all
	 * in one transaction. An exception is logged and swallowed; because setTransactionSuccessful
	 * is then skipped, endTransaction rolls back every row of the batch.
	 */
	public void execute(String sql, Collection collection, SQLiteStatementBinder binder)
	{		
		SDSQLiteOpenHelper sddb = null;
		SQLiteDatabase db = null;
		SQLiteStatement st =null;
		// Called outside the try, so a null helper from an unknown dbname throws inside the try at
		// getWritableDatabase and is only logged.
		sddb = creatHelper(sddb, dbname);
		
		try
		{
			db = sddb.getWritableDatabase();
			// SQLite事务，提升效率
			db.beginTransaction();
			st = db.compileStatement(sql);
			
			for (Object obj: collection)
			{
				//绑定参数
				binder.bind(st, obj);
				//执行sql
				st.execute();
			}
			db.setTransactionSuccessful();
		}
		catch (Exception ex)
		{
			Log.e("Database.execute()----"+ex.getClass() + "\n " + ex.getMessage(),ex);
		}
		finally
		{
			// db is null only if opening the database failed, in which case no transaction was
			// started and there is none to end.
			if (db != null)
			{
				db.endTransaction();
			}
			if(st != null)
			{
				st.close();			
			}
			
			if(sddb != null)
			{
				sddb.close();
			}
		}
	}
	
	/**
	 * Same batch flow as execute but uses executeInsert per element and has no catch: any
	 * exception rolls back the batch in finally and then reaches the caller.
	 */
	public void executeInsert(String sql, Collection collection, SQLiteStatementBinder binder)
	{
		SDSQLiteOpenHelper sddb = null;
		sddb = creatHelper(sddb, dbname);
		
		SQLiteDatabase db = null;
		SQLiteStatement st =null;
		
		try
		{
			db = sddb.getWritableDatabase();
			// SQLite事务，提升效率
			db.beginTransaction();
			st = db.compileStatement(sql);
			
			for (Object obj: collection)
			{
				//绑定参数
				binder.bind(st, obj);
				//执行sql
				st.executeInsert();
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			if (db != null)
			{
				db.endTransaction();
			}
			if(st != null)
			{
				st.close();
				
			}
			
			if(sddb != null)
			{
				sddb.close();
			}
		}
	}
	
	 /**
	  * Maps each result row to a new instance of className by calling setters named after the
	  * columns. A setter on baseProxy takes priority over one on the row class. An unknown class
	  * name yields an empty list.
	  */
	 public  List executeQuery(String className, String sql, String[] parmas,String encoding,BaseDBProxy baseProxy)
	    {
	    	List alst = new ArrayList();
	        // 获取类
	        Class rowClass = null;
	        // 构造类对象
	        try
	        {
	            rowClass = Class.forName(className);
	        }
	        catch(ClassNotFoundException e1)
	        {
	            return alst;
	        }
	        Cursor rs = null;
	        SDSQLiteOpenHelper sddb=null;
	        try
	        {
	        	sddb = creatHelper(sddb, dbname);
	        	SQLiteDatabase db=sddb.getReadableDatabase();
	        	rs = db.rawQuery(sql, parmas);
	            if (rs != null && rs.getCount() >= 0)
	            {
	                // 获取列数
	                int cc = rs.getColumnCount();
	                // 存放列的方法
	                Method[] setters = new Method[cc];
	                boolean[] isProxy = new boolean[cc];
	                String colName = null;
	                // Builds a setter name from the column, e.g. column "mailuid" gives
	                // "setMailuid".
	                for(int ii = 0;ii < cc;ii++)
	                {
	                    String fieldName = rs.getColumnName(ii);
	                    //colName转成setColName形式
	                    colName = "set" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
	                    //根据列名得到Field Type，找不到字段时跳过该列
	                    Class fieldType = null;

	                    try
	                    {
	                        // A column without a declared field of exactly the same name is
	                        // skipped and its setter slot stays null.
	                        fieldType = rowClass.getDeclaredField(fieldName).getType();
	                    }
	                    catch (Exception e)
	                    {
	                    	e.getMessage();
	                    	continue;
	                    }

	                    Method m=null;
	                    if(baseProxy != null){
	                    	try
	                        {	                    		
	                        	// getSQLiteTypeByJavaType always yields String.class, so only a
	                        	// public setX(String) method on the proxy matches.
	                        	m = baseProxy.getClass().getMethod(colName, new Class[]
	                                                                 { (getSQLiteTypeByJavaType(fieldType)) });
	                        }
	                        catch(NoSuchMethodException e)
	                        {
	                            // A missing proxy method leaves m null, so the row class setter is
	                            // tried next.
	                            e.getMessage();
	                        }
	                        catch(Exception e)
	                        {
	                            e.getMessage();
	                            continue;
	                        }
	                    }
	                    
	                    if(m == null)
	                    {
	                        try
	                        {
	                            // If the row class has no matching public setX(String), the slot
	                            // stays null and that column is ignored for every row.
	                            setters[ii] = rowClass.getMethod(colName,
	                                    new Class[]{ (getSQLiteTypeByJavaType(fieldType)) });

	                        }
	                        catch (Exception e)
	                        {
	                        	e.getMessage();
	                        }
	                    }
	                    else
	                    {
	                        setters[ii] = m;
	                        isProxy[ii] = true;
	                    }
	                }
	                
	                if (rs.moveToFirst())
	                {
	                    // 如果当前位置不是在最后一行
	                    while (!rs.isAfterLast())
	                    {
	                        // 寻找对应的记录
	                    	Object obj = null;
	                        // The row class needs an accessible no-argument constructor, otherwise
	                        // the exception path below is taken.
	                        obj = rowClass.newInstance();
	                        if(baseProxy != null){
	                        	// The proxy receives the new object before any setter runs, so
	                        	// proxy setters can write into it.
	                        	baseProxy.setProvider(obj);
	                        }
	                        // 获取列值 取得对应的值

	                        for (int i = 0; i < cc; i++)
	                        {
	                            if (setters[i] != null)
	                            {
	                                Object sd = getSqliteData(rs, i, setters[i]);
	                                // Re-decodes text columns: the string's GB2312 bytes are read
	                                // again as the given encoding; a null encoding skips this
	                                // step.
	                                if (encoding != null && sd != null && sd.getClass()==String.class) 
	                                {
	                                	String temp = (String)sd;
	                                	sd = new String(temp.getBytes("GB2312"),encoding);
									}
	                                // Null column values are never passed on, so the matching
	                                // field keeps whatever the constructor set.
	                                if(isProxy[i] == true && sd !=null)
	                                {
	                                	setters[i].invoke(baseProxy,new Object[] { sd });
	                                }
	                                else if(sd != null)
	                               	{
	                                	setters[i].invoke(obj, new Object[] { sd });
	                                }
	                            }
	                        }
	                        alst.add(obj);
	                        rs.moveToNext();
	                    }
	                }
	            }

	        }
	        catch(Exception ex)
	        {                
	            Log.i(ex.getMessage());
	            // alst is never null and keeps rows added before the failure, e.g. an exception on
	            // row 3 returns rows 1 and 2; only an empty list is replaced here.
	            if(alst == null || alst.size()<= 0)
	            {
	                alst = new ArrayList();
	            }
	            
	            return alst;
	        }
	        finally
	        {
	            try
	            {
	                if (rs != null)
	                {
	                    rs.close();
	                }
	                if (sddb != null)
	                {
	                    sddb.close();
	                }
	            }
	            catch (Exception ex)
	            {
	            	ex.getMessage();
	            }
	        }
	        
	        return alst;
	    }
	 
	 public  List executeQuery(String className, String sql, String[] parmas,BaseDBProxy baseProxy)
	    {
		 return executeQuery(className,sql,parmas,null,baseProxy) ;
	    }
	 /**
	  * Ignores javaType and always returns String.class, so every setter lookup in executeQuery
	  * asks for a String parameter.
	  */
	 public static Class getSQLiteTypeByJavaType(Class javaType)
    {
    	return String.class;
    }
    
    /**
     * Picks the Cursor getter that matches the setter's first parameter type; with the
     * String-typed setters found by executeQuery, the getString path is the one taken.
     */
    public static Object getSqliteData(Cursor rs, int col, Method m)
    {
        Class[] params = m.getParameterTypes();
        Class param = params[0];
        if (param.equals(String.class))
        {
            return rs.getString(col);
        }
        else if (param.equals(Integer.class))
        {
            return rs.getInt(col);
        }
        else if (param.equals(Long.class))
        {
            return rs.getLong(col);
        }
        else if (param.equals(Double.class))
        {
            return rs.getDouble(col);
        }
        else if (param.equals(Float.class))
        {
            return rs.getFloat(col);
        }
        else
        {
            // Any other parameter type is read as a string.
            return rs.getString(col);
        }
    }

	/**
	 * Returns the first column of the first row as an int, suited to a "SELECT COUNT(*) ..."
	 * query; no rows or any error gives 0.
	 */
	public int queryCount(String sql) {
		int countNumber = 0;
		SDSQLiteOpenHelper sddb = null;
		try {
			
			sddb = creatHelper(sddb, dbname);
			
			SQLiteDatabase db = null;
			if (sddb != null) {
				db = sddb.getReadableDatabase();
			}
			Cursor cursor = null;
			if (db != null) {
				// rawQuery is called with null selection args, so sql must not contain
				// placeholders.
				cursor = db.rawQuery(sql, null);
			}
			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0) {
					cursor.moveToPosition(0);
					countNumber = cursor.getInt(0);
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.getMessage();
		} finally {
			try {
				if (sddb != null) {
					sddb.close();
				}
			} catch (Exception ex) {
				ex.getMessage();
			}
		}
		return countNumber;
	}

	/**
	 * Hands the writable database of the current dbname to the helper's createContactCaches;
	 * exceptions are swallowed and the helper is closed afterwards.
	 */
	public void createContactCaches() {
		SDSQLiteOpenHelper sddb = null;
		try {
			sddb = creatHelper(sddb, dbname);
			SQLiteDatabase db = null;
			if (sddb != null) {
				db = sddb.getWritableDatabase();
			}
			sddb.createContactCaches(db);
		} catch (Exception e) {
			e.getMessage();
		}
		if (sddb != null) {
			sddb.close();
		}
	}
}
