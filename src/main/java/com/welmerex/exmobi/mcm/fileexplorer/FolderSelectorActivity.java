/*
 * Shows four storage choices and opens a file browser on the chosen one, then passes that
 * browser's result back to its own caller. The IM entry starts IMFileExplorerActivity on the
 * user's per-account IM folder. The other three start FolderExplorerActivity on the parent of the
 * system root directory, the first extra storage path, or the second. Each browser is started with
 * DocBiz.FILE_SELECTED_CALLBACK, and onActivityResult forwards only an OK result for that code,
 * finishing this screen so the selection reaches the caller in one step.
 */
package com.welmerex.exmobi.mcm.fileexplorer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.model.PersonInfo;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.ui.activity.app.BaseActivity;
import com.welmerex.exmobi.mcm.DocBiz;
import com.welmerex.mobiark.mdm.util.SDCardScanner;

import java.util.List;

/**
 * 选择要浏览的存储位置，并将选中的文件结果返回
 */
public class FolderSelectorActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Scanned once in onCreate. Index 0 backs the cache entry and index 1 backs the SD entry.
	 */
	private List<String> externalPaths;
	private View mobark_mcm_ex_imdir;
	private View mobark_mcm_ex_rootdir;
	private View mobark_mcm_ex_cachedir;
	private View mobark_mcm_ex_sddir;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
		setTitle(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_folder_all_file")));
		externalPaths = SDCardScanner.getExtSDCardPaths();
    }
    
    @Override
    public void initLayout() {
    	setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_mcm_folderselector"));
    }


    @Override
    public void findAllButton() {
    	super.findAllButton();
		showRightTxt(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_cancel")));
		showLeftBtnLayout();

		mobark_mcm_ex_imdir =  findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_mcm_ex_imdir"));
		mobark_mcm_ex_rootdir =  findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_mcm_ex_rootdir"));
		mobark_mcm_ex_cachedir =  findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_mcm_ex_cachedir"));
		mobark_mcm_ex_sddir =  findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_mcm_ex_sddir"));
    }

    @Override
    public void initButtonCallBack() {
    	super.initButtonCallBack();
		// A single listener, this activity, serves all four entries; onClick tells them apart by
		// view id.
		mobark_mcm_ex_imdir.setOnClickListener(this);
		mobark_mcm_ex_rootdir.setOnClickListener(this);
		mobark_mcm_ex_cachedir.setOnClickListener(this);
		mobark_mcm_ex_sddir.setOnClickListener(this);
		
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FolderSelectorActivity.this.finish();
			}
		});
    }

    @Override
	public void onClick(View v) {
    	 // Default target for the three storage entries; the IM branch replaces it with an
    	 // IMFileExplorerActivity intent.
    	 Intent intent = new Intent( FolderSelectorActivity.this,FolderExplorerActivity.class);
		if (v.getId()==ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_mcm_ex_imdir")) {
			Global global = Global.getInstance();
			PersonInfo person = global.getPersonInfo();
	       
			// The account names the subfolder: the root becomes the im_files system directory plus
			// "/" + account + "/".
			String account = person.getAccount();
			intent = new Intent( FolderSelectorActivity.this,IMFileExplorerActivity.class);
	        intent.putExtra(FolderExplorerActivity.PATH_PARAM, Utils.getSysDirectory("im_files")+"/"+account+"/");
	        intent.putExtra(FolderExplorerActivity.TITLE_PARAM, this.getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_mcm_ex_im")));
	        this.startActivityForResult(intent,DocBiz.FILE_SELECTED_CALLBACK);
		}else if (v.getId()==ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_mcm_ex_rootdir")) {
	        // Browsing starts at the parent of Environment.getRootDirectory(), one level above the
	        // system directory.
	        intent.putExtra(FolderExplorerActivity.PATH_PARAM, Environment.getRootDirectory().getParent());
	        intent.putExtra(FolderExplorerActivity.TITLE_PARAM, this.getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_mcm_ex_rom")));
	        this.startActivityForResult(intent,DocBiz.FILE_SELECTED_CALLBACK);
		}else if (v.getId()==ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_mcm_ex_cachedir")) {
			
			// Needs at least one path. With a null or empty list a toast appears and nothing is
			// started.
			if (externalPaths!=null && externalPaths.size()>0) {
				
				intent.putExtra(FolderExplorerActivity.PATH_PARAM, externalPaths.get(0));
		        intent.putExtra(FolderExplorerActivity.TITLE_PARAM, this.getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_mcm_ex_ram")));
		        this.startActivityForResult(intent,DocBiz.FILE_SELECTED_CALLBACK);
			}else {  
				showToast(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_folder_rom_not_available")));
			}
		}else if (v.getId()==ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_mcm_ex_sddir")) {
			
			// Needs at least two paths because it uses index 1. With fewer, a short toast appears
			// instead.
			if (externalPaths!=null && externalPaths.size()>1) {
				intent.putExtra(FolderExplorerActivity.PATH_PARAM, externalPaths.get(1));
		        intent.putExtra(FolderExplorerActivity.TITLE_PARAM, this.getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_mcm_ex_sd")));
		        this.startActivityForResult(intent,DocBiz.FILE_SELECTED_CALLBACK);
			}else {  
				Toast.makeText(this, ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_folder_sdcard_not_available")), Toast.LENGTH_SHORT).show();	
			}
		}
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The child's Intent, which carries the "data_callback" path list, is passed on unchanged.
		// Cancelled or other results leave the selector open so another location can be picked.
		if (resultCode == RESULT_OK&&requestCode==DocBiz.FILE_SELECTED_CALLBACK) {
			this.setResult(RESULT_OK, data);
			this.finish();
		}
	}
    
	@Override
	public void initHandler(Message msg) {
		
	}

	
}
