/*
 * Lets the user browse a directory tree that starts at a caller-supplied root and cannot go above
 * it, tick files, and return their absolute paths. onCreate reads the root, title and path-bar
 * flag from the intent, then refreshView lists currentPath and refreshTitleView picks the title.
 * Tapping a directory moves currentPath down one level, while onBackPressed and the title bar's
 * back controls move it up until it equals root; a press at root closes the screen. The OK button
 * puts the adapter's selected files, as path strings, under "data_callback" and finishes with
 * RESULT_OK, while the right title button finishes with no result.
 */
package com.welmerex.exmobi.mcm.fileexplorer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.ui.activity.app.BaseActivity;
import com.welmerex.exmobi.mam.ui.adapter.mcm.FileListExAdapter;
import com.welmerex.exmobi.mcm.view.FileComparator;
import com.welmerex.exmobi.mcm.view.NoHiddenFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 文件选择器，可逐级浏览目录并选择文件
 */
public class FolderExplorerActivity extends BaseActivity{

    /**
     * Intent extra keys read in onCreate; FolderSelectorActivity fills PATH_PARAM and TITLE_PARAM
     * before starting this screen.
     */
    public static final String PATH_PARAM = "root";
    public static final String TITLE_PARAM = "title";
    

    public static final String SHOWPATH_PARAM = "isShowPathTv";
    
    
    
    /**
     * Reused for every directory shown: refreshData clears and refills this same list instead of
     * allocating a new one.
     */
    private ArrayList<File> data = new ArrayList<File>(); 
    boolean isShowPathTv = true;
    
  
    private View mobark_file_folder_path;
    private TextView tvPath ;
    private TextView tvTip;
    private ListView lvContent;
    private TextView tvTotal;
    private  Button btnOK;

    private String root; // 文件默认根目录 （不可上溯）
    /**
     * Directory being listed. It starts at root and changes only through directory taps and
     * onBackPressed.
     */
    private String currentPath;
    private FileListExAdapter adapter;

