/*
 * Helper for companycontacter.db, whose onCreate builds one table keyed by a unique, non-null
 * contacteremail that also holds name, pinyin, type, status, domain, addresstype and dept; IF NOT
 * EXISTS lets it run on a file that already has the table.
 */
package com.welmerex.evvevik.store;

import android.database.sqlite.SQLiteDatabase;

public class ContacterSQLiteOpenHelper extends SDSQLiteOpenHelper {

    
    public ContacterSQLiteOpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(name, factory, version);
    }

    @Override 
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL("CREATE TABLE IF NOT EXISTS [companycontacter] ([contacteremail] TEXT  UNIQUE NOT NULL PRIMARY KEY,[contactername] TEXT  NULL,[contacternamepinyin] TEXT,[contactertype] INTEGER,[status] INTEGER,[domain] TEXT,[addresstype] INTEGER,[dept] TEXT  NULL);");
    }
}
