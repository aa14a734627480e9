/*
 * Serves as the single entry point through which a host app drives the mail client. It prepares
 * local files and global state, records and checks the user account, starts account
 * authentication, syncs mail headers, binds mailboxes, registers for push and opens the client's
 * screens. Shared fields (account, password, accountstatus and the listeners) carry state between
 * calls: accountstatus becomes 0 only when the authentication broadcast reports success, and most
 * screen-opening methods require that value. Network work runs asynchronously on HttpThread or
 * Services helpers, and each reply reaches a Handler built on the caller's thread. That Handler
 * then reports to a listener through setStatus, setMessage and finishCallBack.
 */
package com.welmerex.evvevik.pminterface;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.welmerex.evvevik.EvvevikActivity;
import com.welmerex.evvevik.SentMailbodyActivity;
import com.welmerex.evvevik.activity.EvveVikMainAcitivity;
import com.welmerex.evvevik.activity.SettingActivity;
import com.welmerex.evvevik.http.HttpManager;
import com.welmerex.evvevik.http.HttpThread;
import com.welmerex.evvevik.http.event.RepRegpushServerEvt;
import com.welmerex.evvevik.http.event.ReqAddmailAccountEvt;
import com.welmerex.evvevik.http.event.ReqClientConfirmEvt;
import com.welmerex.evvevik.http.event.ReqGetBodyEvt;
import com.welmerex.evvevik.http.event.ReqGetMailExtEvt;
import com.welmerex.evvevik.http.event.ReqGetmailHeadEvt;
import com.welmerex.evvevik.http.event.ReqMailEvent;
import com.welmerex.evvevik.http.event.ReqSetmailAccountEvt;
import com.welmerex.evvevik.http.event.RspAddmailAccountEvt;
import com.welmerex.evvevik.http.event.RspGetmailHeadEvt;
import com.welmerex.evvevik.http.event.RspRegPushEvt;
import com.welmerex.evvevik.http.event.RspSetmailAccountEvt;
import com.welmerex.evvevik.mail.MailItem;
import com.welmerex.evvevik.main.Config;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.ContactManager;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.service.AccountAuthManageService;
import com.welmerex.evvevik.store.AccountInfo;
import com.welmerex.evvevik.store.MailAccountInfo;
import com.welmerex.evvevik.store.MessageInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.FileUtil;
import com.welmerex.evvevik.util.KAesUtil;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.NetworkUtil;
import com.welmerex.evvevik.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One shared instance comes from getInstance. Its fields hold the chosen user account, the status
 * codes of the last auth and mail-sync attempts, and the listeners that must outlive a request
 * until its asynchronous reply arrives.
 */
public class PMailObject {
	// 密码加密用的 AES 密钥
	private static final String AES_KEY = "AES_KEY_16_BYTES";

	/**
	 * User account id read by the count queries, the sync precondition checks and the mail-address
	 * lookups; initAppData fills it from preferences and setUserAccount overwrites it.
	 */
	private String account;
	private String password;
	/**
	 * Address of the mail account whose defaultfrom equals 1; the auth receiver and startInboxMail
	 * fill it.
	 */
	private String defaultmailcount = "";
	/**
	 * Codes set in this class: 0 authenticated, 1 no account, 2 no server ip, 4 no network, 5
	 * server sync failed; it starts at 3, and the auth broadcast may also supply any value through
	 * its "accountstatus" extra.
	 */
	private int accountstatus = 3;
	/**
	 * Same codes as accountstatus but for startSyncMail, which also uses 3 for a mailbox that is
	 * not configured for the account.
	 */
	private int syncmailstatus = 3;
	private int syncmailaddressstatus = 3;
	/**
	 * Guards the one-time part of initAppData so assets, Global and event handling are set up only
	 * once per process.
	 */
	private boolean isinit = false;
	private boolean isaotulogin = false;
	/**
	 * Lazily created shared instance returned by getInstance.
	 */
	private static PMailObject gInstance_;
	/**
	 * Context passed to startSyncStatus; the receiver uses it to unregister itself and to write
	 * login preferences, so it must be set before the auth broadcast arrives.
	 */
	private Context accountcontext;
	private PMailSyncStatusListener synclistener;
	private PMailSetMailAddressListener syncmailaddresslistener;

	/**
	 * Source of contacts for getContactsVarDataExchanger; until a host calls setDataExchanger it
	 * stays null.
	 */
	private DataExchanger mDataExchanger;

	public static final String BROADCAST_START_PUSH_SERVICE = "broadcast.start.push.service";
	public static final String BROADCAST_CLOSE_PUSH_SERVICE = "broadcast.close.push.service";

	/**
	 * Set to true by every initAppData call and mirrored into preferences as a string.
	 */
	public static boolean isfromthird = false;
	public static boolean isstartpush_fromthird = false;

	private PickerViewBuilder mPickerViewBuilder;

	public void setPickerViewBuilder(PickerViewBuilder pickerViewBuilder){
		this.mPickerViewBuilder = pickerViewBuilder;
	}

