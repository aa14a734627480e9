/*
 * Opens a share link that another user sent. It reads the share URL and sender name from the
 * intent, takes the share id from the URL with DocBiz.pareseShareId, and shows the sender's
 * avatar. The user types a key and taps the button, which queues QCCHECK_REQ. The handler then
 * asks for the shared document list with type "4", the share id and the key. On success it opens
 * EnterpriseDocShareActivity and finishes. When the reply marks the share invalid, the input turns
 * red and isError lets the text watcher restore the white background on the next edit.
 */
package com.welmerex.exmobi.mam.ui.activity.mcm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.ui.activity.app.BaseActivity;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.welmerex.exmobi.mcm.DocBiz;
import com.welmerex.exmobi.mcm.event.GetDocumentListEvent;
import com.welmerex.exmobi.mcm.event.GetDocumentListRsp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class McmShareFilePickActivity extends BaseActivity {

    public static final String SHARE_FROM_NAME = "share_from_name";
    public static final String SHARE_URL = "share_url";
    /**
     * Handler code queued by the input button; its case sends the document list request.
     */
    private static final int QCCHECK_REQ = 25;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    private String url;
    private String shareid;
    private String fromName;

    View docpick_input_btn;
    EditText docpick_input_txt;

    ImageView user_face_img;
    TextView top_uname_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_pick_title")));

        url = getIntent().getStringExtra(SHARE_URL);
        fromName = getIntent().getStringExtra(SHARE_FROM_NAME);
        setTitle(fromName
                + ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_share_sharedby")));
        top_uname_txt.setText(fromName);
        shareid = DocBiz.pareseShareId(url);
        // With an empty share id the screen only shows a toast and skips the avatar load; the
        // button checks the id again before any request.
        if (!checkShareId()) {
            showToast("shareid " + ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_pick_null_tip")));
        } else {
            imageLoader = ImageLoader.getInstance();
            // Shows the default icon when the URI is empty, caches in memory and on disk, and
            // draws the image as a circle.
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_icon_default"))
                    .cacheInMemory(true).cacheOnDisk(true)
                    .displayer(new CircleBitmapDisplayer()).build();
            // The avatar is fetched from the share URL plus "/image", e.g. ".../abc" becomes
            // ".../abc/image".
            imageLoader.displayImage(url + "/image", user_face_img,
                    options);
        }
    }

    /**
     * Takes the text after the last slash, e.g. "a/b/xyz" gives "xyz". With no slash, lastIndexOf
     * returns -1, so the whole string is kept.
     */
    private void pareseUrl() {
        if (StringUtils.isNotEmpty(url)) {
            try {
                int indexOf = url.lastIndexOf("/");
                shareid = url.substring(indexOf + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initLayout() {
        setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_mcmshare_docpick"));
    }

    @Override
    public void findAllButton() {
        super.findAllButton();
        showLeftBtnLayout();
        user_face_img = (ImageView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_user_face_img"));
        top_uname_txt = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_top_uname_txt"));
        docpick_input_btn = findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_docpick_input_btn"));
        docpick_input_txt = (EditText) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_docpick_input_txt"));
    }

    /**
     * True only when shareid is neither null nor empty, as judged by StringUtils.isEmpty.
     */
    public boolean checkShareId() {
        if (StringUtils.isEmpty(shareid)) {
            return false;
        }
        return true;
    }

    /**
     * Set when the server marks the share invalid; cleared by the next edit of the input.
     */
    boolean isError = false;

    @Override
    public void initButtonCallBack() {
        super.initButtonCallBack();
        docpick_input_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a request is in progress, so one click cannot send a
                // second request.
                if (!isProgressBarShown()) {
                    if (!checkShareId()) {
                        showToast("shareid " + ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_pick_null_tip")));
                    } else {
                        String key = docpick_input_txt.getText().toString();
                        // An empty key shows a hint instead of sending a request.
                        if (StringUtils.isNotEmpty(key)) {
                            getmHandler().sendEmptyMessage(QCCHECK_REQ);
                        } else {
                            showToast(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_pick_key_tip")));
                        }
                    }
                }
            }
        });

        // 修改输入内容后恢复输入框背景
        docpick_input_txt.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Restores the white background only after an error, then resets the flag on every
            // edit.
            public void afterTextChanged(Editable s) {
                if (isError) {
                    docpick_input_txt
                            .setBackgroundResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_round_txt_white"));
                }
                isError = false;
            }
        });
    }

    @Override
    public void initHandler(Message msg) {
        switch (msg.what) {
            case QCCHECK_REQ:
                showProgressBar();
                GetDocumentListEvent req = new GetDocumentListEvent();
                // The same type "4" is set on both the request and the response object.
                req.type = "4";
                req.setPasswd(docpick_input_txt.getText().toString());
                req.setShareid(shareid);
                GetDocumentListRsp rsp = new GetDocumentListRsp();
                rsp.setType("4");
                sendHttpMsg(req, rsp);
                break;
            case ResponseMsg.CMD_GetDocumentlist:
                hideProgressBar();
                if (msg.obj instanceof GetDocumentListRsp) {
                    GetDocumentListRsp r = (GetDocumentListRsp) msg.obj;
                    // On success the next screen gets the file list, the sender, the share id and
                    // the typed key, and this screen closes.
                    if (r.isOK()) {
                        Intent intent = new Intent(this, EnterpriseDocShareActivity.class);
                        intent.putExtra("data", r.getfList());
                        intent.putExtra(SHARE_FROM_NAME, fromName);
                        intent.putExtra("data_shareid", shareid);
                        intent.putExtra("data_pwd", docpick_input_txt.getText().toString());
                        startActivity(intent);
                        finish();
                    } else {
                        // Only an invalid-share reply marks the input red and sets isError; any
                        // other failure just shows the server message.
                        if (r.isShareUrlInvalid()) {
                            docpick_input_txt.setBackgroundResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_round_txt_red"));
                            isError = true;
                            showToast(r.getResultmessage());
                        } else {
                            showToast(r.getResultmessage());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
