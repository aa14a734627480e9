/*
 * Lets the user create a share link for one folder or document, or several, with an expiry date
 * and an optional password, then run an operation from a grid on that link, such as copying it to
 * the clipboard. onCreate reads the items from the intent and fills the header, using views that
 * the base class must already have bound through findAllButton during super.onCreate. A grid tap
 * goes to getLink, which either reuses the cached link or posts INIT_SHARE to the handler. The
 * handler sends a CreateShareLinkEvent, and its response stores sharelink and runs doClickAction.
 * The fields lastDate, lastPwd, sharelink and opPosition carry this state between taps and
 * responses.
 */
package com.welmerex.exmobi.mam.ui.activity.mcm;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.obj.DocumentList;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import com.welmerex.exmobi.mam.sdk.util.DateUtil;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.ui.activity.app.BaseActivity;
import com.welmerex.exmobi.mam.ui.adapter.mcm.FxOpMenuGridAdapter;
import com.welmerex.exmobi.mcm.event.CreateShareLinkEvent;
import com.welmerex.exmobi.mcm.event.CreateShareLinkRsp;
import com.welmerex.exmobi.mcm.event.FolderList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("NewApi")
public class McmFxActivity extends BaseActivity {
	/**
	 * Intent extra key for a single Serializable item, a FolderList or a DocumentList; it is read
	 * only when OBJ_OBJS is absent.
	 */
	public final static String OBJ_NAME = "obj";
	/**
	 * Intent extra key for an ArrayList of items; it takes precedence over OBJ_NAME.
	 */
	public final static String OBJ_OBJS = "objs";
	
	 private static final int DOCSHARE_REQ = 25;
	 /**
	  * Message code that getLink posts to this activity's own handler; initHandler answers it by
	  * sending the share request.
	  */
	 private static final int INIT_SHARE= 0x1002;
	 
	 private ImageView mark_filetype_logo;
	 private TextView mark_filename_txt;
	 private TextView mobk_filecreatetime_txt;
	 private TextView datedia_layout_btn;
	 private EditText fx_pwd_txt;
	 private GridView mobark_fx_ops_grid;
	 
	 /**
	  * Set only from the OBJ_NAME extra, so it stays null when the list extra was given.
	  */
	 private Object obj;
	 /**
	  * Set only from the OBJ_OBJS extra; both this and obj go into the request.
	  */
	 private ArrayList<Object> objs;
	 private FxOpMenuGridAdapter adapter;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String titleString=ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_share_fx"));
		this.setTitle(titleString);
		
		
		
		Serializable ser = getIntent().getSerializableExtra(OBJ_OBJS);
		if(ser != null) {
			if(ser != null && ser instanceof ArrayList<?>) {
				objs = ((ArrayList<Object>) ser);
				if(objs.size()>0) {
					// With more than one item, only the first is shown, followed by the localized
					// "etc" string.
					if(objs.size() >1) {
						Object object = objs.get(0);
						initSingle(object, true);
					}else {
						Object object = objs.get(0);
						initSingle(object, false);
					}
				}
			}
		}else {
			Serializable ser1 = getIntent().getSerializableExtra(OBJ_NAME);
			if(ser1 != null) {
				obj = ser1;
				initSingle(obj, false);
			}
		}
		
