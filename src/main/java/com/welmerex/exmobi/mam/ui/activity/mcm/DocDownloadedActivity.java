/*
 * Screen listing downloaded documents, with a count and an empty-state note filled from
 * DocDownloadedListAdapter. Each time the screen resumes, it removes the temporary document
 * download directory.
 */
package com.welmerex.exmobi.mam.ui.activity.mcm;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.ui.activity.app.BaseActivity;
import com.welmerex.exmobi.mam.ui.adapter.mcm.DocDownloadedListAdapter;

import java.io.File;

public class DocDownloadedActivity extends BaseActivity {
	
	private static final String TAG = DocDownloadedActivity.class.getSimpleName();
	
	DocDownloadedListAdapter adapter;
	ListView mobark_docresult_listview;
	View note_layout;	
	TextView result_txt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(this.getResources().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_downloaded_title")));
		
		refreshData();
	}
	
	@Override
	public void initLayout() {
		setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_docdownloaded"));
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		
		// The note layout is the empty-state view that refreshData shows when there are no items.
		note_layout = findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_note_layout"));
		result_txt = (TextView)findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_result_txt"));
		
		mobark_docresult_listview=(ListView)findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_docresult_listview"));
		
		// The adapter is attached here, so refreshData depends on findAllButton having run first.
		adapter = new DocDownloadedListAdapter(this);
		mobark_docresult_listview.setAdapter(adapter);
		
		showLeftBtnLayout();
	}
	
	/**
	 * Example: 5 items shows "5" and hides the note. 0 items shows "0" and shows the note.
	 */
	public void refreshData(){
		int count=adapter.getCount();
		if(count>0){
			result_txt.setText(count+"");
			note_layout.setVisibility(View.GONE);
		}else{
			result_txt.setText("0");
			note_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
	}

	@Override
	public void initHandler(Message msg) {
		int msgno = msg.what;
		switch(msgno){
		
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so temporary documents do not outlive a visit
		// to another screen.
		delTmpFiles();
	}
	
	//重命名并删除临时文档目录
	private void delTmpFiles(){
		String tmpDIr = Utils.getLocalDownDocTmpDirectory();
		File oriFile = new File(tmpDIr);
		// The directory is renamed to its path plus the current milliseconds before deletion. This
		// frees the original path at once, while the old contents are removed under the new name.
		File to = new File(tmpDIr+System.currentTimeMillis());
		oriFile.renameTo(to);
		FileUtils.deleteFolder(to);
	}
}
