/*
 * Stores and queries document-upload records in the mobark_doc_upload table through the reflection
 * helpers inherited from BaseDBUtil. One lazily created instance points its manager at
 * McmDbManager. The per-item methods build one row key from folder id, folder type and file path
 * plus the current account and ecid, which are read from Global on each call. The categoryName
 * column splits rows into "loading" and "loaded", and each method picks one of them. The queue
 * methods match on uploadState codes for every account at once.
 */
package com.welmerex.exmobi.mcm;

import android.content.ContentValues;
import android.content.Context;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.model.OaSetInfo;
import com.welmerex.exmobi.mam.sdk.model.PersonInfo;
import com.welmerex.exmobi.mcm.db.BaseDBUtil;
import com.welmerex.exmobi.mcm.event.DocUploadEvent;

import java.util.ArrayList;

public class McmDbUpUtil extends BaseDBUtil{
	
	private static final String TAG = McmDbUpUtil.class.getSimpleName();
	private static McmDbUpUtil instance = null;
	
	/**
	 * Six placeholders, filled in this order: folder id, folder type, file path, account, ecid,
	 * category name.
	 */
	private final static String ARGS_UP_ING_WHERES = " folderid=?" +
								  					" and folderType=?" +
								  					" and filePath=?" +
								  					" and ownAccount=?" +
								  					" and ecid=?" +
								  					" and categoryName=? ";
	
	private final static String ARGS_UP_WHERES2 = " folderid=?" +
							  					" and folderType=?" +
							  					" and filePath=?" +
							  					" and ownAccount=?" +
							  					" and ecid=?";
	
	private final static String ARGS_QUEEN_WHERE = " uploadState=?"  +			//uploadState = 6
												   " and categoryName=? "; 		//loading
	
	/**
	 * initDB must run here because every inherited helper dereferences manager.
	 */
	private McmDbUpUtil(Context context) {
		super(context);
		
		initDB();
	}

	/**
	 * The Context from the first call is kept; contexts passed later are ignored.
	 */
	public static McmDbUpUtil getInstance(Context context){
		if(instance==null){
			instance = new McmDbUpUtil(context);
		}
		return instance;
	}
	
	private void initDB(){
		manager = McmDbManager.getInstance(context);
	}
	
	public void insertDocUp(DocUploadItem obj){
		insertObject(obj, "mobark_doc_upload");
	}
	
	
	/**
	 * whereValue matches the current categoryName and setValue replaces it. For example, "loading"
	 * and "loaded" move the caller's row into the finished list.
	 */
	public void updateDocUpCategoryName(String whereValue, String setValue, DocUploadEvent req){
		ContentValues values = new ContentValues();
		values.put("categoryName", setValue);
		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		PersonInfo personInfo = Global.getInstance().getPersonInfo();
		updateValue("mobark_doc_upload", ARGS_UP_ING_WHERES, 
				new String[]{req.getFolderid(), req.getFoldertype(), req.getFilePath(),
					personInfo.getAccount(), settinfo.getEcid(), whereValue}, values);
		
	}
	
	/**
	 * 
	 * @param whereArg 数据库查询条件
	 * @param whereValue 查询条件的值
	 * @param clasz 数据对象的class(必须是和数据库结构匹配好对象)
	 * @param orderCommand 排序指令 ，例如 " order by folderid desc" 则在查询结果的列表中，按folderid降序排列
	 * @return List 返回数据集合(数据对象在安卓中是javabean)
	 */
	public <T> ArrayList<T> findUploadDoc(String whereArg, String[] whereValue, Class<T> clasz, String orderCommand){
		// Passes straight through to the generic reader on mobark_doc_upload, so an empty list
		// comes back on no match or on a query error.
		return findItemsByWhereAndWhereValue("mobark_doc_upload", whereArg, whereValue, clasz, orderCommand);
	}
	 
