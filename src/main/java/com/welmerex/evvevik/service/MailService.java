/*
 * Runs a background Android service that keeps one mail account's push channel alive and downloads
 * new mail when the push server or an SMS broadcast reports some. On creation it reads the account
 * policy, may wait for a VPN login, and registers with the push server through toBookPush. A
 * successful registration sets tocontinu and fires gloginresHandler, which calls poll on a worker
 * thread. Polls and SMS hints that match the MD5 of a configured mail account request mail
 * headers; the replies reach handler, which stores or syncs messages, asks getmailbodyandler's
 * requests for bodies and posts a notification. A partial wake lock covers this work, and the
 * static fields userid, tocontinu and polltype are shared by the receiver, the handlers and the
 * worker threads.
 */
package com.welmerex.evvevik.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.welmerex.evvevik.http.HttpManager;
import com.welmerex.evvevik.http.HttpThread;
import com.welmerex.evvevik.http.event.RepNotifyPushStatusEvt;
import com.welmerex.evvevik.http.event.RepPollEvt;
import com.welmerex.evvevik.http.event.RepRegpushServerEvt;
import com.welmerex.evvevik.http.event.ReqClientConfirmEvt;
import com.welmerex.evvevik.http.event.ReqGetBodyEvt;
import com.welmerex.evvevik.http.event.ReqGetMailExtEvt;
import com.welmerex.evvevik.http.event.ReqGetmailHeadEvt;
import com.welmerex.evvevik.http.event.ReqMailEvent;
import com.welmerex.evvevik.http.event.RspGetBodyEvt;
import com.welmerex.evvevik.http.event.RspGetmailHeadEvt;
import com.welmerex.evvevik.http.event.RspNotifyPushStatusEvt;
import com.welmerex.evvevik.http.event.RspPollEvt;
import com.welmerex.evvevik.http.event.RspRegPushEvt;
import com.welmerex.evvevik.main.Config;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.main.VpnConfig;
import com.welmerex.evvevik.manage.ContactManager;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.model.PushProgressInfo;
import com.welmerex.evvevik.store.AccountInfo;
import com.welmerex.evvevik.store.MailAccountInfo;
import com.welmerex.evvevik.store.MessageInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.KAesUtil;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class MailService extends Service {
	// key used to encrypt credentials sent to the server
	private static final String AES_KEY = "CHANGE_ME_16CHAR";
	static Timer timesManage;
	/**
	 * Poll interval in milliseconds: 2 * 60 * 1000 = 120000. It is passed to toStartAlarm and set
	 * to the same value again after poll results.
	 */
	public int frequency = 2 * 60 * 1000;
	/**
	 * Work-time filter and work-day values copied from the account policy by getCycleParam.
	 */
	public String time;
	public String day;
	/**
	 * Whether polling goes on. It is set by the polltocontinu broadcast and by the push
	 * registration result. The repeating-alarm branch and gloginresHandler check it before each
	 * poll.
	 */
	static boolean tocontinu;
	/**
	 * True when the policy receive mode is "1"; set by getCycleParam.
	 */
	static boolean toreceiveMailbody;
	private Handler gloginresHandler;
	private Handler messageHandler;
	public String pushServerUrl;
	/**
	 * Current account id, reloaded from the currentMail preference in onCreate and poll. It is
	 * static so worker threads, handlers and the receiver share it.
	 */
	static String userid;
	/**
	 * Last messagecontent extra received by onStartCommand; gettitle reads the JSON title from it
	 * for notifications.
	 */
	private String message = "";
	/**
	 * Transport used by poll: "UDP", "TCP", or anything else for HTTP. It starts as POLL, which
	 * takes the HTTP path, and is replaced by the pushtype from a successful push registration.
	 */
	private static String polltype = "POLL";
	/**
	 * Partial wake lock shared by acquireWakeLock and relesseWakeLock; it is null while not held.
	 */
	private PowerManager.WakeLock wakeLock = null;
	private Handler vpnHandler = null;

	/**
	 * Polling window parsed by setPullTime from the policy start and end times. Only the hours are
	 * compared in the repeating-alarm branch.
	 */
	private int startHour = 0;
	private int startMinute = 0;
	private int endHour = 0;
	private int endMinute = 0;
	/**
	 * Body downloads started by the header handler, each with its start time. While the list is
	 * non-empty, relesseWakeLock keeps the wake lock, except for entries older than five minutes.
	 * Every access is synchronized on the service instance.
	 */
	private List<PushProgressInfo> progressinfolist = new ArrayList<PushProgressInfo>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d("MailService-----onCreate()");
		super.onCreate();		
		// Third-party launches are gated. If the app was opened from a third party but third-party
		// push is not switched on, the service stops before any setup. Both flags are stored as
		// the strings "true" or "false" and default to false.
		boolean thirdpushstart=Boolean.valueOf(ActivityUtil.getPreference(this,
				AppConstants.istartpush_fromthird,
				"false"));
		boolean fromthird=Boolean.valueOf(ActivityUtil.getPreference(this,
				AppConstants.isfromthird,
				"false"));
		if(fromthird&&!thirdpushstart)
		{
			this.stopSelf();
			return;
		}
		// The wake lock is taken first so the device stays awake through registration and the
		// first poll. relesseWakeLock gives it up after poll or header results.
		acquireWakeLock();
		timesManage = new Timer();
		tocontinu = false;
		userid = "";
		// Actions handled by broadcastReceive: SMS push hints, the polltocontinu switch, the stop
		// request and the repeating poll alarm.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welmerex.evvevik.receivedsmsmessage");
		filter.addAction("polltocontinu");
		filter.addAction(getApplicationContext().getPackageName()+ ".receivedsmsmessage");
		filter.addAction(getApplicationContext().getPackageName()+ ".stopserver");
		filter.addAction(getApplicationContext().getPackageName()+ ".evvevik.repeating");
		this.registerReceiver(broadcastReceive, filter);
		// Poll replies with resultcode "1" are posted here; the handler does nothing beyond the
		// base implementation.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
		// Messages arrive here after a successful push registration and after polltocontinu
		// changes from false to true. The handler starts one poll on a new thread, which keeps
		// network work off the main thread. If tocontinu was cleared in the meantime, it stops the
		// service instead.
		gloginresHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (tocontinu == true) {
					getCycleParam();
					new Thread() {
						public void run() {
							poll();
						}
					}.start();
				} else {
					MailService.this.stopSelf();

				}
			}
		};

		// The five-minute .pushserver alarm is scheduled before the checks below. It therefore
		// stays scheduled even when the service stops for a missing SD card or account; only the
		// push-disabled branch cancels it.
		this.toStartAlarmCheckServer(this.getApplicationContext());

		// Mail data and attachments live on the SD card, so the service stops when the card is not
		// available.
		if (!Services.isSdcardAvaible()) {
			this.stopSelf();			
			return;
		}		

		if (Services.context == null) {
			Services.context = this.getApplicationContext();
		}
		// Re-creates the Global state when its config, data root path, IP or port is missing.
		this.intiGlobal(this);
		userid = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
		// With no signed-in account there is nothing to poll, so the service stops.
		if (userid == null || userid.trim().length() <= 0) {
			super.stopSelf();
			return;
		}			
		final HashMap mailPolicylist = Services.mailPolicy
				.getMailPolicyInfoListByAccountId(userid);
		// Push counts as enabled only when pnsenable is exactly "Y". Any other value, including a
		// missing one, goes to the shutdown branch.
		if (mailPolicylist.get(AppConstants.pnsenable) != null
				&& "Y".equals(mailPolicylist.get(AppConstants.pnsenable))) {
			// VPN results arrive here by msg.what. Code 2 (logged as auth success) books push
			// after 30 s; -1 and 3 stop the service. Codes 1 and -2 start another VPN login that
			// reports to this same handler.
			vpnHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 2:
						Log.debugMessage("BG_IVpnDelegate.RESULT_VPN_AUTH_SUCCESS"+(String) msg.obj);
						// Waits 30 s, then re-posts itself every 30 s until some network reports
						// CONNECTED. Only then does it register with the push server.
						new Handler() {
							public void handleMessage(Message msg) {
								if(!isNetworkAvailable(MailService.this.getApplicationContext()))
								{
									this.sendEmptyMessageDelayed(0, 30*1000);
									return;
								}								
								Log.debugMessage("MailService-----toBookPush()");
								MailService.this.toBookPush(
										MailService.this.getApplicationContext(),
										mailPolicylist);
								
							};
						}.sendEmptyMessageDelayed(0, 30 * 1000);
						break;
					case -1:
						Log.debugMessage("BG_IVpnDelegate.RESULT_VPN_AUTH_FAIL" + (String) msg.obj);
						MailService.this.stopSelf();
						break;
					case -2:
						Log.debugMessage("BG_IVpnDelegate.RESULT_VPN_INIT_FAIL:"
								+ (String) msg.obj);
						VpnConfig.getInstance().doVpnLogin(vpnHandler);
						break;
					case 1:
						Log.debugMessage("BG_IVpnDelegate.RESULT_VPN_INIT_FAIL"
								+ (String) msg.obj);
						VpnConfig.getInstance().doVpnLogin(vpnHandler);
						break;
					case 3:
						Log.debugMessage("BG_IVpnDelegate.RESULT_VPN_AUTH_LOGOUT"
								+ (String) msg.obj);
						MailService.this.stopSelf();
						break;

					}

				}
			};
			// With startvpn set, registration waits for the VPN handler. Otherwise the same
			// 30-second network wait runs directly.
			Config config = Config.loadSetting(this);
			if(config.startvpn)
			{
			VpnConfig.getInstance().init(this.getApplicationContext(),
					vpnHandler);
			}
			else
			{
				new Handler() {
					public void handleMessage(Message msg) {
						if(!isNetworkAvailable(MailService.this.getApplicationContext()))
						{
							this.sendEmptyMessageDelayed(0, 30*1000);
							return;
						}								
						Log.debugMessage("MailService-----toBookPush()");
						MailService.this.toBookPush(
								MailService.this.getApplicationContext(),
								mailPolicylist);
						
					};
				}.sendEmptyMessageDelayed(0, 30 * 1000);				
			}
		} else {
			// The check-server alarm is cancelled only when push is off. The polling alarm and TCP
			// push are cancelled in every case of this branch.
			if (!"Y".equals(mailPolicylist.get(AppConstants.pnsenable))) {
				Log.d("MailService-----toStop()1");
				this.toStopAlarmCheckServer(this.getApplicationContext());
			}
			Log.d("MailService-----toStop()");
			this.toStopAlarm(this.getApplicationContext());
			this.tostoptcp(this.getApplicationContext());
			super.stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the Timer and drops the pending body-download list before the receiver is
		// unregistered.
		if (timesManage != null) {
			timesManage.cancel();
		}
		this.timesManage = null;
		if(progressinfolist!=null)
		{
			progressinfolist.clear();
		}
		this.progressinfolist=null;
		// Unregistering throws IllegalArgumentException when onCreate returned before
		// registerReceiver, for example on the third-party early stop; that exception is caught.
		// Otherwise the process is killed and System.exit is called right after.
		try {
			this.unregisterReceiver(this.broadcastReceive);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		} catch (IllegalArgumentException e) {
			e.getMessage();
		} catch (Exception e) {
			e.getMessage();
		} finally{
		    // The base onDestroy and the wake lock release sit in finally so they also run when
		    // unregistering throws.
		    Log.debugMessage("service----onDestroy()");
		    super.onDestroy();
		    if(wakeLock != null){
		    	wakeLock.release();
		    	Log.debugMessage("MailService-----wakeLock.release()");
		    	wakeLock = null;
		    }
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which the system passes when it restarts a sticky service, is ignored.
		if (intent != null) {
			Log.i("MailService------onStartCommand()----message---" + message);
			// An empty or missing messagecontent extra keeps the previous message, so gettitle
			// still returns the last pushed title.
			if (!TextUtils.isEmpty(intent.getStringExtra("messagecontent"))) {
				message = intent.getStringExtra("messagecontent");
			}
			Log.i("MailService------onStartCommand()----gettitle()---" + gettitle());
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy. It handles polltocontinu plus the
	 * actions built from the package name.
	 */
	private BroadcastReceiver broadcastReceive = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Only a change from false to true starts a poll. For example, tocontinu false and
			// extra true posts to gloginresHandler, while true followed by true just stores the
			// value. A missing extra counts as false, which stops alarm-driven polls.
			if ("polltocontinu".equals(intent.getAction())) {
				boolean polltocontinu = intent.getBooleanExtra("polltocontinu",
						false);
				if (tocontinu == false && polltocontinu == true) {
					tocontinu = polltocontinu;
					MailService.this.gloginresHandler
							.sendEmptyMessage(0);
				} else {
					tocontinu = polltocontinu;
				}
			} else if ((context.getApplicationContext().getPackageName()+ ".receivedsmsmessage").equals(intent
							.getAction())) {
				// SMS hint: the smsmessage extra carries the MD5 of one configured mail account.
				// The work runs on a new thread because it reads the database and encrypts
				// credentials.
				MailService.this.intiGlobal(context);
				new Thread() {
					public void run() {
						String smsmessage = intent.getStringExtra("smsmessage");
						Log.debugMessage("receivedsmsmessage--SMS---MIALCOUNT---"							+ smsmessage);
						if (userid == null || userid.length() <= 0) {
							userid = ActivityUtil.getPreference(
									MailService.this, AppConstants.currentMail,
									"");
						}
						List<MailAccountInfo> list = Services.mailaccountMng
								.getMailAccountInfoListByAccountId(userid);
						boolean togetmail = false;
						String mailaccount = "";
						// Compares Utils.md5 of each mail account with the extra, and the first
						// match wins. No match, a null extra or no accounts means nothing is
						// requested.
						if (smsmessage != null && list != null
								&& list.size() > 0) {
							for (MailAccountInfo mail : list) {
								if (Utils.md5(mail.mailaccount).equals(
										smsmessage)) {
									togetmail = true;
									mailaccount = mail.mailaccount;
									break;
								}
							}
						}
						if (togetmail) {
							userid = ActivityUtil.getPreference(
									MailService.this, AppConstants.currentMail,
									"");
							final HashMap<String, String> userpolicy = Services.mailPolicy
									.getMailPolicyInfoListByAccountId(userid);
							final AccountInfo info = Services.accountMng
									.getAccountInfoListByAccountId(userid);
							// Receive mode "2" asks for bodies too, and the header handler then
							// downloads them.
							final boolean isgetbody = "2"
									.equals(userpolicy
											.get(AppConstants.receiveMode));
							final String version = userpolicy
									.get(AppConstants.version);
							final String s = userpolicy
									.get(AppConstants.currentMail);
							try {
								Log.debugMessage("Services.getMailHead----");
								// Default credentials are the account id and the AES-encrypted
								// stored password. With SSO on, the SSO token is encrypted instead
								// and the account becomes userid@eid, so "u1" with eid "e1" gives
								// "u1@e1".
								String password = KAesUtil.encrypt(
										AES_KEY, info.password);
								Config config = Global.getConfig();
								String account = userid;
								if (config != null && config.startsso) {
									String token = ActivityUtil.getPreference(
											MailService.this,
											AppConstants.token, "");
									String eid = ActivityUtil.getPreference(
											MailService.this,
											AppConstants.eid, "");
									password = KAesUtil.encrypt(
											AES_KEY, token);
									account = userid + "@" + eid;
								}
								final ReqGetmailHeadEvt reqAuth = new ReqGetmailHeadEvt(
										version, account, password,
										mailaccount, isgetbody);
								// The reply goes to handler, which was created on the service's
								// main thread; its GETMAILHEAD_EVENT case stores the messages.
								Services.getMailHead(reqAuth,
										MailService.this.handler, null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}	
					};
				}.start();
			}else if ((context.getApplicationContext().getPackageName() + ".stopserver")
					.equals(intent.getAction())) {
				Log.debugMessage("MailService.stopSelf----"
						+ context.getApplicationContext().getPackageName()
						+ ".stopserver");
				// Stops TCP push and cancels its timer alarm before stopping the service.
				MailService.this.tostoptcp(MailService.this.getApplicationContext());
				MailService.this.stopSelf();
			} else if (intent != null && intent.getAction() != null
					&& (getApplicationContext().getPackageName() + ".evvevik.repeating").endsWith(intent.getAction())) {
				Log.debugMessage("evvevik =======br=====> toStartAlarm---"
						+ MailService.this.getApplicationContext()
								.getPackageName() + ".evvevik.repeating");
				// The repeating alarm polls only while tocontinu is set and the current hour falls
				// inside the policy window.
				if (tocontinu == true) {
					MailService.this.setPullTime();
					// Converts the 12-hour Calendar.HOUR to 0–23: at 3 PM, HOUR is 3 and AM_PM is
					// 1, so hour becomes 15.
					Calendar nowtime = Calendar.getInstance();
					int hour = nowtime.get(Calendar.HOUR);
					int min = nowtime.get(Calendar.MINUTE);
					if (nowtime.get(Calendar.AM_PM) != 0) {
						hour = 12 + hour;
					}
					// Minutes are ignored, and the window is checked only when endHour >
					// startHour. With the defaults 08:30–17:00, hours 7 and 18 are skipped, while
					// 17:45 (hour 17) still polls. A window such as 22 to 6 polls at every hour.
					if (endHour > startHour
							&& (hour < startHour || hour > endHour)) {
						Log.debugMessage("startHour=="+startHour+"\nhour==="+hour+"\nendHour=="+endHour);
						return;
					}
					// Taken before the worker starts; poll or the header handler releases it.
					MailService.this.acquireWakeLock();
					new Thread() {
						public void run() {
							MailService.this.poll();
						}
					}.start();
				}
			}
		};
	};
	/**
	 * Handles GETMAILHEAD_EVENT replies. pms_exception "0" means success and stores the page. "1"
	 * logs the result code, and any other reply only shows the pushed title.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int type = msg.what;
			switch (type) {
			case ReqMailEvent.GETMAILHEAD_EVENT:
				RspGetmailHeadEvt evt = ((RspGetmailHeadEvt) msg.obj);
				if (evt != null
						&& "0".equals(evt.pms_exception)) {
					ArrayList<MessageInfo> list = evt.infoList;
					ArrayList<String> mailuid = new ArrayList<String>();
					HashMap<String, String> userpolicy = Services.mailPolicy
							.getMailPolicyInfoListByAccountId(userid);
					boolean isgetbody = "2"
							.equals(userpolicy
									.get(AppConstants.receiveMode));
					String version = userpolicy.get(AppConstants.version);
					String account = userid;
					AccountInfo info = Services.accountMng
							.getAccountInfoListByAccountId(userid);
					try {
						String password = KAesUtil.encrypt(AES_KEY,
								info.password);
						String tagmailext = Global.getGlobal().mailPolicy
								.get(AppConstants.mailext);
						if (tagmailext == null) {
							tagmailext = "N";
						}
						// An empty page with the mailext policy "Y" only refreshes the extended
						// mail data. The finally block below calls relesseWakeLock again; that
						// second call finds the lock null and does nothing.
						if ((list == null || list.size() <= 0) && "Y".equals(tagmailext)) {
							Config config = Global.getConfig();
							if (config != null && config.startsso) {
								String token = ActivityUtil.getPreference(
										MailService.this,
										AppConstants.token, "");
								String eid = ActivityUtil.getPreference(
										MailService.this,
										AppConstants.eid, "");
								password = KAesUtil.encrypt(
										AES_KEY, token);
								account = userid + "@" + eid;
							}
							ReqGetMailExtEvt reqmailext = new ReqGetMailExtEvt(
									version, account, password);
							Services.updateMailExt(reqmailext);
							MailService.this.relesseWakeLock();
							return;
						}
						String mailaccount = "";
						MessageInfo message = null;
						List<MessageInfo> haslist = new ArrayList<MessageInfo>();
						try {
							// Contact map keys are bare addresses, and a matching header shows the
							// mapped value in place of the address.
							ContactManager mng = new ContactManager(
									MailService.this);
							mng.initInboxItems(MailService.this, null);					
							HashMap<String, String> infos = null;
							if (mng != null) {
								infos = mng.getContactMap();
							}

							// Each header is first looked up locally. Without a messageid it is
							// matched by mailuid alone; otherwise by account and mailuid or
							// messageid, which also finds a message whose uid changed on the
							// server.
							for (MessageInfo mess : list) {
								mess.accountid = account;
								mailuid.add(mess.mailuid);
								MessageInfo hasmess = null;
								if (TextUtils.isEmpty(mess.messageid)) {
									hasmess = Services.messageMng
											.getMessageInfoListByMailuid(mess.mailuid);
								} else {
									hasmess = Services.messageMng
											.getMessageInfoListByMailuidOrMessageid(
													account, mess.mailuid,
													mess.messageid);
								}	
								
								// A known message keeps its local flag and isdelete, gets a
								// one-space placeholder body and is collected in haslist for
								// syncing. If the server uid differs, references move to the new
								// uid and oldmailuid keeps the local one. In receive mode 2, the
								// new uid is also queued in mailwaitgetbody.
								if (hasmess != null) {
									mess.mailbody=" ";
									mess.flag = hasmess.flag;
									mess.isdelete = hasmess.isdelete;
									if(!mess.mailuid.equals(hasmess.mailuid)){										
										mess.oldmailuid=hasmess.mailuid;
										Services.messageMng.syncSentMessageReferenceidfinfo(mess.mailuid, hasmess.mailuid);
										if (isgetbody && mess.isread != 3) {
											Services.mailwaitgetbody.add(mess.mailuid);
										}
									}else{
										mess.oldmailuid=mess.mailuid;
									}
									haslist.add(mess);
									continue;
								}
								mess.accountid = account;
								String addressfrom = mess.from.trim();
								int pof = addressfrom.indexOf("<");
								if (pof == 0 && addressfrom.indexOf(">") > 0) {
									addressfrom = addressfrom.substring(
											pof + 1,
											addressfrom.indexOf(">"));
								}
								String finfo = null;
								if (infos != null) {
									finfo = infos.get(addressfrom);
								}
								if (finfo != null) {
									if (finfo == null)
										finfo = mess.from;
									mess.from = finfo;
								}

								// The same bracket stripping and contact-name replacement runs for
								// each to, cc and mcc entry, changing the arrays in place.
								for (int index = 0; mess.to != null
										&& index < mess.to.length; index++) {
									String address = mess.to[index].trim();
									int po = address.indexOf("<");
									if (po == 0 && address.indexOf(">") > 0) {
										address = address.substring(po + 1,
												address.indexOf(">"));
									}
									String toinfo = null;
									if (infos != null) {
										toinfo = infos.get(address);
									}
									if (toinfo != null) {
										mess.to[index] = toinfo;
									}
								}
								for (int index = 0; mess.cc != null
										&& index < mess.cc.length; index++) {
									String address = mess.cc[index].trim();
									int po = address.indexOf("<");
									if (po == 0 && address.indexOf(">") > 0) {
										address = address.substring(po + 1,
												address.indexOf(">"));
									}
									String toinfo = null;
									if (infos != null) {
										toinfo = infos.get(address);
									}
									if (toinfo != null) {
										mess.cc[index] = toinfo;
									}
								}
								for (int index = 0; mess.mcc != null
										&& index < mess.mcc.length; index++) {
									String address = mess.mcc[index].trim();
									int po = address.indexOf("<");
									if (po == 0 && address.indexOf(">") > 0) {
										address = address.substring(po + 1,
												address.indexOf(">"));
									}
									String toinfo = null;
									if (infos != null) {
										toinfo = infos.get(address);
									}
									if (toinfo != null) {
										mess.mcc[index] = toinfo;
									}
								}				
								// isread 0 and 1 are stored as they are, and 2 is stored as read
								// and deleted. Value 3 and any other value are not stored.
								switch (mess.isread) {
								case 0:
									Services.messageMng.addMessage(mess);
									break;
								case 1:
									Services.messageMng.addMessage(mess);
									break;
								case 2:
									mess.isread = 1;
									mess.isdelete = 1;
									Services.messageMng.addMessage(mess);
									break;

								default:
								}
								Log.debugMessage("receivetime-------"+mess.receivetime);
								// The last new header supplies the mail account for the next-page
								// request and the subject for the notification.
								mailaccount = mess.mailaccount;
								message = mess;
								// In receive mode 2, each new header that is not isread 3 gets a
								// body request. Its progress entry keeps the wake lock held until
								// the body reply removes it or five minutes pass. Otherwise the
								// receivedmessage broadcast tells the app right away.
								if (isgetbody && mess.isread != 3) {
									final PushProgressInfo pushprogress=new PushProgressInfo();
									pushprogress.id=mess.mailuid;
									pushprogress.starttime=System.currentTimeMillis();
									synchronized (MailService.this) {
										progressinfolist.add(pushprogress);
									}
									Config config = Global.getConfig();
									String uuser = account;
									if (config != null && config.startsso) {
										String token = ActivityUtil.getPreference(
												MailService.this,
												AppConstants.token, "");
										String eid = ActivityUtil.getPreference(
												MailService.this,
												AppConstants.eid, "");
										password = KAesUtil.encrypt(
												AES_KEY, token);
										uuser = account + "@" + eid;
									}
									ReqGetBodyEvt reqGetBody = new ReqGetBodyEvt(
											version, uuser, password,
											mess.mailuid, true, false);
									// count carries the size of the header page this body belongs
									// to.
									reqGetBody.count = list.size();
									Services.getBody(reqGetBody,
											getmailbodyandler);
								} else {
									Intent intent = new Intent(
											"com.welmerex.evvevik.receivedmessage")
											.putExtra("mailuid", mess.mailuid)
											.putExtra("mailaccount",
													mess.mailaccount);
									sendBroadcast(intent);
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// Known messages are removed from list before the notification check, so a
						// page with only known messages shows no notification. isread 3 deletes
						// the message, its attachment records and both attachment folders: the
						// plain one and the one with the ##### suffix.
						if (haslist != null && haslist.size() > 0) {
							for (MessageInfo mess : haslist) {
								list.remove(mess);
								switch (mess.isread) {
								case 0:
									Services.messageMng.syncMessageinfo(mess);
									break;
								case 1:
									Services.messageMng.syncMessageinfo(mess);
									break;
								case 2:
									mess.isread = 1;
									mess.isdelete = 1;
									Services.messageMng.syncMessageinfo(mess);
									break;
								case 3:
									Services.messageMng.deleteMessage(mess.mailuid);
									Services.messageMng.deleteAttchmentbyMailId(mess.mailuid);
									File file = new File(Global.mSdCardPath
											+ AppConstants.attachLocation + "/"
											+ mess.mailuid);
									if (file.exists())
										Utils.deleteFolder(file);
									File fileenk = new File(
											Global.mSdCardPath
													+ AppConstants.attachLocation
													+ "/" + mess.mailuid
													+ "#####");
									if (fileenk.exists())
										Utils.deleteFolder(fileenk);
									break;
								default:
								}
							}
							// Only the first queued uid is requested, one second later and with no
							// reply handler.
							if (Services.mailwaitgetbody != null
									&& Services.mailwaitgetbody.size() > 0) {
								Config config = Global.getConfig();
								String uuser = account;
								if (config != null && config.startsso) {
									String token = ActivityUtil.getPreference(
											MailService.this,
											AppConstants.token, "");
									String eid = ActivityUtil.getPreference(
											MailService.this,
											AppConstants.eid, "");
									password = KAesUtil.encrypt(
											AES_KEY, token);
									uuser = account + "@" + eid;
								}
								final ReqGetBodyEvt reqGetBody = new ReqGetBodyEvt(
										version, uuser, password,
										Services.mailwaitgetbody.get(0), true,
										false);							
								new Handler() {
									public void handleMessage(
											android.os.Message msg) {
										Services.getBody(reqGetBody, null);
									};
								}
										.sendEmptyMessageDelayed(0, 1000);
							}	
						}
						// From here on, account carries the SSO suffix for the confirmation and
						// next-page requests. The stored messages keep the plain account id.
						Config config = Global.getConfig();
						if (config != null && config.startsso) {
							String token = ActivityUtil.getPreference(
									MailService.this, AppConstants.token, "");
							String eid = ActivityUtil.getPreference(
									MailService.this, AppConstants.eid, "");
							password = KAesUtil.encrypt(AES_KEY, token);
							account = account + "@" + eid;
						}
						// Shows the newest new header's subject together with the count returned
						// by getMessagecountByAccountId for userid.
						if (list != null && list.size() > 0 && message != null) {
							int messcount = Services.messageMng
									.getMessagecountByAccountId(0, userid, 0, 0);
							MailService.this.showNotification(message, messcount,
									getApplicationContext());

						}
						// Every uid in the page, known or new, is confirmed to the server.
						if (mailuid != null && mailuid.size() > 0) {
							ReqClientConfirmEvt reqconfirm = new ReqClientConfirmEvt(
									version, account, password);
							Services.clientConfig(mailuid, reqconfirm);
						}
						// ismore "Y" requests the next page with this same handler, so pages
						// repeat until the server reports no more. The mail-extension refresh runs
						// only after the last page.
						if ("Y".equals(evt.ismore)) {
							ReqGetmailHeadEvt reqmailhead = new ReqGetmailHeadEvt(
									version, account, password, mailaccount,
									isgetbody);
							Services.getMailHead(reqmailhead, handler, null);
						} else {
							if ("Y".equals(tagmailext)) {
								ReqGetMailExtEvt reqmailext = new ReqGetMailExtEvt(
										version, account, password);
								Services.updateMailExt(reqmailext);
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					} finally {
						// relesseWakeLock still keeps the lock while body downloads are listed in
						// progressinfolist.
						MailService.this.relesseWakeLock();
					}

				} else if (evt != null
						&& "1".equals(evt.pms_exception)) {
					// The title comes from the JSON message last passed to onStartCommand; with no
					// title, no notification appears.
					MessageInfo messageinfo = new MessageInfo();
					messageinfo.subject = gettitle();
					if (!TextUtils.isEmpty(messageinfo.subject))
						MailService.this.showNotification(messageinfo, 1,
								getApplicationContext());
					// Result codes are matched by suffix. A code ending in 000000 shows an
					// expired-authentication toast and, with SSO on, triggers an SSO login check.
					if (evt.getResultCode().endsWith("0002")) {
						Log.e("邮箱" + evt.mailcount + "不存在");
					} else if (evt.getResultCode().endsWith("0001")) {
						Log.e("请求格式不正确");
					} else if (evt.getResultCode().endsWith("0003")) {
						Log.e("获取邮件头信息失败");
					} else if (evt.getResultCode().endsWith("000000")) {
						Utils.showToast("认证失效，请重新认证！",
								getApplicationContext());
						Config config = Global.getConfig();
						if (config != null && config.startsso) {
							Utils.checkSSOLogin(getApplicationContext(), null,
									true, false);
						}
					}
					MailService.this.relesseWakeLock();
				} else if (evt != null) {
					MessageInfo messageinfo = new MessageInfo();
					messageinfo.subject = gettitle();
					if (!TextUtils.isEmpty(messageinfo.subject))
						MailService.this.showNotification(messageinfo, 1,
								getApplicationContext());

					Log.e(evt.detail);
					MailService.this.relesseWakeLock();
				} else {
					MessageInfo messageinfo = new MessageInfo();
					messageinfo.subject = gettitle();
					if (!TextUtils.isEmpty(messageinfo.subject))
						MailService.this.showNotification(messageinfo, 1,
								getApplicationContext());
				}
				break; // 获取邮件头的
			}
		}
	};
	/**
	 * Handles GETBODY_EVENT replies for bodies requested by the header handler. On success, the
	 * saved body path is stored with ishasbody 1 and the matching progress entry is removed. Each
	 * non-null reply ends with a receivedmessage broadcast, and the wake lock release is tried for
	 * every GETBODY_EVENT.
	 */
	Handler getmailbodyandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == ReqMailEvent.GETBODY_EVENT) {

				RspGetBodyEvt evt = ((RspGetBodyEvt) msg.obj);
				if (evt != null) {
					try {
						if("0".equals(evt.pms_exception)){
							MessageInfo messageinfo = Services.messageMng.
							getMessageInfoListByMailuid(evt.mailuid_);
							if (messageinfo != null) {
								synchronized (MailService.this) {
								for (int i = 0; i < progressinfolist.size(); i++) {					
									if (messageinfo.mailuid.equals(progressinfolist.get(i).id)) {
										progressinfolist.remove(i);
									}
								}
								}
								messageinfo.mailbody = evt
										.getPath();
								messageinfo.ishasbody = 1;
								Services.messageMng
										.updateMessageBody(messageinfo);
							}
						}
					} catch (Exception e) {
						// An exception while updating still notifies the app and returns. Any
						// other Throwable does the same and is then rethrown.
						final Intent intent = new Intent(
								"com.welmerex.evvevik.receivedmessage")
								.putExtra("mailuid", evt.mailuid_)
								.putExtra("mailaccount",
										evt.accountid);
						sendBroadcast(intent);
						MailService.this.relesseWakeLock();
						return;
					} catch (Throwable e) {
						final Intent intent = new Intent(
								"com.welmerex.evvevik.receivedmessage")
								.putExtra("mailuid", evt.mailuid_)
								.putExtra("mailaccount",
										evt.accountid);
						sendBroadcast(intent);
						MailService.this.relesseWakeLock();
						throw e;
					}
				}
				if (evt != null) {
					final Intent intent = new Intent(
							"com.welmerex.evvevik.receivedmessage").putExtra(
							"mailuid", evt.mailuid_).putExtra(
							"mailaccount", evt.accountid);
					sendBroadcast(intent);
				}
				MailService.this.relesseWakeLock();
			}
		}
	};

	/**
	 * Copies the work-day and time-filter values and the receive mode of the current account into
	 * fields before a poll.
	 */
	void getCycleParam() {
		HashMap<String, String> mailPolicylist = Services.mailPolicy
				.getMailPolicyInfoListByAccountId(userid);
		day = mailPolicylist.get(AppConstants.workDay);
		time = mailPolicylist.get(AppConstants.timefilter);
		String frequency_ = mailPolicylist.get("FREQUENCY");
		toreceiveMailbody = "1".equals(mailPolicylist
				.get(AppConstants.receiveMode));
		frequency = Utils.parseToInt(frequency_, -1);
		frequency = 2 * 60 * 1000;
	}

	/**
	 * Sets userid to the stored account's accountid. It stays unchanged when no account is stored
	 * or the account record is missing.
	 */
	private void setDefalutValue() {
		String currentMail = ActivityUtil.getPreference(this,
				AppConstants.currentMail, "");
		if (currentMail == null || currentMail.length() <= 0) {
			return;
		} else {
			AccountInfo infos = Services.accountMng
					.getAccountInfoListByAccountId(currentMail);
			AccountInfo info = infos;
			if (info != null) {
				userid = info.accountid;
			}
		}
	}

	/**
	 * Runs on a worker thread. It sends the stored pushMaxId (default "0") and msisdn to the push
	 * URL from the policy, using the transport in polltype. Every path that does not hand off to
	 * the header request releases the wake lock.
	 */
	private void poll() {
		userid = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
		this.intiGlobal(this);
		HashMap<String, String> userpolicy = Services.mailPolicy
				.getMailPolicyInfoListByAccountId(userid);
		String maxid = userpolicy.get(AppConstants.pushMaxId);

		if (maxid == null) {
			maxid = "0";
		}
		RspPollEvt evt = null;
		RepPollEvt pollevent = new RepPollEvt();
		pollevent.maxid = maxid;
		pollevent.msisdn = userpolicy.get(AppConstants.msisdn);
		// pnsUrl is put in front of the path already held in the event's addressUrl.
		pollevent.addressUrl = userpolicy.get(AppConstants.pnsUrl)
				+ pollevent.addressUrl;				
		Log.debugMessage("service----polltype-----" + polltype);
		if ("UDP".equals(polltype)) {
			evt = (RspPollEvt) HttpManager.doGetUdp(pollevent);
		} else if("TCP".equals(polltype)){
			Intent itcpPush = new Intent("android.intent.action.RUN");
			itcpPush.setClass(this, TCPPushService.class);
			itcpPush.setAction("osboot");
			itcpPush.putExtra("com.welmerex.tcppush.net.change", true);
			this.startService(itcpPush);
			Log.debugMessage("xpush---=====tcp=======> 定时连接创建");
			relesseWakeLock();
			return;
		}else {
			evt = (RspPollEvt) HttpManager.doGetPushServerEvent(pollevent);
		}
		
		// resultcode "1" hands the server message to messageHandler and ends. Any other valid
		// result saves a non-blank msgid as the new pushMaxId, both in the map and in the policy
		// store, and reports it with notifyPushServer.
		if (evt != null && evt.isValidResult()) {
			if (evt.resultcode != null
					&& evt.resultcode.equals("1")) {
				Message msg = new Message();
				msg.obj = evt.msg;
				Log.debugMessage("poll() -------" + evt.msg);
				messageHandler.sendMessage(msg);
				this.relesseWakeLock();
				return;
			} else {
				frequency = 2 * 60 * 1000;
				if (evt.msgid != null
						&& evt.msgid.trim().length() > 0) {
					userpolicy.put(AppConstants.pushMaxId, evt.msgid);
					Services.mailPolicy.addMailPolicy(userid,
							AppConstants.pushMaxId, evt.msgid);

					// 调用推送服务管理接口
					this.notifyPushServer(userpolicy, evt.msgid);
				}
				// msgcontent is matched against the MD5 of each configured mail account, as in the
				// SMS branch. On a match, the header reply on handler releases the wake lock; on
				// every other path it is released here.
				if (evt.msgcontent != null
						&& evt.msgcontent.trim().length() > 0) {
					List<MailAccountInfo> list = Services.mailaccountMng
							.getMailAccountInfoListByAccountId(userid);
					boolean togetmail = false;
					String mailaccount = "";
					if (list != null && list.size() > 0) {
						for (MailAccountInfo mail : list) {
							if (Utils.md5(mail.mailaccount).equals(
									evt.msgcontent)) {
								togetmail = true;
								mailaccount = mail.mailaccount;
								break;
							}						
						}
					}
					if (togetmail) {
						AccountInfo info = Services.accountMng
								.getAccountInfoListByAccountId(userid);
						boolean isgetbody = "2".equals(userpolicy
								.get(AppConstants.receiveMode));
						String version = userpolicy.get(AppConstants.version);
						// Here the request account comes from the policy's currentMail value
						// rather than from userid.
						String account = userpolicy
								.get(AppConstants.currentMail);

						try {
							String password = KAesUtil.encrypt(
									AES_KEY, info.password);
							
							Config config=Global.getConfig();
							if(config!=null&&config.startsso){
								String token=ActivityUtil.getPreference(this, AppConstants.token, "");
								String eid=ActivityUtil.getPreference(this, AppConstants.eid, "");
								password = KAesUtil.encrypt(
										AES_KEY, token);
								account=userid+"@"+eid;
							}
						
							ReqGetmailHeadEvt reqAuth = new ReqGetmailHeadEvt(
									version, account, password, mailaccount,
									isgetbody);
							Services.getMailHead(reqAuth, handler, null);
						} catch (Exception e) {
							e.printStackTrace();
							this.relesseWakeLock();
						}

					} else {
						this.relesseWakeLock();
					}
				} else {
					this.relesseWakeLock();
				}

			}
		} else {
			// An invalid reply is logged before the lock is released; a null reply only releases
			// the lock.
			if (evt != null && !evt.isValidResult()) {
				Message detail = new Message();
				detail.obj = evt.detail;
				Log.e(evt.detail);
				frequency = 2 * 60 * 1000;
			}
			this.relesseWakeLock();
		}
	}

	/**
	 * Reports the id of the push message just received to the push server's status URL. A non-zero
	 * result code is only logged, and nothing is retried.
	 */
	private void notifyPushServer(HashMap userpolicy, String id) {
		RepNotifyPushStatusEvt notifyevent = new RepNotifyPushStatusEvt();
		notifyevent.msisdn = (String) userpolicy.get(AppConstants.msisdn);
		notifyevent.addressUrl = (String) userpolicy.get(AppConstants.pnsUrl)
				+ notifyevent.addressUrl;
		notifyevent.id = id;
		RspNotifyPushStatusEvt evt = (RspNotifyPushStatusEvt) HttpManager
				.doPostPushServerEvent(notifyevent);
		if (evt != null && evt.isValidResult()) {
			if (evt.resultcode != null
					&& !"0".equals(evt.resultcode)) {
				Log.debugMessage("notifyPushServer error--------"
						+ evt.msg);
			}
			Log.debugMessage("service----notifyPushServer-----"
					+ evt.resultcode);
		}
	}

	/**
	 * Posts the new-mail notification with a custom layout showing the subject (or a default
	 * string), the count and the time as HH:mm. Tapping it sends the .openmessage broadcast and
	 * clearing it sends .cleannotifymessage. The drawable id doubles as the notification id, so
	 * each call replaces the previous notification.
	 */
	private void showNotification(MessageInfo messageinfo, int count,
			Context context) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);
		CharSequence tickerText;
		if (messageinfo.subject != null && messageinfo.subject.length() > 0) {
			tickerText = messageinfo.subject;
		} else {
			// An empty or null subject falls back to the evvevik_notifymessage string resource.
			tickerText = context.getString(ActivityUtil.getResourcesIdentifier(
					context, "R.string.evvevik_notifymessage"));
		}
		Log.i("MailService showNotification subject--------" + tickerText);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(
				ActivityUtil.getResourcesIdentifier(context,
						"R.drawable.evvevik_icon"), tickerText, when);
		RemoteViews c = new RemoteViews(context.getPackageName(),
				ActivityUtil.getResourcesIdentifier(context,
						"R.layout.evvevik_pushnotification_layout"));
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Date nowdate = new Date(when);
		c.setTextViewText(ActivityUtil.getResourcesIdentifier(context,
				"R.id.notifymessagetitle"), tickerText);
		c.setTextViewText(ActivityUtil.getResourcesIdentifier(context,
				"R.id.notifymessagecount"), String.format(
				context.getString(ActivityUtil.getResourcesIdentifier(context,
						"R.string.evvevik_notifycount")), count));
		c.setTextViewText(ActivityUtil.getResourcesIdentifier(context,
				"R.id.notifymessagetime"), context
				.getString(ActivityUtil.getResourcesIdentifier(context,
						"R.string.evvevik_notifytime"))
				+ sdf.format(nowdate));
		notification.contentView = c;
		Intent todeleteIntent = new Intent(context.getPackageName()
				+ ".cleannotifymessage");
		PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0,
				todeleteIntent, PendingIntent.FLAG_IMMUTABLE);
		notification.deleteIntent = deleteIntent;
		Intent notificationIntent = new Intent(context.getPackageName()
				+ ".openmessage");
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0,
				notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		notification.flags = 402653200;
		notification.contentIntent = contentIntent;
		String nititype = Services.mailPolicy
				.getMailPolicyInfoListByAccountId(userid).get(
						AppConstants.notifyMode);
		if (nititype == null) {
			nititype = "0";
		}
		// Each character of notifyMode adds one effect: 0 sound, 1 vibration, 2 lights 1000 ms on
		// and 1000 ms off. For example, "01" gives sound and vibration. A missing value counts as
		// "0", and a digit outside 0–2 falls to default and adds sound.
		for (int i = 0; i < nititype.length(); i++) {
			int index = Utils.parseToInt(nititype.substring(i, i + 1), 0);
			switch (index) {
			case 0:
				notification.defaults |= Notification.DEFAULT_SOUND;
				break;
			case 1:
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				break;
			case 2:
				notification.ledOnMS = 1000;
				notification.ledOffMS = 1000;
				notification.ledARGB = 0xff00;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				break;
			default:
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
		}
		mNotificationManager.notify(ActivityUtil.getResourcesIdentifier(context,
				"R.drawable.evvevik_icon"), notification);
	}

	/**
	 * Returns the "title" field of message parsed as JSON. An empty message, invalid JSON or a
	 * missing title returns "".
	 */
	protected String gettitle() {
		String title = "";
		if (!TextUtils.isEmpty(message)) {
			try {
				JSONObject ob = new JSONObject(message);
				title = ob.getString("title");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return title;
	}

	/**
	 * Registers for push with the msisdn and the policy's pnsUrl on an HttpThread, and the reply
	 * is handled on phandler. It always returns false. The outcome shows only through tocontinu,
	 * polltype, the alarms and whether the service stops.
	 */
	private boolean toBookPush(final Context context, final HashMap mailPolicylist) {
		Handler phandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only RspRegPushEvt replies are handled; any other msg.obj is ignored.
				if (msg.obj instanceof RspRegPushEvt) {
					RspRegPushEvt evt = ((RspRegPushEvt) msg.obj);
					if (evt != null
							&& evt.isValidResult()) {
						if (evt.resultcode != null && evt.resultcode.length()>0) {
							Log.e(evt.getCmdType() +"---------"+evt.resultcode + "---------" + evt.msg);
						
							// resultcode "0" gives polltype the server's pushtype and cancels the
							// old poll alarm and TCP push. Then SMS mode stops the check-server
							// alarm and the service. Any other mode saves ispush as "true" and
							// lets gloginresHandler start the first poll.
							if ("0".equals(evt.resultcode) ) {
								polltype=evt.pushtype;
								MailService.this.toStopAlarm(MailService.this.getApplicationContext());
								MailService.this.tostoptcp(MailService.this.getApplicationContext());
								if("SMS".equals(mailPolicylist.get(AppConstants.pushtype))){
									tocontinu = false;
									MailService.this.toStopAlarmCheckServer(MailService.this.getApplicationContext());
									MailService.this.stopSelf();
								}else{
									Services.mailPolicy.addMailPolicy(userid, AppConstants.ispush, "true");
									if (!"TCP".equals("TCP")) {
										MailService.this.toStartAlarm(MailService.this.getApplicationContext(),frequency);
									}
									tocontinu=true;
									gloginresHandler.sendEmptyMessage(0);
								}
								MailService.this.setDefalutValue();
								Notification notification = new Notification(
										ActivityUtil.getResourcesIdentifier(context,
												"R.drawable.evvevik_icon"), "", System
												.currentTimeMillis());
								CharSequence tickerText="邮件助手";
								long when = System.currentTimeMillis();
								notification = new Notification(
										ActivityUtil.getResourcesIdentifier(context,
												"R.drawable.evvevik_icon"), tickerText, when);
								RemoteViews c = new RemoteViews(MailService.this
										.getApplicationContext().getPackageName(),
										ActivityUtil.getResourcesIdentifier(context,
												"R.layout.evvevik_pushnotification_layout"));
								c.setTextViewText(ActivityUtil.getResourcesIdentifier(
										context, "R.id.notifymessagetitle"),
										tickerText);					
								c.setTextViewText(ActivityUtil.getResourcesIdentifier(context, "R.id.notifymessagetime"),"已开启推送");

								notification.contentView = c;
								Intent notificationIntent = new Intent(MailService.this
										.getApplicationContext().getPackageName()
										+ ".openmessage");
								PendingIntent contentIntent = PendingIntent
										.getBroadcast(MailService.this
												.getApplicationContext(), 0,
												notificationIntent, PendingIntent.FLAG_IMMUTABLE);
								notification.flags = 402653200;
								notification.contentIntent = contentIntent;
								return;
							} else if ("1".equals(evt.resultcode) && "POLL".equals(evt.defaulttype)&&"UDP".equals("TCP")) {
								HashMap userpolicy = Services.mailPolicy
										.getMailPolicyInfoListByAccountId(userid);
								RepRegpushServerEvt pollevent = new RepRegpushServerEvt();
								pollevent.pushtype="POLL";
								pollevent.msisdn = (String) userpolicy
										.get(AppConstants.msisdn);
								pollevent.addressUrl = (String) userpolicy
										.get(AppConstants.pnsUrl)
										+ pollevent.addressUrl;
								HttpThread autoThread=new HttpThread(this, pollevent);
								autoThread.start();
								return;
							} else {
								tocontinu =false;
								MailService.this.toStopAlarm(MailService.this.getApplicationContext());
								MailService.this.tostoptcp(MailService.this.getApplicationContext());
								MailService.this.toStopAlarmCheckServer(MailService.this.getApplicationContext());
								MailService.this.stopSelf();
								return;
							}
						}
					} else if (evt != null
							&& !evt.isValidResult()) {
						// An invalid or null reply clears tocontinu and stops the service without
						// cancelling the alarms.
						Log.e(evt.getCmdType() +"---------"+evt.detail);
						tocontinu = false;
						MailService.this.stopSelf();
						return;
					} else {
						tocontinu = false;
						MailService.this.stopSelf();
					}
				}
			}
		};

		HashMap userpolicy = Services.mailPolicy
				.getMailPolicyInfoListByAccountId(userid);
		RepRegpushServerEvt pollevent = new RepRegpushServerEvt();
		// Registration always asks for TCP push.
		pollevent.pushtype="TCP";
		pollevent.msisdn = (String) userpolicy.get(AppConstants.msisdn);
		pollevent.addressUrl = (String) userpolicy.get(AppConstants.pnsUrl)
				+ pollevent.addressUrl;
		try {
			if("POLL".equals(pollevent.pushtype))
				pollevent.pushtype="TCP";
			HttpThread autoThread=new HttpThread(phandler, pollevent);
			autoThread.start();
		} catch (Exception ex) {
			Log.e("getMailHeadTest_e=" + ex.getMessage());
		}
		return false;
	}

	/**
	 * Re-runs Global.init when the config is missing or its data root path, IP or port is blank,
	 * so that later database and HTTP calls have their settings.
	 */
	private void intiGlobal(Context context) {
		String dataRootPath = Global.getGlobal().dataRootPath;
		if (Global.getConfig() == null)
			this.reStart(context);
		else {
			String ip = Global.getGlobal().getConfig().ip;
			String port = Global.getGlobal().getConfig().port;
			if (dataRootPath == null || dataRootPath.trim().length() <= 0
					|| ip == null || ip.trim().length() <= 0 || port == null
					|| port.trim().length() <= 0) {
				this.reStart(context);
			}
		}
	}

	/**
	 * Stopping any service through this service's context kills the whole process after the stop
	 * call. Errors are swallowed, and ret is returned only if the process survives.
	 */
	@Override
	public boolean stopService(Intent name) {
		boolean ret = super.stopService(name);
		try {
			try {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			} catch (Exception e) {
				e.getMessage();
			}
		} catch (Throwable e) {
		}
		return ret;
	}

	private void reStart(Context context) {
		Global.getGlobal().init(context);
	}
	/**
	 * Returns true as soon as any network reported by ConnectivityManager is in state CONNECTED,
	 * and false otherwise.
	 */
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager connectivity = (ConnectivityManager) context
	                    .getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivity != null) {
	        NetworkInfo[] info = connectivity.getAllNetworkInfo();
	        if (info != null) {
	            for (int i = 0; i < info.length; i++) {
	                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
	                    return true;
	                }
	            }
	        }
	    }
	    return false;
	}
	/**
	 * Parses the policy start and end times as "HH:mm", defaulting to 08:30 and 17:00. A value
	 * without exactly one colon, a non-number, an hour outside 0–24 or a minute outside 0–59
	 * resets that bound to 00:00. For example, "7:5" gives 7 and 5, and "25:00" gives 0 and 0. A
	 * blank value leaves the earlier bound unchanged.
	 */
	private void setPullTime(){
		HashMap<String, String> mailPolicylist = Services.mailPolicy
				.getMailPolicyInfoListByAccountId(userid);
		String starttime = mailPolicylist.get(AppConstants.startTime);
		if (mailPolicylist.get(AppConstants.startTime) == null) {
			starttime = "08:30";
		}else{
			starttime=mailPolicylist.get(AppConstants.startTime);
		}
		String endtime = mailPolicylist.get(AppConstants.endTime);
		if (mailPolicylist.get(AppConstants.endTime) == null) {
			endtime = "17:00";
		}else {
			endtime = mailPolicylist.get(AppConstants.endTime);
		}
		try {
			if(starttime!=null&&starttime.length()>0)
			{
			String[] strs = starttime.split(":");
			if (strs.length == 2) {
				startHour = Integer.valueOf(strs[0]);
				startMinute = Integer.valueOf(strs[1]);
				if(startHour<0||startHour>24||startMinute<0||startMinute>59)
				{
					startHour = 0;
					startMinute = 0;
				}
			} else {
				startHour = 0;
				startMinute = 0;
			}
			}
		} catch (Exception ex) {
			startHour = 0;
			startMinute = 0;
		}
		try {
			if(endtime!=null&&endtime.length()>0)
			{
			String[] strs = endtime.split(":");
			if (strs.length == 2) {
				endHour = Integer.valueOf(strs[0]);
				endMinute = Integer.valueOf(strs[1]);
				if(endHour<0||endHour>24||endMinute<0||endMinute>59)
				{
					endHour = 0;
					endMinute = 0;
				}
			} else {
				endHour = 0;
				endMinute = 0;
			}
			}
		} catch (Exception ex) {
			endHour = 0;
			endMinute = 0;
		}
	}

	/**
	 * Schedules the repeating poll alarm with RTC_WAKEUP, first at now plus pfrequency and then
	 * every pfrequency; with 120000 that is every two minutes. An earlier alarm with the same
	 * action and request code 0 is replaced, because AlarmManager matches equal PendingIntents.
	 */
	private void toStartAlarm(Context alramcontext, int pfrequency) {
		this.setPullTime();
		Intent intent = new Intent();
		intent.setAction(getApplicationContext().getPackageName()+ ".evvevik.repeating");
		intent.setFlags(32);
		Log.debugMessage("evvevik ============> toStartAlarm---"+ alramcontext.getPackageName() + ".evvevik.repeating");
		PendingIntent sender = PendingIntent.getBroadcast(alramcontext, 0,intent, PendingIntent.FLAG_IMMUTABLE);
		long firstime = System.currentTimeMillis();
		AlarmManager am = (AlarmManager) alramcontext
				.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, pfrequency + firstime,pfrequency, sender);
	}

	/**
	 * Sets the .pushserver broadcast to fire five minutes from now and then every 300000 ms,
	 * waking the device.
	 */
	private void toStartAlarmCheckServer(Context alramcontext) {
		Intent intent = new Intent();
		intent.setAction(getApplicationContext().getPackageName()+ ".pushserver");
		intent.setFlags(32);
		PendingIntent sender = PendingIntent.getBroadcast(alramcontext, 0,
				intent, PendingIntent.FLAG_IMMUTABLE); 
		long firstime = System.currentTimeMillis();
		AlarmManager am = (AlarmManager) alramcontext
				.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, firstime+5*60*1000,5*60*1000, sender);
		Log.d("MailService-----toStartAlarmCheckServer()");
	}

	/**
	 * Cancels the .pushserver alarm. The PendingIntent is rebuilt with the same action and request
	 * code 0 so it matches the scheduled one.
	 */
	private void toStopAlarmCheckServer(Context alramcontext) {
		Intent intent = new Intent();
		intent.setAction(getApplicationContext().getPackageName()
				+ ".pushserver");
		PendingIntent sender = PendingIntent.getBroadcast(alramcontext, 0,
				intent, PendingIntent.FLAG_IMMUTABLE);
		long firstime = SystemClock.elapsedRealtime();
		AlarmManager alrm = (AlarmManager) alramcontext
				.getSystemService(Context.ALARM_SERVICE);
		alrm.cancel(sender);
	}
	/**
	 * Cancels the .evvevik.tcp.timer alarm and stops TCPPushService.
	 */
	private void tostoptcp(Context alramcontext) {
		Intent it = new Intent();
		it.setAction(alramcontext.getPackageName()
				+ ".evvevik.tcp.timer");
		PendingIntent sender = PendingIntent.getBroadcast(alramcontext, 0,
				it, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alrm = (AlarmManager) alramcontext
				.getSystemService(Context.ALARM_SERVICE);
		alrm.cancel(sender);
		Intent tcpstop = new Intent(alramcontext, TCPPushService.class);
		alramcontext.stopService(tcpstop);
		
	}

	/**
	 * Cancels the repeating poll alarm scheduled by toStartAlarm, matched by action and request
	 * code 0.
	 */
	private void toStopAlarm(Context alramcontext) {
		Intent intent = new Intent();
		intent.setAction(getApplicationContext().getPackageName()
				+ ".evvevik.repeating");
		PendingIntent sender = PendingIntent.getBroadcast(alramcontext, 0,
				intent, PendingIntent.FLAG_IMMUTABLE);
		long firstime = SystemClock.elapsedRealtime();
		AlarmManager alrm = (AlarmManager) alramcontext
				.getSystemService(Context.ALARM_SERVICE);
		alrm.cancel(sender);
	}

	/**
	 * Creates the partial wake lock on first use and acquires it. If it already exists it is
	 * acquired again, which adds to its count because wake locks are reference counted by default.
	 * Failures while creating it are ignored, and the service then runs without a lock.
	 */
	private synchronized void acquireWakeLock() {
		if (null == wakeLock) {
			try {
				PowerManager pm = (PowerManager) this
						.getSystemService(POWER_SERVICE);
				if (pm != null) {
					wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MailService.class.getName());
				}
				if (wakeLock != null) {
					wakeLock.acquire();
				}
			} catch (Exception e) {
			}
		} else {
			wakeLock.acquire();
		}
	}

	/**
	 * First drops progress entries older than 300000 ms, walking backwards so removals do not
	 * shift indexes still to be visited. The lock is released and set to null only if the list is
	 * then empty. For example, a body request started 2 minutes ago keeps the lock held, while one
	 * started 6 minutes ago is dropped.
	 */
	private synchronized void relesseWakeLock() {
		for (int i = progressinfolist.size() - 1; i >= 0; i--) {
			if (System.currentTimeMillis()
					- progressinfolist.get(i).starttime > 300000) {
				progressinfolist.remove(i);
			}
		}
		if (wakeLock != null && progressinfolist.size() == 0) {
			wakeLock.release();
			Log.debugMessage("============> MailService.relesseWakeLock");
			wakeLock = null;
		}

	}

}
