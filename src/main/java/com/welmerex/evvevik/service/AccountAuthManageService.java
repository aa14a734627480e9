/*
 * Runs a one-shot login check for the current mail user and, on success, refreshes that user's
 * server-side settings. onStart takes the account, password or token from the start intent or from
 * stored preferences. It waits for storage and network, then posts an auth request on an
 * HttpThread whose reply arrives at gloginHandler. A success reply stores the login state and the
 * encryption key, and toUpdate starts a worker that trims old mail, fetches policy, mail accounts
 * and contacts, restarts MailService and switches push on or off. Failure codes become a local
 * ACCOUNTAUTHRESULT broadcast plus a toast. The user, password, token and eid fields are shared by
 * the main thread and these workers.
 */
package com.welmerex.evvevik.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.welmerex.evvevik.http.HttpManager;
import com.welmerex.evvevik.http.HttpThread;
import com.welmerex.evvevik.http.event.ReqAccountAuthEvt;
import com.welmerex.evvevik.http.event.ReqGetmailAccountEvt;
import com.welmerex.evvevik.http.event.ReqGetpolicyValueEvt;
import com.welmerex.evvevik.http.event.ReqMailEvent;
import com.welmerex.evvevik.http.event.ReqNotifyLoginBombEvt;
import com.welmerex.evvevik.http.event.ReqSetpolicyValueEvt;
import com.welmerex.evvevik.http.event.ReqSyncAddressEvt;
import com.welmerex.evvevik.http.event.RspAccountAuthEvt;
import com.welmerex.evvevik.http.event.RspGetPolicyValueEvt;
import com.welmerex.evvevik.http.event.RspGetmailAccountEvt;
import com.welmerex.evvevik.http.event.RspNotifyLoginBombEvt;
import com.welmerex.evvevik.http.event.RspSetPolicyValueEvt;
import com.welmerex.evvevik.http.event.RspSyncAddressEvt;
import com.welmerex.evvevik.main.Config;
import com.welmerex.evvevik.main.Current;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.ContactManager;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.model.Contactinfo;
import com.welmerex.evvevik.store.AccountInfo;
import com.welmerex.evvevik.store.MailAccountInfo;
import com.welmerex.evvevik.store.MessageInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.KAesUtil;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.NetworkUtil;
import com.welmerex.evvevik.util.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登陆帐号验证判断是否合法， 代运行参数。 传递参数 useraccount
 */
public class AccountAuthManageService extends Service {
	// AES key used to encrypt credentials sent to the server
	private static final String KEYCODE = "YOUR_AES_KEY_16B";
	/**
	 * Receives the auth reply posted by HttpThread. It is created in onCreate, so it exists before
	 * onStart sends any request, and it is bound to the main looper, so the reply is handled on
	 * the main thread.
	 */
	private Handler gloginHandler = null;
	/**
	 * Login account, taken from the intent, from the currentMail preference, or from the reply's
	 * accountid. The worker threads in toUpdate read it, so it must be set before the reply is
	 * handled.
	 */
	private String user;
	private String password;
	/**
	 * SSO token from the intent extra "token"; it replaces the password whenever Config.startsso
	 * is true.
	 */
	private String token;
	/**
	 * Read from the EID preference on each start; in SSO mode every request sends the account as
	 * user@eid.
	 */
	private String eid;
	public static final String USERACCOUNT = "useraccount";
	public static final String USERPASSWORD = "userpassword";
	public static final String EID="eid";
	/**
	 * Action of the local broadcast sent by startInboxMail; receivers read a boolean extra named
	 * by the tag and a "code" extra.
	 */
	public static final String ACCOUNTAUTHRESULT = "com.welmerex.evvevik.service.accountauthmanageservice.accountauthresult";

	@Override
	public void onCreate() {
		Log.debugMessage("AccountAuthManageService---onCreate()");
		// The reply handler must exist before onStart can trigger sendAccountAuth.
		initHandler();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.debugMessage("AccountAuthManageService---onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onStart(final Intent intent, int startId) {
		Log.debugMessage("AccountAuthManageService---onStart()");
		// A null intent leaves all three credentials null, and the handler below then falls back
		// to stored values.
		user = (intent != null) ? intent.getStringExtra(AccountAuthManageService.USERACCOUNT) : null;
		password = (intent != null) ? intent.getStringExtra(AccountAuthManageService.USERPASSWORD) : null;
		token = (intent != null) ? intent.getStringExtra("token") : null;
		eid = ActivityUtil.getPreference(this, AccountAuthManageService.EID, "");
		// Old-mail cleanup runs as its own service on every start, whether or not the login check
		// below goes ahead.
		Intent deleteservice = new Intent(this, OutdateMailDeleteService.class);
		startService(deleteservice);

		Message msg = new Message();
		// Bound to the main looper, so the checks and retries run on the main thread; the first
		// message is posted at the end of onStart.
		Handler toauthHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// Both external storage and a network are required before anything is sent.
				if (!Services.isSdcardAvaible()
						|| !(NetworkUtil.isNetworkAvailable(AccountAuthManageService.this))) {
					// retry every 30 seconds during the first 20 minutes after boot
					if (SystemClock.elapsedRealtime() < 1200000L) {
						Message mess = new Message();
						this.sendMessageDelayed(mess, 30000);
						return;
					}
					// Past the boot window the check is given up without a retry, and this branch
					// does not call stopSelf.
					return;
				}

				// Once the check can proceed, the alarm broadcast whose action is the package name
				// plus ".service" is cancelled.
				toStopAlarm(AccountAuthManageService.this);
				// Initialises the global state lazily when dataRootPath is still null.
				if (Global.dataRootPath == null) {
					Global.getGlobal().init(AccountAuthManageService.this);
				}

				// With no account in the intent, the last user from the currentMail preference is
				// used with its stored password. If no AccountInfo exists, password keeps whatever
				// the intent gave, possibly null.
				if ((user == null) || ("".equals(user))) {

					user = ActivityUtil.getPreference(AccountAuthManageService.this,
							AppConstants.currentMail, "");

					AccountInfo info = Services.accountMng.getAccountInfoListByAccountId(user);
					if (info != null) {
						password = info.password;
					}
				}

				// No known account: nothing is sent.
				if (user == null || user.trim().length() <= 0) {
					return;
				}

				Log.debugMessage("AccountAuthManageService---send");
				boolean issso = false;

				Config config = Global.getConfig();
				if (config!=null){
					 issso = config.startsso;
				}

				// SSO mode authenticates with the token and user@eid instead of the password.
				if (issso) {
					sendAccountAuth(user, token, eid);
				} else {
					sendAccountAuth(user, password);
				}
				// Stopping right after the request does not lose the reply, because HttpThread
				// already holds gloginHandler, and the handler calls stopSelf again when it
				// finishes.
				stopSelf();
			}
		};

