/*
 * Shows a document home screen with entries for enterprise, shared and personal document lists,
 * file transfer and downloaded documents, plus counters for in-progress and finished transfers.
 * Each entry opens its activity only when GlobalSet.encrykey is non-empty; otherwise a dialog
 * offers to request the key again. Key requests run through the fragment's handler: a
 * GET_TOKEN_MSG message sends a DataAuthEvent, and a failed DataAuthRsp triggers resends until
 * TIMES_LIMIT is reached, then a toast. onLoad refreshes the counters and starts a request on its
 * own when the key is missing; it runs on resume and when the fragment is shown again.
 */
package com.zenvinex.MamWorkSpackComponent;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.manager.DocDownloadManager;
import com.welmerex.exmobi.mam.sdk.manager.DocUploadManager;
import com.welmerex.exmobi.mam.sdk.model.GlobalSet;
import com.welmerex.exmobi.mam.sdk.net.event.DataAuthEvent;
import com.welmerex.exmobi.mam.sdk.net.obj.DocumentList;
import com.welmerex.exmobi.mam.sdk.net.rsp.DataAuthRsp;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.ui.activity.mcm.DocDownloadedActivity;
import com.welmerex.exmobi.mam.ui.activity.mcm.EnterpriseDocActivity;
import com.welmerex.exmobi.mam.ui.activity.mcm.FileTransActivity;
import com.welmerex.exmobi.mam.ui.widget.BaseFragment;
import com.welmerex.exmobi.mam.ui.widget.CustomInputDialog;

public class ContentFragment extends BaseFragment {
    private static final String TAG = ContentFragment.class.getSimpleName();
    /**
     * Number of retries after a failed key request, not total attempts. With 2, time goes 0→1→2
     * across two resends, so at most three requests are sent before the failure toast.
     */
    private static final int TIMES_LIMIT = 2;
    /**
     * Message code that initHandler turns into an HTTP key request. It must differ from the
     * response code handled in the same switch.
     */
    private static final int GET_TOKEN_MSG = 0x1000;
    private View mobark_topbar_layout;
    private View qywj_layout;
    private View gxwj_layout;
    private View grwj_layout;
    private View mobark_filetrans_btn;
    private View mobark_downloaded_item;
    TextView mobark_downloading_txt;
    TextView mobark_downloaded_txt;
    /**
     * Set only by hideStatusBar and read only in onViewCreated, so it must be set before the view
     * is created to hide the top bar.
     */
    boolean isInActivity = false;
    /**
     * Retry counter for the current key request sequence. Every path that starts a new sequence
     * resets it to 0 first.
     */
    int time = 0;

    public ContentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // The layout id is looked up by name through ResManager instead of an R constant.
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View rootView = inflater.inflate(ResManager.getInstance()
                .getResourcesIdentifier("R.layout.exmobi_mam_sdk_fragment_content"), container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        L.d(TAG, "onViewCreated");
        mobark_topbar_layout = view.findViewById(ResManager.getInstance().getResourcesIdentifier
                ("R.id.exmobi_mam_sdk_topbar_layout"));
        if (isInActivity) {
            mobark_topbar_layout.setVisibility(View.GONE);
        }
        qywj_layout = view.findViewById(ResManager.getInstance().getResourcesIdentifier
                ("R.id.exmobi_mam_sdk_qywj_layout"));
        gxwj_layout = view.findViewById(ResManager.getInstance().getResourcesIdentifier
                ("R.id.exmobi_mam_sdk_gxwj_layout"));
        grwj_layout = view.findViewById(ResManager.getInstance().getResourcesIdentifier
                ("R.id.exmobi_mam_sdk_grwj_layout"));
        mobark_filetrans_btn = view.findViewById(ResManager.getInstance().getResourcesIdentifier
                ("R.id.exmobi_mam_sdk_filetrans_btn"));
        mobark_downloaded_item = view.findViewById(ResManager.getInstance()
                .getResourcesIdentifier("R.id.exmobi_mam_sdk_downloaded_item"));
        mobark_downloading_txt = (TextView) view.findViewById(ResManager.getInstance()
                .getResourcesIdentifier("R.id.exmobi_mam_sdk_downloading_txt"));
        mobark_downloaded_txt = (TextView) view.findViewById(ResManager.getInstance()
                .getResourcesIdentifier("R.id.exmobi_mam_sdk_downloaded_txt"));
        // Runs after every view field is assigned, since refreshNum writes to both counter
        // TextViews and initListener registers on the clickable views.
        refreshNum();
        initListener();
    }

