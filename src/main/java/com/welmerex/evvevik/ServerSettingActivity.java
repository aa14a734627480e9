/*
 * Lets the user edit the server connection settings kept in the shared Config from Global: the
 * address, a port that switches between a plain and an encrypted value, encryption, SSO and VPN
 * credentials. onCreate wires the header, reads the "ipexisted" extra and fills the form from
 * Config through setServerSetting. Checkbox listeners then keep the port field and the VPN panel
 * in step with the choices. The OK button validates the fields, writes them back through
 * saveServerSetting, broadcasts a stop request and closes. The test button copies the form into
 * Config's backup_* fields and runs an HttpThread, whose reply comes back to checkHandler_ on the
 * UI thread.
 */
package com.welmerex.evvevik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.evvevik.http.HttpManager;
import com.welmerex.evvevik.http.HttpThread;
import com.welmerex.evvevik.http.event.ReqCheckIPEvt;
import com.welmerex.evvevik.http.event.RspCheckIpEvt;
import com.welmerex.evvevik.main.Config;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.view.CustomDialog;

public class ServerSettingActivity extends BaseActivity {

	 /**
	  * Set in init from the intent extra "ipexisted", defaulting to true; when false, a successful
	  * save also starts the welcome or login screen after finishing.
	  */
	 private boolean ipexisted = true;

	private CheckBox checkencrypt = null;
	private CheckBox checksso = null;
	private CheckBox checkvpn = null;
	private TextView testServer = null;
	private EditText editaddress = null;
	private EditText editport = null;
	