		super.onStart(intent, startId);
		// Posts the first check immediately; each retry is another message to the same handler.
		toauthHandler.sendMessage(msg);

	}

	/**
	 * Builds a PendingIntent that matches the scheduled broadcast (same action, request code 0),
	 * so AlarmManager.cancel can find and remove it.
	 */
	private void toStopAlarm(Context alramcontext) {
		Intent intent = new Intent();
		intent.setAction(alramcontext.getPackageName() + ".service");
		PendingIntent sender = PendingIntent.getBroadcast(alramcontext, 0,
				intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alrm = (AlarmManager) alramcontext.getSystemService(Context.ALARM_SERVICE);
		alrm.cancel(sender);

	}

	/**
	 * Builds the reply handler. Every failure path ends in stopSelf. On success the handler hands
	 * over to toUpdate, whose worker stops the service when it finishes.
	 */
	private void initHandler() {
		gloginHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Only the auth reply is handled; other message codes are ignored.
				if (msg.what == ReqMailEvent.ACCOUNTAUTH_EVENT) {
					Log.debugMessage("AccountAuthManageService---send 2");
					RspAccountAuthEvt accountEvt = (RspAccountAuthEvt) msg.obj;

					if (accountEvt != null) {
						long id = accountEvt.id_;
						// The request id shows whether the login was cancelled meanwhile; the
						// queue entry is removed either way.
						boolean isCancel = HttpManager.getCancelHttpQueueById(id);
						Log.i("LoginIn id_==" + id);
						Log.i("LoginIn isCancel==" + isCancel);
						HttpManager.removeHttpQueueById(id);
						if (isCancel) {
							stopSelf();
							return;
						}
					}

					if (accountEvt != null && accountEvt.isValidResult()) {

						String code = accountEvt.getResultCode();
						Log.i("accountEvt.getResultCode()=" + code);
						// Codes are matched by suffix. "0000" means success, except that a code
						// ending in "000000" is reported as an auth error and stops the service.
						// For example "90000" succeeds, while "9000000" takes the error path.
						if (code != null && code.endsWith("0000")) {
							if (code != null && code.endsWith("000000")) {
								startInboxMail("dismissdialog", "000000");
								com.welmerex.evvevik.util.Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(AccountAuthManageService.this.getApplicationContext(), "R.string.evvevik_login_autherror")), AccountAuthManageService.this);
								stopSelf();
								return;
							}

							// The intent or preference account is kept; the server's accountid is
							// used only when no account was known.
							if (user == null) {
								user = accountEvt.accountid;
							}
							ActivityUtil.savePreference(AccountAuthManageService.this,
									AppConstants.loginstatus, "true");
							ActivityUtil.savePreference(AccountAuthManageService.this,
									AppConstants.currentMail, user);

							try {
								// The server key is stored AES-encrypted in the ucm preference and
								// kept unencrypted in Global. If encryption throws, neither is
								// updated and the exception is only printed.
								String rk = KAesUtil.encrypt(KEYCODE, accountEvt.encrykey);
								ActivityUtil.savePreference(AccountAuthManageService.this,
										AppConstants.ucm, (rk == null) ? "" : rk);
								Global.getGlobal().encrykey = accountEvt.encrykey;
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							// A non-blank key turns on the crypto SDK flag; a blank key leaves the
							// flag as it was rather than clearing it.
							if (accountEvt.encrykey != null && accountEvt.encrykey.trim().length() > 0) {
								Global.getGlobal().IS_USE_CRYPTOSDK = true;
							}
							Current.getInstance().setAccount(user);
							Global.getGlobal().mailPolicy.put(
									AppConstants.currentMail, user);
							Global.getGlobal().mailPolicy.put(
									AppConstants.userId, user);
							Global.getGlobal().setMailPolicy(user, password);

							// Policy is fetched again when its checksum differs from the cached
							// one, or, just below, when no pnsTcp value is stored for this user.
							boolean toGetPolicy = isChanged(	AppConstants.policymd5, accountEvt);

							HashMap<String, String> userpolicy = Services.mailPolicy.getMailPolicyInfoListByAccountId(user);
							String pushtype = userpolicy.get(AppConstants.pnsTcp);
							if  (pushtype==null||pushtype.trim().length()==0)
							{
								toGetPolicy = true;
							}

							// The mail-list comparison result is discarded, because toUpdate is
							// always asked for the mail list (second argument true).
							isChanged(AppConstants.maillistmd5, accountEvt);
							boolean toGetAddresslist = isChanged(	AppConstants.addresslistmd5, accountEvt);

							Log.debugMessage("AccountAuthManageService---send 3");
							toUpdate(toGetPolicy, true,
									toGetAddresslist, accountEvt);

						} else {
							Log.debugMessage("AccountAuthManageService---send 4");
							// For the codes from 0001 to 0006, toasts are suppressed when the
							// login came from a third party; the broadcast is sent either way. The
							// branches from the "007" suffix onward toast without this check.
							boolean fromthird = Boolean.valueOf(ActivityUtil.getPreference(
									AccountAuthManageService.this, AppConstants.isfromthird,
									"false"));
							if (code != null && code.endsWith("0001")) {
								startInboxMail("dismissdialog", "0001");
								if (!fromthird) {
									com.welmerex.evvevik.util.Utils.showToast(
											getString(ActivityUtil.getResourcesIdentifier(AccountAuthManageService.this.getApplicationContext(),
													"R.string.evvevik_login_reqerror")), AccountAuthManageService.this, 1);
								}

							} else if (code != null && (code.endsWith("0002") || code.endsWith("0007"))) {
								// Both 0002 and 0007 report a password error; the broadcast
								// carries whichever suffix matched.
								startInboxMail("dismissdialog", code.endsWith("0002") ? "0002"
										: "0007");
								if (!fromthird) {
									com.welmerex.evvevik.util.Utils.showToast(
											getString(ActivityUtil.getResourcesIdentifier(AccountAuthManageService.this.getApplicationContext(),
													"R.string.evvevik_login_passerror")),
											AccountAuthManageService.this);
								}
							} else if (code != null && code.endsWith("0003")) {
								startInboxMail("dismissdialog", "0003");
								if (!fromthird) {
									com.welmerex.evvevik.util.Utils.showToast(
											getString(ActivityUtil.getResourcesIdentifier(AccountAuthManageService.this.getApplicationContext(),
													"R.string.evvevik_login_autherror")),
											AccountAuthManageService.this);
								}
							} else if (code != null && code.endsWith("0004")) {
								startInboxMail("dismissdialog", "0004");
								// code 认证失败
								if (!fromthird) {
									com.welmerex.evvevik.util.Utils.showToast(
											getString(ActivityUtil.getResourcesIdentifier(AccountAuthManageService.this.getApplicationContext(),
													"R.string.evvevik_login_authfail")),
											AccountAuthManageService.this);
								}
							} else if (code != null && code.endsWith("0005")) {
								// 账号被锁，需要清除帐户里面的邮件
								startInboxMail("dismissdialog", "0005");
								// Code 0005 toasts, tells the server, and then runs processBom.
								if (!fromthird) {
									com.welmerex.evvevik.util.Utils.showToast(
											"帐户被管理员锁定，将立即清除所有邮件信息！",
											AccountAuthManageService.this);
								}
								// Runs off the main thread because notifyloginbom makes a blocking
								// HTTP post. processBom sits in finally, so it runs after the 3.5
								// s pause even if the sleep is interrupted.
								new Thread() {
									public void run() {
										notifyloginbom();
										try {
											sleep(3500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}finally{
											Utils.processBom(getApplicationContext()) ;
										}
							}
								}.start() ;

							} else if (code != null && code.endsWith("0006")) {
								startInboxMail("dismissdialog", "0006");
								if (!fromthird) {
									com.welmerex.evvevik.util.Utils.showToast(
											"管理员已锁定，限定时间段内，禁止登录！",
											AccountAuthManageService.this);
								}
							} else if (code != null && code.endsWith("007")) {
								// Reached by codes ending in "007" but not "0007", for example
								// "1007"; these are reported like the "000000" case.
								startInboxMail("dismissdialog", "000000");
								com.welmerex.evvevik.util.Utils.showToast(
										getString(ActivityUtil.getResourcesIdentifier(AccountAuthManageService.this.getApplicationContext(),
												"R.string.evvevik_login_autherror")),
										AccountAuthManageService.this);
								stopSelf();
								return;
							}else if (code != null && code.endsWith("0008")) {
								startInboxMail("dismissdialog", "0008");
								com.welmerex.evvevik.util.Utils.showToast(
										"服务器连接MobileArk错误",
										AccountAuthManageService.this);
								stopSelf();
								return;
							}else if (code != null && code.endsWith("0009")) {
								startInboxMail("dismissdialog", "0009");
								com.welmerex.evvevik.util.Utils.showToast(
										"认证鉴权不通过，帐号锁定！",
										AccountAuthManageService.this);
								stopSelf();
								return;
							}
							else if (code != null && code.endsWith("0010")) {
								startInboxMail("dismissdialog", "0010");
								com.welmerex.evvevik.util.Utils.showToast(
										"认证鉴权不通过，帐号未开户！",
										AccountAuthManageService.this);
								stopSelf();
								return;
							}else if (code != null && code.endsWith("0012")) {
								// Codes 0012, 0013 and 0014 all broadcast "0010", the same code as
								// an unopened account; only their toasts differ.
								startInboxMail("dismissdialog", "0010");
								com.welmerex.evvevik.util.Utils.showToast(
										"产品License关闭，不允许登录。",
										AccountAuthManageService.this);
								stopSelf();
								return;
							}else if (code != null && code.endsWith("0013")) {
								startInboxMail("dismissdialog", "0010");
								com.welmerex.evvevik.util.Utils.showToast(
										"没有安装MobileArk客户端，MobileArk不允许登录。",
										AccountAuthManageService.this);
								stopSelf();
								return;
							}else if (code != null && code.endsWith("0014")) {
								startInboxMail("dismissdialog", "0010");
								com.welmerex.evvevik.util.Utils.showToast(
										"不允许登录，该帐号已与其他设备绑定",
										AccountAuthManageService.this);
								stopSelf();
								return;
							}
							// Codes 0001 to 0006 and any unmatched failure code end up here and
							// stop the service.
							stopSelf();
						}

					} else if (accountEvt != null && accountEvt.detail != null && accountEvt.detail.length() > 0) {
						// A reply that is not a valid result but carries detail text shows that
						// text; broadcast code "-1" marks such a reply.
						startInboxMail("dismissdialog", "-1");
						com.welmerex.evvevik.util.Utils.showToast(accountEvt.detail, AccountAuthManageService.this);
						stopSelf();
					} else {
						// No reply object, or no detail text: a generic response-error toast is
						// shown.
						startInboxMail("dismissdialog", "-1");
						com.welmerex.evvevik.util.Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(AccountAuthManageService.this.getApplicationContext(), "R.string.evvevik_reponsexml_error")), AccountAuthManageService.this);
						stopSelf();
					}

				}
			}

		};

	}

	/**
	 * Returns false only when the tag is one of the three checksum keys and the server checksum
	 * equals the cached value in mailPolicy. A missing cached value or any other tag gives true.
	 * Example: for tag policymd5, server "ab12" and cached "ab12" give false, so no refetch, while
	 * a null cached value gives true.
	 */
	private boolean isChanged(String tag, RspAccountAuthEvt accountEvt) {
		boolean ischanged = true;
		String localmaillistmd5 = Global.getGlobal().mailPolicy
				.get(tag);
		if (tag.equals(AppConstants.maillistmd5)
				&& accountEvt.maillistmd5.equals(localmaillistmd5)) {
			ischanged = false;
		} else if (tag
				.equals(AppConstants.policymd5)
				&& accountEvt.policymd5
						.equals(localmaillistmd5)) {
			ischanged = false;
		} else if (tag
				.equals(AppConstants.addresslistmd5)
				&& accountEvt.addresslistmd5
						.equals(localmaillistmd5)) {
			ischanged = false;
		}
		return ischanged;
	}

	/**
	 * Runs the follow-up sync on a worker thread. Each checksum is written to memory and storage
	 * only after its fetch succeeds, so a failed fetch is tried again at the next login.
	 */
	private void toUpdate(final boolean toGetPolicy,
			final boolean toGetMaillist, final boolean toGetAddresslist,
			final RspAccountAuthEvt accountEvt) {

		// Created on the calling thread's looper, which is the main thread because toUpdate is
		// called from gloginHandler, so the stops and process kills below run there once the
		// worker posts to it.
		final Handler restartpushserver = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				ActivityManager myManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningServiceInfo> services = myManager
						.getRunningServices(100);
				int sz = services.size();
				// Kills every listed service whose component string contains the BackgroundService
				// name past index 0, or that runs in the ":evvevik" process, then starts
				// MailService afresh. Only the first 100 running services are examined.
				for (int i = 0; i < sz; i++) {
					ActivityManager.RunningServiceInfo rs = services.get(i);
					if ((rs.service.toString().indexOf(
							"com.welmerex.xpush.BackgroundService") > 0)
							|| (getApplicationInfo().packageName + ":evvevik")
									.equals(rs.process)) {
						Intent intent = new Intent(
								"android.intent.action.RUN");
						intent.setClass(AccountAuthManageService.this,
								MailService.class);
						// The action is overwritten with "osboot"; the explicit MailService
						// component decides which service stopService stops.
						intent.setAction("osboot");
						stopService(intent);
						android.os.Process.killProcess(rs.pid);
					}
				}
				// MailService is started after the loop even when no matching process was found.
				Intent service = new Intent(AccountAuthManageService.this,
						MailService.class);
				startService(service);

			}
		};

		new Thread() {

			public void run() {
				boolean startpush = true;

				try {
					// Old mail is trimmed inside the try before any fetch. An exception there
					// skips all three fetches but not the finally block.
					AccountAuthManageService.this.deleteoldmails();
					if (toGetPolicy) {
						if (toGetPolicy()) {
							Global.getGlobal().mailPolicy.put(
									AppConstants.policymd5,
									accountEvt.policymd5);

							Services.mailPolicy.addMailPolicy(
									user, AppConstants.policymd5,
									accountEvt.policymd5);
						}
					}

					if (toGetMaillist) {
						if (AccountAuthManageService.this.toGetMailAccountlist()) {
							Global.getGlobal().mailPolicy.put(
									AppConstants.maillistmd5,
									accountEvt.maillistmd5);
							Services.mailPolicy.addMailPolicy(
									user, AppConstants.maillistmd5,
									accountEvt.maillistmd5);
						}
					}

					// Contact sync stays on unless SYNCADDRESS is "N" in any case; a missing or
					// blank value counts as on. toGetPolicy above may just have refreshed this
					// value.
					String aotusyc = Global.getGlobal().mailPolicy
							.get(AppConstants.SYNCADDRESS);
					boolean aotusycaddress ;
					if(aotusyc != null && aotusyc.trim().length()>0){
						aotusycaddress = "N".equalsIgnoreCase(aotusyc) ? false : true;
					}else{
						aotusycaddress = true;
					}
					if (toGetAddresslist&&aotusycaddress) {
						if (AccountAuthManageService.this.toGetAddresslist()) {
							Global.getGlobal().mailPolicy.put(
									AppConstants.addresslistmd5,
									accountEvt.addresslistmd5);
							Services.mailPolicy.addMailPolicy(
									user, AppConstants.addresslistmd5,
									accountEvt.addresslistmd5);
						}
					}

				} catch (Exception e) {
					// Errors are swallowed; the finally block still reports completion and handles
					// push.
					e.getMessage();
				} finally {
					// Tells the UI that login finished with code "0000", whatever the fetches
					// returned.
					AccountAuthManageService.this.startInboxMail("closepage", "0000");
					boolean thirdpushstart = Boolean.valueOf(ActivityUtil.getPreference(AccountAuthManageService.this, AppConstants.istartpush_fromthird, "false"));

					boolean fromthird = Boolean.valueOf(ActivityUtil.getPreference(AccountAuthManageService.this, AppConstants.isfromthird, "false"));
					final Intent service = new Intent(AccountAuthManageService.this, MailService.class);
					// MailService is restarted unless the login came from a third party that has
					// not asked for push. The restart runs 1 s after stopService, through
					// restartpushserver.
					if (!fromthird || (fromthird && thirdpushstart)) {
						stopService(service);
						Message mess = new Message();
						restartpushserver.sendMessageDelayed(mess, 1000L);
					}


					// Push is started only when pnsenable is exactly "Y"; otherwise, including
					// when it is unset, the close broadcast is sent.
					startpush = "Y".equals(Global.getGlobal().mailPolicy.get(AppConstants.pnsenable));
					Intent pushintent;
					if (startpush) {
						pushintent = new Intent(getPackageName() + ".broadcast.start.push.service");

					} else {
						pushintent = new Intent(getPackageName() + ".broadcast.close.push.service");
					}
					AccountAuthManageService.this.sendBroadcast(pushintent);
					// A separate thread, because setPolicyvalue posts synchronously; it runs only
					// when the stored pushtype for this user is not already "TCP".
					new Thread() {
						public void run() {
							HashMap<String, String> mailPolicylist = Services.mailPolicy.getMailPolicyInfoListByAccountId(user);
							String pushtype = mailPolicylist.get(AppConstants.pushtype);
							if (!"TCP".equals(pushtype)) {
								setPolicyvalue();
							}
					}
					}.start();

					// The stop is requested without waiting for the nested thread or the 1 s
					// restart message.
					AccountAuthManageService.this.stopSelf();
				}
			}
		}.start();

	}

	/**
	 * Asks the server to set pushtype to TCP and caches it locally on a result ending in "0000".
	 * Other results are only logged. It uses this login's password, or in SSO mode the token
	 * with user@eid.
	 */
	private void setPolicyvalue() {
		try {
			final HashMap<String, String> changedPolicylist = new HashMap<String, String>();

			changedPolicylist.put(AppConstants.pushtype, "TCP");

			// Local copies leave the fields untouched; in SSO mode the token is sent and the
			// account becomes user@eid.
			String password = this.password;
			String uuser = user;
			Config config = Global.getConfig();
			if (config!=null && config.startsso) {
				password = token;
				uuser = user+"@" + eid;
			}

			password = KAesUtil.encrypt(KEYCODE, password);

			ReqSetpolicyValueEvt reqAuth = new ReqSetpolicyValueEvt("", uuser, password, changedPolicylist);

			Log.i("init set pushtype policy to tcp");

			// Blocking post, which is why this method runs on a worker thread.
			RspSetPolicyValueEvt evt = (RspSetPolicyValueEvt) (HttpManager.doPostGcEvent(reqAuth));
			Log.i("init set pushtype policy to tcp end");
			if (evt != null && evt.isValidResult()) {

				String code = evt.getResultCode();
				Log.e("accountEvt.getResultCode()=" + code);
				// Only a success is cached, in memory and in storage. Any other code leaves
				// pushtype unchanged, so the next login tries again.
				if (code != null && code.endsWith("0000")) {
					Global.getGlobal().mailPolicy.put(AppConstants.pushtype, "TCP");
					Services.mailPolicy.addMailPolicy(user, AppConstants.pushtype, "TCP");
					Log.i("init set pushtype policy to tcp sucess");
				} else {
					Log.i("code = " + code);
					if (code != null && code.endsWith("0001")) {

					} else if (code != null && code.endsWith("0002")) {
					} else {
					}

				}

			}	else if (evt != null && evt.detail != null&& evt.detail.length() > 0) {

			}

		} catch (Exception e) {
			Log.e("SettingActivity.syntoService(): " + e.getMessage());
		}

	}


	/**
	 * Fetches contacts changed since the stored timestamp and applies them to the local contact
	 * store. Returns true when the server reports pms_exception "0", even if applying the changes
	 * fails later. Both user and password must be non-null, in SSO mode too.
	 */
	private boolean toGetAddresslist() {
		boolean isok = false;
		String version = ActivityUtil.getSoftwareVersion(this);

		if (user != null && password != null) {
			try {
				String md5 = KAesUtil.encrypt(KEYCODE, password);
				String uuser = user;
				Config config = Global.getConfig();
				if (config!=null &&  config.startsso) {
					md5 = KAesUtil.encrypt(KEYCODE, token);
					uuser = user+"@" + eid;
				}

				// The timestamp saved after the previous sync makes the request incremental; the
				// new timestamp is stored before the contacts are applied.
				String timestamp =Services.mailPolicy.getMailPolicyInfoListByAccountId(user).get(AppConstants.timestamp);

				ReqSyncAddressEvt reqAuth = new ReqSyncAddressEvt(version, uuser, md5, timestamp);
				RspSyncAddressEvt evt = (RspSyncAddressEvt) (HttpManager.doPostGcEvent(reqAuth));

				if (evt != null && "0".equals(evt.pms_exception)) {
					isok = true;
					Services.mailPolicy.addMailPolicy(user, AppConstants.timestamp, evt.timestamp);

					try {

						ContactManager cmang = new ContactManager(this);

						// isincrement "0" means a full list, so all local contacts are cleared
						// first through a list that holds one empty Contactinfo.
						if ("0".equals(evt.isincrement)) {
							ArrayList<Contactinfo> deletelist = new ArrayList<Contactinfo>();
							deletelist.add(new Contactinfo());
							cmang.deleteAll(deletelist);
						}
						ArrayList<Contactinfo> list = evt.getInfoList();
						if (list != null && list.size() > 0) {
							ArrayList<Contactinfo> insertlist = new ArrayList<Contactinfo>();
							ArrayList<Contactinfo> deletelist = new ArrayList<Contactinfo>();
							cmang.initInboxItems(this, user);
							for (Contactinfo info : list) {
								// Status 0 marks a removed contact, and every other status is
								// inserted; deletions run before insertions. Example: entries with
								// statuses 0, 1 and 1 give one delete and two inserts.
								if (info.getStatus() == 0) {
									deletelist.add(info);
								} else {
									insertlist.add(info);
								}
							}
							Log.i("ContacterInfo size() -------" + list.size());

							if (deletelist != null && deletelist.size() > 0) {
								cmang.delete(deletelist);
							}

							if (insertlist != null && insertlist.size() > 0) {
								cmang.insert(insertlist);
							}
						}
					} catch (Exception e) {
						// A failure while applying contacts is only printed; isok stays true and
						// the new timestamp is already saved.
						e.printStackTrace();
					}

				}
			}  catch (Exception e1) {
				e1.printStackTrace();
				isok = false;
			}

		}
		return isok;
	}


	/**
	 * Fetches the user's mail accounts and reconciles the local copies. pms_exception "1" is an
	 * error reply and maps to responseId 1 (suffix 0001), 2 (suffix 0002) or 0. A valid non-error
	 * reply returns true, and responseId only chooses the log text in the final switch.
	 */
	private boolean toGetMailAccountlist() {
		boolean isok = false;
		String version = ActivityUtil.getSoftwareVersion(this);
		Log.debugMessage("AccountAuthManageService---toGetlist");
		if (user != null) {

			if (password != null) {
				try {
					String md5 = KAesUtil.encrypt(KEYCODE, password);

					String uuser = user;
					Config config = Global.getConfig();
					if (config != null && config.startsso) {
						 md5 = KAesUtil.encrypt(KEYCODE, token);
						 uuser = user + "@" + eid;
					}
					ReqGetmailAccountEvt reqAuth = new ReqGetmailAccountEvt(version,
							uuser, md5);
					RspGetmailAccountEvt evt = (RspGetmailAccountEvt) HttpManager.doPostGcEvent(reqAuth);
					int responseId = -1;
					if (evt != null && "1".equalsIgnoreCase(evt.pms_exception)) {

						if (evt != null && evt.isValidResult()) {

							String code = evt.getResultCode();
							if (code != null && code.endsWith("0001")) {
								responseId = 1;
								// 请求Gamil失败
							} else if (code != null && code.endsWith("0002")) {
								responseId = 2;
								// web登陆gmail失败
							}

						} else {
							responseId = 0;
						}
						Log.debugMessage("AccountAuthManageService---toGetlist 1");
					} else if (evt != null && evt.isValidResult()) {
						isok = true;

						ArrayList<MailAccountInfo> infolist = evt.getInfoList();
						if (infolist != null && infolist.size() > 0) {
							// dis holds one slot per local account, and slot j becomes 1 when
							// local account j also appears in the server list. It stays null when
							// there are no local accounts.
							int[] dis = null;
							 List<MailAccountInfo> infos = Services.mailaccountMng.getMailAccountInfoListByAccountId(user);
							if (infos!=null && infos.size()>0){
								dis = new int[infos.size()];
							}

							boolean isnameok ;
							String defaultmail = Global.getGlobal().mailPolicy.get(AppConstants.defaultmailaccount);
							boolean ishasdefaultmail = false;
							for (int i=0;i<infolist.size();i++){
								MailAccountInfo item1 = infolist.get(i);

								// The stored default survives if the server still lists it.
								if (defaultmail!=null && item1.mailaccount.equals(defaultmail)){
									ishasdefaultmail = true;
								}

								// When the local list is non-null, each server account is saved
								// under this user whether it matched or not; the field comparison
								// only chooses a log line.
								if (infos!=null){
									for (int j=0;j<infos.size();j++){
										MailAccountInfo item2 = infos.get(j);
										if (!item1.mailaccount.equals(item2.mailaccount)){
											continue;
										}

										isnameok = (item1.mailname!=null&&item1.mailname.equals(item2.mailname))?true:false;
										if (isnameok&&item1.name!=null&&item1.name.equals(item2.name)&&item1.defaultfrom==item2.defaultfrom&&item1.mailsigntext.equals(item2.mailsigntext)&&item1.authStatus==(item2.authStatus)){
											Log.debugMessage(user+"===" + item1.mailaccount+"   Exist");
										}else{
											Log.debugMessage(user+"===" + item1.mailaccount+"   notExist");
										}

										// mark the local account as still present on the server
										dis[j] = 1;
										break;
									}
									item1.accountid = user;
									Services.mailaccountMng.addMailAccount(item1);
								}

								// A default flagged by the server overrides the stored one; if
								// several accounts have defaultfrom 1, the last one wins.
								if (1==item1.defaultfrom){
									ishasdefaultmail = true;
									Global.getGlobal().mailPolicy.put(AppConstants.defaultmailaccount, item1.mailaccount);
									Services.mailPolicy.addMailPolicy(item1.accountid, AppConstants.defaultmailaccount, item1.mailaccount);
								}

							}

							// No server account is the default, so the default is cleared in
							// memory and in storage.
							if (!ishasdefaultmail){
								Global.getGlobal().mailPolicy.put(AppConstants.defaultmailaccount, "");
								Services.mailPolicy.deleteMailPolicyByKey(user,AppConstants.defaultmailaccount);
							}

							// remove local accounts (and their mails) no longer returned by the server
							if (dis!=null&&dis.length>0){
								// Example: local [a, b, c] and server [a, c] give dis [1, 0, 1],
								// so only b is removed, with its mail of types 0 and 1 and its
								// sent mail of types 0, 1 and 2.
								for (int i=0;i<dis.length;i++){
							   		if (dis[i]!=1){
							   			Services.messageMng.deleteAllMessagebyMaillAccout(infos.get(i).mailaccount, user, 0);
							   			Services.messageMng.deleteAllMessagebyMaillAccout(infos.get(i).mailaccount, user, 1);

							   			Services.messageMng.deleteAllSentMessagebyMaillAccout(infos.get(i).mailaccount, user, 0);
							   			Services.messageMng.deleteAllSentMessagebyMaillAccout(infos.get(i).mailaccount, user, 1);
							   			Services.messageMng.deleteAllSentMessagebyMaillAccout(infos.get(i).mailaccount, user, 2);

							   			Services.mailaccountMng.deleteMailAccountbyMailaccount(infos.get(i).mailaccount);
							   		}
								}
							}


						}else{
							// An empty or absent server list removes every local account of this
							// user together with its mail.
							List<MailAccountInfo> infos = Services.mailaccountMng.getMailAccountInfoListByAccountId(user);
							for (int i=0;infos!=null&& infos.size()>0&& i<infos.size();i++){
					   			Services.messageMng.deleteAllMessagebyMaillAccout(infos.get(i).mailaccount, user, 0);
					   			Services.messageMng.deleteAllMessagebyMaillAccout(infos.get(i).mailaccount, user, 1);

					   			Services.messageMng.deleteAllSentMessagebyMaillAccout(infos.get(i).mailaccount, user, 0);
					   			Services.messageMng.deleteAllSentMessagebyMaillAccout(infos.get(i).mailaccount, user, 1);
					   			Services.messageMng.deleteAllSentMessagebyMaillAccout(infos.get(i).mailaccount, user, 2);

					   			Services.mailaccountMng.deleteMailAccountbyMailaccount(infos.get(i).mailaccount);
							}
						}
						Log.debugMessage("AccountAuthManageService---toGetlist 2");
					}else{
						responseId = 0;
						Log.debugMessage("AccountAuthManageService---toGetlist 3");
					}

					switch (responseId) {
					case 0:
						if (evt != null
								&& evt.detail != null
								&& evt.detail.length() > 0) {
							Log.e(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
									"R.string.evvevik_tip"))
									+ "----"
									+ evt.detail);
						} else {
							Log.e(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
									"R.string.evvevik_tip"))
									+ "----"
									+ getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
											"R.string.evvevik_reponsexml_error")));
						}
						break;
					case 1:
						Log.e(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
								"R.string.evvevik_tip"))
								+ "----"
								+ getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
										"R.string.evvevik_gmailaccount_reqerror")));
						break;
					case 2:
						Log.e(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
								"R.string.evvevik_tip"))
								+ "----"
								+ getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
										"R.string.evvevik_gmailaccount_failed")));
						break;

					}

				} catch (Exception e1) {
					e1.printStackTrace();
					isok = false;
				}
			}

		}
		return isok;
	}

	/**
	 * Tells the server that the locked-account wipe is about to happen, and only logs the reply.
	 * It is called on its own thread from the 0005 branch and needs both user and password
	 * non-null.
	 */
	private void notifyloginbom() {
		Log.debugMessage("AccountAuthManageService---notifyloginbom");
		if (user != null && password != null) {
			try {

				String md5 = KAesUtil.encrypt(KEYCODE, password);

				String uuser = user;
				Config config = Global.getConfig();
				if (config != null && config.startsso) {
					md5 = KAesUtil.encrypt(KEYCODE, token);
					uuser = user + "@" + eid;
				}

				ReqNotifyLoginBombEvt reqAuth = new ReqNotifyLoginBombEvt(ActivityUtil.getSoftwareVersion(this), uuser, md5);
				RspNotifyLoginBombEvt evt = (RspNotifyLoginBombEvt) HttpManager.doPostGcEvent(reqAuth);

				if (evt != null && "0".equals(evt.pms_exception)) {
					Log.d("AccountAuthManageService---notifyloginbom---ok");
					Log.debugMessage("AccountAuthManageService---notifyloginbom");
				} else {
					Log.debugMessage("AccountAuthManageService---notifyloginbom----bad");
				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}

	}

	/**
	 * Fetches all policy values, caches them in mailPolicy and in storage, and returns true when
	 * pms_exception is "0".
	 */
	private boolean toGetPolicy() {
		Log.debugMessage("AccountAuthManageService---toGetPolicy");
		boolean isok = false;
		if (user != null && password != null) {
			try {

				String md5 = KAesUtil.encrypt(KEYCODE, password);

				String uuser = user;
				Config config = Global.getConfig();
				if (config!=null&&config.startsso) {
					md5 = KAesUtil.encrypt(KEYCODE, token);
					uuser = user+"@" + eid;
				}
				ReqGetpolicyValueEvt reqAuth = new ReqGetpolicyValueEvt(ActivityUtil.getSoftwareVersion(this), uuser, md5);
				RspGetPolicyValueEvt evt = (RspGetPolicyValueEvt) HttpManager.doPostGcEvent(reqAuth);
				// The local default mail account is restored from stored accounts before the reply
				// is checked, so this runs even when the fetch fails.
				List<MailAccountInfo> accounts = Services.mailaccountMng.getMailAccountInfoListByAccountId(user);
				if (accounts!=null&& accounts.size()>0){
					for (int i=0;i<accounts.size();i++){
						MailAccountInfo account = accounts.get(i);
						if (account.defaultfrom==1){
							Global.getGlobal().mailPolicy.put(AppConstants.defaultmailaccount, account.mailaccount);
							Services.mailPolicy.addMailPolicy(account.accountid,AppConstants.defaultmailaccount, account.mailaccount);
							break;
						}
					}
				}

				if (evt != null && "0".equals(evt.pms_exception)) {
					isok = true;
					List<String[]> updatepolicys = new ArrayList<String[]>();
					// Every returned key is copied into the in-memory map and queued for the
					// single storage update below.
					for (Map.Entry<String, String> item : evt.policykey_.entrySet()) {
						Global.getGlobal().mailPolicy.put(item.getKey(), item.getValue());
						String[] policy = { user, item.getKey(), item.getValue() };
						updatepolicys.add(policy);
						Log.d("evt.policykey_" + item.getKey() + " ==" + item.getValue());
					}
					Log.debugMessage("evt.policykey_ size()==" + evt.policykey_.size());

					// timefilter is "HHmmHHmm" (start and end time)
					String timefilter = evt.policykey_.get(AppConstants.timefilter);
					// A missing or wrong-length value falls back to the default window. Example:
					// "09001800" gives startTime "09:00" and endTime "18:00".
					if (timefilter == null || timefilter.length() != 8) {
						timefilter = "08301730";
					}
					Global.getGlobal().mailPolicy.put(AppConstants.startTime, timefilter.substring(0, 2) + ":" + timefilter.substring(2, 4));
					Global.getGlobal().mailPolicy.put(AppConstants.endTime, timefilter.substring(4, 6) + ":" + timefilter.substring(6, 8));

					updatepolicys.add(new String[] { user, AppConstants.startTime, (timefilter.substring(0, 2) + ":" + timefilter.substring(2, 4)) });
					updatepolicys.add(new String[] { user, AppConstants.endTime, (timefilter.substring(4, 6) + ":" + timefilter.substring(6, 8)) });
					Services.mailPolicy.updataMailPolicy(updatepolicys);
					// These values also go to preferences; pnsUrl, notifytitle and pnsTcp are
					// stored as returned, possibly null.
					ActivityUtil.savePreference(this,AppConstants.pnsUrl,evt.policykey_.get(AppConstants.pnsUrl));
					String messagetype = evt.policykey_.get(AppConstants.notifymessagetype);
					// An empty value or the literal text "null" becomes "1".
					if (TextUtils.isEmpty(messagetype) || "null".equalsIgnoreCase(messagetype)) {
						messagetype = "1";
					}

					ActivityUtil.savePreference(this,AppConstants.notifymessagetype, messagetype);
					ActivityUtil.savePreference(this,AppConstants.notifytitle,evt.policykey_.get(AppConstants.notifytitle));

					ActivityUtil.savePreference(this,AppConstants.pnsTcp,evt.policykey_.get(AppConstants.pnsTcp));
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				isok = false;
			} finally{
				Log.debugMessage("AccountAuthManageService---toGetPolicy2");
			}
		}
		return isok;
	}

	/**
	 * Caps the stored mail of types 0 and 1 at the maxmail policy, or 150 when it is unset or
	 * unparseable. It deletes from the end of the type 1 list first, then from the end of the type
	 * 0 list, together with their attachment folders. The deleted uids are then reported to the
	 * server through syncdelete.
	 */
	private void deleteoldmails() {
		Log.debugMessage("AccountAuthManageService---delete");

		String userid  = ActivityUtil.getPreference(AccountAuthManageService.this, AppConstants.currentMail, "");
		Log.i("OutdateMailDeleteService------todelete()-------" + userid);
		if (userid != null) {
			List<MessageInfo> list = Services.messageMng.getMessageInfoListByAccountId(-1, 0,   userid, 0, 0);
			List<MessageInfo> list2 = Services.messageMng.getMessageInfoListByAccountId(-1, 0,   userid, 1, 0);

			String fvalue = Global.getGlobal().mailPolicy.get(AppConstants.filtrateOldmail);
			String maxmailvalue = Global.getGlobal().mailPolicy.get(AppConstants.maxmail);

			// filtrateOldmail is parsed, but the switch has only a default branch, so every value
			// takes the same path.
			int setvalue = Utils.parseToInt(fvalue, 0);
			int maxmailcount = Utils.parseToInt(maxmailvalue, 150);
			switch (setvalue) {
			default:
				ArrayList<String> todeletelist = new ArrayList<String>();

				int countmail = ((list != null) ? list.size() : 0)
						+ ((list2 != null) ? list2.size() : 0);
				// Nothing is trimmed unless both lists are present.
				if (list != null && list2 != null && countmail > maxmailcount) {
					// Example: list 160, list2 20 and max 150 give deletecount 30. All 20 of list2
					// go (i ≥ -10), deletecount drops to 10, and the last 10 of list go (i ≥ 150).
					// With list 100 and list2 80, the last 30 of list2 go and deletecount becomes
					// -50, so nothing from list goes.
					int deletecount = countmail - maxmailcount;

					for (int i = 0; i < list2.size(); i++) {
						if (i >= list2.size() - deletecount) {
							MessageInfo mess = list2.get(i);
							todeletelist.add(mess.mailuid);
							File file = new File(Global.mSdCardPath
									+ AppConstants.attachLocation + "/"
									+ mess.mailuid);
							if (file.exists()) {
								Utils.deleteFolder(file);
							}
						}
					}
					deletecount = deletecount - list2.size();
					for (int i = 0; i < list.size(); i++) {
						if (i >= list.size() - deletecount) {
							MessageInfo mess = list.get(i);
							todeletelist.add(mess.mailuid);
							File file = new File(Global.mSdCardPath
									+ AppConstants.attachLocation + "/"
									+ mess.mailuid);
							if (file.exists()) {
								Utils.deleteFolder(file);
							}
						}
					}
				}

				if (todeletelist != null && todeletelist.size() > 0) {

					Services.messageMng.deleteMessages(todeletelist);
					Services.messageMng.deleteAttchmentbyMailIds(todeletelist);

					if (Services.context == null) {
						Services.context = this.getApplicationContext() ;
					}
					// The status ",4" is appended in place only for syncdelete. The local deletes
					// above must run first because they use the bare uids.
					for (int i = 0; i < todeletelist.size(); i++) {
						todeletelist.set(i, todeletelist.get(i)
								+ ",4");
					}

					Services.syncdelete(todeletelist);
				}
				break;
			}
		}

	}

	/**
	 * Returns true when today's midnight is more than delay milliseconds after the "yyyy-MM-dd"
	 * date in time. A delay of -1 means never, and an unparseable date gives false. Example: a
	 * date three days before today with a delay of 172800000 (two days) gives true.
	 */
	boolean isdelete(String time, double delay) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		boolean delete = false;
		if (delay == -1) {
			delete = false;
		} else {

			java.util.Date date;
			try {
				date = sdf.parse(time);

				Date nowdate = new Date();
				nowdate = Calendar.getInstance().getTime();

				// Formatting and parsing again truncates now to midnight, so both sides are whole
				// days.
				long now = sdf.parse(sdf.format(nowdate)).getTime();

				long old = date.getTime();

				if (now - old - delay > 0) {
					delete = true;
				}
			} catch (ParseException e) {
				Log.e(e.getMessage(), e);
				delete = false;
			}

		}
		return delete;
	}

	/**
	 * Sends ACCOUNTAUTHRESULT through LocalBroadcastManager, so only receivers in this process get
	 * it. The tag, such as "dismissdialog" or "closepage", becomes a boolean extra set to true,
	 * and "code" carries the result.
	 */
	protected void startInboxMail(String tag,String code) {
		Intent tostart = new Intent();
		tostart.setAction(AccountAuthManageService.ACCOUNTAUTHRESULT);
		tostart.putExtra(tag, true);
		tostart.putExtra("code", code);
		LocalBroadcastManager.getInstance(this).sendBroadcast(tostart);

	}

	/**
	 * Password login: encrypts the password with KEYCODE and posts it on an HttpThread whose reply
	 * goes to gloginHandler. If encryption fails, the exception is printed and no request is sent,
	 * so nothing calls stopSelf.
	 */
	private void sendAccountAuth(String account, String ppassword) {
		String version = ActivityUtil.getSoftwareVersion(this);
		try {
			String md5 = KAesUtil.encrypt(KEYCODE, ppassword);
			ReqAccountAuthEvt reqAuth = new ReqAccountAuthEvt(version, account,
					md5);
			HttpThread autoThread = new HttpThread(gloginHandler, reqAuth);
			autoThread.start();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * SSO login: works like the overload above, but ppassword is the token and the account is sent
	 * as account@eid.
	 */
	private void sendAccountAuth(String account, String ppassword,String eid) {
		String version = ActivityUtil.getSoftwareVersion(this);
		try {
			String md5 = KAesUtil.encrypt(KEYCODE, ppassword);
			ReqAccountAuthEvt reqAuth = new ReqAccountAuthEvt(version, account+"@"+eid,
					md5);
			HttpThread autoThread = new HttpThread(gloginHandler, reqAuth);
			autoThread.start();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * The base implementation calls onStart, where the work begins, and returns the default sticky
	 * mode, so a restart by the system can deliver a null intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Start-only service; binding returns no interface.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