    private void initListener() {
        qywj_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five listeners share this guard: with no key, the user gets the re-request
                // dialog instead of the target screen.
                if(!StringUtils.isEmpty(GlobalSet.encrykey)){
                    Intent intent = new Intent(mActivity, EnterpriseDocActivity.class);
                    // The "type" extra selects which list EnterpriseDocActivity shows; the three
                    // document listeners differ only in this value.
                    intent.putExtra("type", DocumentList.FILE_TYPE.ENTERPRISE.getValue());
                    mActivity.startActivity(intent);
                }else{
                    regainGetKey();
                }
            }
        });
        gxwj_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!StringUtils.isEmpty(GlobalSet.encrykey)){
                    Intent intent = new Intent(mActivity, EnterpriseDocActivity.class);
                    intent.putExtra("type",DocumentList.FILE_TYPE.SHARE.getValue());
                    mActivity.startActivity(intent);
                }else{
                    regainGetKey();
                }
            }
        });
        grwj_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!StringUtils.isEmpty(GlobalSet.encrykey)){
                    Intent intent = new Intent(mActivity, EnterpriseDocActivity.class);
                    intent.putExtra("type",DocumentList.FILE_TYPE.PERSON.getValue());
                    mActivity.startActivity(intent);
                }else{
                    regainGetKey();
                }
            }
        });
        mobark_filetrans_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!StringUtils.isEmpty(GlobalSet.encrykey)){
                    Intent intent = new Intent(mActivity, FileTransActivity.class);
                    mActivity.startActivity(intent);
                }else{
                    regainGetKey();
                }

            }
        });
        mobark_downloaded_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!StringUtils.isEmpty(GlobalSet.encrykey)){
                    Intent intent = new Intent(mActivity, DocDownloadedActivity.class);
                    mActivity.startActivity(intent);
                }else{
                    regainGetKey();
                }
            }
        });
    }

    /**
     * 刷新密钥
     */
    private void regainGetKey(){
        // Despite their names, the negative button carries the "ok" label and starts the request,
        // while the positive button carries "cancel" and only dismisses.
        CustomInputDialog.Builder customBuilder = new CustomInputDialog.Builder(mActivity);
        customBuilder.setTitle(mActivity.getResources().getString(ResManager.getInstance()
                .getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_main_key_not_exists")))
                .setDesc(mActivity.getResources().getString(ResManager.getInstance()
                        .getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_main_regain_key_tip")))
                .setNegativeButton(
                        mActivity.getResources().getString(ResManager.getInstance()
                                .getResourcesIdentifier("R.string.exmobi_mam_sdk_item_ok")),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressBar();
                                // Resets the counter so a new manual request gets the full
                                // TIMES_LIMIT retries, even after an earlier sequence used them
                                // up.
                                time = 0;
                                getmHandler().sendEmptyMessage(GET_TOKEN_MSG);
                                dialog.dismiss();
                            }
                        }).
                setPositiveButton(
                        mActivity.getResources().getString(ResManager.getInstance()
                                .getResourcesIdentifier("R.string.exmobi_mam_sdk_item_cancel")),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        customBuilder.create().show();
    };


    @Override
    public void onStart() {
        super.onStart();
        L.d(TAG, "onStart visible:"+isVisible());
    }

    @Override
    public void onResume() {
        L.d(TAG,"onResume");
        L.d(TAG, "visible:"+isVisible());
        L.d(TAG, "isInLayout:"+isInLayout()+",isDetached:"+isDetached()+",isHidden:"+isHidden());
        // isVisible() implies !isHidden(), so both branches together load whenever the fragment is
        // not hidden, including before its view counts as visible.
        if (isVisible()) {
            onLoad();
        } else if(!isHidden()){
            onLoad();
        }
        // The superclass call comes after onLoad, so the counters and any key request are started
        // first.
        super.onResume();
    }

    public void onLoad() {
        Log.d(TAG, "onLoad");
        refreshNum();
        // Starts an automatic key request only while the key is empty, so repeated resumes don't
        // send requests once a key is set.
        if(StringUtils.isEmpty(GlobalSet.encrykey)){
            time = 0;
            showProgressBar();
            getmHandler().sendEmptyMessage(GET_TOKEN_MSG);
        }
    }

    private void refreshNum() {

      // The "downloading" counter adds active uploads to current download tasks, so both
      // directions of transfer appear in one number.
      int s =  DocUploadManager.getInstance().getUpLoadingList_().size()+
        DocDownloadManager.getInstance().getCurrentDownloadTasks(mActivity).size();
      mobark_downloading_txt.setText(String.valueOf(s));

      mobark_downloaded_txt.setText(String.valueOf(DocDownloadManager.getInstance().getCount(1)));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        L.d(TAG, "onHiddenChanged,"+hidden);
        L.d(TAG, "onHiddenChanged,isVisible:"+isVisible());
        // Only the switch to shown reloads. Hiding the fragment does nothing beyond the superclass
        // call.
        if(!hidden&&isVisible()){
            onLoad();
        }
        super.onHiddenChanged(hidden);
    }


    @Override
    public void initHandler(Message msg) {
        switch (msg.what) {
            // response to the data auth request
            case 1034:
                // Messages with this code whose obj is not a DataAuthRsp are ignored and leave the
                // progress bar as it is.
                if(msg.obj instanceof DataAuthRsp){
                    DataAuthRsp resp = (DataAuthRsp) msg.obj;
                    // On success this method only hides the progress bar; it does not itself write
                    // GlobalSet.encrykey.
                    if(resp.isOK()){
                        hideProgressBar();
                    }else{
                        // Example: the first failure sees time 0, sets it to 1 and resends; the
                        // second sets it to 2 and resends; the third sees time equal to
                        // TIMES_LIMIT and stops with the toast.
                        if(time<TIMES_LIMIT){
                            time++;
                            getmHandler().sendEmptyMessage(GET_TOKEN_MSG);
                        }else{
                            hideProgressBar();
                            showToast(mActivity.getResources().getString(ResManager.getInstance()
                                    .getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_main_get_key_failed")));
                        }

                    }
                }
                break;
            case GET_TOKEN_MSG:
                // Each attempt builds a fresh request and response pair, so a retry never reuses
                // the state of an earlier response.
                DataAuthEvent req = new DataAuthEvent();
                DataAuthRsp rsp = new DataAuthRsp();
                sendHttpMsg(req, rsp);
                break;
        }
    }

    /**
     * Only records the flag. The top bar is hidden in onViewCreated, so a call made after the view
     * exists takes effect only when the view is next created.
     */
    public void hideStatusBar(){
        Log.d(TAG, "hideStatusBar");
        isInActivity = true;
    }

}