	public PickerViewBuilder getPickerViewBuilder(){
		return mPickerViewBuilder;
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards, so all state
	 * lives in one object per process.
	 */
	public static PMailObject getInstance() {
		if (gInstance_ == null) {
			gInstance_ = new PMailObject();
		}
		return gInstance_;
	}

	public void setDataExchanger(DataExchanger mDataExchanger){
		this.mDataExchanger = mDataExchanger;
	}

	@SuppressWarnings("static-access")
	public void initAppData(Context context, boolean isstartpush, boolean ispad) {
		if (!isinit) {
			installSysConfig(context);
			Global.getGlobal().init(context);
			Services.initEventHandle();
			// The preference default is "", so a missing account gives an empty string, and the
			// trim check then skips the password lookup.
			account = ActivityUtil.getPreference(context,
					AppConstants.currentMail, "");
			if (account != null && account.trim().length() > 0) {
				AccountInfo info = Services.accountMng
						.getAccountInfoListByAccountId(account);
				if (info != null) {
					this.password = info.password;
				}
			}
		}
		isfromthird = true;
		isstartpush_fromthird = isstartpush;
		ActivityUtil.savePreference(context, AppConstants.isfromthird, "true");
		ActivityUtil.savePreference(context,
				AppConstants.isfromthirdsetpad, ispad ? "true" : "false");
		ActivityUtil.savePreference(context,
				AppConstants.istartpush_fromthird,
				String.valueOf(isstartpush));
		isinit = true;
	}

	/**
	 * Sets Global.fileRootPath_ to the files directory plus separator, then copies each top-level
	 * entry under the "preload" asset folder into files/sys/<entry>. For example, asset preload/v2
	 * goes to files/sys/v2. An entry whose target already exists is not copied again, so new asset
	 * content needs a new entry name to reach devices.
	 */
	private void installSysConfig(Context context) {
		// 0.获取系统的路径，对路径初始化
		if (context == null) {
			return;
		}

		Global.fileRootPath_ = context.getFilesDir()
				+ System.getProperty("file.separator");
		// 初始化系统文件
		String sysroot = context.getFilesDir()
				+ System.getProperty("file.separator") + "sys/";

		// A failed or null listing ends the method quietly; fileRootPath_ is already set by then,
		// so later file access still has a root.
		String sysname[] = null;
		try {
			sysname = context.getAssets().list("preload");
			if (sysname == null) {
				return;
			}
		} catch (IOException e1) {
			return;
		} catch (Exception e) {
			return;
		}

		int sz = sysname.length;
		for (int i = 0; i < sz; i++) {
			String tmpsysname = sysname[i];
			// 版本文件夹
			String version_folder_path = sysroot + tmpsysname;

			File f_version_folder = new File(version_folder_path);
			Log.i(version_folder_path);

			// 目标不存在时才从 assets 拷贝
			if (f_version_folder == null || !f_version_folder.exists()) {
				String assets_sys_path = "preload/" + tmpsysname;
				try {
					copyAllDirectory(context, assets_sys_path, version_folder_path);
				} catch (RuntimeException e) {
					Log.e("installSysConfig_e=" + e.getMessage());
					FileUtil.deleteFileRecursively(f_version_folder);
				}
			}
		}
	}

	/**
	 * Recursively copies an asset path to a file path. A path that lists no children, or whose
	 * listing throws, is treated as a single file and streamed; otherwise a directory is created
	 * and each child is copied with "/"-joined source and destination paths.
	 */
	private void copyAllDirectory(Context context, String assets_sys_path,
			String version_folder_path) {
		String[] appfiles = null;
		try {
			appfiles = context.getAssets().list(assets_sys_path);
		} catch (Exception e) {
			appfiles = null;
		}

		if (appfiles == null || appfiles.length == 0) {// 文件
			InputStream in = null;
			OutputStream out = null;
			try {

				File fi = new File(version_folder_path);
				// Creates the target through FileUtil before the stream opens it, so missing
				// parent folders of a nested asset file do not stop the copy.
				if (fi == null || !fi.exists()) {
					FileUtil.createFile(version_folder_path, true);
				}

				in = context.getAssets().open(assets_sys_path);
				out = new FileOutputStream(fi);
				// Copies in 1024-byte chunks until read returns 0 or -1.
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}

				in.close();
				out.close();
			} catch (Exception e) {
				Log.e("copyAllDirectory_e=" + e.getMessage());
				throw new RuntimeException(e);
			} finally {
				if (in != null)
					FileUtil.closeQuietly(in);
				if (out != null)
					FileUtil.closeQuietly(out);
			}
			return;
		} else {

			File fi = new File(version_folder_path + "/");
			if (!fi.exists()) {
				fi.mkdirs();
			}

			int sz = appfiles.length;
			for (int i = 0; i < sz; i++) {
				String appfile = appfiles[i];
				String src_path = assets_sys_path + "/" + appfile;
				String dst_path = version_folder_path + "/" + appfile;
				copyAllDirectory(context, src_path, dst_path);

			}
		}
	}

	@SuppressWarnings("static-access")
	public int getAllMailCount(String mailAddress) {
		int allcount;
		if (mailAddress != null && mailAddress.trim().length() > 0) {
			allcount = Services.messageMng
					.getMessageInfoListCountByAccountIdAndMailAccountId(
							3, 0,
							500, account, mailAddress, 0, 0);
		} else {
			allcount = Services.messageMng
					.getMessageInfoListCountByAccountId(
							3, 0,
							500, account, 0, 0);
		}
		return allcount;
	}

	@SuppressWarnings("static-access")
	public int getUnReadedMailCount(String mailAddress) {
		int allcount;
		if (mailAddress != null && mailAddress.trim().length() > 0) {
			allcount = Services.messageMng
					.getMessageInfoListCountByAccountIdAndMailAccountId(
							0, 0,
							500, account, mailAddress, 0, 0);
		} else {
			allcount = Services.messageMng
					.getMessageInfoListCountByAccountId(
							0, 0,
							500, account, 0, 0);
		}
		return allcount;
	}

	/**
	 * Prefers the currentMail entry in Global's mail policy and falls back to the account field;
	 * returns null when both are missing or blank.
	 */
	public String getUserAccount(Context context) {
		String currentmail = Global.getGlobal().mailPolicy
				.get(AppConstants.currentMail);
		if (currentmail == null || currentmail.trim().length() <= 0) {
			if (account != null && account.trim().length() > 0) {
				currentmail = account;
			} else {
				currentmail = null;
			}
		}
		return currentmail;
	}

	public String getPMSServer() {
		return Global.getConfig().ip + ":" + Global.getConfig().port;
	}

	public int getAccountStatus() {
		return accountstatus;
	}

