package com.welmerex.evvevik.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.welmerex.evvevik.main.Global;

import java.io.File;

public class SDSQLiteOpenHelper
{

    private static final String TAG = SDSQLiteOpenHelper.class.getSimpleName();

    private final String mName;
    private final SQLiteDatabase.CursorFactory mFactory;
    private final int mNewVersion;

    private SQLiteDatabase mDatabase = null;
    private boolean mIsInitializing = false;

    /**
     * Create a helper object to create, open, and/or manage a database. The database is not actually created or opened
     * until one of {@link #getWritableDatabase} or {@link #getReadableDatabase} is called.
     * 
     * @param name of the database file, or null for an in-memory database
     * @param factory to use for creating cursor objects, or null for the default
     * @param version number of the database (starting at 1); if the database is older, {@link #onUpgrade} will be
     *            used to upgrade the database
     */
    public SDSQLiteOpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        if (version < 1)
            throw new IllegalArgumentException("Version must be >= 1, was " + version);

        mName = name;
        mFactory = factory;
        mNewVersion = version;
    }

    /**
     * Create and/or open a database that will be used for reading and writing. Once opened successfully, the database
     * is cached, so you can call this method every time you need to write to the database. (Make sure to call
     * {@link #close} when you no longer need the database.) Errors such as bad permissions or a full disk may cause
     * this method to fail, but future attempts may succeed if the problem is fixed.
     * 
     * <p class="caution">
     * Database upgrade may take a long time, you should not call this method from the application main thread,
     * including from {@link android.content.ContentProvider#onCreate ContentProvider.onCreate()}.
     * 
     * @throws IllegalStateException if the database cannot be opened for writing
     * @return a read/write database object valid until {@link #close} is called
     */
    public synchronized SQLiteDatabase getWritableDatabase()
    {
        boolean cycle = true;
        while (true)
        {
            if (cycle)
            {
                if ((mDatabase == null) || (!mDatabase.isOpen()) || (mDatabase.isReadOnly()))
                {
                    if (mDatabase != null)
                    {
                        // Wait while a read-only database is open
                        if ((mDatabase != null) && (mDatabase.isReadOnly()))
                        {
                            try
                            {
                                Thread.sleep(50);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        cycle = false;
                        continue;
                    }
                }
                else
                {
                    return mDatabase;
                }
            }
            if (mIsInitializing)
            {
                throw new IllegalStateException("getWritableDatabase called recursively");
            }

            boolean success = false;
            SQLiteDatabase db = null;
            try
            {
                mIsInitializing = true;
                if (mName == null)
                {
                    db = SQLiteDatabase.create(null);
                }
                else
                {
                    try
                    {
                        String path = getDatabasePath(mName).getPath();
                        db = SQLiteDatabase.openOrCreateDatabase(path, mFactory);
                    }
                    catch (SQLiteException ex)
                    {
                        if (mName == null)
                        {
                            throw ex; // Can't open a temp database read-only!
                        }
                        Log.e(TAG, "Couldn't open " + mName + " for writing (will try read-only):", ex);
                    }
                }
                if (db == null)
                {
                    throw new IllegalStateException("getWritableDatabase called recursively");
                }
                int version = db.getVersion();
                if (version != mNewVersion)
                {
                    db.beginTransaction();
                    try
                    {
                        if (version == 0)
                        {
                            onCreate(db);
                        }
                        else
                        {
                            onUpgrade(db, version, mNewVersion);
                        }
                        db.setVersion(mNewVersion);
                        db.setTransactionSuccessful();
                    }
                    finally
                    {
                        db.endTransaction();
                    }
                }
                onOpen(db);
                success = true;
                return db;
            }
            finally
            {
                mIsInitializing = false;
                if (success)
                {
                    if (mDatabase != null)
                    {
                        try
                        {
                            mDatabase.close();
                        }
                        catch (Exception e)
                        {
                            e.getMessage();
                        }
                    }
                    mDatabase = db;
                }
                else
                {
                    if (db != null)
                        db.close();
                }
            }
        }
    }

    /**
     * Create and/or open a database. If no database is open yet, it is opened read-only; if its version differs from
     * the expected one, it is reopened for writing and created or upgraded.
     * 
     * <p class="caution">
     * Like {@link #getWritableDatabase}, this method may take a long time to return, so you should not call it from the
     * application main thread, including from {@link android.content.ContentProvider#onCreate
     * ContentProvider.onCreate()}.
     * 
     * @throws SQLiteException if the database cannot be opened
     * @return a database object valid until {@link #getWritableDatabase} or {@link #close} is called.
     */
    public synchronized SQLiteDatabase getReadableDatabase()
    {
        if (mDatabase != null && mDatabase.isOpen())
        {
            return mDatabase; // The database is already open for business
        }

        if (mIsInitializing)
        {
            throw new IllegalStateException("getReadableDatabase called recursively");
        }

        SQLiteDatabase db = null;
        try
        {
            mIsInitializing = true;
            String path = getDatabasePath(mName).getPath();
            db = SQLiteDatabase.openDatabase(path, mFactory, SQLiteDatabase.OPEN_READONLY);
            if (db.getVersion() != mNewVersion)
            {
                db.close();
                db = SQLiteDatabase.openDatabase(path, mFactory,SQLiteDatabase.OPEN_READWRITE);
                db.beginTransaction();
                try{
                    if (db.getVersion() == 0){
                        onCreate(db);
                        
                    }
                    else{
                        onUpgrade(db,db.getVersion(),mNewVersion);
                    }
                    db.setVersion(mNewVersion);
                    db.setTransactionSuccessful();
                }
                finally{
                    db.endTransaction();
                }
            }
            onOpen(db);
            Log.w(TAG, "Opened " + mName + " in read-only mode");
            mDatabase = db;
            return mDatabase;
        }
        finally
        {
            mIsInitializing = false;
            if (db != null && db != mDatabase)
                db.close();
        }
    }

    /**
     * Close any open database object.
     */
    public synchronized void close()
    {
        if (mIsInitializing)
            throw new IllegalStateException("Closed during initialization");

        if (mDatabase != null && mDatabase.isOpen())
        {
            mDatabase.close();
            mDatabase = null;
        }
    }
    
    public File getDatabasePath(String name) {
    	
    	if(Global.dataRootPath == null || Global.dataRootPath.length()==0){
			Global.dataRootPath  = Environment.getExternalStorageDirectory().getAbsolutePath()+System.getProperty("file.separator") ;
		}
    	return new File(Global.dataRootPath+System.getProperty("file.separator")+"database/"+name);
        
    }
    
    /**
     * Called when the database is created for the first time. This is where the creation of tables and the initial
     * population of the tables should happen.
     * 
     * @param db The database.
     */
    public void onCreate(SQLiteDatabase db) {
    	
    	db.execSQL("CREATE TABLE IF NOT EXISTS [attchmentinfo] ("
                + "[attchid] TEXT  UNIQUE NOT NULL PRIMARY KEY,"  //附件名称
                + "[mailuid] TEXT  NULL,"                   	//邮件主体ID
                + "[filesize] TEXT  NOT NULL,"                 //文件大小,以KB为单位，保存整型字符串
                + "[filename] TEXT  NOT NULL,"                 //文件名称
                + "[content_uri] TEXT,"         //文件URI地址
                + "[mime_type] TEXT," //文件类型
                + "[downloadfilename] TEXT  NULL,"  //下载到本地的地址
                + "[preview] TEXT)"    				//是否支持预览0：否；1：是
                + ";"
                );
        db.execSQL("CREATE TABLE IF NOT EXISTS [timelimitinfo] ("
                + "[mailuid] TEXT NOT NULL ,"  //邮件主体ID
                + "[limittime] TEXT ,"                   //时间限制信息
                + "[replytime] TEXT"                //撤回信息
                + ");"
                );
        
        db.execSQL("CREATE TABLE IF NOT EXISTS [userinfo] ("             // 用户基本信息表
                + "[accountid] TEXT UNIQUE NOT NULL PRIMARY KEY ,"  // 账户id
                + "[password] TEXT  NULL,"                          // 账号明码的密码
                + "[status] TEXT  NOT NULL,"                          // 状态
                + "[username] TEXT  NULL ,"                      // 用户名
                + "[savepassword] TEXT  NULL,"                   // 记住密码
                + "[aotulogin] TEXT  NULL,"                      // 自动登陆
                + "[offlinelogin] TEXT  NULL)"                      // 离线登陆
                );
        
        db.execSQL("CREATE TABLE IF NOT EXISTS [strategyinfo] ("         //policy信息表
                + "[id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + "[policykey] TEXT  NOT NULL,"                     //唯一的policykey
                + "[policylist] TEXT  NOT NULL,"                    //policy的json串
                + "[accountinfo] TEXT NOT NULL)"                    //当前用户的指定邮箱类型ID
                + ";"
                );
        
        db.execSQL("CREATE TABLE IF NOT EXISTS [sentmessageinfo] ("     //邮件信息表
                + "[sentid] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + "[mailuid] TEXT NULL,"                            //邮件唯一标识ID
                + "[accountid] TEXT  NOT NULL,"                     //邮件账号ID
                + "[mailsize] TEXT  NULL,"                          //邮件大小
                + "[mailaccount] TEXT  NOT NULL,"                   //邮箱名
                + "[subject] TEXT  NULL,"                          //邮件主题
                + "[mailbcc] TEXT  NULL,"                         //密送人
                + "[mailto] TEXT  NOT NULL,"                        //收件人
                + "[mailcc] TEXT  NULL,"                           //抄送人
                + "[priority] INTEGER DEFAULT '1' NOT NULL,"                    //优先级
                + "[readreply] INTEGER  NOT NULL,"                     //需要阅读回执
                + "[attchments]  TEXT  NULL,"                      //附件ID列表
                + "[mailbody] TEXT  NULL,"
                + "[referenceid] TEXT  NULL,"
                + "[messageid] TEXT  NOT NULL,"
                + "[issent] TEXT  NOT NULL, "                      //是否发送成功 1为发送成功 -1为发送失败
                + "[flag] TEXT  NOT NULL, "
                + "[settime] TEXT NULL)"
                + ";"
                );
     
        db.execSQL("CREATE TABLE IF NOT EXISTS [mailmessageinfo] ("    //邮件信息表
                + "[mailuid] TEXT  UNIQUE NOT NULL PRIMARY KEY,"      //邮件唯一标识ID
                + "[mailaccount] TEXT  NOT NULL,"                   	//邮箱名
                + "[accountid] TEXT  NOT NULL,"                     //邮件账号ID
                + "[mailsize] TEXT  NOT NULL,"                      //邮件大小
                + "[receivetime] TEXT  NOT NULL,"                  //邮件接收时间
                + "[subject] TEXT  NULL,"                          //邮件主题
                + "[mailfrom] TEXT  NULL,"                          //发件人
                + "[mailto] TEXT  NULL,"                        //收件人
                + "[mailcc] TEXT  NULL,"                         //抄送人
                + "[priority] INTEGER  NOT NULL,"                    //优先级
                + "[readreply] INTEGER  NOT NULL,"                     //需要阅读回执
                + "[recvtype] INTEGER  NOT NULL,"                     //标志，收件人还是发件人,1为收件人，0为发件人
                + "[mailbody] TEXT  NULL,"						//下载好的邮件内容	
                + "[attachment_count] TEXT  NULL, "                    //附件数量
                + "[isread] TEXT  NOT NULL, "              //邮件是否已读,0:未读,1:已读
                + "[flag] TEXT  NOT NULL, "           //0：收件1：发信
                + "[isdelete] TEXT NULL, "   //是否需要删除,0：不需要,1：需要
                + "[ishasbody] TEXT, "  //是不是本地存在了正文
                + "[timelimitstring] TEXT, " //是否设置了时间限制信息
                + "[reverttimestring] TEXT, " //是否设置了撤回信息
                + "[messageid] TEXT)"    //messageid
                + ";"
                );
        
        db.execSQL("CREATE TABLE IF NOT EXISTS [mailaccountinfo] ("    //邮箱信息表
                + "[mailaccount] TEXT  NOT NULL,"                   //邮箱名称，邮箱地址或域名
                + "[accountid] TEXT  NOT NULL,"                     //账户id
                + "[mailpassword] TEXT  NULL,"                   //邮箱密码
                + "[mailname] TEXT  NULL,"                   //邮箱显示的昵称
                + "[mailusername] TEXT  NULL,"                   //邮箱显示的姓名
                + "[defaultfrom] BOOLEAN  NOT NULL,"                   //是不是默认的邮箱
                + "[recvserver] TEXT  NOT NULL,"                    //收件服务器地址
                + "[recvserverport] TEXT  NOT NULL,"                //收件服务器端口号
                + "[recv_ssl] TEXT  NULL,"             //是否使用SSL：1：是；0：否
                + "[sentserver] TEXT  NULL,"                   //发件服务器地址
                + "[sentserverport] TEXT   NULL,"                    //发件服务器端口号
                + "[send_ssl] BOOLEAN   NULL,"            //是否使用SSL：1：是；0：否
                + "[mailsigntext] TEXT NULL,"              //邮件签名内容
                + "[recvtype] TEXT NULL)"                   //收件服务器类型(0:IMAP;1:POP3)
                + ";"
                );
        
        db.execSQL("CREATE TABLE IF NOT EXISTS [domaininfo] ("                 //存储域名服务器信息表
                + "[mailserver] TEXT  UNIQUE NOT NULL,"             //邮件域名
                + "[version] TEXT  NULL,"                           //版本
                + "[recvserver] TEXT  NOT NULL,"                    //接收邮件服务器
                + "[recvtype] TEXT  NOT NULL,"                      //接收邮件服务类型
                + "[recvport] TEXT  NOT NULL,"                      //接收邮件服务端口
                + "[recv_ssl] TEXT  NULL,"                   //是否使用SSL：1：是；0：否
                + "[sendserver] TEXT  NOT NULL,"                    //发送邮件服务器
                + "[sendtype] TEXT  NULL,"                          //发送邮件服务类型
                + "[sendport] TEXT  NOT NULL,"                      //发送邮件服务端口
                + "[send_ssl] TEXT  NULL,"                   //是否使用SSL：1：是；0：否
                + "[queryinterval] TEXT  NULL,"
                + "[smtp_auth] TEXT  NULL,"                         //0不支持smtp验证，1支持smtp验证
                + "[fullauth] TEXT  NULL,"                          //0不支持邮件全地址验证，1支持邮件全地址验证
                + "[recvmailsize] TEXT  NULL,"                      //收件大小根据recvmailsize大小决定收件方式
                + "[proxy_useable] BOOLEAN  NOT NULL,"     //是否需要使用代理服务器，1为需要，0为不需要
                + "[proxy_protocol] TEXT  NULL,"                    //收件服务协议,POP3/IMAP
                + "[proxy_addr] TEXT  NULL,"                        //收件代理服务地址
                + "[proxy_port] TEXT  NULL,"                        //收件代理服务端口号
                + "[proxy_user] TEXT  NULL,"                        //收件代理服务用户名
                + "[proxy_passwd] TEXT  NULL)"                      //收件代理服务用户密码
                + ";"
                );
        
        db.execSQL("CREATE TABLE IF NOT EXISTS PreviewCaches("
        		+"pagenum nvarchar(4),"
        		+"pagetotalnum nvarchar(4), "
        		+"path nvarchar(256), "
        		+"previewfilename nvarchar(100),"
        		+"updatetime numeric(16),"
        		+"md5 nvarchar(50),"
        		+"dirpath nvarchar(256),"
        		+"identifier nvarchar(256)"
        		+");"
        		);
        
        db.execSQL("CREATE TABLE IF NOT EXISTS ContactCaches("
        		+"mailname nvarchar(256), "
        		+"mailaddress nvarchar(256)"
        		+");"
        		);
    }
    
    public void createContactCaches(SQLiteDatabase sqldb){
    	if(sqldb==null)
    		return;
    	try{
        	sqldb.execSQL("CREATE TABLE IF NOT EXISTS ContactCaches("
              		+"mailname nvarchar(256), "
              		+"mailaddress nvarchar(256)"
              		+");"
              		);
    		
    	}catch (Exception e) {
			e.getMessage();
		}
    }

    /**
     * Called when the database needs to be upgraded. The implementation
     * should use this method to drop tables, add tables, or do anything else it
     * needs to upgrade to the new schema version.
     * <p>
     * This method executes within a transaction.  If an exception is thrown, all changes
     * will automatically be rolled back.
     * </p>
     *
     * @param db The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	if(oldVersion == 1){
    		db.execSQL("CREATE TABLE IF NOT EXISTS [timelimitinfo] ("
        			+ "[mailuid] TEXT NOT NULL,"  //邮件主体ID
        			+ "[limittime] TEXT ,"                   //时间限制信息
        			+ "[replytime] TEXT"                //撤回信息
        			+ ");"
        			);
    		db.execSQL("alter TABLE mailmessageinfo add timelimitstring TEXT");
    		db.execSQL("alter TABLE mailmessageinfo add reverttimestring TEXT");
    	}else{
    		if(oldVersion == 1 || oldVersion == 2){
    			db.execSQL("alter TABLE mailaccountinfo add recvtype TEXT");
    			db.execSQL("alter TABLE mailmessageinfo add messageid TEXT");   			
    		}else{
    			db.execSQL("DROP TABLE IF EXISTS attchmentinfo");
    			db.execSQL("DROP TABLE IF EXISTS userinfo");
    			db.execSQL("DROP TABLE IF EXISTS strategyinfo");
    			db.execSQL("DROP TABLE IF EXISTS sentmessageinfo");
    			db.execSQL("DROP TABLE IF EXISTS mailmessageinfo");
    			db.execSQL("DROP TABLE IF EXISTS mailaccountinfo");
    			db.execSQL("DROP TABLE IF EXISTS domaininfo");
    			db.execSQL("DROP TABLE IF EXISTS PreviewCaches");
    			db.execSQL("DROP TABLE IF EXISTS ContactCaches");
    			
                onCreate(db);
    		}   
    		
    	}
    }

    
    public void onOpen(SQLiteDatabase db)
    {
    } 
    
    /**
     * 使用sql判断tabname表是否存在
     * @param tabName 表名
     * @return 存在true,否则false
     */
    public boolean tabIsExist(String tabName){
        boolean result = false;
        if(tabName == null){
            return false;
        }
        SQLiteDatabase sqldb = null;
        Cursor cursor = null;
        try {
        	sqldb = this.getReadableDatabase();
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            cursor = sqldb.rawQuery(sql, new String[] { tabName.trim() });
            if(cursor.moveToNext()){
                int count = cursor.getInt(0);
                if(count>0){
                    result = true;
                }
            }
            
        } catch (Exception e) {
        	e.getMessage();
        }finally{
            if (cursor != null) {
            	cursor.close();
            }
            if(sqldb != null){
            	sqldb.close();
            }
        }
        return result;
    }
    
    public boolean tablIsExist(String sqltab, String tabName){
    	if(sqltab == null){
    		return false;
    	}
    	boolean needUpdate = false;
    	String sqltable="";
    	SQLiteDatabase sqldb = null;
		 try {
			 sqldb = this.getReadableDatabase();
			 String sql = "select sql from sqlite_master where type='table' and name=?";
			 Cursor cursor = sqldb.rawQuery(sql, new String[] { tabName.trim() });
			 if (cursor != null) {
				 if (cursor.moveToNext()) {
					 sqltable =cursor.getString(0);
				 }
				 cursor.close();
			 }
		} catch (Exception e) {
			e.getMessage();
		}finally{
			if (sqldb != null) {
				sqldb.close();
			}
			if(!TextUtils.isEmpty(sqltable)){
				needUpdate = true;
			}
			return needUpdate;
		}
    }
    
    
    public int checktablekey(String table,String key){
    	if(TextUtils.isEmpty(key)||TextUtils.isEmpty(table)){
    		return 1;
    	}
    	String sqltable = "";
		SQLiteDatabase sqldb = null;
		try {
			sqldb = this.getWritableDatabase();
			String sql = "select sql from sqlite_master where type='table' and name=?";
			Cursor cursor = sqldb.rawQuery(sql, new String[] { table.trim() });
			if (cursor != null) {
				if (cursor.moveToNext()) {
					sqltable =cursor.getString(0);
				}
				cursor.close();
			}

		} catch (Exception e) {
			e.getMessage();
		}finally{
			if (sqldb != null) {
				sqldb.close();
			}
			if(TextUtils.isEmpty(sqltable)){
				return 1;
			}else{
				Log.d(TAG, sqltable);
				int start = sqltable.indexOf("(");
				int end = sqltable.lastIndexOf("");
				int ret = 0;
				if(end>start && start >0){
					String prosql = sqltable.substring(start+1, end);
					String[] projection = prosql.split(",");
					//尝试判断字段
					if(projection.length>0){
						for(String param : projection){
							String colume = param.trim().split(" ")[0];
							if(!TextUtils.isEmpty(colume)&&(colume.equalsIgnoreCase(key)||colume.equalsIgnoreCase("[" + key + "]"))){
								ret = 2;
								break;
							}
						}
					}
				}else{
					return 1;
				}
				return ret;
			}
		}
    }
}