		// Seeds the expiry text, which the date picker later reads back as its starting date.
		initData();
	}
	
	/**
	 * Picks the header content by item type. A folder shows only its name and keeps the default
	 * icon, and a document shows name.type with its type icon. Any other type leaves the header
	 * unchanged.
	 */
	private void initSingle(Object obj, boolean isMore) {
		if(obj instanceof FolderList) {
			FolderList f = (FolderList) obj;
			if(isMore) {
				String _text = ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_etc"));
				initData(null, f.getFoldername() + _text, f.getCreatetime());
			}else {
				initData(null, f.getFoldername(), f.getCreatetime());
			}
			
		}else if(obj instanceof DocumentList) {
			DocumentList d = (DocumentList) obj;
			if(isMore) {
				String _text = ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_etc"));
				// For example, documentname "report" and type "pdf" give "report.pdf", followed by
				// the "etc" text when there are more items.
				initData(d.getType(), d.getDocumentname() + "." + d.getType() + _text, d.getCreatetime());
			}else {
				initData(d.getType(), d.getDocumentname() + "." + d.getType(), d.getCreatetime());
				
			}
			
		}
	}

	private void initData(){
		datedia_layout_btn.setText(DateUtil.getOneWeekTimeStrVal("yyyy-MM-dd"));//默认一周后
	}
	
	private void initData(String type,String name, String time){
		// Folders pass a null type, so the layout's default icon stays in place.
		if(type != null) {
			String iconPath = Utils.getEMPIcoName(type);
			Drawable d = FileUtils.getDrawable(iconPath,this);
			mark_filetype_logo.setImageDrawable(d);
		}
		mark_filename_txt.setText(name);
		mobk_filecreatetime_txt.setText(time);
	}
	
	@Override
	public void initLayout() {
		setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_mcmfx"));
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		this.showLeftBtnLayout();
		mark_filetype_logo = (ImageView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_filetype_logo"));
		mark_filename_txt = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_filename_txt"));
		mobk_filecreatetime_txt = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_filecreatetime_txt"));
		datedia_layout_btn =(TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_datedia_layout_btn"));
		fx_pwd_txt =(EditText) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_fx_pwd_txt"));
		mobark_fx_ops_grid =(GridView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_fx_ops_grid"));
		
		// The adapter's items are drawable resource ids; the item click handler casts them to
		// Integer.
		adapter = new FxOpMenuGridAdapter(this);
		mobark_fx_ops_grid.setAdapter(adapter);
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		datedia_layout_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String dateText = datedia_layout_btn.getText().toString();
				Calendar cal = Calendar.getInstance();
				// Empty text falls back to today's date as the picker's starting value.
				if(StringUtils.isNotEmpty(dateText)) {
					Date date = DateUtil.parseDate2(dateText, "yyyy-MM-dd");
					cal.setTime(date);
				}
				DatePickerDialog dialog = new DatePickerDialog(McmFxActivity.this, 
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
									int dayOfMonth) {
								Calendar cal = Calendar.getInstance();
								// The picker's month is zero-based, just like Calendar's, so it is
								// passed through unchanged; only the date part reaches the text.
								cal.set(year, monthOfYear, dayOfMonth);
								String formatDate = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd");
								datedia_layout_btn.setText(formatDate);
								
							}
				}, 
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

				DatePicker datePicker = dialog.getDatePicker();
				// Limits the choice to dates from today through the one-year bound that DateUtil
				// returns.
				datePicker.setMinDate(DateUtil.getTodayTimeLongVal());
				long maxDate = DateUtil.getOneYearTimeLongVal();
				datePicker.setMaxDate(maxDate);
				
				dialog.show();
				
			}});
		
		mobark_fx_ops_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the tapped item's drawable id, so the action can run later when a fresh
				// link arrives asynchronously.
				int resid = (Integer)parent.getItemAtPosition(position);
				opPosition = resid;
				
				getLink();
			}
			
		});
		
		fx_pwd_txt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Text over 20 characters is cut to its first 20, the cursor moves to the end, and
				// a toast is shown; for example, typing a 21st character drops it. The setText
				// call fires this callback again, but the 20-character text passes unchanged, so
				// it does not loop.
				if (!TextUtils.isEmpty(s)) {
                    String string = s.toString();
                    if (StringUtils.isNotEmpty(string)
                            && string.length() > 20) {
                    	String text = ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_share_fx_password_overlong"));
						showToast(text);
                        fx_pwd_txt.setText(string.subSequence(0, 20));
                        fx_pwd_txt.setSelection(20);
                    }
                }
			}
		});
		
	}
	
	/**
	 * The date and password from the previous tap, together with the link the server returned,
	 * decide whether a new request is needed.
	 */
	String lastDate = null;
	String lastPwd = null;
	String sharelink = null;
	/**
	 * Reuses sharelink only when it is non-null and the date and password match the previous tap;
	 * otherwise it posts INIT_SHARE. The last values are updated first, because the request built
	 * in initHandler reads them.
	 */
	private void getLink() {
		String currentDate = datedia_layout_btn.getText().toString(); 
		String currentPwd = fx_pwd_txt.getText().toString();
		boolean isDiffDate = false;
		// On the first tap lastDate is null, so the date counts as changed.
		if(lastDate != null) {
			isDiffDate = !lastDate.equals(currentDate);
		}else {
			isDiffDate = true;
		}
		boolean isDiffPwd = false;
		if(lastPwd != null) {
			isDiffPwd = !lastPwd.equals(currentPwd);
		}else {
			isDiffDate = true;
		}
		
		lastDate = currentDate;
		lastPwd = currentPwd;
		
		if(isDiffDate || isDiffPwd || sharelink == null) {
			getmHandler().sendEmptyMessage(INIT_SHARE);
		}else {
			doClickAction();
		}
	}
	
	/**
	 * Compares opPosition with drawable ids resolved at runtime; only the menu0 id leads to an
	 * action here, which copies the link and shows a toast.
	 */
	private void doClickAction() {
		if(opPosition == ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_fx_menu0")) {
			ActivityUtil.copyToClipboard(this, sharelink);
			String text = ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_share_fx_copied"));
			showToast(text);
			
		}else if (opPosition == ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_fx_menu1")) {
		}
	}
	
	/**
	 * Holds the drawable resource id of the last tapped grid item, not its position; it is 0 until
	 * the first tap.
	 */
	int opPosition;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case INIT_SHARE:
			
			// The progress bar stays visible until the CMD_CreateShareLink response hides it.
			showProgressBar();
			CreateShareLinkEvent req = new CreateShareLinkEvent();
			// These are the values getLink stored just before posting, so the request carries the
			// date and password as they were at the tap.
			req.setExpiretime(lastDate);
			req.setPasswd(lastPwd);
			
			// Both sources are passed, although onCreate set only one of obj and objs.
			req.setDatas(objs);
			req.addData(obj);
			
			CreateShareLinkRsp rsp = new CreateShareLinkRsp();
			sendHttpMsg(req, rsp);
			break;
		case ResponseMsg.CMD_CreateShareLink:
			// On success sharelink is stored and the pending grid action runs.
			if(msg.obj instanceof CreateShareLinkRsp ) {
				CreateShareLinkRsp shareRsp = (CreateShareLinkRsp)msg.obj;
				hideProgressBar();
				if(shareRsp.isOK()) {
					sharelink = shareRsp.getSharelink();
					doClickAction();
				}else {
					// On failure the server's message is shown, and sharelink keeps its earlier
					// value.
					showToast(shareRsp.getResultmessage());
				}
			}
			break;

		default:
			break;
		}
	}


}
