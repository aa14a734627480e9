/*
 * Keeps an on-screen list of mail attachments inside a layout found in the given activity, each
 * row showing a name, a type icon and a delete button. handleActivityResult takes a picked path,
 * decrypts it first when it ends with the "#####" marker, and hands an upload request to
 * Services.setMailattch behind a blocking dialog. The upload reply reaches a Handler, which on
 * success adds a row through addFile, storing the returned attachment id as fullPath and the
 * picked path as srcPath. fileList and the layout's child rows are added and removed together.
 */
package com.welmerex.evvevik.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.crpto.api.CryptoSDKManager;
import com.welmerex.mobileark.crpto.api.FileMInterface;
import com.welmerex.evvevik.http.event.ReqSetmailBodyEvt;
import com.welmerex.evvevik.http.event.RspSetmailBodyEvt;
import com.welmerex.evvevik.main.Config;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.store.AttchmentInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.KAesUtil;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LinearAttachmentListCompont {
	public 	static final int ADDFILE = 10;
	private Activity activity;
	/**
	 * Rows in the order they were added; indexes used by getFullPathAt and getFileNameAt refer to
	 * this order.
	 */
	private List<FileDetail> fileList = new ArrayList<FileDetail>(0);
	private LinearLayout attachmentListLayout;
	private LayoutInflater inflater;
	private CustomDialog cDialog = null;
	
	public LinearAttachmentListCompont(Activity activity) {
		this.activity = activity;
		this.attachmentListLayout = (LinearLayout) activity.findViewById(ActivityUtil.getResourcesIdentifier(activity,
						"R.id.evvevik_attachmentlist_layout"));
		this.inflater = activity.getLayoutInflater();
	}


	public void addFile(String fullpath,String fileName) {
		FileDetail fd = new FileDetail();
		fd.fullPath = fullpath;
		fd.fileName = fileName;
		fileList.add(fd);
		addView(fd);
	}

	public int size() {
		return fileList.size();
	}

	/**
	 * No range check here, so an index outside 0..size()-1 makes List.get throw.
	 */
	public String getFullPathAt(int index) {
		return fileList.get(index).fullPath;
	}

	public String getFileNameAt(int index) {
		// Out-of-range indexes such as -1 or size() return an empty string instead of throwing.
		if(index>-1&&index<fileList.size()){
			return fileList.get(index).fileName;
		}
		return "";
	}
	
	/**
	 * 创建弹出框
	 * 
	 */
	private void onLoading(String msg){
		cDialog = new CustomDialog(this.activity,0);
		cDialog.setCancelable(true);
		cDialog.isBottom = true;
		
		cDialog.setMessage(msg);
		// This second call overrides the earlier setCancelable(true), so the back key cannot close
		// the dialog; it stays until dismissDialog runs from the upload Handler.
		cDialog.setCancelable(false);
		cDialog.show();
    }
	
	private void dismissDialog(){
		// Nulling the field makes repeated calls do nothing.
		if(cDialog!=null){
			cDialog.dismiss();
			cDialog=null;
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data,final String mailuaccout){
		//核心的附件添加
		String path = data.getStringExtra("filepath");
		//容错处理
		boolean needdelete = false;
		AttchmentInfo attchment = null;
		// A marked path such as "/dir/abc#####" becomes "/dir/abc", and "abc" is used as the
		// attachment id to look up stored info. If "/dir/abc" does not exist, it is decrypted from
		// the marked file and flagged for deletion once the upload replies.
		if (path != null && path.endsWith("#####")) {
			path = path.substring(0,path.lastIndexOf("#####"));
			String attchid = path.substring(path.lastIndexOf("/") + 1, path.length());
			attchment = Services.messageMng.getAttchmentInfoListByAttchId(attchid,-1,-1);
			FileMInterface fileMin = CryptoSDKManager.getInstance().getFileMInterface(activity);
			File unEncryFile = new File(path);
			if (!unEncryFile.exists()) {
				CryptoSDKManager.getInstance().getCryptoInterface().setPws(Global.encrykey);
				fileMin.decryptFile(path + "#####", unEncryFile.getPath());
				needdelete = true;
			}
		}
		
		final String filepath = path;
		final boolean deletetmpfile = needdelete;
		// Null paths and directories are ignored, and a path already listed is skipped before any
		// dialog opens.
		if ((filepath != null) && !new File(filepath).isDirectory()) {
			if(!containsPath(filepath)){
			onLoading(this.activity.getString(ActivityUtil.getResourcesIdentifier(activity,"R.string.evvevik_attchloading")));
			String account = ActivityUtil.getPreference(activity,
					AppConstants.currentMail, "");

			// Credentials for the request: the password is AES-encrypted; under SSO it is replaced
			// by the encrypted token and the account gets "@" plus the eid. If encryption throws,
			// the error is logged and the request still goes out with whatever password holds.
			String password = Services.accountMng
					.getAccountInfoListByAccountId(account).password; // 默认是企业邮箱
			// 添加附件统一方式。
			try {
				password = KAesUtil.encrypt("AES_KEY_16_CHARS",
						password);
				Config config = Global.getConfig();
				if (config != null && config.startsso) {
					String token = ActivityUtil.getPreference(
							activity, AppConstants.token, "");
					String eid = ActivityUtil.getPreference(activity,
							AppConstants.eid, "");
					password = KAesUtil.encrypt("AES_KEY_16_CHARS",
							token);
					account = account + "@" + eid;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.debugMessage("KAesUtil.encrypt erro===="
						+ e.getMessage());
			}

			final String filename ;
			if(attchment!=null){
				filename = attchment.filename;
			}else{
				// Without stored info, the last path segment names the upload, e.g.
				// "/sdcard/a/report.pdf" gives "report.pdf".
				filename = filepath.substring(filepath
						.lastIndexOf("/") + 1);
			}
			ReqSetmailBodyEvt reqAuth = new ReqSetmailBodyEvt(filename,
					filepath, account, password, mailuaccout);
			
			// Only what == 8 is handled, and success needs pms_exception equal to "0". The
			// temporary decrypted file is removed after either outcome, and the dialog is
			// dismissed in finally even if handling throws.
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					try {
						int ptype = msg.what;
						// 8: 附件上传结果
						if (ptype == 8) {
							RspSetmailBodyEvt evt = (RspSetmailBodyEvt) msg.obj;
							if(evt!=null&&"0".equals(evt.pms_exception)){
								addFile(evt.getAttchID(), filename);
								// addFile appends, so the last element is the row just created.
								fileList.get(fileList.size() - 1).srcPath = filepath;
								if(attachmentListLayout.getVisibility()==View.GONE){
									attachmentListLayout.setVisibility(View.VISIBLE);
									
								}
							}else{
								CharSequence error = activity.getResources().getText(ActivityUtil.getResourcesIdentifier(activity,"R.string.evvevik_attachment_upload_error")) ;
								Toast toast = Toast.makeText(activity, error,
										Toast.LENGTH_LONG);
								toast.show();
							}
							File atf = new File(filepath);
							if(atf.exists()&&deletetmpfile){
								atf.delete();
							}
						}
					} catch (Exception e) {
						Log.e(e.getMessage(), e);
					}finally{
						dismissDialog();
					}
				}
			};
			Services.setMailattch(reqAuth, handler);
			}
		}
	}

	private void addView(final FileDetail fd) {
		final View convertView = inflater.inflate(
				ActivityUtil.getResourcesIdentifier(activity,"R.layout.evvevik_attachmentlist_item"),
				null);
		TextView fileInfo = (TextView) convertView.findViewById(ActivityUtil.getResourcesIdentifier(activity,"R.id.attach_name"));
		ImageView fileType = (ImageView) convertView
				.findViewById(ActivityUtil.getResourcesIdentifier(activity,"R.id.attach_img"));
		ImageButton deleteButton = (ImageButton) convertView
				.findViewById(ActivityUtil.getResourcesIdentifier(activity,"R.id.btn_attach_delete"));
		if (fileInfo != null) {
			fileInfo.setText(fd.fileName);
		}
		if (fileInfo != null) {
			fileType.setImageDrawable(Utils.getDrawableByMimetype(activity,
					fd.fileName));
		}
		if (deleteButton != null) {
			// The tag ties the row's FileDetail to its view, so the listener removes both the list
			// entry and the row.
			deleteButton.setTag(new Item(fd, convertView));
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//判断附件是否可以删除 0代表添加 1代表删除
					 String attchupload=null;
					 if(Global.getGlobal().mailPolicy!=null){
						 attchupload=Global.getGlobal().mailPolicy.get(AppConstants.ATTCHUPLOAD);
					 }
					 // Deletion is blocked only when the policy value is exactly "0"; a missing
					 // policy or empty value allows it.
					 if(TextUtils.isEmpty(attchupload)||!"0".equals(attchupload)){
						Item item = (Item) v.getTag();
						fileList.remove(item.fd);
						attachmentListLayout.removeView(item.view);
						// Removing the last row hides the layout.
						if(fileList.size() == 0){
						if(attachmentListLayout.getVisibility() == View.VISIBLE){
							attachmentListLayout.setVisibility(View.GONE);
						}
					}
				}
			}});
			
		}
		attachmentListLayout.setVisibility(View.VISIBLE);
		attachmentListLayout.addView(convertView);
	}
	
	private boolean containsPath(String path){
		boolean temp = false;
		for(FileDetail fd:fileList){
			// Matches either the uploaded attachment id or the original picked path; srcPath is
			// null for rows added directly through addFile, which path.equals handles.
			if(fd.fullPath.equals(path) || path.equals(fd.srcPath)){
				temp = true;
				break;
			}
		}
		return temp;
	}
	
	public void setAttachmentLayoutVisibility(int visibility){
		// Guards against the layout not having been found in the activity.
		if(attachmentListLayout != null){
			attachmentListLayout.setVisibility(visibility);
		}
	}

	private static class FileDetail {
		public String fileName;
		public String fullPath;
		public String srcPath;
	}

	private static class Item {
		public Item(FileDetail fd, View view) {
			this.fd = fd;
			this.view = view;
		}

		public FileDetail fd;
		public View view;
	}

}
