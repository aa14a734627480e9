/*
 * Lets the user pick a destination folder in a cloud document library, then moves, copies or saves
 * shared files into it. On start it reads the items, library type and operation from the launching
 * intent and posts a message that requests the folder tree. The reply supplies a root id and a map
 * from folder id to child folders. Navigation keeps flist as a path from the root to the current
 * folder: tapping a row pushes onto it, back pops it, and picking a breadcrumb entry cuts it back.
 * The list shows the map's children of the last path entry, and confirming sends the move/copy or
 * save-share request with that entry as destination. Requests and replies both pass through
 * initHandler, and a successful reply ends the activity with RESULT_OK and the operation ordinal.
 */
package com.welmerex.exmobi.mam.ui.activity.mcm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.obj.DocumentList;
import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.ui.activity.app.BaseActivity;
import com.welmerex.exmobi.mam.ui.adapter.mcm.DirListAdapter;
import com.welmerex.exmobi.mam.ui.adapter.mcm.FolderListAdapter;
import com.welmerex.exmobi.mcm.event.DocumentsOperatorEvent;
import com.welmerex.exmobi.mcm.event.FolderList;
import com.welmerex.exmobi.mcm.event.GetFolderListEvent;
import com.welmerex.exmobi.mcm.event.GetFolderListRsp;
import com.welmerex.exmobi.mcm.event.SaveShareFilesEvent;
import com.welmerex.exmobi.mcm.event.SaveShareFilesRsp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 云库选择文件夹
 */
public class FolderListActivity extends BaseActivity {
    private static final String TAG = FolderListActivity.class.getSimpleName();

    /**
     * Local message codes handled in the same switch in initHandler as the ResponseMsg command
     * codes, so they must differ from those codes or the case labels would clash.
     */
    private static final int GETFOLDERLIST_MSGNO = 5004;
    
    private static final int OP_MSGNO = 4006;
    
    private static final int UPLOAD_MSGNO = 4007;

    /**
     * Intent extra key holding an OP ordinal; read in onCreate to choose the operation and written
     * back into the result intent on success.
     */
    public static final String OP_FLAG = "op_flag";
    
    /**
     * Intent extra key for the library type string; an absent or empty value keeps the enterprise
     * default.
     */
    public static final String TYPE_FLAG = "type_flag";
    
    /**
     * Set when the folder list request is sent and cleared when its reply arrives.
     */
    boolean isRequestActive = false;
    /**
     * 可点击文件夹层级
     */
    private TextView mobark_filelist_dir;

    /**
     * 文件夹列表
     */
    private ListView mobark_docdir_list;

    /**
     * 文件列表
     */
    private ListView mobark_doc_list;

    /**
     * 文件夹列表辅助层
     */
    private View mobark_docdir_other_layout;

    /**
     * 文件夹列表布局
     */
    private View mobark_docdir_list_layout;
    
    private FolderListAdapter adapter;
    
    private DirListAdapter dirListAdapter;
    
    /**
     * Path from the root to the folder now shown; index 0 is the root added by initFlist, and the
     * last entry is the current folder and the destination used on confirm.
     */
    private ArrayList<FolderList> flist = new ArrayList<FolderList>();
    /**
     * Folder id to its child folders, replaced by each successful folder list reply; null until
     * then.
     */
    private HashMap<String, ArrayList<FolderList>> maps = null;
    
    /**
     * 底部确认栏
     */
    private View mobark_activity_doc_bottombar_layout;

    /**
     * 确定按钮
     */
    private View mobark_ok_btn;

    /**
     * Share id and password, read only when the operation is OP_UPLOAD and passed on to the
     * save-share request.
     */
    String shareid;
    String passwd;
    /**
     * Items the operation acts on, taken from the "datas" extra and sent with every request; stays
     * empty if the extra is absent.
     */
    ArrayList<Object> obj = new ArrayList<Object>();
    
    private String rootFolderId = null;
    
    /**
     * Defaults used when the intent carries no valid operation or no type.
     */
    DocumentsOperatorEvent.OP op = DocumentsOperatorEvent.OP.OP_MOVE;
    String type = DocumentList.FILE_TYPE.ENTERPRISE.getValue();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs with flist still empty, and size 0 differs from 1, so the breadcrumb bar is shown
        // with empty text until the reply arrives; the views must already be bound at this point.
        refreshDirLayout();
        