	/**
	 * True only when a Config exists and its ip is non-empty; both sync entry points check this
	 * first.
	 */
	private boolean isIPExisted() {
		Config config = Global.getConfig();
		if (config != null) {
			String ip = config.ip;
			if (ip != null && ip.length() != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores the credentials in the fields whatever the result, then compares them with locally
	 * stored accounts only: 0 means no stored account with that id, 1 a match with the same
	 * password, 2 a stored account with a different password. No server call is made and
	 * accountstatus is unchanged.
	 */
	public int setUserAccount(String account, String password) {
		this.account = account;
		this.password = password;
		List<AccountInfo> list = Services.accountMng.getAllAccountInfoList();
		AccountInfo accountinfo;
		Iterator<AccountInfo> iter = list.iterator();
		int result = 0;
		while (iter.hasNext()) {
			accountinfo = (AccountInfo) iter.next();
			if (accountinfo.accountid.equals(account)) {
				if (accountinfo.password.equals(password)) {
					result = 1;
				} else {
					result = 2;
				}
				break;
			}
		}
		return result;
	}

	/**
	 * The port is written to both port and encryptport; the return value is whatever saveSetting
	 * reports for persisting the config.
	 */
	public boolean setPMSServer(String server, String port) {
		Global.getConfig().ip = server;
		Global.getConfig().port = port;
		Global.getConfig().encryptport = port;
		return Global.getConfig().saveSetting();
	}

	/**
	 * Checks run in order: server ip (returns 2), account (returns 1), network (accountstatus 4,
	 * returns 0). Each failure calls the listener at once. Otherwise it returns 0 right away and
	 * the real outcome reaches the listener later through broadcastReceive.
	 */
	public int startSyncStatus(Context context,
			PMailSyncStatusListener listener) {
		accountcontext = context;
		if (!isIPExisted()) {
			accountstatus = 2;
			if (listener != null) {
				listener.setMessage("未配置服务器地址");
				listener.setStatus(false);
				listener.finishCallBack();
			}
			return 2;
		} else if (account == null || account.trim().length() == 0) {
			accountstatus = 1;
			if (listener != null) {
				listener.setMessage("未配置帐号");
				listener.setStatus(false);
				listener.finishCallBack();
			}
			return 1;
		} else {
			if (NetworkUtil.isNetworkAvailable(context)) {
				synclistener = listener;
				IntentFilter filter = new IntentFilter();
				filter.addAction(ACCOUNTAUTHRESULT);
				// The receiver is registered before the service starts so the service's result
				// broadcast already has a target.
				LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceive, filter);
				Intent service = new Intent(context,
						AccountAuthManageService.class);
				service.putExtra("useraccount",
						account);
				service.putExtra("userpassword",
						password);
				context.startService(service);
			} else {
				accountstatus = 4;
				if (listener != null) {// 网络不可用时回调
					listener.setMessage("网络无法连接，同步失败");
					listener.setStatus(false);
					listener.finishCallBack();
				}
				// A missing network also returns 0, like a started request, so callers must read
				// the listener's status to tell the two apart.
				return 0;
			}
		}
		return 0;
	}

	public static final String MAILATTCHMENTS = "mailattchments";
	public static final String MAILFROM = "mailfrom";
	public static final String MAILTO = "mailto";
	public static final String MAILCC = "mailcc";
	public static final String MAILBCC = "mailbcc";
	public static final String MAILSUBJECT = "mailsubject";
	public static final String MAILCONTENT = "mailcontent";
	/**
	 * Extra key under which the screen-opening methods pass their backDirect flag.
	 */
	public static final String BACKDIRECT = "backDirect";

	/**
	 * Handles one auth result: it unregisters itself first, so each startSyncStatus call is
	 * answered once. With closepage true it saves login preferences, sets Global's mail policy,
	 * stores the AccountInfo with status "1", and records the first mail account flagged
	 * defaultfrom 1 as the default; with closepage false the status becomes 5.
	 */
	private BroadcastReceiver broadcastReceive = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 1.取消广播
			LocalBroadcastManager.getInstance(accountcontext).unregisterReceiver(broadcastReceive);

			String code = intent.getStringExtra("code");
			if (intent.getAction().equals(
					ACCOUNTAUTHRESULT)) {
				boolean closepage = intent.getBooleanExtra("closepage", false);
				// If the extra is missing, the previous accountstatus value is kept.
				accountstatus = intent.getIntExtra("accountstatus",
						accountstatus);
				if (closepage) {
					String currentmail = account;
					List<MailAccountInfo> accounts = Services.mailaccountMng
							.getMailAccountInfoListByAccountId(currentmail);
					ActivityUtil.savePreference(accountcontext,
							AppConstants.loginstatus, "true");
					ActivityUtil.savePreference(accountcontext,
							AppConstants.currentMail, account);
					Global.getGlobal().setMailPolicy(account, password);
					Global.getGlobal().mailPolicy.put(AppConstants.currentMail,
							account);
					Global.getGlobal().mailPolicy.put(AppConstants.userId,
							account);
					AccountInfo info = Services.accountMng
							.getAccountInfoListByAccountId(account);
					if (info == null) {
						info = new AccountInfo();
					}
					info.accountid = account;
					info.offlogin = "false";
					info.password = password;
					info.status = "1";
					// Success is forced to 0 here, whatever value the broadcast supplied.
					accountstatus = 0;
					Services.accountMng.addAccount(info);

					if (accounts != null && accounts.size() > 0) {
						for (int index = 0; index < accounts.size(); index++) {
							// This local MailAccountInfo named account hides the account field
							// inside the loop, so account.accountid and account.mailaccount refer
							// to the mail account row.
							MailAccountInfo account = accounts.get(index);
							if (account.defaultfrom == 1) {
								Global.getGlobal().mailPolicy.put(
										AppConstants.defaultmailaccount,
										account.mailaccount);
								defaultmailcount = account.mailaccount;
								Services.mailPolicy.addMailPolicy(
										account.accountid,
										AppConstants.defaultmailaccount,
										defaultmailcount);
								break;
							}
						}
					} else {
						accountstatus = 0;
					}
				} else {
					accountstatus = 5;
				}
			}
			// Non-zero status reports failure with a message only for 5 (other codes send an empty
			// one) plus the intent's "code"; zero reports success with result code "0000". When a
			// listener is set, finishCallBack is called once either way.
			if (accountstatus != 0) {
				String message = "";
				switch (accountstatus) {
				case 5:
					message = "服务器同步失败";
					break;
				default:
					break;
				}
				if (synclistener != null) {
					synclistener.setMessage(message);
					synclistener.setStatus(false);
					synclistener.setResultcode(code);
				}
			} else {
				if (synclistener != null) {
					synclistener.setStatus(true);
					synclistener.setResultcode("0000");
				}
			}
			if (synclistener != null) {
				synclistener.finishCallBack();
			}
		}
	};

	@SuppressWarnings("static-access")
	public int startSyncMail(final Context context, final String mailAddress,
			PMailSyncMailListener listener) {
		if (!isIPExisted()) {
			syncmailstatus = 2;
			if (listener != null) {
				listener.setMessage("未配置服务器地址");
				listener.setStatus(false);
				listener.finishCallBack();
			}
			return 2;
		} else if (account == null || account.trim().length() == 0) {
			syncmailstatus = 1;
			if (listener != null) {
				listener.setMessage("未配置帐号");
				listener.setStatus(false);
				listener.finishCallBack();
			}
			return 1;
		} else {
			if (NetworkUtil.isNetworkAvailable(context)) {
				List<MailAccountInfo> list = Services.mailaccountMng
						.getMailAccountInfoListByAccountId(account);
				boolean ishas = false;
				for (MailAccountInfo ma : list) {
					if (ma.mailaccount.equals(mailAddress)) {
						ishas = true;
						break;
					}
				}
				if (!TextUtils.isEmpty(mailAddress) && !ishas) {

					syncmailstatus = 3;
					if (listener != null) {
						listener.setMessage("没有配置该邮箱");
						listener.setStatus(false);
						listener.finishCallBack();
					}
					return 3;
				}
				// Kept in a field so the header Handler can reach it across pages; a second call
				// before the first finishes replaces it.
				syncmaillistener = listener;
				synMail(context, mailAddress);
			} else {
				syncmailstatus = 4;
				if (listener != null) {// 网络不可用时回调
					listener.setMessage("网络无法连接，同步失败");
					listener.setStatus(false);
					listener.finishCallBack();
				}
				return 0;
			}

		}
		return 0;
	}

	private PMailSyncMailListener syncmaillistener;

