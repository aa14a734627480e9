/*
 * Lets the user search for users by keyword, pick some, and return the chosen ones to the calling
 * screen. Users already selected arrive in the SELECT_DATA intent extra and are added to the
 * adapter. A search starts from the keyboard action or the cancel view. It clears the list,
 * validates the trimmed text, stores it in the keyword field and posts SEARCH_MSGNO to the
 * handler. initHandler sends the HTTP request and, under CMD_VisibleUserSearch, fills the list
 * from the reply. The third title-bar button ends the screen with RESULT_OK and the adapter's
 * selected users under the same SELECT_DATA key.
 */
package com.welmerex.exmobi.mam.ui.activity.mcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.obj.ShareUser;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.util.ViewUtil;
import com.welmerex.exmobi.mam.ui.activity.app.BaseActivity;
import com.welmerex.exmobi.mam.ui.adapter.mcm.ShareUserAdapter;
import com.welmerex.exmobi.mcm.event.VisibleUserSearchEvent;
import com.welmerex.exmobi.mcm.event.VisibleUserSearchRsp;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 共享用户搜索记录列表
 */
public class ShareUserSearchActivity extends BaseActivity {
    private static final String TAG = ShareUserSearchActivity.class
            .getSimpleName();
    /**
     * 搜索消息
     */
    private static final int SEARCH_MSGNO = 4003;
    
    /**
     * 搜索控件
     */
    EditText inputTxt;
    /**
     * 取消 图标控件
     */
    View cancelTxt;
    /**
     * 删除 图标控件
     */
    View searchclear_txt;
    /**
     * 资源用户列表控件
     */
    ListView mobark_user_list;
    /**
     * 适配器
     */
    ShareUserAdapter adapter;
    /**
     * 返回提示控件
     */
    TextView note_view;
    
    View result_layout;
    
    /**
     * Intent extra key used both for the incoming preselected users and for the result returned by
     * the third button.
     */
    public static final String SELECT_DATA = "selectData";
    
    /**
     * Last validated keyword, written by checkInput and read later by initHandler when the
     * SEARCH_MSGNO message is handled.
     */
    String keyword = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTitle(ResManager.getInstance().getString(ResManager.getInstance().
                getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_search")));
        
        Serializable ser = getIntent().getSerializableExtra(SELECT_DATA);
        if(ser != null && ser instanceof ArrayList<?>){
            @SuppressWarnings("unchecked")
            ArrayList<ShareUser> selectUsers = (ArrayList<ShareUser>)ser;
            // adapter is only assigned in findAllButton, so that method must have run before this
            // line, otherwise this throws a NullPointerException.
            adapter.addSelectUsers(selectUsers);
        }
        
    }

    @Override
    public void initLayout() {
        setContentView(
                ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_shareusersearch"));
    }

    @Override
    public void findAllButton() {
        super.findAllButton();
        
        inputTxt = (EditText) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_searchbar_input_txt"));
        cancelTxt = findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_searchbar_cancel_txt"));
        searchclear_txt = findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_searchclear_txt"));
        
        mobark_user_list = (ListView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_user_list"));
        // The adapter is created here and shared with onCreate, clear and refreshSearchList, so
        // every later use depends on this method having run.
        adapter=new ShareUserAdapter(this);
        mobark_user_list.setAdapter(adapter);
        note_view=(TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_note_view"));
        result_layout=findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_result_layout"));
        showLeftBtnLayout();
        hideRightBtnLayout();
        showThirdBtnLayout(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_commentyes_selector"));
    }

    @Override
    public void initButtonCallBack() {
        super.initButtonCallBack();
        inputTxt.addTextChangedListener(new TextWatcher() {
            
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
            
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            
            public void afterTextChanged(Editable s) {
                // Non-empty text shows the clear and cancel views; empty text hides only the clear
                // view, so cancel stays visible once shown.
                if(!TextUtils.isEmpty(s)) {
                    searchclear_txt.setVisibility(View.VISIBLE);
                    cancelTxt.setVisibility(View.VISIBLE);
                } else {
                    searchclear_txt.setVisibility(View.INVISIBLE);
                    
                }
            }
        });
        inputTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            // Any editor action starts a search whatever its actionId; returning false leaves the
            // event unconsumed so the default IME handling still runs.
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                clear();
                checkInput(inputTxt);
                return false;
            }
        });
        searchclear_txt.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                inputTxt.setText("");
            }
        });
        cancelTxt.setOnClickListener(new View.OnClickListener() {

            // Despite its name, the cancel view runs the same search as the keyboard action: empty
            // the list, then validate and search.
            public void onClick(View v) {
                clear();
                checkInput(inputTxt);
            }

        });
        mobark_img_third.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns the adapter's selected users, which include those passed in through
                // SELECT_DATA, as the RESULT_OK payload.
                intent.putExtra(SELECT_DATA, adapter.getSelectUsers());
                setResult(Activity.RESULT_OK, intent);
                
                finish();
            }
        });
    }

    private void checkInput(EditText inputTxt) {
        // The trimmed local value shadows the field; only non-empty text is copied to
        // this.keyword. For example, "  li " becomes "li", while "   " shows the note view and
        // sends nothing.
        String keyword=inputTxt.getText().toString().trim();
        if(StringUtils.isNotEmpty(keyword)){
            note_view.setVisibility(View.GONE);
            ViewUtil.hideKeyboard(inputTxt);
            this.keyword = keyword;
            getmHandler().sendEmptyMessage(SEARCH_MSGNO);
        }else{
            note_view.setVisibility(View.VISIBLE);
           return;
        }
    }

    @Override
    protected void showNumTxt(int value) {
        mobark_img_num.setVisibility(View.GONE);
    }

    @Override
    public void initHandler(Message msg) {
        switch (msg.what) {
            case SEARCH_MSGNO:
                // Progress is shown before the request; the CMD_VisibleUserSearch case hides it
                // again when the reply arrives.
                showProgressBar();
                VisibleUserSearchEvent req=new VisibleUserSearchEvent();
                VisibleUserSearchRsp rsp=new VisibleUserSearchRsp();
                req.keyword = keyword;
                sendHttpMsg(req, rsp);
                break;
            case ResponseMsg.CMD_VisibleUserSearch:
                hideProgressBar();
                // If the reply object has another type, only the progress bar is hidden and the
                // list is left unchanged.
                if(msg.obj instanceof VisibleUserSearchRsp){
                    VisibleUserSearchRsp rsp1=(VisibleUserSearchRsp)msg.obj;
                    if(rsp1.isOK()){
                        refreshSearchList(rsp1);
                    }else{
                        showToast(rsp1.getResultmessage());
                    }
                }
                break;
        }
    }

    private void refreshSearchList(VisibleUserSearchRsp rsp) {
        ArrayList<ShareUser> users = rsp.getUsers();
        // A null or empty result only shows a toast; the list stays empty because clear() ran
        // before the search started.
        if(users==null||users.size()<=0){
            showToast(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier(
                    "R.string.exmobi_mam_sdk_doc_search_result_null")));
        }else{
            adapter.setDatas(users);
            adapter.notifyDataSetChanged();
        }
    }
    private void clear() {
    	adapter.clear();
        adapter.notifyDataSetChanged();
    }
}