        setTitle("");
        
        Serializable datas = getIntent().getSerializableExtra("datas");
        if(datas != null)
        	obj = (ArrayList<Object>)datas;

        String typeFlag = getIntent().getStringExtra(TYPE_FLAG);
        if(StringUtils.isNotEmpty(typeFlag)){
        	type = typeFlag;
        }
        
        // An ordinal that matches none of the three branches leaves op at OP_MOVE, the same as a
        // missing extra.
        int opOrdinal = getIntent().getIntExtra(OP_FLAG, DocumentsOperatorEvent.OP.OP_MOVE.ordinal());
        
        if(opOrdinal == DocumentsOperatorEvent.OP.OP_MOVE.ordinal()){
        	op = DocumentsOperatorEvent.OP.OP_MOVE;
        }else if(opOrdinal == DocumentsOperatorEvent.OP.OP_COPY.ordinal()){
        	op = DocumentsOperatorEvent.OP.OP_COPY;
        }
        else if(opOrdinal == DocumentsOperatorEvent.OP.OP_UPLOAD.ordinal()){
        	op = DocumentsOperatorEvent.OP.OP_UPLOAD;
        }
        
        if(op == DocumentsOperatorEvent.OP.OP_UPLOAD){
        	shareid = getIntent().getStringExtra("data_shareid");
            passwd = getIntent().getStringExtra("data_pwd");
        }
        
