/*
 * Searches documents by keyword, reusing the list, adapter and HTTP request plumbing of
 * EnterpriseDocActivity with its directory bar, auto-loading, back handling and bottom bar turned
 * off. A search starts from the keyboard action, the cancel view, either scope button or onResume.
 * Each of these clears the list and calls checkInput, which sends SEARCH_MSGNO only for non-blank
 * text. The request is limited to the "folderid" extra or, for the all-documents button, to "-1".
 * The CMD_DocumentSearchlist reply fills the adapter, or a toast shows the server message or a
 * no-results note.
 */
package com.welmerex.exmobi.mam.ui.activity.mcm;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.obj.DocumentList;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.util.ViewUtil;
import com.welmerex.exmobi.mcm.event.DocumentSearchEvent;
import com.welmerex.exmobi.mcm.rsp.DocumentSearchRsp;

import java.util.ArrayList;

public class DocFileSearchActivity extends EnterpriseDocActivity {

	private static final String TAG = DocFileSearchActivity.class.getSimpleName();

	private static final int SEARCH_MSGNO = 4003;

	EditText inputTxt;
	View cancelTxt;
	View searchclear_txt;

	private TextView mobark_doccur_btn;
	private TextView mobark_docall_btn;

	private String folderid;

	View currentBtn;
	
	String keyword = null;

	TextView note_view;
	
	View result_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These parent flags are set before super.onCreate so that they are in place while the
		// parent's creation runs.
		isShowTopDirBar = false;
		isAutoloadListView = false;
		isDoBackPress = false;
		isShowBottomBar = false;
		super.onCreate(savedInstanceState);
		setTitle(ResManager.getInstance().getResourcesIdentifier(
				"R.string.exmobi_mam_sdk_act_docsearch_title"));
		folderid = getIntent()
				.getStringExtra("folderid");
		
		// The current-folder scope is selected by default.
		changeSelected(mobark_doccur_btn);
	}

	@Override
	public void initLayout() {
		setContentView(ResManager.getInstance().getResourcesIdentifier(
				"R.layout.exmobi_mam_sdk_activity_docsearch"));
	}

	@Override
	public void findAllButton() {
		super.findAllButton();

		// Pull-to-refresh and the list header are removed, because results come only from
		// searches.
		mobark_doc_list.setPullRefreshEnable(false);
		mobark_doc_list.removeHeaderView();
		
		inputTxt = (EditText) findViewById(ResManager.getInstance()
				.getResourcesIdentifier(
						"R.id.exmobi_mam_sdk_searchbar_input_txt"));
		cancelTxt = findViewById(ResManager.getInstance()
				.getResourcesIdentifier(
						"R.id.exmobi_mam_sdk_searchbar_cancel_txt"));
		searchclear_txt = findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_searchclear_txt"));
		mobark_doccur_btn = (TextView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_doccur_btn"));
		mobark_docall_btn = (TextView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_docall_btn"));

		// Gives changeSelected a previous button to unselect on its first call.
		currentBtn = mobark_doccur_btn;
		
		note_view = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_note_view"));
		result_layout = findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_result_layout"));
		showLeftBtnLayout();
		hideRightBtnLayout();
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		inputTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The clear button is shown only while there is text. The cancel view, once shown,
				// stays visible.
				if (!TextUtils.isEmpty(s)) {
					searchclear_txt.setVisibility(View.VISIBLE);
					cancelTxt.setVisibility(View.VISIBLE);
				} else {
					searchclear_txt.setVisibility(View.INVISIBLE);
				}
			}
		});

		inputTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false lets the editor's default handling of the action run as well.
				clear();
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
				clear();
				checkInput(inputTxt);
			}
		});

		mobark_doccur_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scope changes are ignored while a request is in progress.
				if (!isProgressBarShown()) {
					changeSelected(v);
					clear();
					checkInput(inputTxt);
				}
			}
		});

		mobark_docall_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isProgressBarShown()) {
					changeSelected(v);
					clear();
					checkInput(inputTxt);
				}
			}
		});
	}

	/**
	 * Moves the selected state to view and remembers it, because SEARCH_MSGNO reads currentBtn to
	 * choose the scope.
	 */
	private void changeSelected(View view) {
		currentBtn.setSelected(false);
		view.setSelected(true);
		currentBtn = view;
	}

	private void checkInput(EditText inputTxt) {
		// Trimming means input of only spaces counts as empty and shows the note instead of
		// searching.
		String string = inputTxt.getText().toString().trim();
		if (StringUtils.isNotEmpty(string)) {
			note_view.setVisibility(View.GONE);
			ViewUtil.hideKeyboard(inputTxt);
			keyword = string;
			adapter.setKeyWords(keyword);
			getmHandler().sendEmptyMessage(SEARCH_MSGNO);
		}else{
			note_view.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void showNumTxt(int num) {
		// The item count is never shown on the search screen.
		mobark_img_num.setVisibility(View.GONE);
	}
	
	@Override
	public void initHandler(Message msg) {
		// The parent handles its own message codes first.
		super.initHandler(msg);
		switch (msg.what) {
			case SEARCH_MSGNO:
				showProgressBar();

				DocumentSearchEvent req = new DocumentSearchEvent();
				DocumentSearchRsp rsp = new DocumentSearchRsp();
				rsp.setType(typeValue);
				
				req.keyword = keyword;
				// The all-documents scope is sent as folderid "-1".
				if(currentBtn.equals(mobark_doccur_btn)){
					req.folderid = folderid;
				}else if(currentBtn.equals(mobark_docall_btn)){
					req.folderid = "-1";
				}
				req.type = typeValue;
				sendHttpMsg(req, rsp);

				break;

			// 文档搜索结果返回
			case ResponseMsg.CMD_DocumentSearchlist:
				hideProgressBar();
				// Only a DocumentSearchRsp payload is read. Any other payload still hides the
				// progress bar.
				if (msg.obj instanceof DocumentSearchRsp) {
					DocumentSearchRsp result = (DocumentSearchRsp) msg.obj;
					if (result.isOK()) {
						refreshSearchList(result);
					} else {
						String resultmessage = result.getResultmessage();
						showToast(resultmessage);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-runs the search for the text still in the box, so results are fresh when the user
		// returns to the screen.
		clear();
		checkInput(inputTxt);
	}

	private void refreshSearchList(DocumentSearchRsp rsp) {
		ArrayList<DocumentList> docList = rsp.getDocList();
		// With a null or empty list, the list stays cleared from before the search and only a
		// toast appears.
		if(docList!=null && docList.size()>0){
			adapter.setData(docList);
			adapter.notifyDataSetChanged();
		}else{
			showToast(getResources().getString(ResManager
					.getInstance()
					.getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_search_result_null")));
		}
	}

	private void clear() {
		adapter.clear();
		adapter.notifyDataSetChanged();
	}
}