	@SuppressWarnings("static-access")
	private void synMail(final Context context, String mailaccount) {
		// Bodies are fetched alongside headers only when the receiveMode policy equals "2".
		boolean isgetbody = "2".equals(Global
				.getGlobal().mailPolicy.get(AppConstants.receiveMode));
		String version = Global.getGlobal().mailPolicy
				.get(AppConstants.version);
		String account = ActivityUtil.getPreference(context,
				AppConstants.currentMail, "");
		final AccountInfo accountInfoListByAccountId = Services.accountMng
				.getAccountInfoListByAccountId(account);
		final ReqGetmailHeadEvt event;
		try {
			String password = KAesUtil.encrypt(AES_KEY,
					accountInfoListByAccountId.password);
			Config config = Global.getConfig();
			if (config != null && config.startsso) {
				String token = ActivityUtil.getPreference(context,
						AppConstants.token, "");
				String eid = ActivityUtil.getPreference(context,
						AppConstants.eid, "");
				password = KAesUtil.encrypt(AES_KEY, token);
				account = account + "@" + eid;
			}
			event = new ReqGetmailHeadEvt(version, account, password,
					mailaccount, isgetbody);
			// The Handler is bound to the calling thread's Looper, so this method must run on a
			// thread that has one, normally the main thread.
			Handler mailHeadHandler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					int type = msg.what;
					switch (type) {
					case ReqMailEvent.GETMAILHEAD_EVENT:
						RspGetmailHeadEvt evt = (RspGetmailHeadEvt) msg.obj;
						// Each reply's queue entry is removed; a cancelled request ends with a
						// failure callback and stops paging.
						if (evt != null) {
							boolean isCancel = HttpManager
									.getCancelHttpQueueById(evt.id_);
							Log.i("InboxMailActivity id_=="
									+ evt.id_);
							Log.i("InboxMailActivity isCancel==" + isCancel);
							HttpManager.removeHttpQueueById(evt.id_);
							if (isCancel) {
								if (syncmaillistener != null) {
									syncmaillistener.setMessage("取消同步");
									syncmaillistener.setStatus(false);
									syncmaillistener.finishCallBack();
								}
								return;
							}
						}

						// A page counts as successful only when pms_exception is "0"; the
						// listener's status is set true on every such page, but finishCallBack
						// waits for the last page.
						if (evt != null
								&& "0".equals(evt.pms_exception)) {
							if (syncmaillistener != null) {
								syncmaillistener.setStatus(true);
							}
							ArrayList<MessageInfo> list = evt.infoList;
							Log.i("infoList---" + list.size());
							Log.i("trueAccount---"
									+ ActivityUtil.getPreference(context,
											AppConstants.currentMail, ""));

							ContactManager mng;
							ArrayList<String> mailuid = new ArrayList<String>();
							ArrayList<MailItem> markitemtemp = new ArrayList<MailItem>();
							ArrayList<MessageInfo> haslist = new ArrayList<MessageInfo>();

							try {
								mng = new ContactManager(context);
								mng.initInboxItems(context, null);
								HashMap<String, String> infos = null;
								if (mng != null) {
									infos = mng.getContactMap();
								}
								// For each header, the uid is collected for confirmation. Headers
								// already stored take the local body, hasbody flag and flag, and
								// are handled after the loop. New ones get the request's account
								// id (the "@eid" form under SSO), have sender and recipients
								// replaced by contact names, and are stored according to isread.
								Iterator<MessageInfo> iter = list.iterator();
								while (iter.hasNext()) {
									MessageInfo mess = iter.next();
									MessageInfo hasmess = Services.messageMng
											.getMessageInfoListByMailuid(mess.mailuid);
									mailuid.add(mess.mailuid);
									// 已经存在的不加入列表中
									if (hasmess != null) {
										mess.ishasbody = hasmess.ishasbody;
										mess.mailbody = hasmess.mailbody;
										mess.flag = hasmess.flag;
										haslist.add(mess);
										continue;
									}
									mess.accountid = event.getAccount();
									Services.mailaccountMng
											.getMailAccountInfoListByAccountIdandMailAccount(
													mess.accountid,
													mess.mailaccount);

									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									try {
										sdf.parse(mess.receivetime);
									} catch (ParseException e) {
										e.printStackTrace();
									}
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
										if (finfo == null) {
											finfo = mess.from;
										}
										mess.from = finfo;
									}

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

									// isread 0 and 1 are stored as given, 2 is stored as read and
									// deleted (isread 1, isdelete 1), and 3 is not stored for a
									// new message.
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
									case 3:
										break;
									}
									// A body request is issued per new message when bodies are
									// wanted, but not for isread 3 messages.
									if (event.isGetBody()
											&& mess.isread != 3) {
										Services.getBody(
												new ReqGetBodyEvt(event
														.getVersion(), event
														.getAccount(), event
														.getPassword(),
														mess.mailuid,
														true, false), null);
									}
								}
								// Existing messages leave the list and are saved again with the
								// merged local fields. isread 3 removes the message, its
								// attachment rows and its attachment folders named mailuid and
								// mailuid followed by "#####".
								if (haslist != null && haslist.size() > 0) {
									for (MessageInfo mess : haslist) {
										// The same object was added to haslist, so removal by
										// reference works; afterwards the list holds only new
										// messages.
										list.remove(mess);
										switch (mess.isread) {
										case 0:
											Services.messageMng
													.addMessage(mess);
											break;
										case 1:
											Services.messageMng
													.addMessage(mess);
											break;
										case 2:
											mess.isread = 1;
											mess.isdelete = 1;
											Services.messageMng
													.addMessage(mess);
											break;
										case 3:
											Services.messageMng
													.deleteMessage(mess.mailuid);
											// 删除所有的附件表
											Services.messageMng
													.deleteAttchmentbyMailId(mess.mailuid);
											File attachDir = new File(
													Global.mSdCardPath
															+ AppConstants.attachLocation);
											// 删除文件
											File file = new File(
													Global.mSdCardPath
															+ AppConstants.attachLocation
															+ "/" + mess.mailuid);
											// A folder is deleted only when its canonical path
											// lies under the attachment folder, so a uid whose
											// ".." segments resolve elsewhere leaves the disk
											// untouched.
											if (file.exists()
													&& isInsideFolder(attachDir, file)) {
												Utils.deleteFolder(file);
											}

											// 删除文件
											File fileenk = new File(
													Global.mSdCardPath
															+ AppConstants.attachLocation
															+ "/"
															+ mess.mailuid
															+ "#####");
											if (fileenk.exists()
													&& isInsideFolder(attachDir, fileenk)) {
												Utils.deleteFolder(fileenk);
											}
											break;
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Confirmation sends every collected uid, existing ones included, but
							// only when at least one new message remains in the list.
							if (list != null && list.size() > 0) {
								ReqClientConfirmEvt reqAuth = new ReqClientConfirmEvt(
										event.getVersion(), event.getAccount(),
										event.getPassword());
								Services.clientConfig(mailuid, reqAuth);
							}
							Message message;
							message = new Message();
							message.what = 10;
							message.obj = markitemtemp;
							// "Y" means more headers wait: the same event is resent with this
							// Handler for the next page. Otherwise the listener is finished, and
							// when the mailext policy is "Y" (a missing value counts as "N") an
							// extension update is requested.
							if ("Y".equals(evt.ismore)) {
								Log.e("mess.ismore----" + evt.ismore);
								Services.getMailHead(event, this, null);

							} else {// 表示没有新邮件了
								if (syncmaillistener != null) {
									syncmaillistener.finishCallBack();
								}
								String tagmailext = Global.getGlobal().mailPolicy
										.get(AppConstants.mailext);
								if (tagmailext == null) {
									tagmailext = "N";
								}
								if ("Y"
										.equals(tagmailext)) {
									ReqGetMailExtEvt reqevent = new ReqGetMailExtEvt(
											event.getVersion(),
											event.getAccount(),
											event.getPassword());
									Services.updateMailExt(reqevent);
								}
							}

						} else {
							if (syncmaillistener != null) {
								syncmaillistener.setMessage("同步失败！");
								syncmaillistener.setStatus(false);
								syncmaillistener.finishCallBack();
							}
						}
					}
				}
			};

			Services.getMailHead(event, mailHeadHandler, null);
		} catch (Exception e) {
			e.printStackTrace();
			if (syncmaillistener != null) {
				syncmaillistener.setMessage("同步失败！");
				syncmaillistener.setStatus(false);
				syncmaillistener.finishCallBack();
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and links before comparing. Adding a trailing separator stops
	 * prefix look-alikes: base "/d/att" and target "/d/att2/x" compare "/d/att2/x" with "/d/att/",
	 * which fails. An IOException returns false, so nothing is deleted.
	 */
	private static boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Maps each of the current account's mail accounts to a MailAddressinfo with name, alias,
	 * default flag and auth status, keeping the manager's order.
	 */
	public List<MailAddressinfo> getAllMailAddress() {
		List<MailAccountInfo> list = Services.mailaccountMng
				.getMailAccountInfoListByAccountId(account);
		List<MailAddressinfo> addlist = new ArrayList<MailAddressinfo>();
		for (MailAccountInfo info : list) {
			MailAddressinfo addinfo = new MailAddressinfo();
			addinfo.accountName = info.mailaccount;
			addinfo.accountAlias = info.mailname;
			addinfo.isDefault = info.defaultfrom;
			addinfo.authStatus = info.authStatus;
			addlist.add(addinfo);
		}
		return addlist;
	}

	public static final String ACCOUNTAUTHRESULT = "com.welmerex.evvevik.service.accountauthmanageservice.accountauthresult";

	/**
	 * Looks for a stored mail account whose address equals the map's "address" value: a match
	 * takes the update path and returns 1, no match takes the add path and returns 0. The return
	 * value only says which path ran; the binding result reaches the listener asynchronously.
	 */
	@SuppressWarnings("static-access")
	public int setMailAddress(final Activity context, Map accountMap,
			PMailSetMailAddressListener listener) {
		int result = 0;
		String mailaddress = (String) accountMap.get("address");
		List<MailAccountInfo> list = Services.mailaccountMng
				.getMailAccountInfoListByAccountId(account);
		MailAccountInfo accountinfo;
		Iterator<MailAccountInfo> iter = list.iterator();
		while (iter.hasNext()) {
			accountinfo = iter.next();
			Log.d("setMailAddress  getMailAccountInfoListByAccountId accountinfo="
					+ accountinfo.mailname
					+ "--"
					+ accountinfo.name
					+ "--"
					+ accountinfo.mailaccount);
			Log.d("setMailAddress  accountMap mailaddress=" + mailaddress);
			if (accountinfo.mailaccount.equals(mailaddress)) {
				result = 1;
				Log.d("setMailAddress  updateMailAddress ");
				updateMailAddress(context, accountMap, listener, accountinfo);
				return result;
			}
		}
		Log.d("setMailAddress  addMailAddress ");
		addMailAddress(context, accountMap, listener);
		return result;
	}

	/**
	 * Sends a set-account request that keeps the stored mail name, display name and signature but
	 * carries the new mail password in encrypted form. A result code ending in 0000 saves a
	 * MailAccountInfo with authStatus 1 and the new mail password as given; endings 0001 to 0003
	 * get specific messages; any other code gets a generic failure.
	 */
	private void updateMailAddress(final Activity context, Map accountMap,
			PMailSetMailAddressListener listener, MailAccountInfo accountinfo) {
		String mailaddress = (String) accountMap.get("address");
		String newmailpassword = (String) accountMap.get("password");
		String smtpAccount = (String) accountMap.get("smtpAccount");
		String smtpPassword = (String) accountMap.get("smtpPassword");
		String recvaccount = (String) accountMap.get("account");
		try {
			syncmailaddresslistener = listener;
			String version = ActivityUtil.getSoftwareVersion(context);
			String account = ActivityUtil.getPreference(context,
					AppConstants.currentMail, "");
			if (account == null) {

				if (syncmailaddresslistener != null) {
					syncmailaddresslistener.setStatus(false);
					syncmailaddresslistener.setMessage("帐号设置异常");
					syncmailaddresslistener.finishCallBack();
				}
			} else {
				final AccountInfo info = Services.accountMng
						.getAccountInfoListByAccountId(account);
				if (info == null) {

					if (syncmailaddresslistener != null) {
						syncmailaddresslistener.setStatus(false);
						syncmailaddresslistener.setMessage("帐号信息异常");
						syncmailaddresslistener.finishCallBack();
					}
				} else {
					// The account password is AES-encrypted for the request; under SSO it is
					// replaced below by the encrypted token with the eid-suffixed user, as in
					// synMail.
					String password = KAesUtil.encrypt(
							AES_KEY, info.password);
					String mailpassword = KAesUtil.encrypt(
							AES_KEY, newmailpassword);
					Config config = Global.getConfig();
					String uuser = account;
					if (config != null && config.startsso) {
						String token = ActivityUtil.getPreference(context,
								AppConstants.token, "");
						String eid = ActivityUtil.getPreference(context,
								AppConstants.eid, "");
						password = KAesUtil.encrypt(AES_KEY,
								token);
						uuser = account + "@" + eid;
					}
					ReqSetmailAccountEvt reqAuth = new ReqSetmailAccountEvt(
							version, uuser, password, mailaddress,
							accountinfo.mailname, accountinfo.name,
							mailpassword, "", accountinfo.mailsigntext,
							smtpAccount, smtpPassword, false);
					reqAuth.setGmailrecvaccount(recvaccount);
					Log.e("updateMailAddress=" + accountinfo.accountid + "--"
							+ accountinfo.mailname + "--" + accountinfo.name);
					// Created here so replies are handled on the calling thread's Looper; it reads
					// the listener field, so a later bind call replaces the target.
					Handler setmailHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == ReqMailEvent.SETMAILACCOUNT_EVENT) {

								final RspSetmailAccountEvt evt = (RspSetmailAccountEvt) msg.obj;
								if (evt != null) {
									boolean isCancel = HttpManager
											.getCancelHttpQueueById(evt.id_);
									Log.i("GmailSet id_==" + evt.id_);
									Log.i("GmailSet isCancel==" + isCancel);
									HttpManager
											.removeHttpQueueById(evt.id_);
									if (isCancel) {
										if (syncmailaddresslistener != null) {
											syncmailaddresslistener
													.setStatus(false);
											syncmailaddresslistener
													.setMessage("邮箱绑定失败，帐号或密码无法通过邮箱服务器的鉴权");
											syncmailaddresslistener
													.finishCallBack();
										}
										return;
									}
								}
								if (evt != null
										&& evt.isValidResult()) {
									String code = evt
											.getResultCode();
									Log.e("evt.getResultCode()="
											+ code);
									// Codes are matched by suffix, so any code ending in "0000"
									// counts as success.
									if (code != null
											&& code.endsWith("0000")) {
										final MailAccountInfo minfo = new MailAccountInfo();
										minfo.accountid = account;
										minfo.name = accountinfo.name;
										minfo.mailname = accountinfo.mailname;
										Log.e("updateMailAddress2=" + account
												+ "--" + minfo.mailname + "--"
												+ minfo.name);
										AccountInfo ainfo = Services.accountMng
												.getAccountInfoListByAccountId(minfo.accountid);
										if (ainfo != null) {
											minfo.password = ainfo.password;
										}
										minfo.mailaccount = mailaddress;
										minfo.mailpassword = newmailpassword;
										minfo.smtpaccountid = smtpAccount;
										minfo.smtppassword = smtpPassword;
										minfo.recvaccount = recvaccount;
										minfo.authStatus = 1;
										Services.mailaccountMng
												.addMailAccount(minfo);
										if (syncmailaddresslistener != null) {
											syncmailaddresslistener
													.setStatus(true);
											syncmailaddresslistener
													.finishCallBack();
										}

									} else if (code != null
											&& code.endsWith("0001")) {
										if (syncmailaddresslistener != null) {
											syncmailaddresslistener
													.setStatus(false);
											syncmailaddresslistener
													.setMessage("请求格式不正确");
											syncmailaddresslistener
													.finishCallBack();
										}
									} else if (code != null
											&& code.endsWith("0002")) {
										if (syncmailaddresslistener != null) {
											syncmailaddresslistener
													.setStatus(false);
											syncmailaddresslistener
													.setMessage("邮箱鉴权失败，帐号或密码无法通过邮箱服务器的鉴权");
											syncmailaddresslistener
													.finishCallBack();
										}
									} else if (code != null
											&& code.endsWith("0003")) {
										if (syncmailaddresslistener != null) {
											syncmailaddresslistener
													.setStatus(false);
											syncmailaddresslistener
													.setMessage("邮箱参数设置失败");
											syncmailaddresslistener
													.finishCallBack();
										}
									} else {
										if (syncmailaddresslistener != null) {
											syncmailaddresslistener
													.setStatus(false);
											syncmailaddresslistener
													.setMessage("邮箱绑定失败");
											syncmailaddresslistener
													.finishCallBack();
										}
									}
								} else {
									if (syncmailaddresslistener != null) {
										syncmailaddresslistener.setStatus(false);
										// An invalid reply sets a message only when detail is
										// non-empty; otherwise the listener finishes with no
										// message set.
										if(evt!=null&&evt.detail!=null&& evt.detail.length() > 0){
											syncmailaddresslistener
											.setMessage(evt.detail);
										}
										syncmailaddresslistener.finishCallBack();
									}
								}
							}
						}
					};
					// The request runs on its own thread; the Handler gets the reply as a Message
					// whose what is SETMAILACCOUNT_EVENT.
					new HttpThread(setmailHandler, reqAuth).start();

				}
			}
		} catch (Exception e) {
			// Failures while building the request, such as encryption errors, are reported through
			// the listener parameter with a generic binding-failure message.
			Log.e("addMailTest_e=" + e.getMessage());
			if (listener != null) {
				listener.setStatus(false);
				listener.setMessage("邮箱绑定失败");
				listener.finishCallBack();
			}
		}
	}

