/*
 * Searches apps by keyword and lists the matches. Typing shows the clear and cancel buttons. The
 * keyboard action or the cancel button calls checkInput, which stores the keyword, passes it to
 * the adapter and posts SEARCH_MSGNO. initHandler sends a GetAppListForKeywordEvent for that
 * keyword. The reply arrives as message 1036 and goes to refreshSearchList, which updates the
 * AppManager list under key 3 that the adapter is set to show. Tapping a result opens
 * AppDetailActivity with the app as the "app" extra.
 */
package com.welmerex.exmobi.mam.ui.activity.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.manager.AppManager;
import com.welmerex.exmobi.mam.sdk.net.event.GetAppListForKeywordEvent;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.GetAppListForKeywordRsp;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.ui.adapter.AppListAdapter;

import java.util.ArrayList;

/**
 * 应用搜索，结果Activity
 */
public class AppSearchActivity extends BaseActivity
{
    // log tag
    private static final String TAG = AppSearchActivity.class.getSimpleName();
    // 消息No.
    // 搜索应用时
    private final static int SEARCH_MSGNO = 4003;

    EditText inputTxt;
    /** 取消按钮 */
    View cancelTxt;
    View searchclear_txt;

    /** 提示 */
    View note_view;
    /** 结果提示 */
    View result_layout;

    TextView result_txt;
    ListView appresult_listview;

    private AppListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(ResManager.getInstance()
            .getResourcesIdentifier("R.string.exmobi_mam_sdk_act_search_title"));

        // 清空数据
        AppManager.getInstance().clear(3);

