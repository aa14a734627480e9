/*
 * Connects the host app to a separately installed ark app by broadcast, then reads the setting and
 * register files that app writes, to get server settings, an esn value and gesture-lock settings.
 * initMAMAgent sends a get-key-and-path broadcast and arms a 90 s timeout on a Handler; continueRe
 * and continueGe start file reads whose results come back to that Handler, told apart by arg2. The
 * settings read (tag 2) chains into the register read (tag 1), which reports to the
 * MAMStatusListener. checkAppVersion needs both reads finished and gets its HTTP response back
 * through the same Handler. The waiting flag, written by worker threads and the Handler, decides
 * whether a timeout reports failure.
 */
package com.welmerex.mobiark.mam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.welmerex.mobiark.mam.http.MAMHttpHandler;
import com.welmerex.mobiark.mam.http.event.AppVersionCheckReq;
import com.welmerex.mobiark.mam.http.event.AppVersionCheckRsp;
import com.welmerex.mobiark.mam.util.MAMFileUtil;
import com.welmerex.mobiark.sso_v2.SettingInfo;
import com.welmerex.mobiark.sso_v2.http.event.BaseRequest;
import com.welmerex.mobiark.sso_v2.util.DomElement;
import com.welmerex.mobiark.sso_v2.util.DomParser;
import com.welmerex.mobiark.sso_v2.util.KAesUtil;
import com.welmerex.mobileark.common.exception.CusHttpException;
import com.welmerex.mobileark.common.http.BaseResponse;
import com.welmerex.mobileark.common.util.Utils;
import com.welmerex.mobileark.mam.CheckAppVersionListener;
import com.welmerex.mobileark.mam.MAMStatusListener;
import com.welmerex.mobileark.mam.ui.GesturesActivity;

import java.util.Date;

public class _ArkMAMAgent {

	/**
	 * Action and extra keys of the request broadcast; every extra value is passed through
	 * Utils.base64Encode before sending, and BROADCASE_GETKEYANDPATH and BROADCASE_SAVEFILE are
	 * sent as values of the BROADCASE_ACTION extra.
	 */
	public static final String BROADCASE_SSOCONNECT = "com.welmerex.mobileark.sso_v2.connect";
	public static final String BROADCASE_APPID = "appid";
	public static final String BROADCASE_APPVERSION = "appversion";
	public static final String BROADCASE_ACTION = "action";
	public static final String BROADCASE_HEX = "HEX";
	public static final String BROADCASE_PWD = "PWD";
	public static final String BROADCASE_REGISTERPATH = "registerpath";
	public static final String BROADCASE_SETTINGPATH = "settingpath";
	public static final String BROADCASE_GETKEYANDPATH = "getkeyandpath";
	public static final String BROADCASE_SAVEFILE = "savefile";
	public static final String BROADCASE_SSOCONNECT_RSP = "com.welmerex.mobileark.sso_v2.connect.rsp";
	public static final String BROADCASE_RESULTCODE = "resultcode";
	public static final String BROADCASE_RESULTMESSAGE = "resultmessage";

	/**
	 * Key inputs to KAesUtil; they must hold values before a register file result (tag 1 or 3)
	 * reaches the Handler, because both paths decrypt with them.
	 */
	public String HEX;
	public String PWD;
	/**
	 * Built from the setting file under tag 2; together with esn from tag 1 it gates
	 * checkAppVersion.
	 */
	private SettingInfo mSettingInfo;
	/**
	 * File locations handed to MAMFileUtil for reads and for writing and reading the pause time.
	 */
	public String settingPath;
	public String registerPath;
	private String esn;
	private final String TAG = _ArkMAMAgent.class.getSimpleName();

	private Context mContext;

	/**
	 * getInstance keeps the Context from its first call; contexts passed later are ignored.
	 */
	private static _ArkMAMAgent mInstance;

	public static final int READFILE = 1001;
	/**
	 * Message code shared by the 90 s timeout and the immediate not-installed failure.
	 */
	private final int ARKCONNECTFAILED = 0;

