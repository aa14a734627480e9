/*
 * Shows the sharing setup for one document or folder, or for several picked together, and lets the
 * user choose which users get the share before submitting it. onCreate reads the "obj" extra. A
 * list switches the screen to add-share mode. A single DocumentList or FolderList fills the header
 * and queues INIT_SHARE to load its current share users. initHandler runs the network steps:
 * INIT_SHARE and DOCSHARE_REQ send requests, and the response cases fill the adapter or return a
 * result to the caller. The adapter's user list is the shared state: the search screen result and
 * the clear dialog edit it, and the submit step reads it.
 */
package com.welmerex.exmobi.mam.ui.activity.mcm;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.net.obj.DocumentList;
import com.welmerex.exmobi.mam.sdk.net.obj.ShareUser;
import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.ui.activity.app.BaseActivity;
import com.welmerex.exmobi.mam.ui.adapter.mcm.ShareDetailAdapter;
import com.welmerex.exmobi.mam.ui.widget.CustomInputDialog;
import com.welmerex.exmobi.mcm.event.DocuementsShareEvent;
import com.welmerex.exmobi.mcm.event.FolderList;
import com.welmerex.exmobi.mcm.event.GetSharedFileDetailEvent;
import com.welmerex.exmobi.mcm.event.GetSharedFileDetailRsp;

import java.io.Serializable;
import java.util.ArrayList;

public class McmShareActivity extends BaseActivity {
    public static final String OBJ_NAME = "obj";
    public static final String OBJ_POSITION = "position";
    /**
     * Handler code queued by getShareDetail; its case in initHandler requests the existing share
     * users for fileId.
     */
    private static final int INIT_SHARE = 0x1002;
    public static final String OBJ_ISSHARE = "isshare";
    /**
     * Handler code queued by the title bar's third button; its case in initHandler builds and
     * sends the share request.
     */
    private static final int DOCSHARE_REQ = 25;
    /** 选人界面的请求码 **/
    public static final int REQUESTCODE_SEARCH = 0x1111;
    private ImageView mark_filetype_logo;
    private TextView mark_filename_txt;
    private TextView mobk_filecreatetime_txt;
    private DocumentList doc;
    private FolderList folder;
    /**
     * Selection passed in as a list; it is set only in add-share mode, where DOCSHARE_REQ sends it
     * whole.
     */
    private ArrayList<Object> objs;
    /**
     * Id of the single document or folder whose share detail is requested; getShareDetail sets it
     * before queuing INIT_SHARE.
     */
    String fileId;

    private View search_layout_btn, mobark_docclear_btn;
    private TextView search_layout_btn_txt;
    ListView mobark_docshare_list;
    ShareDetailAdapter adapter;

