/*
 * Helper for deletemailsyncinfo.db: onCreate builds the table keyed by a unique mailid with
 * status, deletestatus and mailaccount columns, and onUpgrade brings files older than version 3 to
 * that same schema.
 */
package com.welmerex.evvevik.store;

import android.database.sqlite.SQLiteDatabase;

public class DeleteMailSQLiteOpenHelper extends SDSQLiteOpenHelper {

        
        public DeleteMailSQLiteOpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(name, factory, version);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) 
        {
        	// The parent's upgrade runs before the column additions below.
        	super.onUpgrade(db, oldVersion, newVersion); 
        	// Adds the two columns that onCreate already includes, so fresh and upgraded files end
        	// up with the same layout.
        	if (oldVersion < 3 ) {
        		db.execSQL("alter TABLE deletemailsyncinfo add deletestatus TEXT");
        		db.execSQL("alter TABLE deletemailsyncinfo add mailaccount TEXT");
        	}
        }
        @Override 
        public void onCreate(SQLiteDatabase db) {
        	db.execSQL("CREATE TABLE IF NOT EXISTS [deletemailsyncinfo] ([mailid] TEXT  UNIQUE NOT NULL PRIMARY KEY,[status] INTEGER,[deletestatus] TEXT,[mailaccount] TEXT);");
        }
}
