/*
 * Keeps document-download records in the mobark_doc_download table through the reflection helpers
 * of BaseDBUtil, using one lazily created instance backed by McmDbManager. Rows are found, updated
 * and deleted by documentid, with categoryName separating active rows from finished ones. None of
 * these queries filter by account.
 */
package com.welmerex.exmobi.mcm;

import android.content.ContentValues;
import android.content.Context;

import com.welmerex.exmobi.mcm.db.BaseDBUtil;

import java.util.ArrayList;

public class McmDbUtil extends BaseDBUtil{
	/**
	 * These equal the literal categoryName values used in the queries below.
	 */
	public final static String TYPE_LOADING = "loading";
	public final static String TYPE_LOADED = "loaded";

	private static McmDbUtil instance = null;

	private McmDbUtil(Context context) {
		super(context);
		
		initDB();
	}

	/**
	 * Keeps the Context from the first call only.
	 */
	public static McmDbUtil getInstance(Context context){
		if(instance==null){
			instance = new McmDbUtil(context);
		}
		return instance;
	}
	
	private void initDB(){
		manager = McmDbManager.getInstance(context);
	}
	
	public void deleteDoc(String whereClause, String[] whereArgs){
		deleteItem("mobark_doc_download", whereClause, whereArgs);
	}
	
	public void insertDoc(DocDownloadItem obj) {
		insertObject(obj, "mobark_doc_download");
	}
	
	/**
	 * Searches "loading" rows when isDownloading is true and "loaded" rows otherwise. It returns
	 * the first match, or null.
	 */
	public DocDownloadItem findDocById(String documentid, boolean isDownloading){
		DocDownloadItem item = null;
		ArrayList<DocDownloadItem> items = null;
		
		if(isDownloading){
			items = findDoc("documentid=? and categoryName=?", new String[]{documentid, "loading"}, DocDownloadItem.class, null);
		}else{
			items = findDoc("documentid=? and categoryName=?" , new String[]{documentid, "loaded"}, DocDownloadItem.class, null);
		}
		
		if(items != null && items.size()>0){
			item = items.get(0);
		}
		
		return item;
	}
	
	/**
	 * 
	 * @param whereArg 数据库查询条件
	 * @param whereValue 查询条件的值
	 * @param clasz 数据对象的class(必须是和数据库结构匹配好对象)
	 * @param orderCommand 排序指令 ，例如 " order by folderid desc" 则在查询结果的列表中，按folderid降序排列
	 * @return List 返回数据集合(数据对象在安卓中是javabean)
	 */
	public <T> ArrayList<T> findDoc(String whereArg, String[] whereValue,Class<T> clasz, String orderCommand){
		return findItemsByWhereAndWhereValue("mobark_doc_download", whereArg, whereValue, clasz, orderCommand);
	}
	
	
	
	/**
	 * Updates every row with this documentid in both categories.
	 */
	public void updateDocDownloadStatus(String documentid, int status) {
		ContentValues values = new ContentValues();
		values.put("downloadState", status + "");
		updateValue("mobark_doc_download", "documentid=?", new String[]{documentid}, values);
	}

	/**
	 * Moves every row whose downloadState is "8", "2" or "7" to the given status.
	 */
	public void resetDocDownloadQueen(int status) {
		ContentValues values = new ContentValues();
		values.put("downloadState", status + "");
		updateValue("mobark_doc_download", " downloadState=? or downloadState=? or downloadState=?", 
				new String[]{"8", "2", "7"}
				, values);
	}

	/**
	 * Works on mobark_doc_finish, not the download table, and removes only rows whose type is "1".
	 */
	public void clearDownloadFinishedList(){
		deleteItem("mobark_doc_finish", "type=?",
				new String[]{"1"});
	}
	
}