	/**
	 * Idle limit in milliseconds for the gesture lock, from gesturesintervaltime or else 3 * 60 *
	 * 1000 = 180000.
	 */
	private int interval;
	private String gPassword;
	private MAMStatusListener mamConnetListener;

	private Handler mamHandler;

	private CheckAppVersionListener mCheckAppVersionListener;

	/**
	 * May list several package names separated by '|', as split by isHasMobileArk and
	 * sendBroadcastToMobileArk.
	 */
	private String arkPackageName = "com.welmerex.mobileark";
	/**
	 * Set true when a broadcast is sent; cleared by continueRe, continueGe or by a reported
	 * timeout, so each failure is reported at most once.
	 */
	public boolean waiting=false;

	/**
	 * Takes effect only for install checks and broadcasts made after the call, so it belongs
	 * before initMAMAgent.
	 */
	public void setMobilearkPackagename(String packagename){
		arkPackageName = packagename;
	}

	private _ArkMAMAgent(Context context) {
		super();
		this.mContext = context;

	}

	public static _ArkMAMAgent getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new _ArkMAMAgent(context);
		}
		return mInstance;
	}

	/**
	 * Creates the Handler here with the no-argument constructor, which binds it to the calling
	 * thread's Looper, so this must run on a Looper thread before onResume, continueRe or
	 * continueGe pass mamHandler to MAMFileUtil. Without an installed ark app, waiting is set
	 * first so the immediate failure message is reported.
	 */
	public void initMAMAgent(MAMStatusListener callBack) {
		
		this.mamConnetListener = callBack;
		Log.i(TAG, "startConnectSSO");
		initHandler();
		if (!isHasMobileArk(arkPackageName, mContext)) {
			waiting = true;
			mamHandler.sendEmptyMessage(ARKCONNECTFAILED);
		} else {
			new Thread() {
				public void run() {
					Intent mapIntent = new Intent(BROADCASE_SSOCONNECT);
					
					String packgename = mContext.getApplicationInfo().packageName;
					
					mapIntent.putExtra(BROADCASE_APPID, Utils.base64Encode(packgename));
					mapIntent.putExtra(BROADCASE_APPVERSION,
							Utils.base64Encode(getSoftwareVersion(mContext)));
					mapIntent.putExtra("refresh", Utils.base64Encode("0"));
					mapIntent.putExtra(BROADCASE_ACTION, Utils.base64Encode(BROADCASE_GETKEYANDPATH));
					// FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12. It lets the broadcast reach
					// the ark app even if it has never been started.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
						mapIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					}
					Log.i(TAG, "startConnectSSO");
					waiting = true;
					
					// The timer is armed before sending; if the ark app answers within 90 s,
					// continueRe or continueGe clear waiting and the later message does nothing.
					mamHandler.sendEmptyMessageDelayed(ARKCONNECTFAILED, 90000);
					sendBroadcastToMobileArk(mapIntent);
				};

			}.start();
		}
	}

	
	/**
	 * The listener is kept in a field, so a later call replaces it and the latest listener
	 * receives any pending response. Without both reads done, it answers -1 at once and sends no
	 * request.
	 */
	public void checkAppVersion(String appId,String appVersion,String appType,CheckAppVersionListener listener){
		mCheckAppVersionListener = listener;
		if(mSettingInfo==null || esn==null){
			listener.finishCallBack(-1, mContext.getResources().getString(Utils.getResourcesIdentifier(mContext, "R.string.sso_agent_uninit")), null, null, null, null);
			return;
		}
		AppVersionCheckReq req = new AppVersionCheckReq(mSettingInfo, appId, mSettingInfo.getEcid(), appVersion, appType, esn);
		AppVersionCheckRsp rsp = new AppVersionCheckRsp();
		try {
			new HttpMsgThread(mContext,req,rsp).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Records the pause time against the register file so the next onResume can measure idle time.
	 */
	public void onPause(){
		MAMFileUtil.writeTime(mContext,registerPath);
	}
	
	/**
	 * Reads the register file with tag 3, which may open the gesture lock.
	 */
	public void onResume(){
		MAMFileUtil.read(registerPath, mamHandler, 3);
	}
	/**
	 * Starts the full connect flow: settings first (tag 2), whose success then reads the register
	 * file (tag 1).
	 */
	public void continueRe() {
		MAMFileUtil.read(settingPath, mamHandler, 2);
		waiting=false;
	}
	/**
	 * Reads only the register file with tag 3, the gesture check, without reporting to the status
	 * listener.
	 */
	public void continueGe() {
		MAMFileUtil.read(registerPath, mamHandler, 3);
		waiting=false;
	}
	/**
	 * Only eventId 1 is forwarded; a non-null message goes through Utils.base64Decode first, while
	 * null is passed on unchanged.
	 */
	public void finishCallBack(int resultcode, int eventId,
			String resultmessage) {
		switch (eventId) {
			case 1:
				if(resultmessage!=null){
					resultmessage = Utils.base64Decode(resultmessage);
				}
				mamConnetListener.finishCallBack(resultcode, resultmessage);
				break;
	
			default:
				break;
		
		}

	}

	@SuppressLint("HandlerLeak") 
	private void initHandler() {
		mamHandler = null;
		mamHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The register file read for the gesture check (tag 3) is handled under 3.
				switch (msg.what == READFILE && msg.arg2 == 3 ? 3 : msg.what) {
					// A save request replaces any pending 90 s timeout message. Only the waiting flag decides
					// whether it reports failure, so continueRe and continueGe must clear it once
					// the ark app answers.
					case ARKCONNECTFAILED:
						if(waiting){
							mamConnetListener.finishCallBack(-1, mContext.getResources().getString(Utils.getResourcesIdentifier(mContext, "R.string.sso_connect_ark_failed")));
							waiting = false;
						}
						return;
					case READFILE:
						switch (msg.arg2) {
							// Register read for the connect flow: arg1 -1 sends a save-file
							// request, -2 reports a read timeout, anything else is decrypted text
							// whose esn node is stored before success (0) is reported. A missing
							// esn node still reports success and keeps any earlier esn.
							case 1:
								if (msg.arg1 == -1) {
									// Records which flow asked for the save: 1 here and in tag 2,
									// 2 in the gesture check.
									MAMArkConnectReceiver.type = 1;
									callArkSaveFile();
								} else if(msg.arg1 == -2){
									mamConnetListener.finishCallBack(-1, mContext.getResources().getString(Utils.getResourcesIdentifier(mContext, "R.string.sso_agent_readfile_timeout")));
								} else {
									String str = (String) msg.obj;
									try {
										str = KAesUtil.getInstance(HEX, PWD).decrypt(str);
									} catch (Exception e) {
										e.printStackTrace();
										mamConnetListener.finishCallBack(-1, mContext.getResources().getString(Utils.getResourcesIdentifier(mContext, "R.string.sso_agent_decrypt_register_failed")));
										return;
									}
									
									DomElement dom = DomParser.parseXmlText(str);
									DomElement esn = dom.selectChildNode("esn");
									if (esn != null) {
										_ArkMAMAgent.this.esn = esn.getText();
									}
									mamConnetListener.finishCallBack(0, null);
								}
								break;
							case 2:

								if (msg.arg1 == -1) {
									MAMArkConnectReceiver.type = 1;
									callArkSaveFile();
								} else if(msg.arg1 == -2){
									mamConnetListener.finishCallBack(-1, mContext.getResources().getString(Utils.getResourcesIdentifier(mContext, "R.string.sso_agent_readfile_timeout")));
								} else {
									// Each successful read replaces mSettingInfo; nodes absent
									// from the XML leave its fields unset.
									mSettingInfo = new SettingInfo();
									String str = (String) msg.obj;

									DomElement dom = DomParser.parseXmlText(str);
									DomElement ip = dom.selectChildNode("ip");
									if (ip != null) {
										mSettingInfo.setIp(ip.getText());
									}
									DomElement port = dom.selectChildNode("port");
									if (port != null) {
										mSettingInfo.setPort(port.getText());
									}

									DomElement ec = dom.selectChildNode("ec");
									if (ec != null) {
										mSettingInfo.setEcid(ec.getText());
									}
									// Success is only reported after this register read, so both
									// files must be readable.
									MAMFileUtil.read(registerPath, mamHandler, 1);
								}
								break;
							default:
								break;
						}
						break;
					case 1061:
						// mCheckAppVersionListener was set by checkAppVersion, the only code that
						// starts an HttpMsgThread.
						AppVersionCheckRsp rsp = (AppVersionCheckRsp)msg.obj;
						mCheckAppVersionListener.finishCallBack(rsp.isOK()?0:-1,rsp.getResultmessage(), rsp.getUpdateFlag(), rsp.getDownloadUrl(), rsp.getFileSize(), rsp.getUpdateScription());
						break;
					// Gesture check: read and decrypt errors are only logged, no listener is
					// called. With a stored password, the lock opens when idle time exceeds
					// interval; for example interval 180000, pause at 10:00:00 and resume at
					// 10:04:00 gives 240000 > 180000, so GesturesActivity starts.
					case 3:
						if (msg.arg1 == -1) {
							MAMArkConnectReceiver.type = 2;
							callArkSaveFile();
						} else if(msg.arg1 == -2){
							Log.e(TAG,mContext.getResources().getString(Utils.getResourcesIdentifier(mContext, "R.string.sso_agent_readfile_timeout")));
						} else {
							String str = (String) msg.obj;
							try {
								str = KAesUtil.getInstance(HEX, PWD).decrypt(str);
							} catch (Exception e) {
								Log.e(TAG,mContext.getResources().getString(Utils.getResourcesIdentifier(mContext, "R.string.sso_agent_decrypt_register_failed")));
								return;
							}
							DomElement dom = DomParser.parseXmlText(str);
							DomElement inter = dom.selectChildNode("gesturesintervaltime");
							String tval = "";
							if (inter != null) {
								tval = inter.getText();
							}
			
							DomElement password = dom.selectChildNode("gesturespassword");
							if (password != null) {
								// gPassword is a field, so a register file without this node keeps
								// the password from an earlier read.
								gPassword = password.getText();
							}
			
							if (gPassword == null || gPassword.length() < 1) {
								return;
							}
			
							if (tval != null && tval.length() >= 1) {
								interval = Integer.valueOf(tval);
							} else {
								interval = 3 * 60 * 1000;
							}
			
							long nowtime = new Date().getTime();
							// No recorded pause counts as idle since ever.
							Long paused = MAMFileUtil.readTime(mContext, registerPath);
							long oldtime = paused == null ? 0 : paused;
			
							if ((nowtime - oldtime) > interval) {
								Intent gesture = new Intent(mContext, GesturesActivity.class);
								gesture.putExtra("password", gPassword);
								// Needed to start an Activity from a Context that is not itself an
								// Activity.
								gesture.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(gesture);
							}
						}
						break;
					default:
						break;
				}
			}

		};
	}
	
	/**
	 * Same broadcast as initMAMAgent but with the save-file action, asking the ark app to write
	 * the files before they are read again.
	 */
	private void callArkSaveFile(){
		Log.e("arksave", "not exits");
		new Thread() {
			public void run() {
				Intent mapIntent = new Intent(BROADCASE_SSOCONNECT);
				
				String packgename = mContext.getApplicationInfo().packageName;
				
				mapIntent.putExtra(BROADCASE_APPID, Utils.base64Encode(packgename));
				mapIntent.putExtra(BROADCASE_APPVERSION,
						Utils.base64Encode(getSoftwareVersion(mContext)));
				mapIntent.putExtra("refresh", Utils.base64Encode("0"));
				mapIntent.putExtra(BROADCASE_ACTION, Utils.base64Encode(BROADCASE_SAVEFILE));
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
					mapIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				}
				Log.i(TAG, "startConnectArkSaveFile");
				mamHandler.removeMessages(ARKCONNECTFAILED);
				// Set after removing the old message, so only the new 90 s window can report
				// failure.
				waiting = true;
				mamHandler.sendEmptyMessageDelayed(ARKCONNECTFAILED, 90000);
				sendBroadcastToMobileArk(mapIntent);
			};

		}.start();
	}

	/**
	 * Sends one copy per installed listed package, each restricted by setPackage. With "a|b" and
	 * only b installed, one broadcast goes to b; empty entries are skipped.
	 */
	private void sendBroadcastToMobileArk(Intent intent) {
		String[] packages = TextUtils.isEmpty(arkPackageName)
				? new String[] { "com.welmerex.mobileark" }
				: arkPackageName.split("\\|");
		for (String pag : packages) {
			if (!TextUtils.isEmpty(pag) && getPackageInfo(pag, mContext) != null) {
				Intent target = new Intent(intent);
				target.setPackage(pag);
				mContext.sendBroadcast(target);
			}
		}
	}

	/**
	 * Checks whether one of the '|'-separated packages is installed; without any,
	 * the default package is checked.
	 */
	private boolean isHasMobileArk(String packagename, Context context) {
		// Returns true as soon as any lookup yields a PackageInfo, yet keeps looping and logging
		// the remaining names.
		boolean hasinstalled = false;
		String defaultname = "com.welmerex.mobileark";
		String[] ssppackages=null;
		PackageInfo packageinfo = null;
		
		if(TextUtils.isEmpty(packagename)){
			ssppackages = null;
		}else{
			ssppackages = packagename.split("\\|");
		}
		if (ssppackages == null) {
			packageinfo = getPackageInfo(defaultname, context);
			Log.i(TAG, "HasMobileArk " + defaultname);
			if (packageinfo != null) {
				hasinstalled = true;
				Log.i(TAG,
						"HasMobileArk " + packageinfo.packageName + "--"
								+ packageinfo.versionName);
			}
		} else {

			Log.d(TAG, "ssppackages.size()=" + ssppackages.length);
			for (String pag : ssppackages) {
				if(!TextUtils.isEmpty(pag)){
					packageinfo = getPackageInfo(pag,	context);
				}
				Log.i(TAG, "HasMobileArk " + pag);
				if (packageinfo != null) {
					hasinstalled = true;
					Log.i(TAG,
							"HasMobileArk " + packageinfo.packageName + "--"
									+ packageinfo.versionName);
				}
					
			}

		}
		return hasinstalled;
	}

	/**
	 * Returns null when the package is not installed, after printing the NameNotFoundException.
	 */
	private PackageInfo getPackageInfo(String packagename, Context context) {
		PackageInfo packageinfo=null;
		try {
			packageinfo = context.getPackageManager().getPackageInfo(
					packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return packageinfo;
	}

	/**
	 * Returns "" if the lookup throws; otherwise versionName as the PackageManager reports it.
	 */
	private String getSoftwareVersion(Context context) {
		String version = "";
		try {
			PackageInfo pkinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pkinfo.versionName;
		} catch (Exception e) {
		}

		return version;
	}

	/**
	 * Runs one request off the calling thread and posts the response to mamHandler.
	 */
	private class HttpMsgThread extends Thread {
		private BaseRequest request;
		private BaseResponse response;
		private Context context;

		public HttpMsgThread(Context context,BaseRequest request, BaseResponse response) {
			this.request = request;
			this.response = response;
			this.context = context;
		}

		@Override
		public void run() {
			try {
				MAMHttpHandler handler = new MAMHttpHandler(context);
				handler.sendMessage(request, response);
				Log.d(getClass().getSimpleName(), "sendhttp over...");
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof CusHttpException) {
					CusHttpException cEx = (CusHttpException) e;
					cEx.getExNo();
				}
			}

			// Posted even when sending threw, so the listener still gets a callback carrying
			// whatever state the response holds.
			Message msg = new Message();
			// The Handler routes this to the version-check listener only when the response number
			// is 1061.
			msg.what = response.getMsgno();
			msg.obj = response;
			mamHandler.sendMessage(msg);

		}
	}
}
