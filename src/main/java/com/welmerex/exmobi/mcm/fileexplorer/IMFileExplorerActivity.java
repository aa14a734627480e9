/*
 * Collects every file beneath a given root, recursing into all subfolders, and lists them flat so
 * the user can tick files and return their paths. onCreate starts a worker thread that fills data
 * through scanSingleFolder and then sends MSG_LOAD_DONE. initHandler hands data to the adapter
 * only on that message, so the list is read after the scan has finished writing it. onBackPressed
 * raises isPause to cut a running scan short, and the OK button returns the selected absolute
 * paths under "data_callback" with RESULT_OK.
 */
package com.welmerex.exmobi.mcm.fileexplorer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.ui.activity.app.BaseActivity;
import com.welmerex.exmobi.mam.ui.adapter.mcm.FileListExAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IMFileExplorerActivity extends BaseActivity{

	private static final String TAG=IMFileExplorerActivity.class.getSimpleName();
	/**
	 * The only message code initHandler acts on; it is sent once, when the scan ends.
	 */
	private final static int MSG_LOAD_DONE = 0x05;
	/**
	 * Set by onBackPressed and checked by scanSingleFolder on each entry, so a running scan stops
	 * early once the user leaves.
	 */
	boolean isPause=false;
	private FileListExAdapter adapter;
    private ListView lvContent;
    private  Button btnOK;
	/**
	 * Written only by the scan thread until MSG_LOAD_DONE is sent, then read by initHandler.
	 */
	private ArrayList<File> data = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
		setTitle(getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_mcm_ex_im")));
		// "root" is the same key as FolderExplorerActivity.PATH_PARAM, which
		// FolderSelectorActivity uses when starting this screen.
		final String folder = getIntent().getStringExtra("root");
		//递归扫描目录下的所有文件
		// The scan runs off the main thread; MSG_LOAD_DONE then fills the list on the main thread.
		new Thread(){
			@Override
			public void run() {
				scanSingleFolder(folder, data, IMFileExplorerActivity.this);
				getmHandler().sendEmptyMessage(MSG_LOAD_DONE);
			}
		}.start();
    }
    
    @Override
    public void initLayout() {
    	setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_mcm_imexplorer"));
    }


    @Override
    public void findAllButton() {
    	super.findAllButton();
    	showLeftBtnLayout();
    	showRightTxt(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_cancel")));
    	lvContent = (ListView)findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_lv_mobark_file_folder_content"));
    	adapter = new FileListExAdapter(this);
        lvContent.setAdapter(adapter);
    	btnOK = (Button)findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_btn_mobark_file_folder_ok"));
    }

    @Override
    public void initButtonCallBack() {
    	super.initButtonCallBack();
    	mobark_righttitle.setOnClickListener(new View.OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {

  				IMFileExplorerActivity.this.finish();
  			}
  		});
    	 
    	btnOK.setOnClickListener(new View.OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {
  				ArrayList<File> selectDatas = adapter.getSelectData();
  				if (selectDatas==null||selectDatas.size()==0) {
  					
  					showToast(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_select_doconly")));
				}else {
  					
  					ArrayList<String>    	mStringDatas = new ArrayList<String>();
  					for (File file: selectDatas) {
  						mStringDatas.add(file.getAbsolutePath());
  					}
  					Intent intent = new Intent();
  					intent.putExtra("data_callback", mStringDatas);
  					IMFileExplorerActivity.this.setResult(RESULT_OK, intent);
  					IMFileExplorerActivity.this.finish();
				}
  			
  			}
  		});
    	 lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   	        
   	        @Override
   	        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
   	            File file = (File) adapter.getItemAtPosition(position);
   	            // Only files toggle their row's check button; taps on anything else do nothing.
   	            if (file.isFile()) {
   	              
   	                	ToggleButton ivFileChecked =  (ToggleButton) v.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_iv_mobark_file_folder_list_item_checked"));
 	            	if (ivFileChecked!=null) {
 	            		ivFileChecked.performClick();
 	            	}
   	            }
   	        }
   	    });
    }
    
   	 
   	 

	@Override
	public void initHandler(Message msg) {
		if (msg.what == MSG_LOAD_DONE) {
			adapter.addData(data);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Depth-first: files are added in the order listFiles returns them, and each subdirectory is
	 * scanned as soon as it is met. Example: a root listed as a.txt, sub/ (holding b.txt), c.txt
	 * yields a.txt, b.txt, c.txt. When listFiles returns null, as for an unreadable path or a
	 * non-directory, the name is logged and nothing is added.
	 */
	public void scanSingleFolder(String dir, List<File> listFile, Context context) {
		
		L.d(TAG, dir);
		File currDir = new File(dir);
		
		File[] files = currDir.listFiles();
		if(files != null){
			int length = files.length;
			for (int i = 0; i < length && !isPause; i++) {
				File file = files[i];
				if (!file.isDirectory()) {
					String fileName = file.getName().toLowerCase();
					boolean fileFilter = fileFilter(fileName);
					if (fileFilter) {
						listFile.add(file);
					}

				} else {
					// Returning here keeps a new subtree from being scanned after back was
					// pressed; the loop condition covers the file entries.
					if(isPause){
						return;
					}
					String folderName = file.getName().toLowerCase();
					boolean folderFilter = folderFilter(folderName);
					if(folderFilter){
						String fileAbsolutePath = file.getPath();
						scanSingleFolder(fileAbsolutePath, listFile, context);
					}
					
				}
			}
		}else{
			L.e(TAG,  currDir.getName()+" is null");
		}
	}
	
	// 目前接受所有文件
	private static boolean fileFilter(String fileName) {
		return true;
	}
	
	// 目前扫描所有子目录
	private static boolean folderFilter(String folderName) {
		return true;
	}

	@Override
	public void onBackPressed() {
		// Set before calling super so a running scan stops at its next check.
		isPause=true;
		super.onBackPressed();
	}
	
	
	
}
