/*
 * Shows the download list with a title count of downloading apps. findAllButton binds the list to
 * an AppDownloadListAdapter that is given the activity's handler. onResume rewrites the count each
 * time the screen returns, and onDestroy removes the adapter's observers before the activity goes
 * away.
 */
package com.welmerex.exmobi.mam.ui.activity.app;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.manager.AppDownloadManager;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.ui.adapter.AppDownloadListAdapter;

/**
 * 下载管理Activity
 */
public class AppDownloadMActivity extends BaseActivity
{
    private static final String TAG = AppDownloadMActivity.class.getSimpleName();

    ListView appdownload_listview;
    TextView result_txt;

    AppDownloadListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(ResManager.getInstance()
            .getResourcesIdentifier("R.string.exmobi_mam_sdk_act_downloadmanage_title"));

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        L.d(TAG, "onResume");
        // Recounted on every resume, so the count reflects downloads that changed while the screen
        // was hidden.
        refreshResult();
    }

    @Override
    protected void onDestroy()
    {
        // Detaches the adapter before destruction. adapter is set in findAllButton, so this relies
        // on that having run.
        adapter.removeObservers();
        super.onDestroy();
    }

    public void refreshResult()
    {
        // Produces text such as "下载管理(3)" when AppDownloadManager reports three downloads.
        result_txt.setText(new StringBuilder("下载管理").append("(")
            .append(AppDownloadManager.getInstance().getDownloadAppCount(this))
            .append(")")
            .toString());
    }

    @Override
    public void initLayout()
    {
        setContentView(ResManager.getInstance()
            .getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_appdownload"));
    }

    @Override
    public void findAllButton()
    {
        super.findAllButton();
        showLeftBtnLayout();
        result_txt = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier(
        "R.id.exmobi_mam_sdk_result_txt"));
        appdownload_listview = (ListView) findViewById(ResManager.getInstance().getResourcesIdentifier(
        "R.id.exmobi_mam_sdk_appdownload_listview"));

        adapter = new AppDownloadListAdapter(this, getmHandler());
        appdownload_listview.setAdapter(adapter);
    }

    @Override
    public void initButtonCallBack()
    {
        super.initButtonCallBack();
    }

    @Override
    public void initHandler(Message msg)
    {}
}