	/**
	 * Binds a new mailbox. The reply Handler is built first; then a missing AccountInfo fails
	 * through the listener, and an empty address shows an alert dialog and returns without calling
	 * the listener. Result codes ending 0000 to 0006 map to success or to specific failure
	 * messages.
	 */
	private void addMailAddress(final Activity context, Map accountMap,
			PMailSetMailAddressListener listener) {
		String mailaddress = (String) accountMap.get("address");
		String newmailpassword = (String) accountMap.get("password");
		String smtpAccount = (String) accountMap.get("smtpAccount");
		String smtpPassword = (String) accountMap.get("smtpPassword");
		String recvaccount = (String) accountMap.get("account");
		try {
			syncmailaddresslistener = listener;
			String version = ActivityUtil.getSoftwareVersion(context);
			String account = ActivityUtil.getPreference(context,
					AppConstants.currentMail, "");
			if (account == null) {
				if (syncmailaddresslistener != null) {
					syncmailaddresslistener.setStatus(false);
					syncmailaddresslistener.setMessage("邮箱绑定失败");
					syncmailaddresslistener.finishCallBack();
				}
			} else {
				final AccountInfo info = Services.accountMng
						.getAccountInfoListByAccountId(account);
				// The new mail password is encrypted before the account check, so a failing
				// encryption ends in the catch block's generic failure.
				String mailpassword = KAesUtil.encrypt(
						AES_KEY, newmailpassword);
				Handler addMailHandler = new Handler(){
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == ReqMailEvent.ADDMAILACCOUNT_EVENT) {
							final RspAddmailAccountEvt addaccountEvt = (RspAddmailAccountEvt) msg.obj;
							if (addaccountEvt != null) {
								boolean isCancel = HttpManager
										.getCancelHttpQueueById(addaccountEvt.id_);
								Log.i("Addmail id_==" + addaccountEvt.id_);
								Log.i("Addmail isCancel==" + isCancel);
								HttpManager.removeHttpQueueById(addaccountEvt.id_);
								if (isCancel) {
									if (syncmailaddresslistener != null) {
										syncmailaddresslistener.setStatus(false);
										syncmailaddresslistener.setMessage("新增邮箱绑定失败");
										syncmailaddresslistener.finishCallBack();
									}
									return;
								}
							}
							if (addaccountEvt != null
									&& addaccountEvt.isValidResult()) {

								String code = addaccountEvt.getResultCode();
								Log.e("Addmail_code=\"" + code + "\"");
								if (code != null
										&& code.endsWith("0000")) {
									MailAccountInfo minfo = new MailAccountInfo();
									minfo.accountid = account;
									AccountInfo ainfo = Services.accountMng
											.getAccountInfoListByAccountId(minfo.accountid);
									if (ainfo != null) {
										minfo.password = ainfo.password;
									}
									minfo.mailaccount = mailaddress;
									minfo.smtpaccountid = smtpAccount;
									minfo.smtppassword = smtpPassword;
									minfo.recvaccount = recvaccount;
									minfo.mailpassword = newmailpassword;
									minfo.authStatus = 1;
									Services.mailaccountMng.addMailAccount(minfo);
									if (syncmailaddresslistener != null) {
										syncmailaddresslistener.setStatus(true);
										syncmailaddresslistener.finishCallBack();
									}

								} else if (code != null
										&& code.endsWith("0001")) {
									if (syncmailaddresslistener != null) {
										syncmailaddresslistener.setStatus(false);
										syncmailaddresslistener.setMessage("请求格式不正确");
										syncmailaddresslistener.finishCallBack();
									}
								} else if (code != null
										&& code.endsWith("0002")) {
									if (syncmailaddresslistener != null) {
										syncmailaddresslistener.setStatus(false);
										syncmailaddresslistener.setMessage("新增邮箱绑定失败，帐号或密码无法通过邮箱服务器的鉴权");
										syncmailaddresslistener.finishCallBack();
									}
								} else if (code != null
										&& code.endsWith("0003")) {
									if (syncmailaddresslistener != null) {
										syncmailaddresslistener.setStatus(false);
										syncmailaddresslistener.setMessage("新增邮箱绑定失败，新增的邮箱域不在系统允许范围之内");
										syncmailaddresslistener.finishCallBack();
									}
								} else if (code != null
										&& code.endsWith("0004")) {
									if (syncmailaddresslistener != null) {
										syncmailaddresslistener.setStatus(false);
										syncmailaddresslistener.setMessage("邮箱地址已被其他帐户绑定，请更换邮箱名称或联系管理员");
										syncmailaddresslistener.finishCallBack();
									}
								} else if (code != null
										&& code.endsWith("0005")) {
									if (syncmailaddresslistener != null) {
										syncmailaddresslistener.setStatus(false);
										syncmailaddresslistener.setMessage("新增邮箱绑定失败");
										syncmailaddresslistener.finishCallBack();
									}
								} else if (code != null
										&& code.endsWith("0006")) {
									if (syncmailaddresslistener != null) {
										syncmailaddresslistener.setStatus(false);
										syncmailaddresslistener
												.setMessage("帐户绑定邮箱数量已超过限定范围10个");
										syncmailaddresslistener.finishCallBack();
									}
								} else {
									if (syncmailaddresslistener != null) {
										syncmailaddresslistener.setStatus(false);
										syncmailaddresslistener.setMessage("新增邮箱绑定失败");
										syncmailaddresslistener.finishCallBack();
									}
								}
								Log.e("accountEvt.getResultCode()="
										+ addaccountEvt.getResultCode());
							} else {
								if (syncmailaddresslistener != null) {
									syncmailaddresslistener.setStatus(false);
									if (addaccountEvt != null&& addaccountEvt.detail != null&& addaccountEvt.detail.length() > 0) {
										syncmailaddresslistener.setMessage(addaccountEvt.detail);
									}
									syncmailaddresslistener.finishCallBack();
								}
							}
						}
					}
				};
				// The stored AccountInfo supplies the password to encrypt; without it no request
				// is sent.
				if (info == null) {
					if (syncmailaddresslistener != null) {
						syncmailaddresslistener.setStatus(false);
						syncmailaddresslistener.setMessage("帐户信息配置错误");
						syncmailaddresslistener.finishCallBack();
					}
				} else {
					String password = KAesUtil.encrypt(
							AES_KEY, info.password);

					if (mailaddress == null || mailaddress.length() == 0) {
						Utils.showAlert(
								context.getString(ActivityUtil
										.getResourcesIdentifier(context,
												"R.string.evvevik_tip")),
								context.getString(ActivityUtil
										.getResourcesIdentifier(context,
												"R.string.evvevik_addmail_mailerror")),
								context);
					} else {
						String uuser = account;
						Config config = Global.getConfig();
						if (config != null && config.startsso) {
							String token = ActivityUtil.getPreference(context,
									AppConstants.token, "");
							String eid = ActivityUtil.getPreference(context,
									AppConstants.eid, "");
							password = KAesUtil.encrypt(
									AES_KEY, token);
							uuser = account + "@" + eid;
						}
						ReqAddmailAccountEvt reqAuth = new ReqAddmailAccountEvt(
								version, uuser, password, mailaddress,
								mailpassword,
								smtpAccount,
								smtpPassword, false);
						reqAuth.setGmailrecvaccount(recvaccount);
						new HttpThread(addMailHandler, reqAuth).start();
					}
				}
			}
		} catch (Exception e) {
			Log.e("addMailTest_e=" + e.getMessage());
			if (listener != null) {
				listener.setStatus(false);
				listener.setMessage("新增邮箱绑定失败");
				listener.finishCallBack();
			}
		}
	}

	/**
	 * Works only while accountstatus is 0. It writes autologin and mempassword as the strings
	 * "true" or "false" and returns true when addAccount returns 0 or more.
	 */
	public boolean setAutoLogin(Boolean value) {
		boolean result = false;
		if (accountstatus == 0) {
			AccountInfo info = Services.accountMng
					.getAccountInfoListByAccountId(account);
			if (info == null) {
				info = new AccountInfo();
			}
			info.accountid = account;
			info.password = password;
			if (value) {
				info.autologin = "true";
				info.mempassword = "true";
				isaotulogin = true;
			} else {
				info.autologin = "false";
				info.mempassword = "false";
			}
			info.status = "1";
			if (Services.accountMng.addAccount(info) > -1) {
				result = true;

			}
		}
		return result;
	}

	@SuppressWarnings({ "deprecation", "static-access" })
	public void startMainView(Context context, boolean backDirect) {
		Log.d("startMainView accountstatus=" + accountstatus);
		if (accountstatus != 0) {

			ActivityManager am = (ActivityManager) context
					.getSystemService(context.ACTIVITY_SERVICE);

			List<RunningTaskInfo> tasks = am.getRunningTasks(100);

			Intent openmessageintent = null;

			int sz = tasks.size();
			for (int i = 0; i < sz; i++) {

				RunningTaskInfo rs = tasks.get(i);

				if (rs.baseActivity.getPackageName().equals(
						context.getApplicationInfo().packageName)) {

					Log.i("openmessageintent1==="
							+ context.getApplicationInfo().packageName);

					if (rs.topActivity == null) {
						Log.i("openmessageintent3==="
								+ context.getApplicationInfo().packageName);
						openmessageintent = new Intent(context,
								EvvevikActivity.class);
						openmessageintent
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					} else {

						// A null activityList skips this branch and resumes the task's top
						// activity; only an empty, non-null list starts EvvevikActivity.
						if (ActivityUtil.activityList != null
								&& ActivityUtil.activityList.size() <= 0) {
							Log.i("openmessageintent4==="
									+ context.getApplicationInfo().packageName);
							openmessageintent = new Intent(context,
									EvvevikActivity.class);
							openmessageintent
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						} else {
							Log.i("openmessageintent5==="
									+ context.getApplicationInfo().packageName);
							openmessageintent = new Intent();
							openmessageintent.setComponent(rs.topActivity);
							openmessageintent
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						}
					}
					// Starting the first matching task ends the method, so later tasks are not
					// examined.
					openmessageintent.putExtra(BACKDIRECT, backDirect);
					context.startActivity(openmessageintent);
					return;
				}
			}

			Log.i("openmessageintent====2==="
					+ context.getApplicationInfo().packageName);
			openmessageintent = new Intent(context, EvvevikActivity.class);
			openmessageintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			openmessageintent.putExtra(BACKDIRECT, backDirect);
			context.startActivity(openmessageintent);
		} else {
			startInboxMail(context, backDirect);

		}
	}

	@SuppressWarnings("unchecked")
	public boolean startSendMailView(Activity context, Bundle bundel) {
		boolean falg = false;
		if (accountstatus == 0
				&& context != null && bundel != null) {
			Intent intent = new Intent(context, SentMailbodyActivity.class);
			bundel.putBoolean("fromthird", true);
			intent.replaceExtras(bundel);
			context.startActivity(intent);
			falg = true;
		}
		return falg;
	}

	@SuppressWarnings("static-access")
	public boolean startInboxMailView(Activity context, boolean backDirect) {
		boolean result;

		result = startInboxMail(context, backDirect);
		return result;
	}

	/**
	 * Opens settings only when accountstatus is 0 and reports whether it started the screen.
	 */
	public boolean startSettingView(Activity context, boolean backDirect) {
		boolean result;
		if (accountstatus != 0) {
			result = false;
		} else {
			Intent intent = new Intent(context, SettingActivity.class);
			intent.putExtra(BACKDIRECT, backDirect);
			context.startActivity(intent);
			result = true;
		}
		return result;
	}

	@SuppressWarnings("static-access")
	private boolean startInboxMail(Context context, boolean backDirect) {
		boolean result = true;
		if (accountstatus != 0) {
			result = false;
		} else {
			String currentMailid = ActivityUtil.getPreference(context,
					AppConstants.currentMail, "");
			List<MailAccountInfo> accounts = Services.mailaccountMng
					.getMailAccountInfoListByAccountId(currentMailid);
			if (accounts != null && accounts.size() > 0) {
				for (int index = 0; index < accounts.size(); index++) {
					MailAccountInfo account = accounts.get(index);
					if (account.defaultfrom == 1) {
						defaultmailcount = account.mailaccount;
						break;
					}
				}
			}
			Intent intent = new Intent(context, EvveVikMainAcitivity.class);
			intent.putExtra(BACKDIRECT, backDirect);
			intent.putExtra(AppConstants.lastActivity, "top");
			context.startActivity(intent);
		}
		return result;
	}

	/**
	 * Returns the stored pnsTcp policy value for the current account, or "" when there is no
	 * current account or no value.
	 */
	public String getPushTcpUrl(Context context) {
		String userid = ActivityUtil.getPreference(context,
				AppConstants.currentMail, "");
		if (userid != null && userid.trim().length() > 0) {
			HashMap<String, String> mailPolicylist = Services.mailPolicy
					.getMailPolicyInfoListByAccountId(userid);
			if (mailPolicylist.get(AppConstants.pnsTcp) != null) {
				return mailPolicylist.get(AppConstants.pnsTcp);
			}
		}
		return "";
	}

	/**
	 * Blank URLs and a missing current account are ignored, so a stored value can't be cleared
	 * through this method.
	 */
	public void setPushTcpUrl(Context context, String tcpurl) {
		String userid = ActivityUtil.getPreference(context,
				AppConstants.currentMail, "");
		if (userid != null && userid.trim().length() > 0) {
			if (tcpurl != null && tcpurl.trim().length() > 0) {
				Services.mailPolicy.addMailPolicy(userid, AppConstants.pnsTcp,
						tcpurl);
			}
		}
	}

	/**
	 * The boolean returned by toBookPush is dropped.
	 */
	public void toPNSRegister(Activity context, String pushtype,
			PMailPNSRegistercStatusListener listener) {
		toBookPush(context, pushtype, listener);
	}

	@SuppressWarnings("static-access")
	private boolean toBookPush(Context context, String pushtype,
			final PMailPNSRegistercStatusListener listener) {
		String userid = ActivityUtil.getPreference(context,
				AppConstants.currentMail, "");
		if (pushtype == null || pushtype.trim().length() == 0) {
			pushtype = "TCP";
		}
		if ("POLL".equals(pushtype)) {

		}
		Handler phandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String message = new String();
				if (msg.obj instanceof RspRegPushEvt) {
					RspRegPushEvt evt = (RspRegPushEvt) msg.obj;
					if (evt != null
							&& evt.isValidResult()) {
						// A valid reply with an empty code fails with evt.msg, code "0" succeeds,
						// and any other code fails with evt.msg; an invalid reply fails with an
						// empty message.
						if (evt.resultcode == null
								|| evt.resultcode.length() == 0) {
							listener.setStatus(false);
							message = evt.msg;
							listener.setMessage(message);
						} else {
							Log.e(evt.getCmdType() + "---------"
									+ evt.resultcode + "---------"
									+ evt.msg);
							if ("0".equals(evt.resultcode)) {
								listener.setStatus(true);
							} else if ("1".equals(evt.resultcode)) {
								listener.setStatus(false);
								message = evt.msg;
								listener.setMessage(message);
							} else {
								listener.setStatus(false);
								message = evt.msg;
								listener.setMessage(message);
							}
						}
						listener.finishCallBack();
					} else if (evt != null
							&& !evt.isValidResult()) {
						listener.setStatus(false);
						listener.setMessage(message);
						listener.finishCallBack();
					} else {
						listener.setStatus(false);
						listener.setMessage(message);
						listener.finishCallBack();
					}
				}
			}
		};

		HashMap userpolicy = Services.mailPolicy
				.getMailPolicyInfoListByAccountId(userid);
		RepRegpushServerEvt pollevent = new RepRegpushServerEvt();
		if (pushtype != null) {
			pollevent.pushtype = pushtype;
		}
		pollevent.msisdn = (String) userpolicy.get(AppConstants.msisdn);
		pollevent.addressUrl = (String) userpolicy.get(AppConstants.pnsUrl)
				+ pollevent.addressUrl;
		try {
			HttpThread autoThread = new HttpThread(phandler, pollevent);
			autoThread.start();
		} catch (Exception e) {
			Log.e("getMailHeadTest_e=" + e.getMessage());
		}
		// Always returns false; the registration outcome arrives only through the listener.
		return false;
	}

	@SuppressWarnings("static-access")
	public void processPushMessage(Context context, String message) {
		String userid = ActivityUtil.getPreference(context,
				AppConstants.currentMail, "");
		if (userid == null || userid.trim().length() == 0) {
			// 帐号没有初始化
			Log.e("processPushMessage_e=get info erro");
		} else {
			HashMap<String, String> userpolicy = Services.mailPolicy
					.getMailPolicyInfoListByAccountId(userid);
			AccountInfo info = Services.accountMng
					.getAccountInfoListByAccountId(userid);
			boolean isgetbody = "2".equals(userpolicy
					.get(AppConstants.receiveMode));
			final String version = userpolicy.get(AppConstants.version);
			try {
				// 密码
				String password = KAesUtil.encrypt(
						AES_KEY, info.password);
				Config config = Global.getConfig();
				// Without SSO the request user is the account field; with SSO it is the preference
				// userid plus "@eid".
				String uuser = account;
				if (config != null && config.startsso) {
					String token = ActivityUtil.getPreference(context,
							AppConstants.token, "");
					String eid = ActivityUtil.getPreference(context,
							AppConstants.eid, "");
					password = KAesUtil
							.encrypt(AES_KEY, token);
					uuser = userid + "@" + eid;
				}
				ReqGetmailHeadEvt reqAuth = new ReqGetmailHeadEvt(version,
						uuser, password, null, isgetbody);
				Services.getMailHead(reqAuth,
						Services.getMailHandler(userid, context), null);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void setContacts(ArrayList<ContactDetails> outerContacts) {
	}

	/**
	 * Contacts come from the DataExchanger, or null when none has been set.
	 */
	public ArrayList<ContactDetails> getContactsVarDataExchanger(){

		return mDataExchanger != null ? mDataExchanger.getContacts() : null;
	}
}
