/*
 * Lists the mail accounts stored locally for the current login and keeps that store in step with
 * the server. onCreate wires the header and list, and loadAdapter rebuilds every row from the
 * local account store through generateView; a receiver registered in onStart and removed in onStop
 * redraws the list whenever a message arrives. After the add-account guide reports success,
 * getMailAccount sends a request on a worker thread whose reply reaches getmailHandler on the main
 * thread, which merges server accounts into local storage, deletes local accounts (and their
 * messages) the server no longer lists, updates the default-sender policy and redraws. Back
 * navigation either returns result 2001 or, when opened as the top screen, applies the logout
 * policy in quit.
 */
package com.welmerex.evvevik.pad.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.evvevik.BaseActivity;
import com.welmerex.evvevik.EvvevikActivity;
import com.welmerex.evvevik.http.HttpThread;
import com.welmerex.evvevik.http.event.ReqGetmailAccountEvt;
import com.welmerex.evvevik.http.event.RspGetmailAccountEvt;
import com.welmerex.evvevik.main.Config;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.service.MailService;
import com.welmerex.evvevik.store.AccountInfo;
import com.welmerex.evvevik.store.MailAccountInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.DialogUtil;
import com.welmerex.evvevik.util.KAesUtil;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.Utils;
import com.welmerex.evvevik.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class GmailAccountActivity extends BaseActivity {

	/**
	 * Request code for the add-account guide; onActivityResult redraws the list and, when the
	 * guide answers "OK", fetches accounts from the server.
	 */
	private static final int ADDMAIL_ACCOUNT = 1000;
	/**
	 * Request code that onActivityResult answers with a redraw only.
	 */
	private static final int GMAIL_ACCOUNT = 1001;
	/**
	 * Progress dialog created by onLoading and cleared by dismissDialog when the server reply
	 * arrives.
	 */
	private CustomDialog cDialog = null;
	/**
	 * Row container that loadAdapter empties and refills on every redraw.
	 */
	private LinearLayout accountlist = null;
	public ArrayList<AccountItem> accounts = new ArrayList<AccountItem>(0);
	private Handler getmailHandler = null;
	/**
	 * Current login account read from preferences in init; it keys the local account lookup, the
	 * policy rows and the message deletions.
	 */
	private String mailaccount = "";
    private Button addmailbutton = null;
    /**
     * Value of the AppConstants.lastActivity extra; "top" (case ignored) makes back and the
     * header's left text run quit instead of returning a result.
     */
    private String topActivity = "";
    /**
     * When true, getMailAccount does nothing, so there is no server sync and no progress dialog.
     */
    private boolean offlineLogin;

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welmerex.evvevik.receivedmessage");
		// From Android 13 on the receiver is registered as not exported, so only broadcasts sent
		// from inside the app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(broadcastReceive,filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(broadcastReceive,filter);
		}
	}

	@Override
	protected void onStop() {
		// Records that the whole app, not only this screen, went to the background, so onRestart
		// can show the offline-login alert once.
		if(!ActivityUtil.isAppOnForeground(this)){
			isbackground = true;
		}
		super.onStop();
		// Balances the registration made in onStart.
		this.unregisterReceiver(broadcastReceive);
	}
	private BroadcastReceiver broadcastReceive = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent){
			if("com.welmerex.evvevik.receivedmessage".equals(intent.getAction())){
				// Redraws from the local store so new-message changes show without a server call.
				loadAdapter(2);
			}
		}
	};
	
	/**
	 * Set in onStop and consumed (reset to false) in onRestart.
	 */
	private boolean isbackground = false;

	private Handler restartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent i = new Intent("android.intent.action.RUN");
			i.setClass(GmailAccountActivity.this, MailService.class);
			stopService(i);
			finish();
			Intent intent1 = new Intent(GmailAccountActivity.this, EvvevikActivity.class);
			startActivity(intent1);
		}
	};

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.layout.evvevik_gmailaccount_layout"));
        // Joins the shared activity list; onDestroy removes it again.
        if(ActivityUtil.activityList != null){
        	ActivityUtil.activityList.add(this);
        }
        // The handler is created first so it exists before any request can post a reply to it.
        this.initHandler();
        this.initHeader();
        this.init();
    }
    /**
     * Left header text goes back or quits; right header text opens the add-account guide.
     */
    private void initHeader(){
    	TextView goBackText = (TextView) this.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.setting_text_left"));
		goBackText.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Opened as the top screen, going back means leaving the app; otherwise result
				// 2001 is returned to the caller.
				if(topActivity != null && "top".equalsIgnoreCase(topActivity)){
					//退出登录
					quit();
				}else{
					Intent intent = new Intent();
					setResult(2001, intent);
					finish();
				}
			}
		});
		TextView headTitle = (TextView)this.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.setting_text"));
		headTitle.setText(this.getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_menu_manager")));
		TextView headSave = (TextView)this.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.setting_text_right"));
		headSave.setVisibility(View.VISIBLE);
		headSave.setText(this.getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_setting_add")));
		headSave.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				 startAddmail("default");
			}
		});
    }
    /**
     * Runs after setContentView because it looks up views; it is also rerun from onRestart when no
     * login account was known yet.
     */
    private void init(){
    	Intent intent = this.getIntent();
		if(intent !=null){
			topActivity = intent.getStringExtra(AppConstants.lastActivity);
		}
		this.intiGlobal(this);
    	this.mailaccount = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
    	// Offline state is looked up per login account and decides whether server sync is
    	// attempted.
    	offlineLogin = Utils.getOffline(mailaccount);
    	this.accountlist = (LinearLayout)this.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.accountlist"));
        this.loadAdapter(2);
        this.addmailbutton = (Button)this.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.addmailbutton"));
        this.addmailbutton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				startAddmail("default");
			}
		});
    }
    private void initHandler(){
    	getmailHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Dismissing first closes the progress dialog for every message, including the
				// what 0 sent by getMailAccount on failure, which does nothing else.
				dismissDialog();
				int type = msg.what;
				// Only what 13 carries a server reply; responseId stays -1 (no alert) unless a
				// failure case below picks 0, 1 or 2.
				if(type == 13){
					RspGetmailAccountEvt evt = (RspGetmailAccountEvt)msg.obj;
					int responseId = -1;
					// A pms_exception of "1" marks a failed request; the result code's ending
					// picks the alert, e.g. "...0001" gives 1 (request error) and "...0002" gives
					// 2 (failed).
					if(evt != null && "1".equalsIgnoreCase(evt.pms_exception)){
						if(evt == null || !evt.isValidResult()){
							responseId = 0; 
						}else{
							String code = evt.getResultCode();
							// A code ending in "000000" shows a toast asking the user to
							// authenticate again; with SSO on it starts the SSO check and returns,
							// skipping the redraw and alerts, and without SSO no alert follows
							// since the code ends in neither "0001" nor "0002".
							if(code.endsWith("000000")){  
								Utils.showToast("认证失效，请重新认证！", GmailAccountActivity.this.getApplicationContext());
								Config config = Global.getConfig();
								if(config.startsso){
									Utils.checkSSOLogin(getApplicationContext(), null, true, false);
									return;
								}
							}
							if(code != null && code.endsWith("0001")){
								responseId = 1;
							} else if(code != null && code.endsWith("0002")){
								responseId = 2;
							}
						}
					}else{
						// Normal reply: an invalid result gives responseId 0, which shows the
						// server's detail text or a generic error.
						if(evt == null || !evt.isValidResult()){
							responseId = 0; 
						}else{
							ArrayList<MailAccountInfo> infolist = evt.getInfoList();
							if(infolist != null && infolist.size() > 0){
								// dis has one slot per local account and marks with 1 each one the
								// server still lists; unmarked slots are deleted after the loop.
								// Example: local [a, b, c], server [a, c] gives dis [1, 0, 1], so
								// b and its messages are removed.
								int[] dis = null;
								List<MailAccountInfo> infos = Services.mailaccountMng.getMailAccountInfoListByAccountId(mailaccount);
								if(infos != null && infos.size() > 0){
									dis = new int[infos.size()];
								}
								// ishasdefaultmail records whether the stored default address is
								// still on the server or the server flags some account as default.
								String defaultmail = Global.getGlobal().mailPolicy.get(AppConstants.defaultmailaccount);
								boolean ishasdefaultmail = false;
								for(int i = 0; i<infolist.size();i++){
									MailAccountInfo serverInfo = infolist.get(i);
									if(defaultmail != null && serverInfo.mailaccount.equals(defaultmail)){
										ishasdefaultmail = true;
									}
									//判断服务器是否存在
									if(infos != null){
										boolean isExist = false;
										for(int j = 0;j<infos.size();j++){
											MailAccountInfo localInfo = infos.get(j);
											// Accounts match by address; the local copy counts as
											// current only if display name, mail name, default
											// flag, signature and auth status are all equal,
											// otherwise the server copy is passed to
											// addMailAccount.
											if(serverInfo.mailaccount.equals(localInfo.mailaccount)){
												boolean nameok = false;
												if(serverInfo.mailname != null && serverInfo.mailname.equals(localInfo.mailname)){
													nameok = true;
												}
												boolean albumsizeok = false;
												if(nameok && serverInfo.name != null && serverInfo.name.equals(localInfo.name) 
														&& serverInfo.defaultfrom == localInfo.defaultfrom
														&& serverInfo.mailsigntext.equals(localInfo.mailsigntext) 
														&& serverInfo.authStatus == localInfo.authStatus){
													albumsizeok = true;
												}
												if(nameok && albumsizeok){
													isExist = true;
												}
												// The slot is marked for any address match, even a
												// changed one, so changed accounts are updated
												// rather than deleted.
												dis[j] = 1;
												break;
											}
										}
										if(!isExist){
											// New or changed server accounts are stored under the
											// current login account.
											String account = ActivityUtil.getPreference(GmailAccountActivity.this, AppConstants.currentMail, "");
											serverInfo.accountid = account;
											Services.mailaccountMng.addMailAccount(serverInfo);
										}
									}	
									// An account the server flags as default becomes the default
									// in memory and in the stored policy; if several are flagged,
									// the last one in server order wins.
									if(1 == serverInfo.defaultfrom){
										ishasdefaultmail = true;
										Global.getGlobal().mailPolicy.put(AppConstants.defaultmailaccount, serverInfo.mailaccount);
										Services.mailPolicy.addMailPolicy(mailaccount, AppConstants.defaultmailaccount, serverInfo.mailaccount);
									} 

								}
								// With no default found, both the in-memory and stored default
								// entries are cleared.
								if(!ishasdefaultmail){
									Global.getGlobal().mailPolicy.put(AppConstants.defaultmailaccount, "");
									Services.mailPolicy.deleteMailPolicyByKey(mailaccount, AppConstants.defaultmailaccount);
								}
		
								//去除服务器上已不存在的邮箱帐号的本地信息
								if(dis != null && dis.length > 0){
									for(int i = 0;i<dis.length;i++){
										if(dis[i] != 1){	
											//删除本地消息和账号
											Services.messageMng.deleteAllMessagebyMaillAccout(infos.get(i).mailaccount,mailaccount,0);
											Services.messageMng.deleteAllMessagebyMaillAccout(infos.get(i).mailaccount,mailaccount,1);
											Services.messageMng.deleteAllSentMessagebyMaillAccout(infos.get(i).mailaccount,mailaccount,0);
											Services.messageMng.deleteAllSentMessagebyMaillAccout(infos.get(i).mailaccount,mailaccount,1);
											Services.messageMng.deleteAllSentMessagebyMaillAccout(infos.get(i).mailaccount,mailaccount,2);
											Services.mailaccountMng.deleteMailAccountbyMailaccount(infos.get(i).mailaccount);
										}
									}
								}							
							}else{
								//获取服务器邮箱帐号为空的情况
								List<MailAccountInfo> infos = Services.mailaccountMng.getMailAccountInfoListByAccountId(mailaccount);
								for(int i = 0;infos != null && infos.size()>0 && i < infos.size();i++){
									//删除本地消息和账号		
									Services.messageMng.deleteAllMessagebyMaillAccout(infos.get(i).mailaccount,mailaccount,0);
									Services.messageMng.deleteAllMessagebyMaillAccout(infos.get(i).mailaccount,mailaccount,1);
									Services.messageMng.deleteAllSentMessagebyMaillAccout(infos.get(i).mailaccount,mailaccount,0);
									Services.messageMng.deleteAllSentMessagebyMaillAccout(infos.get(i).mailaccount,mailaccount,1);
									Services.messageMng.deleteAllSentMessagebyMaillAccout(infos.get(i).mailaccount,mailaccount,2);
									Services.mailaccountMng.deleteMailAccountbyMailaccount(infos.get(i).mailaccount);
									
								}
							}
						}
						
					}
					// Redraws after the merge so the list already reflects it when an alert
					// appears.
					GmailAccountActivity.this.loadAdapter(1);
					switch (responseId) {
					case 0:
						if(evt != null && evt.detail != null && evt.detail.length() > 0){
							Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),evt.detail,GmailAccountActivity.this);
			    		}else{
			    			Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_reponsexml_error")),GmailAccountActivity.this);
	    		        }
						break;
					case 1:
						Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailaccount_reqerror")),GmailAccountActivity.this);
						break;
					case 2:
						Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailaccount_failed")),GmailAccountActivity.this);
						break;
					default:
						break;
					}
				}
			}
		};
    }
    

    /**
     * Builds one row. An odd id marks a header row whose right arrow shows only when id2 is
     * non-zero; rows from loadAdapter use id 2, so they take the even branch, where the right
     * image is always visible.
     */
    public View generateView(final AccountItem item){
    	LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.layout.evvevik_gmailaccount_item"),null);
        TextView text = (TextView)view.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.text"));
        TextView textsecond = (TextView)view.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.textsecond"));
        ImageView defaultmail = (ImageView)view.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.defaultmail"));
        ImageView imageright = (ImageView)view.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.imageright"));
        View itemView = view.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.gmail_item"));
        if(item != null){
        	if(item.id%2 == 1){//标题
        		if(imageright != null){
        			if(item.id2 == 0){
        				//公共显示
        				imageright.setVisibility(View.GONE);   
        			}else{
        				imageright.setVisibility(View.VISIBLE);   
        				//选择项显示
        			}
        		}
        	}else{
        		if(imageright != null){
        			imageright.setVisibility(View.VISIBLE);   
        			// A row with the fixed label text and no address shows an add icon that opens
        			// the guide with an empty type.
        			if("邮箱帐户".equals(item.text) && item.mailaccount == null){
        				//选择项显示
                		imageright.setBackgroundResource(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.drawable.evvevik_addaccount"));
                		imageright.setOnClickListener(new View.OnClickListener(){
        					public void onClick(View v) {
        						startAddmail("");
        					}
        				});
        			}else{
        				imageright.setImageResource(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.drawable.evvevik_arrow_item_apple_right"));
        				// authstatus 0 replaces the arrow with an error icon; items default to 1.
        				if(item.authstatus == 0){
        					imageright.setImageResource(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.drawable.evvevik_account_error"));
        				}
        			}
        		}	
        		
        	}
        	if(text != null){
        		text.setText(item.text);
        	}
        	if(textsecond != null){
        		textsecond.setText(item.mailaccount);
        	}
        	if(defaultmail != null){
        		if(item.isDefault == 1){
        			defaultmail.setVisibility(View.VISIBLE);
        		}else{
        			defaultmail.setVisibility(View.GONE);
        		}
        	}
        	
        }
        // Tapping the row opens the account settings screen with the row's label and address.
        itemView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				startGmailSetting(item.text,item.mailaccount);
			}
		});
        return view;
    }
    
    @Override
	protected void onRestart() {
		super.onRestart();
		if(mailaccount != null && mailaccount.length() > 0){
			loadAdapter(2);
		}else{
			init();
		}
		// The offline-login alert is shown once per return from background; its button listener
		// does nothing.
		if(isbackground){
			isbackground = false;
			DialogUtil.showofflineLoginAlert(this,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}  
			},3);
		}
    }
    
    /**
     * Clears and rebuilds the rows from local storage; the list is empty when the login account
     * has no stored mail accounts.
     */
    private void loadAdapter(int type){
    	accountlist.removeAllViews();
    	AccountItem pitem = null;
		List<MailAccountInfo> infos = Services.mailaccountMng.getMailAccountInfoListByAccountId(mailaccount);
		if(infos != null && infos.size()>0){
			for(int i = 0;i<infos.size();i++){
				MailAccountInfo accountInfo = infos.get(i);
				String text = "";
				// The label falls back to the address when the mail name is missing or empty, e.g.
				// mail name "" and address "x@y" gives label "x@y".
				if(accountInfo.mailname == null || accountInfo.mailname.length()== 0){
					text = accountInfo.mailaccount;
				}else{
					text = accountInfo.mailname;
				}
				// id 2 selects the account-row layout in generateView; id2 is the position plus 2.
				pitem = new AccountItem(2,i+2,text);
				pitem.mailaccount = accountInfo.mailaccount;
				pitem.isDefault = accountInfo.defaultfrom;
				pitem.authstatus = accountInfo.authStatus;
				accountlist.addView(this.generateView(pitem));
			}
		}
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored before the base class sees them.
		if (resultCode != RESULT_OK) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
		if(data == null){
			return;
		}
		switch (requestCode) {
		case ADDMAIL_ACCOUNT:
			this.loadAdapter(1);
			// The guide reports success with the "addmailtype" extra "OK"; only then is the server
			// list fetched.
			String addmailtype = data.getStringExtra("addmailtype");
			if("OK".equalsIgnoreCase(addmailtype)){
				//增加邮箱帐号成功
				this.getMailAccount();
			}
			break;
		case GMAIL_ACCOUNT:
			this.loadAdapter(1);
			break;
		default:
			break;
		}
    }
    /**
     * 启动邮箱帐号设置画面
     */
    private void startGmailSetting(String title,String mail) {
		// A failure to start the settings screen is caught and dropped, leaving the user on this
		// list.
		try{
			Intent intent = new Intent(this, GmailSetActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("mailaccount", mail);
			this.startActivity(intent);
		}catch(Exception e){
			e.getMessage();
		}
    }

    /**
     * 启动新增邮箱帐号画面
     */
    private void startAddmail(String type) {
		// Started for a result so onActivityResult receives the guide's answer under
		// ADDMAIL_ACCOUNT.
		Intent intent = new Intent(this, MailGuide1Activity.class);
		intent.putExtra("type", type);
		this.startActivityForResult(intent, ADDMAIL_ACCOUNT);
    }
    private void getMailAccount(){
    	// Offline logins skip the server entirely and keep the local list as drawn.
    	if(!offlineLogin){ 
    		this.onLoading(this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailaccount_getmail")));
			// Network work runs on a new thread; HttpThread posts the reply to getmailHandler,
			// which also closes the dialog opened here.
			new Thread(new Runnable(){
	    		public void run(){
	    			try {
	    				String version = ActivityUtil.getSoftwareVersion(GmailAccountActivity.this);
	    				String account = ActivityUtil.getPreference(GmailAccountActivity.this, AppConstants.currentMail, "");
	    				AccountInfo info = Services.accountMng.getAccountInfoListByAccountId(account);
	    				if(info != null){
		    				// The stored password is encrypted with KAesUtil before it goes into
		    				// the request.
		    				String password = KAesUtil.encrypt("AES_KEY_16_CHARS", info.password);
		    				Config config = Global.getConfig();
							// With SSO on, the stored token is encrypted and sent instead of the
							// password, and the account becomes "account@eid".
							if(config != null && config.startsso){
								String token = ActivityUtil.getPreference(GmailAccountActivity.this, AppConstants.token, "");
								String eid = ActivityUtil.getPreference(GmailAccountActivity.this, AppConstants.eid, "");
								password = KAesUtil.encrypt("AES_KEY_16_CHARS", token);
								account = account + "@" + eid;
							}  
		    				ReqGetmailAccountEvt reqAuth = new ReqGetmailAccountEvt(version,account,password);
		    				HttpThread autoThread = new HttpThread(getmailHandler,reqAuth);
		    				autoThread.start();	
	    				}else{
	    					// With no stored account info, what 0 is sent only to close the
	    					// progress dialog.
	    					getmailHandler.sendEmptyMessage(0);
	    				}
	    			} catch (Exception e) {
						Log.e("getMailAccount="+e.getMessage());
						// Any exception also sends what 0 so the dialog never stays open.
						getmailHandler.sendEmptyMessage(0);
					}
	    		
	    		}
			}).start(); 
    	}
	}
	/**
	 * 创建进度条并显示
	 */
	private void onLoading(String msg) {
		cDialog = new CustomDialog(this, 0);
		cDialog.isBottom = true;
		cDialog.setMessage(msg);
		// Not cancelable, so the dialog stays until the reply handler dismisses it.
		cDialog.setCancelable(false);
		cDialog.show();
	}
	/**
	 * 去掉进度条
	 */
	@Override
	public void dismissDialog() {
		if (cDialog != null) {
			cDialog.dismiss();
			// Nulling the field makes a second call do nothing.
			cDialog = null;
		}
	}
	
	/**
	 * Logout policy "1" ends the app immediately, "2" moves the task to the background, and any
	 * other or missing value asks for confirmation first.
	 */
	private void quit(){	
		String logoutpolicy = Global.getGlobal().mailPolicy.get(AppConstants.logoutpolicy);
		if(logoutpolicy != null){
			if("1".equals(logoutpolicy)){
				//关闭程序
        		cancelNotification(this);
        		finish();
        		try {
        			int pid = android.os.Process.myPid();
					android.os.Process.killProcess(pid);
				} catch (Exception e) {
				    e.getMessage();
				}
        		System.exit(0);
        		return;
			}else if("2".equals(logoutpolicy)){
				//退到后台
				moveTaskToBack(true);
				return;
			}
		}
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(GmailAccountActivity.this)  
        .setTitle(this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")))  
        .setMessage(this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_quit")))  
        .setPositiveButton(this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_ok")), new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int whichButton) {                       
            	cancelNotification(GmailAccountActivity.this);
            	finish();
        		try {
        			int pid = android.os.Process.myPid();
					android.os.Process.killProcess(pid);
				} catch (Exception e) {
				    e.getMessage();
				}
        		System.exit(0);
            }  
        })  
        .setNegativeButton(this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_cancel")), new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int whichButton) {  
            }  
        });  
		alertDialog.show(); 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the top screen runs quit and consumes the key; otherwise it falls through to
		// default, which sets result 2001 and lets the base class finish the screen. Every other
		// key also sets result 2001.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			//退到后台或退出程序
			if(topActivity != null && "top".equalsIgnoreCase(topActivity)){
				quit();
				return true;
			}
		default:
			Intent intent = new Intent();
			setResult(2001, intent);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
     * 清除通知
     * 
     */
    private void cancelNotification(Context context){
    	// Resets Services.countm to 0 and cancels the notification whose id is the icon's drawable
    	// resource id.
    	Services.countm = 0;    	
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);        
        mNotificationManager.cancel(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.drawable.evvevik_icon"));   
    }
    private void intiGlobal(Context context){
		String dataRootPath = Global.getGlobal().dataRootPath;
		if(Global.getGlobal().getConfig() != null){
			String ip = Global.getGlobal().getConfig().ip;
			String port = Global.getGlobal().getConfig().port;
			if(dataRootPath != null && dataRootPath.trim().length() > 0 && ip != null && ip.trim().length() > 0
					&& port != null && port.trim().length() <= 0){
			}
		}
	}
    private void reStart(Context context){
    	Global.getGlobal().init(context);
		Intent i = new Intent(this,MailService.class);
		this.stopService(i);
		
		Intent intent = new Intent(GmailAccountActivity.this, EvvevikActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		intent.putExtra("restart", true);
    	GmailAccountActivity.this.startActivity(intent);
    	
    	try {
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		} catch (Exception e) {
		    e.getMessage();
		}
		this.finish();
		System.exit(0);
    }

	/**
	 * Row model for generateView: an odd id means a header row, id2 controls the header arrow,
	 * isDefault 1 shows the default marker and authstatus 0 shows the error icon.
	 */
	public class AccountItem {
		public int id = 0;
		public int id2 = 0;
		public String text = "";
		public String mailaccount;
		public int messagecount = -1;
		public int isDefault = 0; //是否是默认邮箱
		public int authstatus = 1;
		
		public AccountItem(int pid,int pid2,String ptext){
			this.id = pid;
			this.id2 = pid2;
			this.text = ptext;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		if(ActivityUtil.activityList != null){
			// Leaves the shared activity list joined in onCreate.
			ActivityUtil.activityList.remove(this);
		}
	}

}