	private EditText vpneditaddress = null;
	private EditText vpneditport = null;
	private EditText vpneditname = null;
	private EditText vpneditpassword = null;
	/**
	 * Created in initHandler before init runs, so it exists by the time the test button hands it
	 * to an HttpThread.
	 */
	private Handler checkHandler_ = null;
	/**
	 * The loading dialog from onLoading; at most one is tracked, since onLoading dismisses the
	 * previous one first and dismissDialog sets this back to null.
	 */
	private CustomDialog cDialog = null;
	private RelativeLayout vpncontrolayout = null;
	/**
	 * Doubles as a busy flag for the server test: while it is visible, another tap on the test
	 * button returns early.
	 */
	private ProgressBar progressBar = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.layout.evvevik_serversetting_layout"));
		// Adds this activity to the shared static list; onDestroy removes it again.
		if (null != ActivityUtil.activityList) {
			ActivityUtil.activityList.add(this);
		}
		// The handler must exist before init. initHeader's save listener reads fields that init
		// assigns, which works because it only runs on a later click.
		initHandler();
		initHeader();
		init();
	}

	private void initHeader() {
		TextView goBackText = (TextView) this
				.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text_left"));
		goBackText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exit();
			}
		});

		TextView headTitle = (TextView) this
				.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text"));
		headTitle.setText(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_setting_server_text"));

		TextView headSave = (TextView) this
				.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text_right"));
		headSave.setVisibility(View.VISIBLE);
		headSave.setText(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_ok"));
		headSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Address and then port are checked in that order, and only the first empty one is
				// reported; whitespace-only input counts as empty because of trim.
				if(editaddress.getText().toString().trim().length()<=0){
					Toast.makeText(ServerSettingActivity.this, "服务器地址不能为空", Toast.LENGTH_LONG).show();
				}else if(editport.getText().toString().trim().length()<=0){
					Toast.makeText(ServerSettingActivity.this, "服务器端口不能为空", Toast.LENGTH_LONG).show();
				}else {
					// VPN fields are required only when the VPN box is checked; each empty one
					// stops the save with its own toast.
					if(checkvpn.isChecked()){
						if(vpneditaddress.getText().toString().trim().length()<=0){
							Toast.makeText(ServerSettingActivity.this, "VPN服务器地址不能为空", Toast.LENGTH_LONG).show();
							return;
						}
						if(vpneditport.getText().toString().trim().length()<=0){
							Toast.makeText(ServerSettingActivity.this, "VPN服务器端口不能为空", Toast.LENGTH_LONG).show();
							return;
						}
						if(vpneditname.getText().toString().trim().length()<=0){
							Toast.makeText(ServerSettingActivity.this, "VPN用户名不能为空", Toast.LENGTH_LONG).show();
							return;
						}
						if(vpneditpassword.getText().toString().trim().length()<=0){
							Toast.makeText(ServerSettingActivity.this, "VPN密码不能为空", Toast.LENGTH_LONG).show();
							return;
						}
					}
					
					// The address was already checked non-empty above, so saveServerSetting
					// returns true here. finish is called before the next activity starts, which
					// still works because finish only schedules the close.
					boolean isSaveOK = saveServerSetting();
					if (isSaveOK){
						exit();
						// When ipexisted is false, a checked SSO box leads to EvvevikActivity
						// through startWelcomeActivity; otherwise it leads to LoginInActivity.
						if (!ipexisted)
						{
							if (checksso.isChecked())
							{
								startWelcomeActivity();
							}
							else
							{
								startLoginInActivity();
							}
						}
					}	
				}
			}
		});
	}

	private void exit(){
		finish();
	}

	private void init() {
		Intent intent = this.getIntent();
		// A missing extra keeps ipexisted true, so by default saving only closes this screen.
		if (intent != null) {
			this.ipexisted = intent.getBooleanExtra("ipexisted", true);
		}
		
		// Every view is looked up by name through ActivityUtil, and a lookup can yield null if the
		// layout lacks that id, which is why later code guards several of them.
		vpneditaddress=(EditText) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.vpneditaddress"));
		vpneditport=(EditText) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.vpneditport"));
		vpneditname=(EditText) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.vpneditname"));
		vpneditpassword=(EditText) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.vpneditpassword"));

		editaddress = (EditText) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.editaddress"));
		editport = (EditText) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.editport"));
		checkencrypt = (CheckBox) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.checkencrypt"));
		checksso = (CheckBox) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.checksso"));
		checkvpn = (CheckBox) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.checkvpn"));
		testServer = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.buttonserver"));
		progressBar = (ProgressBar) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.progressBar"));
		vpncontrolayout=(RelativeLayout) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.vpncontrolayout"));
		// Fills the form from Config before the listeners below are attached, so setting the
		// checkboxes here does not trigger them.
		setServerSetting();
		if (checkencrypt != null) {
			// Toggling encryption swaps both the hint and the text of the port field between
			// Config's encryptport and port, so each mode shows its own saved value and any
			// unsaved edit is replaced.
			checkencrypt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Config config = Global.getConfig();
					if (isChecked) {
						if (null != config) {
							setEditport("加密端口",config.encryptport);
						}

					} else {
						if (null != config) {
							setEditport("端口",config.port);
						}
					}
				}
			});
		}

		if (checksso != null) {
			// Checking SSO forces encryption on, locks that box and loads the encrypted port.
			// Unchecking only unlocks the box, leaving encryption and the port as they are.
			checksso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Config config = Global.getConfig();
					if (isChecked) {
						checkencrypt.setChecked(true);
						checkencrypt.setClickable(false);
						if (null != config) {
							setEditport("加密端口",config.encryptport);
						}

					} else {
						checkencrypt.setClickable(true);
					}
				}
			});
		}
		if (checkvpn != null) {
			// The VPN panel and the test button are mutually exclusive: one is shown while the
			// other is hidden.
			checkvpn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Global.getConfig();
					if (isChecked) {
						vpncontrolayout.setVisibility(View.VISIBLE);
						testServer.setVisibility(View.INVISIBLE);
					} else {
						vpncontrolayout.setVisibility(View.GONE);
						testServer.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		if (testServer != null) {
			testServer.setOnClickListener(new View.OnClickListener() {
				   public void onClick(View v) {
					   if(editaddress.getText().toString().trim().length()<=0){
							Toast.makeText(ServerSettingActivity.this, "服务器地址不能为空", Toast.LENGTH_LONG).show();
						}else if(editport.getText().toString().trim().length()<=0){
							Toast.makeText(ServerSettingActivity.this, "服务器端口不能为空", Toast.LENGTH_LONG).show();
						}else
					     {
							// The dialog is shown before the busy check, so a second tap during a
							// test replaces the dialog but starts no new request.
							onLoading("正在检测网络状态...");
							if(progressBar!=null){
								if(progressBar.getVisibility()==View.VISIBLE){
									return;
								}
								progressBar.setVisibility(View.VISIBLE);
							}
							// The check uses the backup_* values, leaving the saved settings untouched
							Config config = Global.getConfig();
							if (null != config) 
							{
								if (editaddress != null) 
								{
									config.backup_ip = editaddress.getText().toString().trim();
								}
								if (checkencrypt != null) 
								{
									config.backup_startencrypt = checkencrypt.isChecked();
								}
								if (editport != null) 
								{
									// The port goes to backup_enport or backup_port depending on
									// the encryption flag just copied. For example, with
									// encryption on, port 8443 lands in backup_enport and
									// backup_port keeps its old value.
									if (config.backup_startencrypt)
									{
										config.backup_enport = editport.getText().toString().trim();
									}
									else 
									{
										config.backup_port = editport.getText().toString().trim();
									}             
								}
							}
							// The request runs on HttpThread, which reports back to checkHandler_;
							// the thread is also given the current dialog.
							ReqCheckIPEvt reqAuth=new ReqCheckIPEvt("","","");
							HttpThread autoThread=new HttpThread(checkHandler_,reqAuth);
							autoThread.dialog=cDialog;
							autoThread.start();
					     }
				   };
			});
		}
	}

	/**
	 * Assumes config.ip and the port strings are non-null, since their lengths are read to place
	 * the cursor.
	 */
	private void setServerSetting() {
		Config config = Global.getConfig();
		if (config != null) {
			if (editaddress != null) {
				editaddress.setText(config.ip);
				editaddress.setSelection(config.ip.length());
			}

			if (checkencrypt != null) {
				checkencrypt.setChecked(config.startencrypt);
			}

			if (checksso != null) {
				checksso.setChecked(config.startsso);
				// SSO implies encryption, so the encrypt box is forced on and locked, matching the
				// SSO listener in init.
				if (checksso.isChecked()) {
					checkencrypt.setChecked(true);
					checkencrypt.setClickable(false);
					setEditport("加密端口",config.encryptport);
				}

			}
			// Chooses which stored port to show: encryptport when encryption or SSO is on,
			// otherwise port. With SSO on, this repeats the call above with the same value.
			if (config.startencrypt || config.startsso) {
				setEditport("加密端口",config.encryptport);
			} else {
				setEditport("端口",config.port);
			}
			
			// The VPN fields are filled only when VPN was saved as on; otherwise they keep the
			// layout's contents.
			if (config.startvpn) {
				testServer.setVisibility(View.INVISIBLE);
				vpncontrolayout.setVisibility(View.VISIBLE);
				checkvpn.setChecked(true);
				vpneditport.setText(config.vpnport);
				vpneditaddress.setText(config.vpnip);
				vpneditname.setText(config.vpnusername);
				vpneditpassword.setText(config.vpnpassword);
			} else {
				testServer.setVisibility(View.VISIBLE);
				vpncontrolayout.setVisibility(View.GONE);
				checkvpn.setChecked(false);
			}
			
		}
	}

	/**
	 * s becomes the hint and status becomes the text, with the cursor moved to the end; status
	 * must not be null because its length is read.
	 */
	private void setEditport(String s,String status){
		if (editport != null) {
			editport.setHint(s);
			editport.setText(status);
			editport.setSelection(status.length());
		}
	}
	
	/**
	 * Reads every field whatever the VPN box says, so VPN values are stored even with VPN off,
	 * then writes them to Config and persists them with saveSetting. Only the port for the chosen
	 * mode is replaced, so the other mode's port survives a save.
	 */
	private boolean saveServerSetting() {
		
		Config config = Global.getConfig();
		String iptext = "";
		String porttext = "";
		
		String vpniptext = "";
		String vpnporttext="";
		String vpnname="";
		String vpnp="";
		boolean encrypytext = false;
		boolean startsso = false;

		
		if (editaddress != null) {
			iptext = editaddress.getText().toString().trim();
		}

		if (checkencrypt != null) {
			encrypytext = checkencrypt.isChecked();
		}

		if (editport != null) {
			porttext = editport.getText().toString().trim();
		}

		if (checksso != null) {
			startsso = checksso.isChecked();
		}
		if(vpneditaddress!=null){
			vpniptext=vpneditaddress.getText().toString().trim();
		}
		if(vpneditport!=null){
			vpnporttext=vpneditport.getText().toString().trim();
		}
		if(vpneditname!=null){
			vpnname=vpneditname.getText().toString().trim();
		}
		if(vpneditpassword!=null){
			vpnp=vpneditpassword.getText().toString().trim();
		}
		
		
		boolean saveok = false;
		// An empty address returns false without touching Config or sending the broadcast.
		if (iptext == null || iptext.length() == 0) {
			saveok = false;
		} else {
			saveok = true;
			if (null != config) {
				config.ip = iptext;
				config.startencrypt = encrypytext;

				if (config.startencrypt) {
					config.encryptport = porttext;
				} else {
					config.port = porttext;
				}
				config.startsso = startsso;
				config.startvpn=checkvpn.isChecked();
				config.vpnip=vpniptext;
				config.vpnport=vpnporttext;
				config.vpnusername=vpnname;
				config.vpnpassword=vpnp;
				config.saveSetting();
			}

			// The action is the package name plus ".stopserver", sent after every non-empty save,
			// even when Config was null.
			Intent i = new Intent(getApplicationContext().getPackageName()+".stopserver");
			sendBroadcast(i);
		}
		return saveok;
	}

	/**
	 * Shows a confirmation dialog whose OK button sets result code 30 and finishes the activity.
	 */
	private void saveSuccessed() {
		new AlertDialog.Builder(this)
				.setTitle(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
						"R.string.evvevik_tip")))
				.setMessage(
						getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
								"R.string.evvevik_serversetting_savesuc")))
				.setPositiveButton(
						getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
								"R.string.evvevik_ok")),
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							setResult(30);
							finish();
						}
					}).show();
	}
	/**
	 * Replaces any current dialog with a new CustomDialog that shows msg at the bottom.
	 */
	private void onLoading(String msg) {
		dismissDialog();
		cDialog = new CustomDialog(this, 0);
		cDialog.isBottom=true;
		cDialog.setMessage(msg);
		cDialog.show();
	}

	@Override
	public void dismissDialog() {
		if (cDialog != null) {
			cDialog.dismiss();
			cDialog = null;
		}
	}
	private void initHandler(){
		// Created on the UI thread during onCreate, so handleMessage runs there and may touch
		// views.
		checkHandler_=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The progress bar is hidden for every message, which also clears the busy flag
				// the test button checks.
				if(progressBar!=null){
					progressBar.setVisibility(View.GONE);
				}
				int type=msg.what;
				// Only what == 0 is handled, and it carries a RspCheckIpEvt in obj.
				if(type==0){
					RspCheckIpEvt accountEvt=(RspCheckIpEvt)msg.obj;
					if(accountEvt!=null){
						// The request's queue entry is removed in all cases; if the request was
						// marked cancelled, the result is dropped and the dialog stays as it is.
						boolean isCancel=HttpManager.getCancelHttpQueueById(accountEvt.id_);
						HttpManager.removeHttpQueueById(accountEvt.id_);
						if(isCancel){
							return;
						}
					}
					ServerSettingActivity.this.dismissDialog();
					// Only status 200 counts as success; a null event or any other code shows the
					// failure toast.
					if(accountEvt!=null&&accountEvt.statuscode==200){
						Toast.makeText(ServerSettingActivity.this, "网络连接成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ServerSettingActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	}
	
	private void startLoginInActivity() {
		// Any exception from startActivity is caught and ignored, so a failed launch leaves the
		// screen unchanged.
		try {
			Intent intent = new Intent(this, LoginInActivity.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	private void startWelcomeActivity() {
		try {
			Intent intent = new Intent(this, EvvevikActivity.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			{
				saveServerSetting();
				if (!ipexisted && checksso.isChecked()) {
				}
				exit();
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Removes this activity from the shared list that onCreate added it to.
		super.onDestroy();
		if(null!=ActivityUtil.activityList){
			ActivityUtil.activityList.remove(this);
		}
	}
}