    /**
     * onCreate always overwrites this with the TITLE_PARAM extra, and that value is what
     * refreshTitleView shows at the root.
     */
    String title = ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_folder_all_file"));
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = getIntent().getStringExtra(PATH_PARAM);
        currentPath = root;
        isShowPathTv = getIntent().getBooleanExtra(SHOWPATH_PARAM, true);//是否显示 路径状态条
        title = getIntent().getStringExtra(TITLE_PARAM);
        // These calls use the views and adapter assigned in findAllButton, so those must already
        // be set by the time super.onCreate returns.
        showPathView(isShowPathTv);
        refreshView();
        refreshTitleView();
    }
    private void showPathView(boolean isShow){
    	// This only ever hides the bar; when the flag is true, the bar keeps the visibility the
    	// layout gives it.
    	if(!isShow){
    		mobark_file_folder_path.setVisibility(View.GONE);
    	}
    }
    
    @Override
    public void initLayout() {
    	setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_mcm_folderexplorer"));
    }
    
    @Override
    public void findAllButton() {
    	super.findAllButton();
    	showLeftBtnLayout();
    	showRightTxt(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_cancel")));
    	
    	mobark_file_folder_path = this.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_file_folder_path"));
    	tvPath = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_tv_mobark_file_folder_path"));
    	tvTip = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_tv_mobark_file_folder_tip"));
    	lvContent = (ListView)findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_lv_mobark_file_folder_content"));
    	tvTotal = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_tv_mobark_file_folder_total"));
    	btnOK = (Button)findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_btn_mobark_file_folder_ok"));
        // One adapter is shared by the list view, refreshView and the OK button's selection
        // lookup.
        adapter = new FileListExAdapter(this);
        lvContent.setAdapter(adapter);
    }
    
    @Override
      public void initButtonCallBack() {
    	super.initButtonCallBack();
    	
    	 lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	        
    	        @Override
    	        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
    	            File file = (File) adapter.getItemAtPosition(position);
    	            // A tapped directory becomes currentPath. The list and title are then redrawn,
    	            // and the title switches to the back string because currentPath no longer
    	            // equals root.
    	            if (file.isDirectory()) {
    	                currentPath = file.getAbsolutePath();
    	    
    	                refreshView();
    	                refreshTitleView();
    	            } else {
    	            	// Files are not opened. The tap is passed on as a click on the row's
    	            	// toggle, so tapping anywhere on the row has the same effect as tapping
    	            	// the toggle; rows without that view are skipped.
    	            	ToggleButton ivFileChecked =  (ToggleButton) v.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_iv_mobark_file_folder_list_item_checked"));
    	            	if (ivFileChecked!=null) {
    	            		ivFileChecked.performClick();
    	            	}
    	            }
    	        }
    	    });
    	 
    	    // The cancel button finishes without calling setResult, so the caller receives
    	    // RESULT_CANCELED.
    	    mobark_righttitle.setOnClickListener(new View.OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {

  				FolderExplorerActivity.this.finish();
  			}
  		});
          // The title text and the back image both go through onBackPressed, so they climb one
          // level instead of closing unless already at root.
          titleText.setOnClickListener(
        		  new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
					onBackPressed();

							
						}
					});
          backImage.setOnClickListener(
        		  new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onBackPressed();
							
						}
					});
          
          

    	    
    	    btnOK.setOnClickListener(new View.OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {
  				ArrayList<File> selectDatas = adapter.getSelectData();
  				// A null or empty selection shows a toast and keeps the screen open.
  				if (selectDatas==null||selectDatas.size()==0) {
  					showToast(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_select_doconly")));
				}else {
  					
  					// Selected files are turned into absolute path strings so they can travel in
  					// the result Intent as a serializable ArrayList.
  					ArrayList<String>    	mStringDatas = new ArrayList<String>();
  					for (File file: selectDatas) {
  						mStringDatas.add(file.getAbsolutePath());
  					}
  					Intent intent = new Intent();
  					intent.putExtra("data_callback", mStringDatas);
  					FolderExplorerActivity.this.setResult(RESULT_OK, intent);
  					FolderExplorerActivity.this.finish();
				}
  			
  			}
  		});
    	}
    
   

    
    
    /**
     * Rebuilds the list for currentPath. tvTip becomes visible when the adapter is empty, which
     * covers a missing, unreadable or empty directory, because getFileList returns null in all
     * three cases. INVISIBLE keeps the tip's space in the layout.
     */
    private void refreshView() {
        refreshData();
        adapter.addData(data);
        adapter.notifyDataSetChanged();

        if (adapter.getCount() == 0) {
            tvTip.setVisibility(View.VISIBLE);
        } else {
            tvTip.setVisibility(View.INVISIBLE);
        }
        
        tvPath.setText(currentPath);
    }

    /**
     * At root this shows the caller's title; below root it shows the back string. tvTotal is
     * cleared in both cases.
     */
    private void refreshTitleView() {
        if (currentPath.equals(root)) {
            setTitle(title);
            tvTotal.setText("");
        } else {
            setTitle(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_folder_back")));
            tvTotal.setText("");
        }
    }

    private void refreshData() {
        data.clear();
        List<File> fileList = getFileList(currentPath);
        if (fileList != null) {
            data.addAll(fileList);
        }
    }

    /**
     * Returns null, not an empty list, when the path does not exist, when listFiles fails, or when
     * nothing passes NoHiddenFileFilter. Arrays.asList wraps the array, so FileComparator sorts it
     * in place, and the returned list has a fixed size.
     */
    private List<File> getFileList(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return null;
        }

        File[] fileArray = dir.listFiles(new NoHiddenFileFilter());
        if (fileArray == null || fileArray.length == 0) {
            return null;
        }

        List<File> list = Arrays.asList(fileArray);
        Collections.sort(list, new FileComparator());
        return list;
    }

    @Override
    public void onBackPressed() { // like file explorer
        // Example: with root "/sdcard/docs", a currentPath of "/sdcard/docs/a/b" becomes
        // "/sdcard/docs/a". Two presses reach root, and the next press closes the activity.
        // refreshTitleView runs after either branch.
        if (!currentPath.equals(root)) {
            File file = new File(currentPath);
            currentPath = file.getParentFile().getAbsolutePath();
            refreshView();
        } else {
            super.onBackPressed();
        }

        refreshTitleView();
    }
	@Override
	public void initHandler(Message msg) {
		
	}
}