        overridePendingTransition(-1, -1);
    }

    @Override
    protected void onDestroy()
    {
        // Removes the adapter's observers before the activity goes away; adapter is created in
        // findAllButton.
        adapter.removeObservers();
        super.onDestroy();
    }

    @Override
    public void initLayout()
    {
        setContentView(ResManager.getInstance()
            .getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_appsearch"));
    }

    @Override
    public void findAllButton()
    {
        super.findAllButton();
        inputTxt = (EditText) findViewById(ResManager.getInstance().getResourcesIdentifier(
        "R.id.exmobi_mam_sdk_searchbar_input_txt"));
        cancelTxt = findViewById(ResManager.getInstance().getResourcesIdentifier(
        "R.id.exmobi_mam_sdk_searchbar_cancel_txt"));
        searchclear_txt = findViewById(ResManager.getInstance().getResourcesIdentifier(
        "R.id.exmobi_mam_sdk_searchclear_txt"));

        note_view = findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_note_view"));
        result_layout = findViewById(ResManager.getInstance().getResourcesIdentifier(
        "R.id.exmobi_mam_sdk_result_layout"));
        result_txt = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier(
        "R.id.exmobi_mam_sdk_result_txt"));
        appresult_listview = (ListView) findViewById(ResManager.getInstance().getResourcesIdentifier(
        "R.id.exmobi_mam_sdk_appresult_listview"));

        adapter = new AppListAdapter(this, getmHandler());
        // Uses the same key 3 that this class passes to AppManager.clear and size, so the adapter
        // shows the search results.
        adapter.setType(3);
        appresult_listview.setAdapter(adapter);

        showLeftBtnLayout();
    }

    @Override
    public void initButtonCallBack()
    {
        super.initButtonCallBack();

        inputTxt.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The cancel button is only shown here and never hidden. An empty field hides just
                // the clear button, and INVISIBLE keeps its space in the layout.
                if (!TextUtils.isEmpty(s))
                {
                    searchclear_txt.setVisibility(View.VISIBLE);
                    // 显示取消按钮
                    cancelTxt.setVisibility(View.VISIBLE);
                }
                else
                {
                    searchclear_txt.setVisibility(View.INVISIBLE);
                }
            }
        });

        inputTxt.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event)
            {
                checkInput(inputTxt);
                // Returning false leaves the action unconsumed, so the default handling of the
                // editor action still runs.
                return false;
            }
        });

        searchclear_txt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the text triggers afterTextChanged, which hides this clear button
                // again.
                inputTxt.setText("");
            }
        });

        cancelTxt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Runs the same check and search as the keyboard action.
                checkInput(inputTxt);
            }
        });

        appresult_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // The item at the tapped position comes from the adapter; a null item is ignored.
                AppDataInfo item = (AppDataInfo) parent.getItemAtPosition(position);
                if (item != null)
                {
                    Intent intent = new Intent(AppSearchActivity.this, AppDetailActivity.class);
                    intent.putExtra("app", item);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Set by checkInput before SEARCH_MSGNO is posted. initHandler reads it when building the
     * request, so the two must run in that order.
     */
    String keyword = null;

    // textview键盘输入检查
    private void checkInput(EditText inputTxt)
    {
        String text = inputTxt.getText().toString();
        // Input that fails isNotEmpty only shows a toast, and no request is sent.
        if (StringUtils.isNotEmpty(text))
        {
            note_view.setVisibility(View.GONE);
            // 隐藏输入法
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard before searching so the results list is not covered.
            imm.hideSoftInputFromWindow(inputTxt.getWindowToken(), 0);
            keyword = text;

            // The adapter gets the same keyword that the request will use.
            adapter.setUserInput(keyword);

            getmHandler().sendEmptyMessage(SEARCH_MSGNO);

        }
        else
        {
            showToast("请输入要搜索的应用名称.");
        }
    }

    // 关闭输入法
    private void onCancel()
    {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
        inputMethodManager.hideSoftInputFromWindow(inputTxt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // 取消按钮隐藏
        cancelTxt.setVisibility(View.GONE);
        inputTxt.setText("");
    }

    private void refreshList()
    {
        // Empties list 3 and notifies observers, so the adapter drops the previous results.
        AppManager.getInstance().clear(3);
        AppManager.getInstance().notifyObservers();
    }

    @Override
    public void initHandler(Message msg)
    {
        switch (msg.what)
        {
            case 1036:
                // Hidden for any reply. A reply that is not a GetAppListForKeywordRsp is otherwise
                // ignored, and a failed one shows the server's result message.
                hideProgressBar();

                if (msg.obj instanceof GetAppListForKeywordRsp)
                {
                    GetAppListForKeywordRsp r = (GetAppListForKeywordRsp) msg.obj;
                    if (r.isOK())
                    {
                        refreshSearchList(r);
                    }
                    else
                    {
                        showToast(r.getResultmessage());
                    }
                }

                break;
            case SEARCH_MSGNO:// 搜索
                showProgressBar();
                // Uses the keyword stored by checkInput; the reply is handled as message 1036
                // above.
                GetAppListForKeywordEvent req = new GetAppListForKeywordEvent(keyword);
                GetAppListForKeywordRsp rsp = new GetAppListForKeywordRsp();
                sendHttpMsg(req, rsp);
                break;

            default:
                break;
        }
    }

    // 刷新列表
    private void refreshSearchList(GetAppListForKeywordRsp listRsp)
    {

        ArrayList<AppDataInfo> apps = listRsp.getAppList();
        // A null or empty list clears the shown results instead of leaving the previous search
        // visible.
        if (apps != null && apps.size() > 0)
        {
            // Observers are notified after adding, so the adapter redraws with the new apps.
            AppManager.getInstance().addResultList(apps);
            AppManager.getInstance().notifyObservers();
        }
        else
        {
            L.d(TAG, "current apps is null or size is 0");
            refreshList();
        }

        appresult_listview.postInvalidate();
        result_layout.setVisibility(View.VISIBLE);

        // The count is read from AppManager after the update, giving text such as "共5条结果" when
        // list 3 holds five apps.
        result_txt.setText("共" + AppManager.getInstance().size(3) + "条结果");
    }
}
