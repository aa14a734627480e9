/*
 * Shows the properties of one document in a window that is 70% of the screen width, centred, and
 * closed by a touch outside it. onCreate reads the "doc" intent extra and picks one of two ways to
 * fill the rows. A DocumentList fills every row. A DocDownloadItem hides the folder, creator and
 * description rows, relabels the time row and fills only name, time and size. Both ways write into
 * the TextView fields that findAllButton looks up, so findAllButton must have run before the extra
 * is handled.
 */
package com.welmerex.exmobi.mam.ui.activity.mcm;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.obj.DocumentList;
import com.welmerex.exmobi.mam.ui.activity.app.BaseActivity;
import com.welmerex.exmobi.mcm.DocDownloadItem;

import java.io.Serializable;

@SuppressLint("NewApi")
public class DocPropertyActivity extends BaseActivity{
	/**
	 * Set only when the extra is a DocumentList, and downloadItem then stays null. Both stay null
	 * if the extra is missing or of another type.
	 */
	private DocumentList doc;
	private DocDownloadItem downloadItem;
	private TextView mobark_f_wjm_txt;
	private TextView mobark_f_wjj_txt;
	private TextView mobark_f_scr_txt;
	private TextView mobark_f_scsj_txt;
	private TextView mobark_f_dx_txt;
	private TextView mobark_f_zy_txt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  
        // The cast truncates, so a 1080-pixel-wide display gives 756.0 and a window width of 756;
        // the window height is left as it was.
        p.width = (int) (d.getWidth() * 0.7);    //宽度为屏幕的70%
        getWindow().setAttributes(p);     
        getWindow().setGravity(Gravity.CENTER);  
        setFinishOnTouchOutside(true); //设置点击当前界面外部 关闭界面
        
        // An extra that is null or of neither type matches no branch, so every row keeps the text
        // the layout defines.
        Serializable datas = getIntent().getSerializableExtra("doc");
        if(datas instanceof DocumentList){
        	doc=(DocumentList)datas;
        	refreshView();
        } else if(datas instanceof DocDownloadItem){
        	downloadItem=(DocDownloadItem)datas;
        	refreshDownloadedView();
        }
	}
	
	private void refreshView(){
		if(doc!=null){
			// The type is appended after a dot, so name "report" and type "pdf" show as
			// "report.pdf".
			mobark_f_wjm_txt.setText(doc.getDocumentname()+"."+doc.getType());
			mobark_f_wjj_txt.setText(doc.getFoldername());
			mobark_f_scr_txt.setText(doc.getDocumentcreater());
			mobark_f_scsj_txt.setText(doc.getCreatetime());
			String fileSize = doc.getNetSize();
			// An empty size leaves the size row with its layout text instead of blanking it.
			if (!StringUtils.isEmpty(fileSize)) {
				mobark_f_dx_txt.setText(fileSize);
			}
			mobark_f_zy_txt.setText(doc.getDocumentdesc());
		}
	}
	
	private void refreshDownloadedView(){
		// A downloaded item has no folder, creator or description to show, so those rows are
		// removed with GONE rather than left empty.
		findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_wjj_layout")).setVisibility(View.GONE);
		findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_scr_layout")).setVisibility(View.GONE);
		findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_scr_layout")).setVisibility(View.GONE);
		findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_zy_layout")).setVisibility(View.GONE);
		// The time row's label is swapped to the creation-time string, and the row is then filled
		// with the item's completion time.
		TextView mobark_f_scsj_label = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_scsj_label"));
		mobark_f_scsj_label.setText(getResources().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_property_creat_time")));
		if(downloadItem!=null){
			mobark_f_wjm_txt.setText(downloadItem.getDocumentname()+"."+downloadItem.getType());
			mobark_f_scsj_txt.setText(downloadItem.getCompletetime());
			String fileSize = downloadItem.getFileSize();
			if (!StringUtils.isEmpty(fileSize)) {
				mobark_f_dx_txt.setText(fileSize);
			}
		}
	}
	
	@Override
	public void initHandler(Message msg) {
	}

	@Override
	public void initLayout() {
		setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_docproperty"));
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		mobark_f_wjm_txt = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_wjm_txt"));
		mobark_f_wjj_txt = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_wjj_txt"));
		mobark_f_scr_txt = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_scr_txt"));
		mobark_f_scsj_txt = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_scsj_txt"));
		mobark_f_dx_txt = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_dx_txt"));
		mobark_f_zy_txt = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_f_zy_txt"));
		// Lets a long description scroll inside its own TextView.
		mobark_f_zy_txt.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	@Override
	public void initButtonCallBack() {
	}

}
