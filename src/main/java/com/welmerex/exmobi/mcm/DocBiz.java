/*
 * Drives the document download and upload workflow: it queues, starts, pauses and resumes
 * transfers, opens downloaded files by decrypting them, checks permissions on selections, and
 * starts the folder and share screens. Downloads and uploads each run one transfer at a time.
 * Before starting anything, the code asks DocDownloadBiz or DocUploadBiz how many tasks are
 * running. If exactly one is running, the new item is parked in the database with a queued state.
 * If none are running, the item starts at once. Pausing a transfer, or an item finishing, can call
 * startDownloadQueen or startUploadQueen, which picks the next queued record. The database
 * (McmDbUtil, McmDbUpUtil) and the managers' in-memory lists are updated together, so both stay in
 * step.
 */
package com.welmerex.exmobi.mcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.menu.MenuUtil;
import com.welmerex.exmobi.mam.sdk.biz.app.AppDownloadCallback;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.manager.DocDownloadManager;
import com.welmerex.exmobi.mam.sdk.manager.DocUploadManager;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.model.OaSetInfo;
import com.welmerex.exmobi.mam.sdk.model.PersonInfo;
import com.welmerex.exmobi.mam.sdk.net.HttpFileUploadPost;
import com.welmerex.exmobi.mam.sdk.net.obj.DocumentList;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import com.welmerex.exmobi.mam.sdk.util.DateUtil;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.ui.activity.mcm.EnterpriseDocActivity;
import com.welmerex.exmobi.mam.ui.activity.mcm.EnterpriseDocShareActivity;
import com.welmerex.exmobi.mam.ui.activity.mcm.FolderListActivity;
import com.welmerex.exmobi.mam.ui.activity.mcm.McmShareFilePickActivity;
import com.welmerex.exmobi.mam.ui.widget.CustomDialog;
import com.welmerex.exmobi.mcm.event.DocUploadEvent;
import com.welmerex.exmobi.mcm.event.DocumentsOperatorEvent;
import com.welmerex.exmobi.mcm.event.FolderList;
import com.welmerex.mobileark.crpto.api.CryptoSDKManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DocBiz {
	public final static int FILE_SELECTED_CALLBACK = 555;
	public final static int VIDEO_SELECTED_CALLBACK = 666;
	private static final String TAG = DocBiz.class.getSimpleName();
	public final static String KEY_FILE_STR = "data_callback";
	
	public static void downLoadDoc(DocumentList sFile, Context context) {
		// Operate type 0 is stored on the item through setIsOpen; openDoc passes 1 instead.
		doDownLoadDoc(sFile, context, 0);
	}

	public static void openDoc(DocumentList sFile, Context context) {
		doDownLoadDoc(sFile, context, 1);
	}

	/**
	 * Looks up by documentid alone, without the account filter used in deleteDocFile, and returns
	 * the first matching record or null.
	 */
	public static DocDownloadItem isDocExist(DocumentList sFile, Context context){
		McmDbUtil db = McmDbUtil.getInstance(context);
		List<DocDownloadItem> ls = db.findDoc(" documentid=? ", new String[]{sFile.getDocumentid()}, DocDownloadItem.class,null);
		if(ls.size()==0){
			return null;
		}else{
			return ls.get(0);
		}
	}
	
	private static void doDownLoadDoc(final DocumentList sFile, final Context context, int operateType) {
		McmDbUtil instance = McmDbUtil.getInstance(context);
		
		String documentName = String.valueOf(sFile.getDocumentid()) + "." + sFile.getType();
		//防止多次下载相同的文件
		List<DocDownloadItem> ls = instance.findDoc(" documentid=? ", new String[]{sFile.getDocumentid()}, DocDownloadItem.class,null);
		// With no record, a fresh download starts. With a record in state 6, the download is also
		// redone from scratch. A record in state 2 is left untouched. Any other state goes through
		// reDownload, which keeps the existing record.
		if(ls.size()==0){//文档未下载
			doParseObj(sFile, context, operateType, instance, documentName);
		}else{
			DocDownloadItem downloadItem = ls.get(0);
			if (downloadItem.getDownloadState().intValue() == 6) {
				doParseObj(sFile, context, operateType, instance, documentName);
			}else if(downloadItem.getDownloadState().intValue() != 2) {
				reDownload(downloadItem,context);
			}
		}
	}
	
	/**
	 * Does nothing when the task list is null or holds more than one task. With one running task,
	 * the record is set to state 8 in the object, the database and the manager, which is the state
	 * startDownloadQueen later picks up. With no running task, the download starts at once.
	 */
	private static void reDownload(DocDownloadItem down,Context context){
		ArrayList<BaseDownloadManager> currentTask = DocDownloadBiz.getInstance().getCurrentTask(DocDownloadFileManager.class);
		if(currentTask!=null){
			if(currentTask.size()==1){
				McmDbUtil dbUtil = McmDbUtil.getInstance(context);
				down.setDownloadState(8);
				dbUtil.updateDocDownloadStatus(down.getDocumentid(), 8);
				DocDownloadManager.getInstance().addOrUpdateLoadingItem(down, 8);
			}else if(currentTask.size()<1){
				beginDownload(context, down);
			}
		}
	}
	
	private static void doParseObj(final DocumentList sFile,
			final Context context, int operateType, McmDbUtil db,
			String filename) {
		// The dialog is shown only when Utils.isNotWifiTip reports a non-Wi-Fi network for this
		// size. Cancel just closes the dialog, so nothing is queued or stored.
		if (Utils.isNotWifiTip(context, sFile.getSizeInByte())) {// 非wifi网络给于用户提示
			new AlertDialog.Builder(context)
					.setTitle(context.getResources().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_remind")))
					.setMessage(context.getResources().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_network_tip")))
					.setPositiveButton(context.getResources().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_continue")), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									doDown(sFile, context, operateType, db,filename);
								}
							}).setNegativeButton(context.getResources().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_cancel")),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		} else {
			doDown(sFile, context, operateType, db,filename);
		}
	}

	private static void doDown(DocumentList sFile, final Context context,int operateType,McmDbUtil db, String filename) {
		DocDownloadItem d = new DocDownloadItem();
		String fileDownloadUrl = sFile.getDocumenturl();
		d.setDownloadUrl(fileDownloadUrl);
		d.setDocumentid(sFile.getDocumentid());
		d.setDocumentname(sFile.getDocumentname());
		d.setCreatetime(sFile.getCreatetime());
		d.setLoadingCategoryName();
		d.setFolderName(sFile.getFoldername());

		// The raw size is turned into a display string. If it fails to parse, the catch leaves the
		// raw text in place. An empty size becomes the localized "unknown size" text.
		String filesize = sFile.getSize();
		if (StringUtils.isEmpty(filesize)) {
			filesize = context.getResources().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_unknow_size"));
		} else {
			try {
				float appSize = Utils.parseToFloat(filesize, 0.0f);
				filesize = Utils.parseNetSize(appSize);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		d.setFileSize(filesize);
		// State 7 is the initial state. It stays on the item only if addToDowloadQueen starts the
		// download directly; a running task changes it to 8.
		d.setDownloadState(7);

		String docDownLoadDirectory = Utils.getDocDownLoadDirectory();
		// Local name is documentid plus type, e.g. id "123" and type "pdf" give "<download
		// dir>/123.pdf", so a second download of the same document reuses the same path.
		String filePath = docDownLoadDirectory + "/" + filename;

		File file = new File(filePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// An existing file at that path also has its database row for this documentid removed,
			// so insertDoc in addToDowloadQueen does not meet an old record.
			delExistDoc(context, file, d);
		}
		d.setFilePath(filePath);
		d.setType(sFile.getType());
		d.setIsOpen(operateType);
		d.setOwnAccount((Global.getInstance().getPersonInfo()).getAccount());

		addToDowloadQueen(context,d);
	}

	public static void addToDowloadQueen(Context context,DocDownloadItem dItem) {
		// With one running task, the item is stored as state 8 and waits. With none, it is
		// inserted with its current state and the manager list is reloaded before beginDownload
		// moves it to state 2. With a null list or more than one task, the item is neither stored
		// nor started.
		ArrayList<BaseDownloadManager> currentTask = DocDownloadBiz.getInstance().getCurrentTask(DocDownloadFileManager.class);
		if(currentTask!=null){
			if(currentTask.size()==1){
				McmDbUtil dbUtil = McmDbUtil.getInstance(context);
				dItem.setDownloadState(8);
				dbUtil.insertDoc(dItem);
				DocDownloadManager.getInstance().addOrUpdateLoadingItem(dItem, 8);
			}else if(currentTask.size()<1){
				McmDbUtil dbUtil = McmDbUtil.getInstance(context);
				dbUtil.insertDoc(dItem);
				DocDownloadManager.getInstance().loadData();
				beginDownload(context, dItem);
			}
		}
	}

	public static void startDownloadQueen(Context context){
		ArrayList<BaseDownloadManager> currentTask = DocDownloadBiz.getInstance().getCurrentTask(DocDownloadFileManager.class);
		if(currentTask!=null){
			if(currentTask.size()==1){//还有队列在下载
				
			}else if(currentTask.size()<1){//可继续下载
				McmDbUtil dbUtil = McmDbUtil.getInstance(context);
				// Only when no download is running does this take the first state-8 record from
				// the database; finished or paused items are not resumed here.
				ArrayList<DocDownloadItem> docList = dbUtil.findDoc("downloadState=?", new String[]{"8"}, DocDownloadItem.class,null);
				if(docList!=null&&docList.size()>0){
					beginDownload(context,docList.get(0));
				}
			}
		}
	}
	
	private static void beginDownload(Context context,DocDownloadItem dItem){
		// State 2 is written to the object, the database and the manager before the transfer
		// starts. doDownLoadDoc checks this state to skip documents already downloading.
		dItem.setDownloadState(2);
		McmDbUtil.getInstance(context).updateDocDownloadStatus(dItem.getDocumentid(), 2);
		DocDownloadManager.getInstance().addOrUpdateLoadingItem(dItem, 2);
		
		DocDownloadFileManager downFile = new DocDownloadFileManager();
		// The file manager is kept on the item so pauseDocDownload can stop this exact transfer
		// without a lookup by URL.
		dItem.setDownloadFile(downFile);
		downFile.startDownloadFileByUrl(dItem.getDownloadUrl(), dItem.getFilePath(),new DocDownloadCallback(dItem, context));
	}
	
	private static void delExistDoc(final Context context, File file,
			final DocDownloadItem doc) {
		// Any failure while deleting is printed and swallowed, so the caller continues and queues
		// the new item regardless.
		try {
			McmDbUtil.getInstance(context).deleteDoc("documentid=?",
					new String[] { doc.getDocumentid() });
			if (file != null) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when a database record exists and its file is still on disk; a record whose file
	 * was removed gives false.
	 */
	public static boolean isDownloadDocExist(String documentid,Context context){
		boolean exists = false;
		McmDbUtil dbUtil = McmDbUtil.getInstance(context);
		DocDownloadItem item = dbUtil.findDocById(documentid,false);
		if(item!=null){
			String filePath = item.getFilePath();
			File f = new File(filePath);
			exists = f.exists();
		}
		return exists;
	}
	
	/**
	 * Entries that are not DocumentList, such as folders, are skipped. A null or empty list gives
	 * true.
	 */
	public static boolean isDownloadDocsAllExist(ArrayList<Object> objs,Context context){
		boolean isExist = true;
		if(objs!=null){
			for(Object object :objs){
				if(object instanceof DocumentList){
					DocumentList doc = (DocumentList) object;
					if(!isDownloadDocExist(doc.getDocumentid(), context)){
						isExist = false;
						break;
					}
				}
			}
		}
		return isExist;
	}
	
	public static void doOpenDocument(String documentid,Context context){
		McmDbUtil dbUtil = McmDbUtil.getInstance(context);
		DocDownloadItem item = dbUtil.findDocById(documentid, false);
		if(item!=null){
			doOpenFile(item,context);
		}
	}
	
	public static void doOpenFile(DocDownloadItem item,Context context){
		String filePath = item.getFilePath();
		String type = item.getType();
		doOpenFile(filePath,item.getDocumentid(),type,context);
	}
	
	/**
	 * The document id is passed as the name, so the decrypted temp copy is named like the stored
	 * file, for example "123.pdf".
	 */
	private static void doOpenFile(String filePath,String name,String fileType,Context context){
		String decryptFile = decryptFile(filePath, name, fileType,context);
		Utils.openFile(decryptFile,filePath, context);
	}
	
	private static String decryptFile(String filePath,String name,String fileType,Context context){
		String fileName = String.valueOf(name) + "." + fileType;
		// Any previous temp copy is deleted and an empty file created, so the decryptor writes
		// into a fresh target. The encrypted download at filePath is left in place and is also
		// handed to Utils.openFile.
		String localDownDocTmp = Utils.getLocalDownDocTmpDirectory() + "/" + fileName;
		File f = new File(localDownDocTmp);
		if (f.exists()) {
			f.delete();
		}
		try {
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		CryptoSDKManager.getInstance().getFileMInterface(context).decryptFile(filePath, localDownDocTmp);
		return localDownDocTmp;
	}

	public static void deleteDocFile(Context context, DocDownloadItem item) {
		McmDbUtil db = McmDbUtil.getInstance(context);
		String filePath = item.getFilePath();
		try {
			File file = new File(filePath);
			// The file is deleted first, then the row for this documentid and the current account,
			// then the manager entry. An exception stops the remaining steps and is only printed.
			file.delete();
			db.deleteItem("mobark_doc_download", "documentid=? and ownAccount=? ",
					new String[] {
							item.getDocumentid(),
							(Global.getInstance().getPersonInfo()).getAccount() });
			DocDownloadManager.getInstance().removeLocalDoc(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean doDownload(DocumentList sFile, Context context){
		return true;
	}
	
	public static void deleteDocCacheFile(){
		File file = new File(Utils.getDocDownLoadDirectory());
		if(file.exists() && file.isDirectory()){
			File[] listFiles = file.listFiles();
			if (listFiles != null) {
				int listlen = listFiles.length;
				for (int i = 0; i < listlen; i++) {
					File child = listFiles[i];
					// Only plain files directly in the download directory whose names start with
					// "temp.tmp" are removed; subdirectories are not entered.
					if(!child.isDirectory() && child.getName().startsWith("temp.tmp")){
						child.delete();
					}
				}
			}
		}
	}
	
	/**
	 * 进入文件夹列表
	 * @param context
	 * @param obj FolderList对象或 ArrayList集合对象
	 * @param op 操作类型 
	 * @param type 文件夹类型
	 */
	public static void goFolderActivity(Activity context,Object obj,DocumentsOperatorEvent.OP op,String type){
		// On a pad nothing is started. A single object is wrapped in a one-element list, so the
		// target screen always receives a list under "datas". The operation is sent as its enum
		// ordinal, so the receiver must map it back through OP.values() in the same order.
		if(!ActivityUtil.isPad(context)){
			Intent intent = new Intent(context, FolderListActivity.class);
			if(obj instanceof ArrayList<?>){
				ArrayList<Object> list = (ArrayList<Object>)obj;
				intent.putExtra("datas", list);
			}else{
				ArrayList<Object> datas = new ArrayList<Object>();
				datas.add(obj);
				intent.putExtra("datas", datas);
			}
			intent.putExtra("op_flag", op.ordinal());
			intent.putExtra("type_flag", type);
			context.startActivityForResult(intent, EnterpriseDocActivity.REQUESTCODE_FOLDERLIST);
		}
	}
	
	/**
	 * 进入文件夹列表上传
	 * @param context
	 * @param shareid 分享id
	 * @param pwd 分享密码
	 * @param obj FolderList对象或 ArrayList集合对象
	 */
	public static void doForwardUploadBiz(Activity context,String shareid,String pwd,Object obj){
		if(!ActivityUtil.isPad(context)){
			Intent intent = new Intent(context, FolderListActivity.class);
			if(obj instanceof ArrayList<?>){
				ArrayList<Object> list = (ArrayList<Object>)obj;
				intent.putExtra("datas", list);
			}else{
				ArrayList<Object> datas = new ArrayList<Object>();
				datas.add(obj);
				intent.putExtra("datas", datas);
			}
			// Unlike goFolderActivity, the operation is fixed to upload into the personal space,
			// and the share id and password travel with the selection.
			intent.putExtra("op_flag", DocumentsOperatorEvent.OP.OP_UPLOAD.ordinal());
			intent.putExtra("type_flag", DocumentList.FILE_TYPE.PERSON.getValue());
			intent.putExtra("data_shareid", shareid);
			intent.putExtra("data_pwd", pwd);
			
			context.startActivityForResult(intent, 16391);
		}
	}
	
	/**
	 * 是否有管理权限，即是否可以删除，重命名，移动等操作
	 * @param objs
	 * @return
	 */
	public static boolean isManagePermit(ArrayList<Object> objs){
		// Starts as true and turns false at the first item that fails. A department folder is
		// always refused, even if it would otherwise be manageable. Other item types are ignored.
		// Example: a manageable personal folder and a document with more-permit give true; adding
		// a department folder gives false.
		boolean permit = true;
		if(objs!=null){
			for(Object obj:objs){
				if(obj instanceof FolderList){//文件夹管理权限
					FolderList fl = (FolderList) obj;
					if(fl.isDeptFolder()){//是否是部门文件夹
						permit = false;
						break;
					}else if(!fl.isManageFolder()){
						permit = false;
						break;
					}
				}else if(obj instanceof DocumentList){//文档管理权限
					DocumentList doc = (DocumentList) obj;
					if(!doc.isMorePermit()){
						permit = false;
						break;
					}
				}
			}
		}
		return permit;
	}
	
	public static boolean isDownloadPermit(ArrayList<Object> objs){
		boolean permit = true;
		if(objs!=null){
			for(Object obj:objs){
				// Any folder in the selection refuses the whole download, since only documents can
				// be downloaded.
				if(obj instanceof FolderList){//文件夹不支持下载
					permit=false;
					break;
				}else if(obj instanceof DocumentList){//文档下载权限
					DocumentList doc = (DocumentList) obj;
					if(!doc.isPermitDownload()){
						permit = false;
						break;
					}
				}
			}
		}
		return permit;
	}
	
	public static void pauseDocDownload(DocDownloadItem doc, Context context, boolean isGoOnNextTask) {
		// Uses the manager kept by beginDownload when present, otherwise looks the task up by
		// download URL. The state is set to 3 even when no running task is found.
		BaseDownloadManager downloadFile = doc.getDownloadFile();
		if(downloadFile!=null){
			downloadFile.stopDownload();
		}else{
			downloadFile = DocDownloadBiz.getInstance().get(doc.getDownloadUrl());
			if(downloadFile != null){
				downloadFile.stopDownload();
			}
		}
		McmDbUtil instance = McmDbUtil.getInstance(context);
		instance.updateDocDownloadStatus(doc.getDocumentid(), 3);
		DocDownloadManager.getInstance().updateDownloadStatus(doc, 3);
		// Callers pass true to let the next queued (state 8) document start once this one is
		// paused.
		if(isGoOnNextTask){
			startDownloadQueen(context);
		}
	}
	
	public static void continueDownloadDoc(final Context context,final DocDownloadItem docItem) {
		if (Utils.isNotWifiTip(context, docItem.getSizeInByte())) {// 非wifi网络给于用户提示
			// The negative button carries the continue action and the positive button cancels, so
			// the button order shows cancel on the positive side.
			new CustomDialog.Builder(context)
					.setTitle("友情提醒")
					.setMessage("本次下载将消耗 " + docItem.getFileSize()+ " 流量")
					.setNegativeButton("继续下载",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									doContinueDownload(context, docItem);
									dialog.dismiss();
								}
							})
					.setPositiveButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		} else {
			doContinueDownload(context, docItem);
		}
	}
	
	private static void doContinueDownload(Context context,DocDownloadItem docDownloadItem) {
		String filePath = docDownloadItem.getFilePath();
		File file = new File(filePath);
		// Whether the file exists or not, states 5, 7 and 3 lead to reDownload. With an existing
		// file in any other state, nothing happens. reDownload keeps the existing record and
		// either starts it or queues it as state 8.
		if (file.exists()) {
			int downloadState = docDownloadItem.getDownloadState();
			if (downloadState == 5) {
				reDownload(docDownloadItem, context);
			} else if (downloadState == 7
					|| downloadState == 3) {
				reDownload(docDownloadItem, context);
			}
		} else {
			Log.d(AppDownloadCallback.class.getSimpleName(),
					"doc not exist in doc db.");
			reDownload(docDownloadItem, context);
		}
	}
	
	public static void uploadDocs(Context context,ArrayList<String> fileList,String folderid,String foldername,String foldertype){
		// Each path is handled on its own by uploadDoc, so a bad file only shows a toast for that
		// file and the rest are still queued.
		if(fileList!=null){
			for(String filePath:fileList){
				uploadDoc(context, folderid, foldername, foldertype, filePath);
			}
		}
	}
	
	public static void forwardDoc(Context context,String filePath){
		// Refused only when neither the "content" module nor the "content" page is licensed;
		// either one is enough to proceed.
		if(!MenuUtil.isLicenseModule(context, "content") && !MenuUtil.isLicensePage(context,"content")){
			Toast.makeText(context, "很抱歉，当前操作您没有权限", Toast.LENGTH_SHORT).show();
		}else{
			File file = new File(filePath);
			if(file.exists()){
				Toast.makeText(context, file.getName()+"正在上传", Toast.LENGTH_SHORT).show();
			}
			// Forwarded files go to the fixed folder id "-99" with SHARE folder type and a fixed
			// folder name.
			uploadDoc(context, "-99", "来自“即时通讯”的文件", DocumentList.FILE_TYPE.SHARE.getValue(), filePath);
		}
	}
	
	private static void uploadDoc(Context context,String folderid,String foldername,String foldertype,String filePath){
		File file = new File(filePath);
		
		if (file.exists() && file.isFile()) {
			String bigFileMD5 = FileUtils.getBigFileMD5(filePath);
			// Refuses files whose MD5 could not be computed or whose length is zero. The MD5 later
			// becomes the file id of the upload request.
			if (!StringUtils.isNotEmpty(bigFileMD5) || file.length() == 0) {
				Toast.makeText(context, "请检查文件[" + file.getName() + "]", Toast.LENGTH_SHORT).show();
				return;
			}
			
			//如果在队列中则返回true
			boolean isUploadItemExist = McmDbUpUtil.getInstance(context).checkUploadItemExist(folderid, foldertype, filePath, true);
			McmDbUpUtil.getInstance(context).closeDb();
			
			DocUploadItem item = null;
			if(isUploadItemExist){
				item = DocUploadManager.getInstance().getItemAtLoadingList(folderid, foldertype, filePath);
			}else{
				item = addUpload(context, folderid, foldertype, foldername, bigFileMD5, filePath, file.getName());
			}
			
			// With one upload running, the item is parked as state 6, which findDocUpQueen is
			// expected to return later. With none running, it moves to state 2 and starts. With
			// more than one, no state changes.
			if (DocUploadBiz.getInstance().getCurrentTaskSize() == 1) {// 有队列在上传
				McmDbUpUtil dbUtil = McmDbUpUtil.getInstance(context);
				if(item!=null){
					item.setUploadState(6);
					dbUtil.updateDocUpState(item, 6, null);
					dbUtil.closeDb();
				}
				DocUploadManager.getInstance().refreshAllData();
			}else if (DocUploadBiz.getInstance().getCurrentTaskSize() < 1) {// 可继续上传
				String name = file.getName();
				long length = file.length();
				McmDbUpUtil dbUtil = McmDbUpUtil.getInstance(context);
				item.setUploadState(2);
				dbUtil.updateDocUpState(item, 2, null);
				dbUtil.closeDb();

				beginUpload(context, folderid,foldername,foldertype, filePath, name, length, bigFileMD5,item);
			}
		}else{
			Toast.makeText(context, "请检查文件["+file.getName()+"]是否存在", Toast.LENGTH_SHORT).show();
		}
	}

	public static void beginUpload(Context context, String folderid,
			String foldername, String foldertype, String filePath,
			String fileName, long fileLength, String bigFileMD5,DocUploadItem item) {
		// The first request uses type "checkindex" at index "0" with the MD5 as file id.
		// DocUploadCallback receives the same request and item to continue the exchange.
		DocUploadEvent req = new DocUploadEvent();
		req.setFilePath(filePath);
		req.setFileid(bigFileMD5);
		req.setFileName(fileName);
		req.setIndex("0");
		req.setLength(fileLength);//文件总大小
		req.setFoldertype(foldertype);
		req.setType("checkindex");
		req.setFolderid(folderid);
		req.setFoldername(foldername);
		req.setDocUploadItem(item);
		req.setContext(context);
			
		HttpFileUploadPost post = new HttpFileUploadPost(context);
		post.setReq(req);
		post.setCallBack(new DocUploadCallback(context, req,item));
		// The post is registered with DocUploadBiz and the list refreshed before execute(). This
		// ordering lets pause and the task-count checks see the upload as soon as it starts.
		DocUploadBiz.getInstance().addUpload(item, post);
		DocUploadManager.getInstance().refreshAllData();
		post.execute();
	}
	
	public static DocUploadItem addUpload(Context context, String folderid,String foldertype,String foldername,String md5,String filePath,String fileName){
		// New records start in state 0 under category "loading", stamped with the current time as
		// "yyyy-MM-dd HH:mm:ss". The owner account and ecid come from Global, so both PersonInfo
		// and settings must already be loaded.
		DocUploadItem item = new DocUploadItem();
		item.setFolderid(folderid);
		item.setFolderType(foldertype);
		item.setFolderName(foldername);
		item.setMd5(md5);
		item.setFilePath(filePath);
		item.setFileName(fileName);
		item.setCategoryName("loading");
		item.setUploadState(0);
		item.setCreatetime(DateUtil.formatDate(new Date(),"yyyy-MM-dd HH:mm:ss"));
		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		PersonInfo personInfo = Global.getInstance().getPersonInfo();
		item.setOwnAccount(personInfo.getAccount());
		item.setEcid(settinfo.getEcid());
		McmDbUpUtil.getInstance(context).insertDocUp(item);
		McmDbUpUtil.getInstance(context).closeDb();
		return item;
	}
	
	public static void pauseDocUpload(Context context,DocUploadItem item,boolean isGoOnNextTask){
		DocUploadBiz.getInstance().stopUpload(item);
		
		// State 3 is what doContinueUpload accepts for resuming, together with state 4.
		item.setUploadState(3);
		McmDbUpUtil.getInstance(context).updateDocUpState(item, 3, null);
		DocUploadManager.getInstance().refreshLoadingItem(item);
		if(isGoOnNextTask){
			startUploadQueen(context);
		}
	}
	
	public static void startUploadQueen(Context context){
		if (DocUploadBiz.getInstance().getCurrentTaskSize() == 1) {// 有队列在上传

		}else if (DocUploadBiz.getInstance().getCurrentTaskSize() < 1) {// 可继续上传
			McmDbUpUtil dbUtil = McmDbUpUtil.getInstance(context);
			// Walks the queue in the order the database returns and starts only the first item
			// whose file still exists. Items with missing files are skipped but stay in the
			// database.
			ArrayList<DocUploadItem> docList = dbUtil.findDocUpQueen();
			if(docList!=null&&docList.size()>0){
				for(DocUploadItem item :docList){
					File file = new File(item.getFilePath());
					if(file.exists() && file.isFile()){
						beginUpload(context, item.getFolderid(),item.getFolderName(),item.getFolderType(),item.getFilePath(), file.getName(), file.length(),item.getMd5(),item);
						return;
					}
				}
			}
		}
	}
	
	public static void doContinueUpload(Context context,DocUploadItem item) {
		String filePath = item.getFilePath();
		File file = new File(filePath);
		if (file.exists()) {
			int upState = item.getUploadState();
			// Both states resend through uploadDoc, which finds the existing record by folder and
			// path instead of creating a new one.
			if (upState == 4) {
				uploadDoc(context, item.getFolderid(), item.getFolderName(), item.getFolderType(), item.getFilePath());
			} else if (upState == 3) {
				uploadDoc(context, item.getFolderid(), item.getFolderName(), item.getFolderType(), item.getFilePath());
			}
		} else {
			Toast.makeText(context, "请检查文件是否存在!", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void delDocUpload(Context context,DocUploadItem item){
		McmDbUpUtil.getInstance(context).deleteDocUpload(item, true);
		DocUploadManager.getInstance().removeLoading(item);
	}
	
	public static void forwardShareDetailActivity(Context context,String url,String username){
		if(StringUtils.isNotEmpty(url)){
			// Links containing "/p/" open the personal share picker with the full URL. Any other
			// link is reduced to its share id for the enterprise share screen. On a pad neither
			// screen is opened.
			if(url.contains("/p/")){//个人空间
				if(!ActivityUtil.isPad(context)){
					Intent intent = new Intent(context, McmShareFilePickActivity.class);
					intent.putExtra("share_url", url);
					intent.putExtra("share_from_name", username);
					context.startActivity(intent);
				}
			}else{//企业空间
				String shareId = pareseShareId(url);
				if(!ActivityUtil.isPad(context)){
					Intent intent = new Intent(context, EnterpriseDocShareActivity.class);
					intent.putExtra("share_from_name", username);
					intent.putExtra("data_shareid", shareId);
					intent.putExtra("data_needrefresh", true);
					context.startActivity(intent);
				}
			}
		}else{
			Toast.makeText(context, "分享链接不能为空", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static String pareseShareId(String url){
		String shareid = null;
		if(StringUtils.isNotEmpty(url)){
			try{
				// The id is everything after the last slash. For example, ".../s/abc" gives "abc".
				// A URL without a slash gives lastIndexOf -1, so the whole URL is returned, and a
				// trailing slash gives an empty string. An empty or null URL returns null.
				int lastIndex = url.lastIndexOf("/");
				shareid = url.substring(lastIndex+1);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return shareid;
	}
}