	/**
	 * Looks in the "loading" rows when isUploading is true and in the "loaded" rows otherwise. A
	 * failed query gives an empty list, so it reads as false.
	 */
	public boolean checkUploadItemExist(String folderid, String foldertype, String filePath, boolean isUploading) {
		DocUploadItem item = null;
		ArrayList<DocUploadItem> items = null;
		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		PersonInfo personInfo = Global.getInstance().getPersonInfo();
		if(isUploading){
			items = McmDbUpUtil.getInstance(context).findUploadDoc( 
					ARGS_UP_ING_WHERES, new String[]{folderid, foldertype, filePath,
								  personInfo.getAccount(), settinfo.getEcid(), "loading"}, DocUploadItem.class, null);
		}else{
			items = McmDbUpUtil.getInstance(context).findUploadDoc(
					ARGS_UP_ING_WHERES, new String[]{folderid, foldertype, filePath,
								  personInfo.getAccount(), settinfo.getEcid(), "loaded"}, DocUploadItem.class, null);
		}
		if(items != null && items.size()>0){
			item = items.get(0);
		}
		return item != null;
	}
	
	/**
	 * Only rows still uploading are searched. With no ordering, the row returned when several
	 * match is whichever SQLite yields first. It returns null when none match.
	 */
	public DocUploadItem findUploadItem(String folderid, String foldertype, String filePath) {
		DocUploadItem item = null;
		ArrayList<DocUploadItem> items = null;
		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		PersonInfo personInfo = Global.getInstance().getPersonInfo();
		items = McmDbUpUtil.getInstance(context).findUploadDoc( 
					ARGS_UP_ING_WHERES, new String[]{folderid, foldertype, filePath,
								  personInfo.getAccount(), settinfo.getEcid(), "loading"}, DocUploadItem.class, null);
		if(items != null && items.size()>0){
			item = items.get(0);
		}
		return item;
	}
	
	/**
	 * An uploading item is removed by its six-part key alone. A finished item must also match
	 * createtime, so only the finished entry with that exact timestamp is deleted.
	 */
	public void deleteDocUpload(DocUploadItem item, boolean isUploading){
		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		PersonInfo personInfo = Global.getInstance().getPersonInfo();
		
		if(isUploading){
			deleteItem("mobark_doc_upload", ARGS_UP_ING_WHERES, 
					new String[]{item.getFolderid(), item.getFolderType(), item.getFilePath(), 
					personInfo.getAccount(), settinfo.getEcid(), "loading"});
		}else{
			// ARGS_UP_ING_WHERES ends in a space, so the appended clause joins cleanly, and
			// createtime fills the seventh placeholder.
			deleteItem("mobark_doc_upload", ARGS_UP_ING_WHERES +  " and createtime=?",
					new String[]{item.getFolderid(), item.getFolderType(), item.getFilePath(), 
					personInfo.getAccount(), settinfo.getEcid(), "loaded" ,
					item.getCreatetime()});
		}
	}
	
	/**
	 * Changes only the caller's row that is still "loading". The state is written as text, such as
	 * 3 becoming "3".
	 */
	public void updateDocUpState(DocUploadItem item, int upState, String progress) {
		ContentValues values = new ContentValues();
		values.put("uploadState", upState + "");
		// An empty or null progress leaves the stored currentProgress unchanged instead of
		// clearing it.
		if(StringUtils.isNotEmpty(progress)){
			values.put("currentProgress", progress);
		}
		
		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		PersonInfo personInfo = Global.getInstance().getPersonInfo();
		
		updateValue("mobark_doc_upload", ARGS_UP_ING_WHERES, 
				new String[]{item.getFolderid(), item.getFolderType(), item.getFilePath(), 
				personInfo.getAccount(), settinfo.getEcid(), "loading"}, values);
	}

	/**
	 * Rewrites every row whose uploadState is "6" or "2" to the given status, with no account,
	 * ecid or category filter.
	 */
	public void resetDocUploadQueen(int status) {
		ContentValues values = new ContentValues();
		values.put("uploadState", status + "");
		updateValue("mobark_doc_upload", " uploadState=? or uploadState=? ",
				new String[]{"6", "2"}
					, values);
	}

	/**
	 * Returns the "loading" rows of every account whose state is "6", in no set order.
	 */
	public ArrayList<DocUploadItem> findDocUpQueen(){
		return findUploadDoc(ARGS_QUEEN_WHERE, new String[]{"6", "loading"}, DocUploadItem.class, null);
	}
	/**
	 * Deletes the finished upload rows of every account, not just the current one.
	 */
	public void clearDocUploadList(){
		deleteItem("mobark_doc_upload", "categoryName=?", 	
				new String[]{"loaded"});
	}
}