    // 列表中的位置，回传给调用界面
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(ResManager.getInstance().getString(
                ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_share_gx")));
        Serializable obj = getIntent().getSerializableExtra(OBJ_NAME);
        if (obj != null) {
            // List branch: the header describes only the first item and no share detail is
            // fetched, so the user list starts empty.
            if (obj instanceof ArrayList<?>) {
                objs = (ArrayList<Object>) obj;
                if (objs.size() > 0) {
                    // With 3 items the header shows the first name plus the "etc" string; with
                    // exactly 1 item it shows the plain name.
                    if (objs.size() > 1) {
                        Object object = objs.get(0);
                        initSingle(object, true);
                    } else {
                        Object object = objs.get(0);
                        initSingle(object, false);
                    }
                }
                // Makes DOCSHARE_REQ send the whole list with setAddType instead of a single doc
                // or folder.
                isAddShare = true;
            } else {
                if (obj instanceof DocumentList) {
                    doc = (DocumentList) obj;
                    initData(doc.getType(), doc.getDocumentname(),
                            doc.getCreatetime());
                    getShareDetail(doc.getDocumentid());
                } else if (obj instanceof FolderList) {
                    folder = (FolderList) obj;
                    initData(null, folder.getFoldername(),
                            folder.getCreatetime());
                    getShareDetail(folder.getFolderid());
                }
                // Read only for a single object; in list mode position stays 0, and that value is
                // returned to the caller.
                position = this.getIntent().getIntExtra(OBJ_POSITION, 0);
            }
        }
    }

    /**
     * Fills the header from one selected item and relabels the search button as "add user".
     * Documents are shown as name plus "." plus type, e.g. "report" and "pdf" give "report.pdf".
     * When isMore is true the "etc" string is appended after that.
     */
    private void initSingle(Object obj, boolean isMore) {
        if (obj instanceof FolderList) {
            FolderList f = (FolderList) obj;
            if (isMore) {
                initData(
                        null,
                        f.getFoldername() + ResManager.getInstance().getString(
                                ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_etc")),
                        f.getCreatetime());
            } else {
                initData(null, f.getFoldername(), f.getCreatetime());
            }
        } else if (obj instanceof DocumentList) {
            DocumentList d = (DocumentList) obj;
            if (isMore) {
                initData(
                        d.getType(),
                        d.getDocumentname() + "." + d.getType() + ResManager.getInstance().getString(
                                ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_etc")),
                        d.getCreatetime());
            } else {
                initData(d.getType(), d.getDocumentname() + "." + d.getType(),
                        d.getCreatetime());
            }
        }
        search_layout_btn_txt
                .setText(ResManager.getInstance().getString(
                        ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_share_gx_add_user")));
    }

    /**
     * Stores the id before queuing INIT_SHARE, because the INIT_SHARE case reads fileId when it
     * builds the request.
     */
    private void getShareDetail(String docid) {
        fileId = docid;
        getmHandler().sendEmptyMessage(INIT_SHARE);
    }

    /**
     * A null icon means a folder and shows the folder drawable. Otherwise the type string is
     * mapped to an icon name by Utils.getEMPIcoName and loaded by FileUtils.getDrawable.
     */
    private void initData(String icon, String name, String createTime) {
        if (icon == null) {
            mark_filetype_logo.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_info_file_folder"));
        } else {
            String iconPath = Utils.getEMPIcoName(icon);
            Drawable d = FileUtils.getDrawable(iconPath, this);

            mark_filetype_logo.setImageDrawable(d);
        }
        mark_filename_txt.setText(name);
        mobk_filecreatetime_txt.setText(createTime);
    }

    @Override
    public void initLayout() {
        setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_mcmshare"));
    }

    @Override
    public void findAllButton() {
        super.findAllButton();
        showLeftBtnLayout();
        // The third title bar button acts as the submit button; its click is wired in
        // initButtonCallBack.
        showThirdBtnLayout(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_commentyes_selector"));
        mark_filetype_logo = (ImageView) findViewById(ResManager.getInstance().getResourcesIdentifier( "R.id.exmobi_mam_sdk_filetype_logo"));
        mark_filename_txt = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier( "R.id.exmobi_mam_sdk_filename_txt"));
        mobk_filecreatetime_txt = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_filecreatetime_txt"));
        search_layout_btn = findViewById(ResManager.getInstance().getResourcesIdentifier( "R.id.exmobi_mam_sdk_search_layout_btn"));
        mobark_docclear_btn = findViewById(ResManager.getInstance().getResourcesIdentifier( "R.id.exmobi_mam_sdk_docclear_btn"));
        search_layout_btn_txt = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier( "R.id.exmobi_mam_sdk_search_layout_btn_txt"));
        mobark_docshare_list = (ListView) findViewById(ResManager.getInstance().getResourcesIdentifier( "R.id.exmobi_mam_sdk_docshare_list"));
        adapter = new ShareDetailAdapter(this);
        mobark_docshare_list.setAdapter(adapter);
    }

    @Override
    public void initButtonCallBack() {
        super.initButtonCallBack();

        // Opens the user search screen seeded with the current list as "selectData";
        // onActivityResult replaces the list with what comes back.
        search_layout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选人界面
                Intent intent = new Intent(McmShareActivity.this,
                        ShareUserSearchActivity.class);
                intent.putExtra(
                        "selectData", adapter.getDatas());
                startActivityForResult(intent, REQUESTCODE_SEARCH);
            }
        });

        mobark_img_third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getmHandler().sendEmptyMessage(DOCSHARE_REQ);
            }
        });

        mobark_docclear_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no users listed, tapping clear does nothing.
                if (adapter.getDatas().size() > 0) {
                    CustomInputDialog.Builder customBuilder = new CustomInputDialog.Builder(
                            McmShareActivity.this);
                    // The negative button carries the OK label and clears the list. The positive
                    // button carries the cancel label and only dismisses.
                    customBuilder
                            .setTitle( ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_clear")))
                            .setDesc( ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_share_gx_clear_user_confirm")))
                            .setNegativeButton( ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_ok")),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Clears the list only on screen; the server is
                                            // updated only when the user submits.
                                            adapter.getDatas().clear();
                                            adapter.notifyDataSetChanged();
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_cancel")),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                }
            }
        });
    }

    @Override
    public void initHandler(Message msg) {
        switch (msg.what) {
            case DOCSHARE_REQ:
                showProgressBar( ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_commiting")));
                DocuementsShareEvent sReq = new DocuementsShareEvent();
                // Add-share mode sends every selected object. Otherwise it sends only the single
                // doc, or the folder when no doc is set.
                if (isAddShare) {
                    sReq.setDatas(objs);
                    sReq.setAddType();
                } else {
                    if (doc != null) {
                        sReq.addData(doc);
                    } else if (folder != null) {
                        sReq.addData(folder);
                    }
                }

                // Sends the ids of everyone now in the list; an empty list submits no users, and
                // the result then reports isshare false.
                sReq.addUuids(adapter.getDatas());
                BaseJsonResponseMsg sRes = new BaseJsonResponseMsg();
                // Tags the response with 8888 so that the case 8888 branch below handles it.
                sRes.setMsgno(8888);
                sendHttpMsg(sReq, sRes);
                break;
            case 8888:
                hideProgressBar();
                if (msg.obj instanceof BaseJsonResponseMsg) {
                    BaseJsonResponseMsg rs = (BaseJsonResponseMsg) msg.obj;
                    // On success the caller gets back the row position and whether any users
                    // remain; e.g. two users listed gives isshare true.
                    if (rs.isOK()) {
                        // 回传结果给调用界面
                        Intent intent = new Intent();
                        intent.putExtra(OBJ_POSITION, position);
                        if (adapter.getDatas().size() > 0) {
                            intent.putExtra(OBJ_ISSHARE,true);
                        }else {
                            intent.putExtra(OBJ_ISSHARE,false);
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showToast(rs.getResultmessage());
                    }
                }
                break;
            case INIT_SHARE:
                showProgressBar(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_loading")));
                GetSharedFileDetailEvent req = new GetSharedFileDetailEvent();
                req.setFileid(fileId);
                // The file type sent with the request follows whichever of doc or folder onCreate
                // filled in.
                if (doc != null) {
                    req.setFileTypeIsFile();
                } else if (folder != null) {
                    req.setFileTypeIsFolder();
                }

                GetSharedFileDetailRsp rsp = new GetSharedFileDetailRsp();
                sendHttpMsg(req, rsp);
                break;
            case ResponseMsg.CMD_GetSharedFileDetail:
                if (msg.obj instanceof GetSharedFileDetailRsp) {
                    GetSharedFileDetailRsp r = (GetSharedFileDetailRsp) msg.obj;
                    // On success the loaded users replace the adapter data. On failure the screen
                    // shows the message and closes, since there is no list to edit.
                    if (r.isOK()) {
                        hideProgressBar();
                        ArrayList<ShareUser> list = r.getDetails();
                        adapter.setDatas(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(r.getResultmessage());
                        this.finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Set only in onCreate's list branch; it decides what DOCSHARE_REQ sends.
     */
    boolean isAddShare = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only accepted results from the search screen count; a returned list replaces the adapter
        // data whole.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUESTCODE_SEARCH) {
                if (intent != null) {
                    Serializable data = intent.getSerializableExtra("selectData");
                    if (data != null && (data instanceof ArrayList<?>)){
                        ArrayList<ShareUser> list = (ArrayList<ShareUser>)data;
                        adapter.setDatas(list);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

}
