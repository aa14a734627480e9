/*
 * Lets the user search channels either among the locally stored subscriptions or through a server
 * query, chosen once in onCreate from the FROMLOCAL intent extra. Typing only toggles the clear
 * and cancel views; the keyboard action or the cancel view runs checkInput, which stores the
 * keyword and posts a message number to the handler. initHandler then either filters the cached
 * list in memory or sends an HTTP query whose reply returns under message 1036, and both paths end
 * in refreshSearchList. Tapping a result opens ChannelDetailActivity with request code 1, and an
 * OK result from it closes this screen with OK as well.
 */
package com.welmerex.exmobi.mam.ui.activity.im.channel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.im.channel.db.ChannelDB;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.event.QueryChannelEvent;
import com.welmerex.exmobi.mam.sdk.net.obj.CMSChannelInfo;
import com.welmerex.exmobi.mam.sdk.net.rsp.QueryChannelRsp;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.sdk.util.ViewUtil;
import com.welmerex.exmobi.mam.ui.activity.app.BaseActivity;
import com.welmerex.exmobi.mam.ui.adapter.channel.ChannelSearchListAdapter;

import java.util.ArrayList;

public class ChannelSearchActivity extends BaseActivity {
	private final String TAG = ChannelSearchActivity.class.getSimpleName();
	private final int SEARCH_MSGNO = 4003;
	private final int LOCALSEARCH_MSGNO = 4004; // 本地搜索
	/**
	 * Fixed for the activity's lifetime; it picks the search path in checkInput and the
	 * isAttention value sent to the detail screen.
	 */
	private boolean fromLocal;
	/**
	 * Filled only in local mode; SearchLocal reads it, so it is left unset for server searches.
	 */
	private ArrayList<CMSChannelInfo> list;
	/**
	 * Set by checkInput before a message is posted, because the handler cases read the keyword
	 * from here rather than from the message.
	 */
	private String keyword = null; // 保存用户输入的关键字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromLocal = getIntent().getBooleanExtra("FROMLOCAL", false);
		if (fromLocal) {
			list = ChannelDB.getInstance().queryAllChannel(); // 获得本地所有订阅频道信息
			setTitle("搜索订阅频道");
		} else {
			setTitle("添加订阅频道");
		}
	}

	@Override
	public void initLayout() {// 加载布局
		setContentView(ResManager.getInstance().getResourcesIdentifier(
				"R.layout.exmobi_mam_sdk_activity_appsearch"));
	}

	EditText inputTxt;
	View cancelTxt;
	View searchclear_txt;

	View note_view;
	ListView channelresult_listview;
	View result_layout;
	TextView result_txt;

	private ChannelSearchListAdapter adapter;

	@Override
	public void findAllButton() {
		super.findAllButton();
		inputTxt = (EditText) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_searchbar_input_txt"));
		cancelTxt = (View) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_searchbar_cancel_txt"));
		searchclear_txt = (View) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_searchclear_txt"));

		note_view = (View) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_note_view"));
		note_view.setVisibility(View.GONE);
		result_layout = (View) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_result_layout"));
		result_txt = (TextView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_result_txt"));
		channelresult_listview = (ListView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_appresult_listview"));
		adapter = new ChannelSearchListAdapter(ChannelSearchActivity.this);
		channelresult_listview.setAdapter(adapter);
		showLeftBtnLayout();
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		inputTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text shows both the clear and cancel views; clearing the text hides
				// the results and the clear view but leaves the cancel view visible.
				if (!TextUtils.isEmpty(s)) {
					searchclear_txt.setVisibility(View.VISIBLE);
					cancelTxt.setVisibility(View.VISIBLE);
				} else {
					channelresult_listview.setVisibility(View.INVISIBLE);
					result_layout.setVisibility(View.INVISIBLE);
					searchclear_txt.setVisibility(View.INVISIBLE);
				}

			}
		});

		inputTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false lets the editor's default action still run after the search is
				// started.
				checkInput(inputTxt);
				return false;
			}
		});

		searchclear_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputTxt.setText("");

			}
		});
		cancelTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Despite its name, this view starts the same search as the keyboard action.
				checkInput(inputTxt);
			}
		});
		channelresult_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CMSChannelInfo item = (CMSChannelInfo) parent
						.getItemAtPosition(position);
				if (item != null) {
					Intent intent = new Intent(ChannelSearchActivity.this,
							ChannelDetailActivity.class);
					intent.putExtra("logoUrl", item.logoUrl);
					intent.putExtra("channelName", item.channelName);
					intent.putExtra("channelCode", item.channelCode);
					intent.putExtra("channelType", item.channelType);
					intent.putExtra("description", item.description);
					intent.putExtra("summary", item.summary);
					// Local results come from the stored subscriptions, so they are sent as
					// attended with "1" instead of the item's own flag.
					if (fromLocal) {
						intent.putExtra("isAttention", "1");
					} else {
						intent.putExtra("isAttention", item.isAttention);
					}
					// Request code 1 is the one onActivityResult checks for.
					startActivityForResult(intent, 1);
				}
			}
		});
	}

	private void checkInput(EditText inputTxt2) {
		String searchKeyWords = inputTxt2.getText().toString();
		// An empty keyword posts nothing and only shows a toast, so the previous results stay on
		// screen.
		if (StringUtils.isNotEmpty(searchKeyWords)) {
			note_view.setVisibility(View.GONE);
			ViewUtil.hideKeyboard(inputTxt2);
			keyword = searchKeyWords;
			// The adapter receives the keyword along with the data.
			adapter.setUserInput(keyword);
			if (fromLocal) {
				getmHandler().sendEmptyMessage(LOCALSEARCH_MSGNO);
			} else {
				getmHandler().sendEmptyMessage(SEARCH_MSGNO);
			}
		} else {
			showToast("请输入要搜索的订阅频道.");
		}
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
			case SEARCH_MSGNO:
				showProgressBar();
				QueryChannelEvent req1 = new QueryChannelEvent(keyword);
				QueryChannelRsp rsp1 = new QueryChannelRsp();
				// This message number must match the 1036 case below, where the reply is handled.
				rsp1.setMsgno(1036);
				sendHttpMsg(req1, rsp1);
				break;
			case LOCALSEARCH_MSGNO:
				refreshSearchList(SearchLocal(keyword));
				break;
			case 1036:
				hideProgressBar();
				// A reply of another type is ignored apart from hiding the progress bar.
				if (msg.obj instanceof com.welmerex.exmobi.mam.sdk.net.rsp.QueryChannelRsp) {
					QueryChannelRsp r = (QueryChannelRsp) msg.obj;
					if (r.isOK()) {
						result_layout.setVisibility(View.VISIBLE);
						refreshSearchList(r.getChannelList());
					} else {
						// On failure the old results stay visible and only the server's message is
						// shown.
						showToast(r.getResultmessage());
					}
				}
				break;
		}
	}

	/**
	 * 实现本地查询功能
	 */
	private ArrayList<CMSChannelInfo> SearchLocal(String keyword) {
		ArrayList<CMSChannelInfo> temp = new ArrayList<CMSChannelInfo>();
		// Matching is a case-sensitive substring test on name, code or description, and kept items
		// stay in stored order; for example, keyword "new" matches "news" but not "News".
		for (CMSChannelInfo info : list) {
			if (info.channelName.contains(keyword) || info.channelCode.contains(keyword)
					|| info.description.contains(keyword)) {
				temp.add(info);
			}
		}
		return temp;
	}

	private void refreshSearchList(ArrayList<CMSChannelInfo> channels) {
		result_layout.setVisibility(View.VISIBLE);
		result_txt.setText("订阅频道");
		result_txt.setVisibility(View.VISIBLE);
		// An empty or null result hides the list but does not clear the adapter, so the previous
		// results remain in it while the header stays visible.
		if (channels != null && channels.size() > 0) {
			channelresult_listview.setVisibility(View.VISIBLE);
			adapter.setData(channels);
			adapter.notifyDataSetChanged();
		} else {
			channelresult_listview.setVisibility(View.INVISIBLE);
			L.d(TAG, "current apps is null or size is 0");
		}
		channelresult_listview.postInvalidate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					// Passes the detail screen's OK result up to this screen's caller before
					// closing.
					setResult(RESULT_OK);
					finish();
				}
				break;
			default:
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
