/*
 * Static entry points that drive one shared CipherBasicDataBase, created lazily on first use and
 * reused by every call. SQLCipher's native libraries must be loaded through initCipherDataBase or
 * encrypt before open. Results come back as Boolean or as the header-plus-rows lists of
 * executeQuery, and transaction groups updates so all apply or none do. encrypt separately
 * converts an unencrypted database into an encrypted copy.
 */
package com.welmerex.exmobi.sdk.dbcipher;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class SdkDBCipherEngine {	
	
	/**
	 * The single shared instance; being public, outside code can read or replace it.
	 */
	public static CipherBasicDataBase database_ = null;	
	
	private static CipherBasicDataBase getDataBase(){
		if(database_ == null){
	        database_ = new CipherBasicDataBase();
		}
		
		return database_;
	}
	
	public static void initCipherDataBase(Context ctxt){
		SQLiteDatabase.loadLibs(ctxt);
	}

	
	/**
	 * 打开数据库，及所有的数据库操作
	 * @param ctx
	 * @param databaseName
	 * @param dbPath
	 * @param key
	 */
	public static Boolean open(Context ctx, String databaseName, String dbPath, String key) {
		CipherBasicDataBase database = getDataBase();
		boolean result = false;
		// Always asks for the folder and file to be created when missing.
		result = database.open(ctx, databaseName, true, dbPath,key);
		return result;
    }
	
    public static Boolean reKey(String strUserPwd){
		boolean result = false;
		try{
			CipherBasicDataBase database = getDataBase();
			if(database.getSQLiteDatabase() != null){
				// Changes the key of the open database file itself, unlike
				// CipherBasicDataBase.rekey, which only checks a string.
				database.getSQLiteDatabase().changePassword(strUserPwd);
				result = true;
			}else{
				result = false;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			result = false;
		}
		return result;
    }
	
	public static Boolean close() {
		boolean result = false;
		CipherBasicDataBase database = getDataBase();
		if(database != null){
			result = database.close();		
		}
		
		return result;
	}

	
	public static Boolean dropTable(String name) {
		
		boolean result = false;
		StringBuffer tmp = new StringBuffer();
		
		// The name is inserted as written, so it must already be a valid table name; "users" gives
		// "drop table users;".
		tmp.append("drop table ");
		tmp.append(name);
		tmp.append(';');
		String sql = tmp.toString();
		
		CipherBasicDataBase database = getDataBase();
		if(database != null){
			result = database.executeUpdate(sql);		
		}
		
		return result;
		
	}
	
	public static Boolean isOpen() {
		boolean result = false;
		CipherBasicDataBase database = getDataBase();
		if(database != null){
			result = database.isOpen();
		}
        return result;
	}
	

	
	public static Boolean isTableExist(String name) {
		boolean result = false;
		CipherBasicDataBase database = getDataBase();
		if(database != null){
			result = database.isTableExist(name);
		}
		return result;
	}
	
	public static ArrayList<String[]> getTableCols(String name) {
		
		StringBuffer tmp = new StringBuffer();
		
		tmp.append("select * from ");
		tmp.append(name);
		tmp.append(';');
		String sql = tmp.toString();
		
		CipherBasicDataBase database = getDataBase();
		
		return database.executeQuery(sql);
	}
	
	public static ArrayList<String[]> query(String sql) {	
		CipherBasicDataBase database = getDataBase();
		return database.executeQuery(sql);
	}
	
	public static Boolean execute(String sql) {
		boolean result = false;
		CipherBasicDataBase database = getDataBase();
		if(database != null){
			result = database.executeUpdate(sql);
		}
		
		return result;
	}
	
	/**
	 * 事物
	 * @param sqlArray
	 */
	public static Boolean transaction(ArrayList<String> sqlArray) {
		// Runs the statements in order and stops at the first failure; the transaction is marked
		// successful only when every statement succeeded, so commitTransaction keeps all or none.
		// An empty list leaves result false, so nothing is marked and false is returned.
		CipherBasicDataBase database = getDataBase();
        database.beginTransaction();
		int lenth = sqlArray.size();		
		boolean result = false;
		for(int i=0; i<lenth; i++){
			String sql = sqlArray.get(i);
			result = database.executeUpdate(sql);
			if(!result){
				break;
			}
		}
		if (result) {
			database.setTransactionSuccessful();
		}
        database.commitTransaction();
		return result;
	}
	
	/**
	 * 加密数据库
	 * @param originDbPath 原数据库路径
	 * @param encryptDbPath 加密后数据库路径
	 * @param password 加密密钥
	 */
	public static Boolean encrypt(Context ctxt,String originDbPath, String encryptDbPath, String password){
		try{
			SQLiteDatabase.loadLibs(ctxt);
			File originalFile = ctxt.getDatabasePath(originDbPath);
			// The source is resolved as a name in the app's database folder, while encryptDbPath
			// is used as given; a missing source returns false.
			if(originalFile.exists()){
				File newFile = new File(encryptDbPath);
				// Opened with an empty key, so the source must be an unencrypted database.
				SQLiteDatabase db = SQLiteDatabase.openDatabase(originalFile.getAbsolutePath(), "", null, SQLiteDatabase.OPEN_READWRITE);
				int version;
				try {
				// 转义单引号，避免路径或密钥中的引号破坏SQL语句
			    db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", newFile.getAbsolutePath().replace("'", "''"),
			    		password == null ? null : password.replace("'", "''")));
			    // Copies schema and data from the source into the attached encrypted file.
			    db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
			    db.rawExecSQL("DETACH DATABASE encrypted;");
			    // Read before closing so the same version can be written into the encrypted copy
			    // below.
			    version = db.getVersion();
				} finally {
			    db.close();
				}

			    db = SQLiteDatabase.openDatabase(newFile.getAbsolutePath(), password, null, SQLiteDatabase.OPEN_READWRITE);
			    db.setVersion(version);
			    db.close();
			    // The source is deleted only after the copy reopened with the new password; an
			    // exception before this returns false and keeps it.
			    originalFile.delete();
			    return true;

			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return false;
		
		
	}

    public static void colseDb() {
    }

}