        // Posted rather than sent directly, so the request runs through initHandler, where its
        // reply is also handled.
        getmHandler().sendEmptyMessage(GETFOLDERLIST_MSGNO);
    }
    @Override
    public void findAllButton() {
        super.findAllButton();
        
        showLeftBtnLayout();
        
        mobark_img_second.setImageResource(ResManager
                .getInstance()
                .getResourcesIdentifier(
                        "R.drawable.exmobi_mam_sdk_doc_menu_selector"));

        
        mobark_docdir_list_layout = findViewById(ResManager
                .getInstance()
                .getResourcesIdentifier(
                        "R.id.exmobi_mam_sdk_docdir_list_layout"));

        mobark_filelist_dir = (TextView) findViewById(ResManager
                .getInstance()
                .getResourcesIdentifier(
                        "R.id.exmobi_mam_sdk_filelist_dir"));
        
        mobark_docdir_other_layout = findViewById(ResManager
                .getInstance()
                .getResourcesIdentifier(
                        "R.id.exmobi_mam_sdk_docdir_other_layout"));

        mobark_docdir_list = (ListView) findViewById(ResManager
                .getInstance()
                .getResourcesIdentifier(
                        "R.id.exmobi_mam_sdk_docdir_list"));
        // Feeds the breadcrumb dropdown, one row per path level.
        dirListAdapter = new DirListAdapter(this);
        mobark_docdir_list.setAdapter(dirListAdapter);
        
        mobark_doc_list = (ListView) findViewById(ResManager
                .getInstance()
                .getResourcesIdentifier(
                        "R.id.exmobi_mam_sdk_doc_list"));
        // Feeds the main list with the child folders of the current folder.
        adapter = new FolderListAdapter(this);
        mobark_doc_list.setAdapter(adapter);

        mobark_activity_doc_bottombar_layout = findViewById(ResManager
                .getInstance()
                .getResourcesIdentifier(
                        "R.id.exmobi_mam_sdk_activity_doc_bottombar_layout"));

        mobark_ok_btn = findViewById(ResManager
                .getInstance()
                .getResourcesIdentifier(
                        "R.id.exmobi_mam_sdk_ok_btn"));
    }

    @Override
    public void initButtonCallBack() {
    	findViewById(ResManager
                .getInstance()
                .getResourcesIdentifier(
                        "R.id.exmobi_mam_sdk_cancel_btn")).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
    	
    	backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
    	
    	// Toggles the breadcrumb dropdown; opening it refills it from the current path so it lists
    	// every level from the root to the current folder.
    	mobark_filelist_dir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isVisible = isDocDirListViewShow();

		        if(isVisible){
		        	showDocDirList(View.GONE);
		        }else{
		        	showDocDirList(View.VISIBLE);
		        	dirListAdapter.setDatas(flist);
	            	dirListAdapter.notifyDataSetChanged();
		        }
			}
		});
    	
    	// Tapping the dimmed area outside the dropdown closes it and clears the tint.
    	this.mobark_docdir_other_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isVisible = isDocDirListViewShow();
				if(isVisible){
					showDocDirList(View.GONE);
				}
				
				changeBottomVis(View.GONE);
				changeTopBg(View.GONE);
			}
		});
    	
    	mobark_docdir_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object o = parent.getItemAtPosition(position);
				if(o instanceof FolderList){
					final FolderList fl = (FolderList)o;
					// Cuts the path back so the chosen ancestor becomes the current folder. For
					// example, with path [Root, A, B], picking A (index 1) removes entries until
					// size is 2, leaving [Root, A]. Picking the last entry removes nothing and
					// leaves the title as it is.
					int index = flist.indexOf(fl);
					if(index != -1){
						int endindex = flist.size() - 1;
						if(index < endindex){
							while(flist.size() > index + 1){
								flist.remove(index + 1);
							}
							setTitle(fl.getFoldername());
						}
						// Shows the chosen folder's children, looked up by its id in the map.
						adapter.setData(maps.get(fl.getFolderid()));
					}
				}
				
				showDocDirList(View.GONE);
				refreshDirLayout();
			}
		});
    	
    	mobark_doc_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object o = parent.getItemAtPosition(position);
				if(o instanceof FolderList){
					FolderList fl = (FolderList)o;
					// Pushing the folder before refreshDirLayout makes the breadcrumb include it;
					// the list then switches to that folder's children from the map.
					doFolderClick(fl);
					
					refreshDirLayout();
					
					ArrayList<FolderList> data2show = maps.get(fl.getFolderid());
					adapter.setData(data2show);
					adapter.notifyDataSetChanged();
				}
			}
		});
    	
    	mobark_ok_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The destination is the last path entry and it must allow management, otherwise a
				// no-permission toast is shown; an empty path, meaning no root came back, shows a
				// no-folder toast instead.
				if(flist.size() > 0){
					FolderList fl = flist.get(flist.size() - 1);
					if(fl.isManageFolder()){
						// Upload goes through the save-share request; move and copy go through the
						// documents operator request.
						if(op == DocumentsOperatorEvent.OP.OP_UPLOAD){
							getmHandler().sendEmptyMessage(UPLOAD_MSGNO);
						}else
							getmHandler().sendEmptyMessage(OP_MSGNO);
					}else{
						showToast(ResManager.getInstance()
		                        .getString(
		                                ResManager.getInstance()
		                                        .getResourcesIdentifier(
		                                                "R.string.exmobi_mam_sdk_doc_enterprise_no_permission")));
					}
				}else{
					showToast(ResManager.getInstance()
	                        .getString(
	                                ResManager.getInstance()
	                                        .getResourcesIdentifier(
	                                                "R.string.exmobi_mam_sdk_doc_share_no_folder")));
				}
			}
		});
    }
    
    public void doFolderClick(FolderList f){
    	flist.add(f);
    	setTitle(f.getFoldername());
    }
    
    /**
     * Shows or hides the dropdown and its overlay together and tints the container to match, so
     * all three stay in step.
     */
    private void showDocDirList(int visibity) {
        mobark_docdir_list.setVisibility(visibity);
        mobark_docdir_other_layout.setVisibility(visibity);

        changeTopBg(visibity);
    }

    /**
     * Changes only the overlay's visibility.
     */
    private void changeBottomVis(int visibity) {
    	mobark_docdir_other_layout.setVisibility(visibity);
    }
    
    /**
     * Any value other than VISIBLE, such as GONE or INVISIBLE, selects the fully transparent
     * colour.
     */
    private void changeTopBg(int visibity) {
        if(visibity == View.VISIBLE){
        	mobark_docdir_list_layout.setBackgroundColor(getResources().getColor(ResManager.getInstance()
	                .getResourcesIdentifier(
	                        "R.color.exmobi_mam_sdk_color_half_transparent")));
        }else{
        	mobark_docdir_list_layout.setBackgroundColor(getResources().getColor(ResManager.getInstance()
	                .getResourcesIdentifier(
	                        "R.color.exmobi_mam_sdk_transparent")));
        }
    }

    /**
     * Returns false before the list view is bound, so callers then treat the dropdown as closed.
     */
    private boolean isDocDirListViewShow() {
        return (mobark_docdir_list != null && mobark_docdir_list
                .getVisibility() == View.VISIBLE);
    }
    @Override
    public void initHandler(Message msg) {
        switch (msg.what) {

            case GETFOLDERLIST_MSGNO:
            	// Requests the folder tree for the chosen items and library type; the reply object
            	// carries the same type.
            	isRequestActive = true;
                showProgressBar();
            	GetFolderListEvent req = new GetFolderListEvent();
            	req.setDatas(obj);
            	req.setType(type);
            	
        	    GetFolderListRsp rsp = new GetFolderListRsp();
        	    rsp.setType(type);
        	    sendHttpMsg(req,rsp);
                break;
                
            // 文件夹列表请求返回
            case ResponseMsg.CMD_GetFolderlist:
            	isRequestActive = false;
            	hideProgressBar();
            	if(msg.obj instanceof GetFolderListRsp){
            		GetFolderListRsp r = (GetFolderListRsp)msg.obj;
            		if(r.isOK()){
            			// rootFolderId is stored even when empty, but the root only enters the
            			// path when both its id and name are non-empty; without it flist stays
            			// empty and confirm reports no folder.
            			rootFolderId = r.getFolderrootid();
            			if(StringUtils.isNotEmpty(r.getFolderrootid()) && StringUtils.isNotEmpty(r.getFolderrootname())){
            				initFlist(r.getFolderrootid(), r.getFolderrootname());
            			}
            			
            			if(StringUtils.isNotEmpty(r.getFolderrootname()))
            				setTitle(r.getFolderrootname());
            			// The list starts at the root's children, looked up in the new map by root
            			// id.
            			maps = r.getfMap();
            			if(maps != null){
            				ArrayList<FolderList> data2show = maps.get(r.getFolderrootid());
            				adapter.setData(data2show);
            				adapter.notifyDataSetChanged();
            			}
            		}else{
            			showToast(r.getResultmessage());
            		}
            		
            		// Runs on failure too; after a success the path holds only the root, so the
            		// breadcrumb bar is hidden.
            		refreshDirLayout();
            	}
            break;
                
            case OP_MSGNO:
            {	
            	showProgressBar();
            	DocumentsOperatorEvent opE = new DocumentsOperatorEvent();
            	opE.setOp(op);
        	    opE.setDatas(obj);
        	    opE.setType(type);
        	    // The destination is the current folder; with an empty path no destination id is
        	    // set.
        	    if(flist.size() > 0){
        	    	FolderList fl = flist.get(flist.size() - 1);
        	    	opE.setDestFolderId(fl.getFolderid());
        	    }
        	    
        	    BaseJsonResponseMsg opR = new BaseJsonResponseMsg();
        	    // Tags the generic reply with CMD_DocumentsOperator, the code that the case below
        	    // handles.
        	    opR.setMsgno(ResponseMsg.CMD_DocumentsOperator);
        	    
        	    sendHttpMsg(opE,opR);
            }
            break;
            
            // 移动/复制请求返回
            case ResponseMsg.CMD_DocumentsOperator:
            	// If the message carries some other object type, the progress bar stays up and
            	// nothing else happens.
            	if(msg.obj instanceof BaseJsonResponseMsg){
            		hideProgressBar();
            		BaseJsonResponseMsg opRes = (BaseJsonResponseMsg)msg.obj;
            		if(opRes.isOK()){
            			showToast(ResManager.getInstance()
    	                        .getString(
    	                                ResManager.getInstance()
    	                                        .getResourcesIdentifier(
    	                                                "R.string.exmobi_mam_sdk_doc_enterprise_act_success")));
            			
            			// Hands the operation ordinal back to the caller under OP_FLAG so it knows
            			// which action finished.
            			Intent intent = new Intent();
        	    		intent.putExtra(OP_FLAG, op.ordinal());
        	    		setResult(RESULT_OK, intent);
            			finish();
            		}else{
            			showToast(opRes.getResultmessage());
            		}
            	}
            break;
            
            case UPLOAD_MSGNO:
        	{
        		showProgressBar();
        		// Saves the shared items under the share id and password into the current folder.
        		SaveShareFilesEvent saveReq = new SaveShareFilesEvent();
            	saveReq.setShareid(shareid);
            	saveReq.setPasswd(passwd);
            	saveReq.setDatas(obj);
            	if(flist.size() > 0){
	    	    	FolderList fl = flist.get(flist.size() - 1);
	    	    	saveReq.setDestFolderId(fl.getFolderid());
	    	    }
        	    
        	    SaveShareFilesRsp saveRsp = new SaveShareFilesRsp();
            	sendHttpMsg(saveReq, saveRsp);
        	}
        	break;
        	
        	// 保存分享文件请求返回
        	case ResponseMsg.CMD_SaveShareFiles:
        	{
        		// Unlike the operator reply, the progress bar is hidden before the type check, so
        		// it goes away whatever the message carries.
        		hideProgressBar();
        		if(msg.obj instanceof SaveShareFilesRsp){
	        		SaveShareFilesRsp sRsp = (SaveShareFilesRsp)msg.obj;
	        		if(sRsp.isOK()){
	        			showToast(ResManager.getInstance()
	    	                        .getString(
	    	                                ResManager.getInstance()
	    	                                        .getResourcesIdentifier(
	    	                                                "R.string.exmobi_mam_sdk_doc_enterprise_act_success")));
	        			
	        			Intent intent = new Intent();
	        			intent.putExtra(OP_FLAG, op.ordinal());
	        			setResult(RESULT_OK, intent);
	        			finish();
	        		}else{
	        			showToast(sRsp.getResultmessage());
	        		}
        		}
        	}
        	break;
            default:
                break;
        }
    }
    
    /**
     * Builds the root path entry from the reply's root id and name, tagged with the current
     * library type.
     */
    private void initFlist(String rootid, String rootName){
    	FolderList fl = new FolderList();
    	fl.setFolderid(rootid);
    	fl.setFoldername(rootName);
    	fl.setType(type);
    	flist.add(fl);
    }
    
    /**
     * Shows the breadcrumb bar unless the path has exactly one entry; zero entries also shows it.
     */
    private void refreshDirLayout() {
        if (flist.size() != 1) {

            if (mobark_filelist_dir.getVisibility() == View.GONE) {
                mobark_filelist_dir.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mobark_doc_list
                        .getLayoutParams();
                // Pushes the list down by the bar's declared height so the bar does not cover the
                // first rows; this happens only when the bar goes from GONE to VISIBLE.
                layoutParams.topMargin = mobark_filelist_dir
                        .getLayoutParams().height;
                mobark_doc_list.setLayoutParams(layoutParams);
            }
            // Joins folder names with " > " between them; for example [Root, Docs, Plans] gives
            // "Root > Docs > Plans", and the empty branch skips the separator after the last name.
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < flist.size(); i++) {
                sb.append(flist.get(i).getFoldername());
                if (i >= flist.size()
                        || (flist.size() - 1 == i)) {
                } else {
                    sb.append(" > ");
                }
            }
            mobark_filelist_dir.setText(sb.toString());
        } else {
            // A single entry means the user is at the root, which the title already names, so the
            // bar is hidden and the list margin reset.
            mobark_filelist_dir.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mobark_doc_list
                    .getLayoutParams();
            layoutParams.topMargin = 0;
            mobark_doc_list.setLayoutParams(layoutParams);
        }
    }
    
    @Override
    public void initLayout() {
        // Loads the layout by name through ResManager instead of a generated R constant.
        setContentView(ResManager
                .getInstance()
                .getResourcesIdentifier(
                        "R.layout.exmobi_mam_sdk_activity_folderlist"));
    }
    
    @Override
    public void onBackPressed() {
    	// Back first closes an open dropdown, then climbs one level, and only with a path of one
    	// entry or none leaves the activity.
    	boolean isVisible = isDocDirListViewShow();
        
        if(isVisible){
        	showDocDirList(View.GONE);
        }else if (flist.size() > 1) {
        	// Size was above 1, so after the removal at least the root remains and the get below
        	// stays in range.
        	flist.remove(flist.size() - 1);
        	
        	FolderList f = flist.get(flist.size() - 1);
        	setTitle(f.getFoldername());
        	// After the pop the path is never empty, so this guard only matters when the map is
        	// still null.
        	if(maps != null && flist.size() > 0){
        		FolderList fl = flist.get(flist.size() - 1);
        		adapter.setData(maps.get(fl.getFolderid()));
            	adapter.notifyDataSetChanged();
        	}
        	
        	refreshDirLayout();
        } else {
            super.onBackPressed();
        }
    }

}
