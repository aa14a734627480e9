/*
 * Keeps a local SQLite record of installed apps and of their modules, split by owner account and
 * ecid, for a single shared ExmobiDB instance. The file sits under the app's file root at data/db.
 * The constructor prepares it once, and getInstance hands out that instance until onDestroy drops
 * it. Every query or write opens its own ESQLiteOpenHelper at DATABASE_VERSION and closes it in a
 * finally block, so no connection lives between calls and the methods may run in any order.
 * Failures are caught and printed; reads then return null, false or 0 and writes do nothing. The
 * three tables share one set of column-name constants.
 */
package com.welmerex.exmobi.mam.exmobi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.model.AppConstant;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.net.obj.AppModule;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mam.sdk.util.L;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ExmobiDB {

   /**
    * File name used both for the file created under the root path in avaible and for every
    * ESQLiteOpenHelper opened in this class.
    */
   public static final String DATABASE_NAME = "exmobi_appdata.db";
   /**
    * Passed to every ESQLiteOpenHelper built here, so all methods open the database at the same
    * schema version.
    */
   private static final int DATABASE_VERSION = 10;
   public static final String APP_MODULE_TABLE_COL_OTHER1 = "other1";
   
   /**
    * Installed-app table; rows are matched by appid and ecid and carry an appsize value read back
    * by queryAll.
    */
   public static final String APP_TABLE = "t_exmobi_app_installed";
   public static final String APP_TABLE_COL_APPID = "appid";
   public static final String APP_TABLE_COL_COL4 = "col4";
   public static final String APP_TABLE_COL_COL5 = "col5";
   public static final String APP_TABLE_COL_ECID = "ecid";
   public static final String APP_TABLE_COL_APPSIZE = "appsize";

   /**
    * Lazily created by getInstance and cleared by onDestroy; while set, the startup file check in
    * the constructor does not run again.
    */
   private static ExmobiDB instance;

   /**
    * Construction runs the database file check once per instance; its boolean result is not kept.
    */
   private ExmobiDB() {
      this.avaible();
   }

   /**
    * Only drops the reference. The next getInstance builds a new instance and so repeats the file
    * check.
    */
   public static void onDestroy(){
      instance = null;
   }

   /**
    * Creates the instance on first use or after onDestroy, then returns the same object to later
    * callers.
    */
   public static ExmobiDB getInstance(){
      if(instance == null){
         instance = new ExmobiDB();
      }
      return instance;
   }

   /**
    * 数据库是否可用（是否可以建立）
    */
   private boolean avaible() {
      Context context = Global.getInstance().getContext();
      String path = AppConstant.getFileRootPath(context);
	
	   // Path is the root from AppConstant plus "data/db/" and DATABASE_NAME, so the root string
	   // has to end with a separator for the file to land inside it.
	   File databasePath = new File(path + "data/db" + "/" + DATABASE_NAME);
      ESQLiteOpenHelper db = null;
      boolean res = false;
      try {
    	  // The file is created only when it is missing, so an existing database is never
    	  // replaced.
    	  if(!databasePath.exists()){
    		  FileUtils.createFile(path + "data/db" + "/" + DATABASE_NAME, context);
    		  // If FileUtils.createFile has already made the file, createNewFile returns false and
    		  // does not throw, so the pair is harmless either way.
    		  databasePath.createNewFile();
    	  }
         // Reaching this line without an exception is what makes the result true; the helper is
         // closed again in finally whatever happens.
         db = new ESQLiteOpenHelper(DATABASE_NAME, null, DATABASE_VERSION);
         res = true;
      } catch (Exception ex) {
         // Any failure while creating the file or the helper is logged under the tag "Database",
         // and the method returns false.
         Log.e("Database", "check database fail", ex);
      } finally {
         if (null != db) {
            db.close();
         }
      }
      return res;
   }

   /**
    * Deletes an installed app record from APP_TABLE
    */
   public void delete(String appid, String ecid) {
      // Removes every installed-app row with this appid and ecid; both arguments go in as bound
      // parameters, so no other ecid is affected.
      ESQLiteOpenHelper sqLiteOpenHelper = null;
      try {
         sqLiteOpenHelper = new ESQLiteOpenHelper(
               DATABASE_NAME, null, DATABASE_VERSION);
         SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
         db.delete(APP_TABLE, APP_TABLE_COL_APPID + "=? And " + APP_TABLE_COL_ECID + "=?", new String[]{appid,ecid});

      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (null != sqLiteOpenHelper) {
            sqLiteOpenHelper.close();
         }
      }
   }

   /**
    * 查询所有应用安装包
    *
    * @param ecid
    */
   public HashMap<String, String> queryAll(String ecid) {
      // Builds a map from appid to appsize for a single ecid. A null ecid goes through
      // String.valueOf and is matched against the literal text "null".
      String sql = "SELECT " + APP_TABLE_COL_APPID + "," + APP_TABLE_COL_APPSIZE + " FROM " + APP_TABLE
            + " WHERE " + APP_TABLE_COL_ECID + "=?";
      ESQLiteOpenHelper sqLiteOpenHelper = null;
      HashMap<String, String> hashMap = null;
      try {
         sqLiteOpenHelper = new ESQLiteOpenHelper(
               DATABASE_NAME, null, DATABASE_VERSION);
         SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
         Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(ecid)});
         // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
         // skipped and an empty map is returned rather than null.
         cursor.moveToFirst();
         hashMap = new HashMap<String, String>(cursor.getCount());
         while (!cursor.isAfterLast()) {
            String appid = cursor.getString(0);
            String appsize = cursor.getString(1);
            // If two rows share an appid, the row read later overwrites the earlier appsize, so
            // the map holds one size per appid.
            hashMap.put(appid, appsize);
            cursor.moveToNext();
         }
         cursor.close();
      } catch (Exception e) {
         e.printStackTrace();
         // A null result means the query failed, while an empty map means no rows matched; callers
         // can use this to tell the two apart.
         hashMap = null;
      } finally {
         if (null != sqLiteOpenHelper) {
            sqLiteOpenHelper.close();
         }
      }
      return hashMap;
   }

   /**
    * insert the appInfo
    *
    * @param appid
    * @param ecid
    * @param appsize
    */
   public void insert(String appid, String ecid, String appsize) {
      // Adds a new installed-app row on every call without checking for an existing one;
      // delete(appid, ecid) removes all copies.
      ESQLiteOpenHelper sqLiteOpenHelper = null;
      try {
         sqLiteOpenHelper = new ESQLiteOpenHelper(
               DATABASE_NAME, null, DATABASE_VERSION);

         ContentValues values = new ContentValues();
         values.put(APP_TABLE_COL_APPID, appid);
         values.put(APP_TABLE_COL_ECID, ecid);
         values.put(APP_TABLE_COL_APPSIZE, appsize);

         SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
         db.insert(APP_TABLE, null, values);

      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (null != sqLiteOpenHelper) {
            sqLiteOpenHelper.close();
         }
      }
   }

   /**
    * Counts module rows for an owner and ecid. COUNT(*) always yields one row, so count stays 0
    * only on failure or when nothing matches.
    */
   public int queryModulesCount(String userid,String ecid) {
	      String sql = "SELECT COUNT(*)" + " FROM " + APP_MODULE_TABLE
	            + " WHERE " + APP_MODULE_TABLE_COL_OWNER + "=? AND " + APP_MODULE_TABLE_COL_ECID + "=?";
	      ESQLiteOpenHelper sqLiteOpenHelper = null;
	      int count = 0;
	      try {
	         sqLiteOpenHelper = new ESQLiteOpenHelper(
	               DATABASE_NAME, null, DATABASE_VERSION);
	         SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
	         // String.valueOf turns a null userid or ecid into the text "null", which is then
	         // compared as an ordinary value.
	         Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userid), String.valueOf(ecid)});
	         cursor.moveToFirst();
	        if(!cursor.isAfterLast()){
	        	count = cursor.getInt(0);
	        }
	         cursor.close();
	      } catch (Exception e) {
	         e.printStackTrace();
	      } finally {
	         if (null != sqLiteOpenHelper) {
	            sqLiteOpenHelper.close();
	         }
	      }
	      return count;
	   }
   /**
    * 查询应用的所有模块信息
    */
   public ArrayList<Module> queryModules(String userid,String ecid,String appid,String apptype) {
	  // Fetches module rows for an owner and ecid, with optional narrowing by appid and apptype;
	  // the nine selected columns fix the cursor indexes read below.
	  String sql = "SELECT " + APP_MODULE_TABLE_COL_APPID + "," + APP_MODULE_TABLE_COL_MODULEIMG
            + "," + APP_MODULE_TABLE_COL_MODULENAME + "," + APP_MODULE_TABLE_COL_INDEX + ","
            + APP_MODULE_TABLE_COL_MODULEURL + "," + APP_MODULE_TABLE_COL_MODULEPARAM
            + "," + APP_MODULE_TABLE_COL_APPTYPE + "," + APP_MODULE_TABLE_COL_MODULESCHEME
            + "," + APP_MODULE_TABLE_COL_APPPAYLOAD
            + " FROM " + APP_MODULE_TABLE
            + " WHERE " + APP_MODULE_TABLE_COL_OWNER + "=?" 
            + " AND " + ExmobiDB.APP_MODULE_TABLE_COL_ECID + "=?" ;
      ArrayList<String> args = new ArrayList<String>();
      args.add(String.valueOf(userid));
      args.add(String.valueOf(ecid));
    	  // Each filter is added only for a non-empty value, and its argument is appended in the
    	  // same order as its placeholder. For example appid "a1" with an empty apptype gives "...
    	  // owner=? AND ecid=? AND appid=?" with args [userid, ecid, "a1"].
    	  if(StringUtils.isNotEmpty(appid)){
    		  sql +=" AND " +  APP_MODULE_TABLE_COL_APPID + "=?";
    		  args.add(appid);
    	  }
    	  if(StringUtils.isNotEmpty(apptype)){
    		  sql +=" AND " + APP_MODULE_TABLE_COL_APPTYPE+"=?";
    		  args.add(apptype);
    	  }
    	  
               
      ESQLiteOpenHelper sqLiteOpenHelper = null;
      ArrayList<Module> list = null;
      try {
         sqLiteOpenHelper = new ESQLiteOpenHelper(
               DATABASE_NAME, null, DATABASE_VERSION);
         SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
         // The args list is turned into an array whose length matches the placeholders added
         // above.
         Cursor cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
         cursor.moveToFirst();
         list = new ArrayList<Module>(cursor.getCount());
         while (!cursor.isAfterLast()) {
            Module m = new Module();
            // Indexes 0 to 8 follow the SELECT list order (appid, moduleimg, modulename, mindex,
            // url, param, app_type, scheme, app_payload); reordering the SQL means renumbering
            // these reads.
            String mAppid = cursor.getString(0);
            String mModuleimg = cursor.getString(1);
            String mModulename = cursor.getString(2);
            String mIndex = cursor.getString(3);
            String mModuleurl = cursor.getString(4);
            String mModuleparam = cursor.getString(5);
            String mAppType = cursor.getString(6);
            String mModulescheme = cursor.getString(7);
            String mAppPayload = cursor.getString(8);
            m.setAppid(mAppid);
            m.setModuleimg(mModuleimg);
            m.setModulename(mModulename);
            m.setmIndex(mIndex);
            m.setUrl(mModuleurl);
            m.setParam(mModuleparam);
            m.setAppType(mAppType);
            m.setScheme(mModulescheme);
            m.setPayload(mAppPayload);
            list.add(m);
            cursor.moveToNext();
         }
         cursor.close();
      } catch (Exception e) {
         e.printStackTrace();
         // On failure the partly filled list is thrown away and null is returned; an empty list
         // means no matching modules.
         list = null;
      } finally {
         if (null != sqLiteOpenHelper) {
            sqLiteOpenHelper.close();
         }
      }
      return list;
   }
   
   /**
    * Second module table. It reuses the APP_MODULE_TABLE_COL_* names for appid, app_type, owner
    * and ecid, and adds modulemd5 here.
    */
   public static final String APP_MODULE_TABLE2 = "t_app_module";
   public static final String APP_MODULE_TABLE_COL_APPMD5 = "modulemd5";
   public static final String APP_MODULE_TABLE_COL_APPNAME = "applicationname";
   
   /**
    * Reads app-level entries from t_app_module with the same optional appid and apptype filters as
    * queryModules, returning appid, url, type, md5 and version per row.
    */
   public ArrayList<AppModule> queryAppModules(String userid,String ecid,String appid,String apptype) {
		  // Cursor indexes 0 to 4 below follow this column order: appid, url, app_type, modulemd5,
		  // appversion.
		  String sql = "SELECT " + APP_MODULE_TABLE_COL_APPID  
		  			+ "," + APP_MODULE_TABLE_COL_MODULEURL
		  			+ "," + APP_MODULE_TABLE_COL_APPTYPE 
		  			+ "," + APP_MODULE_TABLE_COL_APPMD5 
		  			+ "," + APP_MODULE_TABLE_COL_APPVERSION
		            + " FROM " + APP_MODULE_TABLE2
		            + " WHERE " + APP_MODULE_TABLE_COL_OWNER + "=?" 
		            + " AND " + ExmobiDB.APP_MODULE_TABLE_COL_ECID + "=?" ;
		      ArrayList<String> args = new ArrayList<String>();
		      args.add(String.valueOf(userid));
		      args.add(String.valueOf(ecid));
		    	  if(StringUtils.isNotEmpty(appid)){
		    		  sql +=" AND " +  APP_MODULE_TABLE_COL_APPID + "=?";
		    		  args.add(appid);
		    	  }
		    	  if(StringUtils.isNotEmpty(apptype)){
		    		  sql +=" AND " + APP_MODULE_TABLE_COL_APPTYPE+"=?";
		    		  args.add(apptype);
		    	  }
		  
		      ESQLiteOpenHelper sqLiteOpenHelper = null;
		      ArrayList<AppModule> list = null;
		      try {
		         sqLiteOpenHelper = new ESQLiteOpenHelper(
		               DATABASE_NAME, null, DATABASE_VERSION);
		         SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
		         Cursor cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
		         cursor.moveToFirst();
		         list = new ArrayList<AppModule>(cursor.getCount());
		         while (!cursor.isAfterLast()) {
		            AppModule m = new AppModule();
		            String mAppid = cursor.getString(0);
		            String mAppUrl = cursor.getString(1);
		            String mAppType = cursor.getString(2);
		            String mModuleBaseMd5 = cursor.getString(3);
		            String mAppVersion = cursor.getString(4);
		            m.setApplicationid(mAppid);
		            m.setAppmoduleurl(mAppUrl);
		            m.setApptype(mAppType);
		            m.setModulemd5(mModuleBaseMd5);
		            m.setAppversion(mAppVersion);
		            list.add(m);
		            cursor.moveToNext();
		         }
		         cursor.close();
		      } catch (Exception e) {
		         e.printStackTrace();
		         list = null;
		      } finally {
		         if (null != sqLiteOpenHelper) {
		            sqLiteOpenHelper.close();
		         }
		      }
		      return list;
		   }
   /**
    * 插入应用到 app那张表
    */
   public void insertAppModule(String appid,String apptype,String md5,String account,String ecid){
	   ESQLiteOpenHelper sqLiteOpenHelper = null;
       try {
          sqLiteOpenHelper = new ESQLiteOpenHelper(
                DATABASE_NAME, null, DATABASE_VERSION);
          // Only appid, type, md5, owner and ecid are written, so url and appversion stay unset
          // for rows created here.
          ContentValues values = new ContentValues();
          values.put(APP_MODULE_TABLE_COL_APPID, appid);
          values.put(APP_MODULE_TABLE_COL_APPTYPE, apptype);
          values.put(APP_MODULE_TABLE_COL_APPMD5, md5);
          values.put(APP_MODULE_TABLE_COL_OWNER, account);
          values.put(ExmobiDB.APP_MODULE_TABLE_COL_ECID, ecid);
          SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
          db.insert(APP_MODULE_TABLE2, null, values);
       } catch (Exception e) {
          e.printStackTrace();
       } finally {
          if (null != sqLiteOpenHelper) {
             sqLiteOpenHelper.close();
          }
       }
   }
   
   /**
    * Reports whether any t_app_module row matches all four keys: owner, ecid, appid and apptype.
    */
   public boolean isAppModuleExist(String appid,String apptype,String account,String ecid){
	   boolean isExist = false;
	   String sql = "SELECT count(*) FROM " + APP_MODULE_TABLE2
	            + " WHERE "   + APP_MODULE_TABLE_COL_OWNER + "=?" 
	            + " AND "   + APP_MODULE_TABLE_COL_ECID + "=?"
	            + " AND "   + APP_MODULE_TABLE_COL_APPID + "=?"
	            + " AND "   + APP_MODULE_TABLE_COL_APPTYPE + "=?";
	      ESQLiteOpenHelper sqLiteOpenHelper = null;
	      try {
	         sqLiteOpenHelper = new ESQLiteOpenHelper(
	               DATABASE_NAME, null, DATABASE_VERSION);
	         SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
	         Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(account), String.valueOf(ecid),
	               String.valueOf(appid), String.valueOf(apptype)});
	         cursor.moveToFirst();
	         // COUNT(*) returns exactly one row, so reading column 0 right after moveToFirst is
	         // valid even when nothing matches.
	         int count = cursor.getInt(0);
	         cursor.close();
	         // Any count above zero counts as existing, so duplicate rows still give true.
	         if(count>0){
	        	 isExist = true;
	         }
	      } catch (Exception e) {
	         e.printStackTrace();
	      } finally {
	         if (null != sqLiteOpenHelper) {
	            sqLiteOpenHelper.close();
	         }
	      }
	   return isExist;
   }
   
   
   /**
    * Upsert keyed on appid, apptype, account and ecid. The existence check and the write each open
    * their own helper, running as two separate steps. An existing match only gets its md5
    * replaced; otherwise a new row is inserted.
    */
   public void insertOrUpdate(String appid,String apptype,String md5,String account,String ecid){
	   boolean isExsit = isAppModuleExist(appid,apptype,account,ecid);
	   if(isExsit){
		   updateAppModule(appid,apptype,md5,account,ecid);
	   }else{
		   insertAppModule(appid,apptype,md5,account,ecid);
	   }
   }
   
   
   /**
    * 更新应用到 app那张表
    */
   public void updateAppModule(String appid,String apptype,String md5,String account,String ecid){
	   ESQLiteOpenHelper sqLiteOpenHelper = null;
       try {
          sqLiteOpenHelper = new ESQLiteOpenHelper(
                DATABASE_NAME, null, DATABASE_VERSION);
          ContentValues values = new ContentValues();
          // Only modulemd5 is changed; every row matching the four keys in the where clause gets
          // the new value.
          values.put(APP_MODULE_TABLE_COL_APPMD5, md5);
          SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
          db.update(APP_MODULE_TABLE2, values, APP_MODULE_TABLE_COL_APPID + "=? AND " + APP_MODULE_TABLE_COL_APPTYPE +
	    		  "=? AND "+APP_MODULE_TABLE_COL_OWNER+"=? AND "+ExmobiDB.APP_MODULE_TABLE_COL_ECID+"=?", new String[]{appid,apptype,account,ecid});
       } catch (Exception e) {
          e.printStackTrace();
       } finally {
          if (null != sqLiteOpenHelper) {
             sqLiteOpenHelper.close();
          }
       }
   }
   
   /**
    * Deletes t_app_module rows by appid and apptype alone, so the entry is removed for every owner
    * and ecid at once.
    */
   public void deleteAppModlueByAppId(String appid,String apptype){
       L.d("test", "deleteAppModlueByAppId");
	   ESQLiteOpenHelper sqLiteOpenHelper = null;

       try {
          sqLiteOpenHelper = new ESQLiteOpenHelper(
                DATABASE_NAME, null, DATABASE_VERSION);
          SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
          db.delete(APP_MODULE_TABLE2,
	    		  APP_MODULE_TABLE_COL_APPID + "=? and "+APP_MODULE_TABLE_COL_APPTYPE + "=? ",
	    		  new String[]{appid,apptype});
       } catch (Exception e) {
          e.printStackTrace();
       } finally {
          if (null != sqLiteOpenHelper) {
             sqLiteOpenHelper.close();
          }
       }
   }
   
   
   /**
    * Clears every module row for one owner and ecid in t_exmobi_app_module; t_app_module is left
    * as it is.
    */
   public void deleteModluesByUserId(String userid,String ecid){
	      ESQLiteOpenHelper sqLiteOpenHelper = null;

	      try {
	         sqLiteOpenHelper = new ESQLiteOpenHelper(DATABASE_NAME, null, DATABASE_VERSION);
	         SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
	         db.delete(APP_MODULE_TABLE,
	    		  	APP_MODULE_TABLE_COL_OWNER + "=? " +" AND "+ APP_MODULE_TABLE_COL_ECID + "=?",
	    		    new String[]{userid,ecid});
	      } catch (Exception e) {
	         e.printStackTrace();
	      } finally {
	         if (null != sqLiteOpenHelper) {
	            sqLiteOpenHelper.close();
	         }
	      }
	   } 
   /**
    * Removes the modules of one app and type from t_exmobi_app_module across all owners and ecids.
    */
   public void deleteModluesByAppId(String appid,String apptype){
	   ESQLiteOpenHelper sqLiteOpenHelper = null;

       try {
          sqLiteOpenHelper = new ESQLiteOpenHelper(
                DATABASE_NAME, null, DATABASE_VERSION);
          SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
          db.delete(APP_MODULE_TABLE,
	    		  APP_MODULE_TABLE_COL_APPID + "=? and "+APP_MODULE_TABLE_COL_APPTYPE + "=? ",
	    		  new String[]{appid,apptype});
       } catch (Exception e) {
          e.printStackTrace();
       } finally {
          if (null != sqLiteOpenHelper) {
             sqLiteOpenHelper.close();
          }
       }
   }

   /**
    * insert modules
    */
   public void insertModlues(String userid,String ecid, ArrayList<Module> list) {
      // Each module is written through insertModule, so every row opens and closes its own helper
      // and a failed row does not stop the ones after it. A null list throws before any insert.
      for (int i = 0; i < list.size(); i++) {
         Module Module = list.get(i);
         // Overwrites each module's index with its list position as text. For a list of three, the
         // stored mindex values become "0", "1" and "2".
         Module.setmIndex(i+"");
         insertModule(userid,ecid,Module);
      }
   }
   
   /**
    * Module table with its column names; owner and ecid scope every read, and appid with app_type
    * identifies the app a module belongs to.
    */
   public static final String APP_MODULE_TABLE = "t_exmobi_app_module";
   public static final String APP_MODULE_TABLE_COL_ECID = "ecid";
   public static final String APP_MODULE_TABLE_COL_APPTYPE = "app_type";
   public static final String APP_MODULE_TABLE_COL_OWNER = "owner";
   public static final String APP_MODULE_TABLE_COL_APPID = "appid";
   public static final String APP_MODULE_TABLE_COL_MODULEIMG = "moduleimg";
   public static final String APP_MODULE_TABLE_COL_MODULENAME = "modulename";
   public static final String APP_MODULE_TABLE_COL_INDEX = "mindex";
   public static final String APP_MODULE_TABLE_COL_MODULEURL = "url";
   public static final String APP_MODULE_TABLE_COL_MODULEPARAM = "param";
   public static final String APP_MODULE_TABLE_COL_MODULESCHEME = "scheme";
   public static final String APP_MODULE_TABLE_COL_APPVERSION = "appversion";
   public static final String APP_MODULE_TABLE_COL_APPPAYLOAD = "app_payload";
   public static final String APP_MODULE_TABLE_COL_OTHER2 = "other2";
   /**
    * insert the module
    */
   public void insertModule(String userid,String ecid,Module Module) {
      ESQLiteOpenHelper sqLiteOpenHelper = null;
      try {
         sqLiteOpenHelper = new ESQLiteOpenHelper(
               DATABASE_NAME, null, DATABASE_VERSION);
         SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
         // Owner and ecid come from the arguments rather than the Module; the stored mindex is
         // whatever the Module carries, which insertModlues sets to its list position.
         ContentValues values = new ContentValues();
         values.put(APP_MODULE_TABLE_COL_APPID, Module.getAppid());
         values.put(APP_MODULE_TABLE_COL_MODULEIMG, Module.getModuleimg());
         values.put(APP_MODULE_TABLE_COL_MODULENAME, Module.getModulename());
         values.put(APP_MODULE_TABLE_COL_OWNER, userid);
         values.put(APP_MODULE_TABLE_COL_INDEX, Module.getmIndex());
         values.put(APP_MODULE_TABLE_COL_MODULEURL, Module.getUrl());
         values.put(APP_MODULE_TABLE_COL_MODULEPARAM, Module.getParam());
         values.put(APP_MODULE_TABLE_COL_MODULESCHEME, Module.getScheme());
         values.put(ExmobiDB.APP_MODULE_TABLE_COL_ECID, ecid);
         values.put(ExmobiDB.APP_MODULE_TABLE_COL_APPTYPE, Module.getAppType());
         values.put(ExmobiDB.APP_MODULE_TABLE_COL_APPPAYLOAD, Module.getPayload());
         db.insert(APP_MODULE_TABLE, null, values);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (null != sqLiteOpenHelper) {
            sqLiteOpenHelper.close();
         }
      }
   }

   /**
    * delete one module
    */
   public void deleteModule(String userid,String ecid,Module Module) {
      ESQLiteOpenHelper sqLiteOpenHelper = null;
      try {
         sqLiteOpenHelper = new ESQLiteOpenHelper(
               DATABASE_NAME, null, DATABASE_VERSION);

         SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
         // Rows match on module name, appid, owner and ecid but not on app_type, so same-named
         // modules of one app under different types are all removed.
         String whereClause = APP_MODULE_TABLE_COL_MODULENAME + "=? AND " + APP_MODULE_TABLE_COL_APPID + "=?"
               + " AND " + APP_MODULE_TABLE_COL_OWNER + "=? AND " + ExmobiDB.APP_MODULE_TABLE_COL_ECID + "=?";
         db.delete(APP_MODULE_TABLE, whereClause, new String[]{Module.getModulename(), Module.getAppid(),userid,ecid});
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (null != sqLiteOpenHelper) {
            sqLiteOpenHelper.close();
         }
      }
   }

   /**
    * modify the Modules
    *
    * @param list
    */
   private void updateLatestData(ArrayList<Module> list,String userid,String ecid) {
      ESQLiteOpenHelper sqLiteOpenHelper = null;
      try {
         sqLiteOpenHelper = new ESQLiteOpenHelper(
               DATABASE_NAME, null, DATABASE_VERSION);
         SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
         // The where clause selects one module by appid, app_type, name, owner and ecid, and only
         // url, param, scheme, image and payload are replaced.
         String sql = "update " + APP_MODULE_TABLE + " set " + APP_MODULE_TABLE_COL_MODULEURL + "=?"
               + " ," + APP_MODULE_TABLE_COL_MODULEPARAM + "=?"
               + " ," + APP_MODULE_TABLE_COL_MODULESCHEME + "=?"
               + " ," + APP_MODULE_TABLE_COL_MODULEIMG + "=?"
               + " ," + APP_MODULE_TABLE_COL_APPPAYLOAD + "=?"
               + " WHERE " +  APP_MODULE_TABLE_COL_APPID + "=? and " + APP_MODULE_TABLE_COL_APPTYPE + "=?"
          + " and " +  APP_MODULE_TABLE_COL_MODULENAME + "=?"        
          +" and " + APP_MODULE_TABLE_COL_OWNER +"=?"
          +" and " + ExmobiDB.APP_MODULE_TABLE_COL_ECID + "=?";
         // The statement is compiled once and rebound for each module, with placeholders 1 to 5
         // for the new values and 6 to 10 for the keys.
         SQLiteStatement stat = db.compileStatement(sql);

         // Running every update inside one transaction lets the whole list be committed together
         // when setTransactionSuccessful is reached.
         db.beginTransaction();
         String url;
         String param;
         String scheme;
         String moduleImg;
         String appPayload;

         String appid;
         String appType;
         String moduleName;
         for (Module Module : list) {
             url = Module.getUrl();
             param = Module.getParam();
             scheme = Module.getScheme();
             moduleImg = Module.getModuleimg();
             appPayload = Module.getPayload();
             appid = Module.getAppid();
             appType = Module.getAppType();
             moduleName = Module.getModulename();
            // bindString does not accept null, so every bound field of every Module must be
            // non-null; a null raises an exception that the catch prints.
            stat.bindString(1, url);
            stat.bindString(2, param);
            stat.bindString(3, scheme);
            stat.bindString(4, moduleImg);
            stat.bindString(5, appPayload);

            stat.bindString(6, appid);
            stat.bindString(7, appType);
            stat.bindString(8, moduleName);
            stat.bindString(9, userid);
            stat.bindString(10, ecid);
            stat.execute();
         }
         // Marking success before endTransaction is what commits the updates of the whole list.
         db.setTransactionSuccessful();
         db.endTransaction();
         db.close();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (null != sqLiteOpenHelper) {
            sqLiteOpenHelper.close();
         }
      }
   }

   /**
    * 1、query all modules in the app 2、make into a whole one
    */
   public String getAllModuleNames(String appid,String apptype,String account,String ecid) {
      // GROUP_CONCAT joins the module names of one app, type, owner and ecid into a single
      // comma-separated string in no guaranteed order. Two modules "A" and "B" give "A,B" or
      // "B,A".
      String sql = "SELECT GROUP_CONCAT(" + APP_MODULE_TABLE_COL_MODULENAME + ") "
            + " FROM " + APP_MODULE_TABLE
            + " WHERE " + APP_MODULE_TABLE_COL_OWNER + "=?" 
            + " AND "   + ExmobiDB.APP_MODULE_TABLE_COL_ECID + "=?"
            + " AND "   + ExmobiDB.APP_MODULE_TABLE_COL_APPID + "=?"
            + " AND "   + ExmobiDB.APP_MODULE_TABLE_COL_APPTYPE + "=?";
      ESQLiteOpenHelper sqLiteOpenHelper = null;
      String res = null;
      try {
         sqLiteOpenHelper = new ESQLiteOpenHelper(
               DATABASE_NAME, null, DATABASE_VERSION);
         SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
         Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(account), String.valueOf(ecid),
               String.valueOf(appid), String.valueOf(apptype)});
         cursor.moveToFirst();
         // As an aggregate, the query always returns one row; with no matching modules
         // GROUP_CONCAT yields SQL NULL, so res is null both for no modules and for a failed
         // query.
         res = cursor.getString(0);
         cursor.close();
      } catch (Exception e) {
         e.printStackTrace();
         res = null;
      } finally {
         if (null != sqLiteOpenHelper) {
            sqLiteOpenHelper.close();
         }
      }
      return res;
   }
}
