/*
 * A background Android service that, on every start command, fetches new mail headers for the
 * account saved in preferences. It merges them into the local message store, swapping in contact
 * display names, then shows a notification and sends a broadcast for the first new mail. The first
 * header request runs on a worker thread, and its reply comes back to `handler` on the main
 * looper. While the server reports more headers, the handler requests further pages one second
 * apart and confirms each page's uids. When paging ends, it queues body downloads and a
 * mail-extension update as policy allows. The fields are shared between onStartCommand, the worker
 * thread and the handlers, so they reflect the most recent start.
 */
package com.welmerex.evvevik.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.welmerex.evvevik.http.event.ReqClientConfirmEvt;
import com.welmerex.evvevik.http.event.ReqGetBodyEvt;
import com.welmerex.evvevik.http.event.ReqGetMailExtEvt;
import com.welmerex.evvevik.http.event.ReqGetmailHeadEvt;
import com.welmerex.evvevik.http.event.ReqMailEvent;
import com.welmerex.evvevik.http.event.RspGetBodyEvt;
import com.welmerex.evvevik.http.event.RspGetmailHeadEvt;
import com.welmerex.evvevik.main.Config;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.ContactManager;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.store.AccountInfo;
import com.welmerex.evvevik.store.MessageInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.KAesUtil;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BGMailReceiveService extends Service {
	
	
	/**
	 * The current account id, written by the worker thread in toreceivemail and read by the header
	 * handler for policy and account lookups; it is empty until the first start.
	 */
	private String userid = "";
	/**
	 * The raw push payload from the latest intent's "messagecontent" extra. It survives later
	 * starts whose intent is null or lacks the extra, and gettitle parses it for notification
	 * titles.
	 */
	private String message = "";
	/**
	 * Uids of newly stored mails whose bodies should be fetched. It grows across all pages of one
	 * header round and is moved to Services.mailwaitgetbody, then cleared, when the last page
	 * arrives.
	 */
	private ArrayList<String> mailwaitgetbody = new ArrayList<String>();
	@Override
	public void onCreate() {
		Log.i("OutdateMailDeleteService------onCreate()-------");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("OutdateMailDeleteService------onStart()-------");
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * The saved crypto key is copied into Global first, and the crypto flag is set only for a
	 * non-blank key. If reading the preference throws, both keep their previous values. The header
	 * request then runs on a new thread.
	 */
	void toreceivemail(){
		try {
			String encrykey = ActivityUtil.getPreference(BGMailReceiveService.this, AppConstants.ucm, "");
			Global.getGlobal().encrykey = encrykey;
			Global.getGlobal().IS_USE_CRYPTOSDK = (encrykey != null && encrykey.trim().length()>0);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		new Thread() {

			@Override
			public void run() {
				// The current account is read from preferences at each start and kept in the field
				// for the handlers.
				userid = ActivityUtil.getPreference(BGMailReceiveService.this, AppConstants.currentMail, "");
				HashMap<String, String> userpolicy = Services.mailPolicy.getMailPolicyInfoListByAccountId(userid);
				AccountInfo info = Services.accountMng.getAccountInfoListByAccountId(userid);
				boolean isgetbody = false;
				// A receiveMode policy value of exactly "2" turns on body fetching; any other
				// value, or none, leaves it off.
				if("2".equals(userpolicy.get(AppConstants.receiveMode)))
					isgetbody = true;
				String version = userpolicy.get(AppConstants.version);
				try {
					String password = null;
					// By default the account password is sent encrypted. When SSO is enabled in
					// the config, the encrypted stored token replaces it and the account becomes
					// userid@eid, so userid "u1" with eid "7" gives "u1@7".
					password = KAesUtil.encrypt("KEY_PLACEHOLDER_", info.password);
					
					Config config = Global.getConfig();
					String account = userid;
					if(config != null && config.startsso) {
						String token = ActivityUtil.getPreference(BGMailReceiveService.this, AppConstants.token, "");
						String eid = ActivityUtil.getPreference(BGMailReceiveService.this, AppConstants.eid, "");
						password = KAesUtil.encrypt("KEY_PLACEHOLDER_", token);
						account = userid + "@" + eid;
					}
					ReqGetmailHeadEvt reqAuth = new ReqGetmailHeadEvt(version, account, password, null,isgetbody);
					// Only this first page is flagged for notifying; follow-up pages built in the
					// handler use false.
					reqAuth.setIsnotify(true);
					Services.getMailHead(reqAuth, handler, null);
				} catch (Exception e) {
					// Any failure here, such as a missing account record, is only logged; no reply
					// reaches the handler, so no notification is shown.
					Log.debugMessage("TCPPushEventHandler.handleTimerCheck(): "+ e.getMessage());
				}
			}

		}.start();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result = super.onStartCommand(intent, flags, startId);
		Log.i("BGMailReceiveService------onStartCommand()-------");
		// A null intent keeps the previous payload, and so does a blank extra. A fetch starts on
		// every call either way.
		if(intent != null){
			Log.i("BGMailReceiveService------onStartCommand()----message---"+message);
			if(!TextUtils.isEmpty(intent.getStringExtra("messagecontent")))
				message = intent.getStringExtra("messagecontent");
			Log.i("BGMailReceiveService------onStartCommand()----gettitle()---"+gettitle());
		}
		toreceivemail();
		return result;
	}
	/**
	 * Returns the payload's "title" field when it is non-empty, and otherwise the whole payload.
	 * It returns "" when the payload is empty, is not JSON, or lacks "title", since getString
	 * throws then. For example, {"title":"Hi"} gives "Hi", {"title":""} gives the raw text, and
	 * "plain" gives "".
	 */
	protected String gettitle() {
		if(!TextUtils.isEmpty(message)){
			JSONObject mjb;
			String title = "";
			try {
				mjb = new JSONObject(message);
				title = mjb.getString("title");
				Log.i("BGMailReceiveService------gettitle()----title---"+title);
				if(!TextUtils.isEmpty(title))
					return title;
				else
					return message;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/******************BEGIN:接收邮件*********************************/

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// getmail_head请求返回，获得邮件头信息
			case ReqMailEvent.GETMAILHEAD_EVENT:
				RspGetmailHeadEvt evt = (RspGetmailHeadEvt) msg.obj;
				// A pms_exception of "0" means success. "1" is handled as an authentication
				// failure, any other value on a non-null reply as a generic error, and a null
				// reply as no data.
				if(evt != null && "0".equals(evt.pms_exception)) {
					ArrayList<MessageInfo> list = evt.infoList;
					ArrayList<String> mailuid = new ArrayList<String>();
					HashMap<String, String> userpolicy = Services.mailPolicy
							.getMailPolicyInfoListByAccountId(userid);
					boolean isgetbody = false;
					if ("2".equals(userpolicy.get(AppConstants.receiveMode)))
						isgetbody = true;
					String version = userpolicy.get(AppConstants.version);
					String account = userid;
					AccountInfo info = Services.accountMng.getAccountInfoListByAccountId(userid);
					try {
						// Account credentials are rebuilt here because the worker thread's values
						// are local to it; the SSO swap comes later, after the mails are stored.
						String password = KAesUtil.encrypt("KEY_PLACEHOLDER_",info.password);
						if (list != null && list.size() > 0) {
							String mailaccount = "";
							MessageInfo message = null;
							ArrayList<MessageInfo> haslist = new ArrayList<MessageInfo>();
							ContactManager mng = new ContactManager(
									BGMailReceiveService.this);
							// The contact map, keyed by bare address with the display name as
							// value, is loaded once per reply and reused for every address in the
							// page.
							mng.initInboxItems(BGMailReceiveService.this, null);
							HashMap<String, String> infos = null;
							if (mng != null) {
								infos = mng.getContactMap();
							}
							for (MessageInfo mess : list) {
								mess.accountid = account;
								mailuid.add(mess.mailuid);
								// A mail already stored keeps its stored body, body flag and flag.
								// It is set aside in haslist and skips the address rewriting and
								// storing below.
								MessageInfo hasmess = Services.messageMng
										.getMessageInfoListByMailuid(mess.mailuid);
								if (hasmess != null) {
									mess.ishasbody = hasmess.ishasbody;
									mess.mailbody = hasmess.mailbody;
									mess.flag = hasmess.flag;
									haslist.add(mess);
									continue;
								}
								mess.accountid = account;
								String addressfrom = mess.from.trim();
								// Angle brackets are stripped only when '<' is the first
								// character, so "Name <a@b>" is looked up whole. A leading '<'
								// with no '>' is looked up whole too.
								int pof = addressfrom.indexOf("<");
								if (pof == 0 && addressfrom.indexOf(">") > 0)
									addressfrom = addressfrom.substring(
											pof + 1,
											addressfrom.indexOf(">"));
								String finfo = null;
								if (infos != null)
									finfo = infos.get(addressfrom);
								// The sender is replaced only when a contact matches; otherwise it
								// keeps the raw header text.
								if (finfo != null) {
									if (finfo == null)
										finfo = mess.from;
									mess.from = finfo;
								}
								// The to, cc and mcc entries get the same bracket stripping and
								// lookup; entries with no matching contact stay unchanged.
								for (int index = 0; mess.to != null
										&& index < mess.to.length; index++) {
									String address = mess.to[index].trim();
									int po = address.indexOf("<");
									if (po == 0 && address.indexOf(">") > 0)
										address = address.substring(po + 1,
												address.indexOf(">"));
									String toinfo = null;
									if (infos != null)
										toinfo = infos.get(address);
									if (toinfo != null) {
										mess.to[index] = toinfo;
									}
								}
								for (int index = 0; mess.cc != null
										&& index < mess.cc.length; index++) {
									String address = mess.cc[index].trim();
									int po = address.indexOf("<");
									if (po == 0 && address.indexOf(">") > 0)
										address = address.substring(po + 1,
												address.indexOf(">"));
									String toinfo = null;
									if (infos != null)
										toinfo = infos.get(address);
									if (toinfo != null) {
										mess.cc[index] = toinfo;
									}
								}
								for (int index = 0; mess.mcc != null
										&& index < mess.mcc.length; index++) {
									String address = mess.mcc[index].trim();
									int po = address.indexOf("<");
									if (po == 0 && address.indexOf(">") > 0)
										address = address.substring(po + 1,
												address.indexOf(">"));
									String toinfo = null;
									if (infos != null)
										toinfo = infos.get(address);
									if (toinfo != null) {
										mess.mcc[index] = toinfo;
									}
								}
								// New mails with isread 0 or 1 are stored as they are, and 2 is
								// stored as read and deleted. Any other value, such as 3, is not
								// stored at all.
								switch (mess.isread) {
								case 0:// 未读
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
								}
								// After the loop these hold the last new mail. mailaccount is
								// passed into the follow-up page request, and a non-null message
								// shows that at least one new mail was stored.
								mailaccount = mess.mailaccount;
								message = mess;
								// Mails with isread 3 are never queued for a body download.
								if (isgetbody && mess.isread != 3)
									mailwaitgetbody.add(mess.mailuid);
								
							}
							// 已获取过的邮件正文
							if (haslist != null && haslist.size() > 0) {
								for (MessageInfo mess : haslist) {
									list.remove(mess);
									switch (mess.isread) {
									case 0:// 未读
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
										Services.messageMng
												.deleteAttchmentbyMailId(mess.mailuid);
										File file = new File(
												Global.mSdCardPath
														+ AppConstants.attachLocation
														+ "/"
														+ mess.mailuid);
										if (file.exists()) {
											Utils.deleteFolder(file);
										}
										File fileenk = new File(
												Global.mSdCardPath
														+ AppConstants.attachLocation
														+ "/" + mess.mailuid
														+ "#####");
										if (fileenk.exists()) {
											Utils.deleteFolder(fileenk);
										}
										break;
									}
								}
							}
							// The SSO swap happens after storing and before the confirm, next-page
							// and body requests, so all of these use the token credentials.
							Config config = Global.getConfig();
							if(config != null && config.startsso) {
								String token = ActivityUtil.getPreference(BGMailReceiveService.this, AppConstants.token, "");
								String eid = ActivityUtil.getPreference(BGMailReceiveService.this, AppConstants.eid, "");
								password = KAesUtil.encrypt("KEY_PLACEHOLDER_", token);
								account = userid + "@" + eid;
							}
							if (list != null && list.size() > 0
									&& message != null) {
								Log.i("BGMailReceiveService------Services.showNotification 0----message---"+list.get(0).subject);
								gettitle();
								Services.showNotification(list.get(0),getApplicationContext(),userid);
								Intent intent = new Intent(
										"com.welmerex.evvevik.receivedmessage")
										.putExtra("mailuid",
												list.get(0).mailuid)
										.putExtra("mailaccount",
												list.get(0).mailaccount);
								sendBroadcast(intent);
							}
							// Every uid on this page, both known and new, is confirmed to the
							// server.
							if (mailuid != null && mailuid.size() > 0) {
								ReqClientConfirmEvt reqconfirm = new ReqClientConfirmEvt(
										version,account,
										password);
								Services.clientConfig(mailuid,reqconfirm);
							}

							// When ismore is "Y", the next page is requested after one second with
							// notifying off. Its reply returns to this handler, so the cycle
							// repeats until ismore is anything else.
							if ("Y".equals(evt.ismore)) {
								final ReqGetmailHeadEvt reqmailhead = new ReqGetmailHeadEvt(
										version, account, password,
										mailaccount,isgetbody);
								reqmailhead.setIsnotify(false);
								// the delayed message carries this handler as the receiver of the next page
								Message msgto = new Message();
								// nextPageHandler ignores `what`; only obj, the reply handler,
								// matters.
								msgto.what = 0;
								msgto.obj = this;
								Handler nextPageHandler = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										Services.getMailHead(
												reqmailhead, (Handler) msg.obj,
												null);
									}

								};
								nextPageHandler.sendMessageDelayed(msgto, 1000);
								Log.i("isIsnotify()=="+reqmailhead.isIsnotify());
							} else {

								// After the last page, a body request is built for the first
								// queued uid, and its count is set to the number of new mails on
								// this page. The whole queue moves to Services.mailwaitgetbody and
								// the field is cleared, so the next round starts empty. The
								// request is sent one second later through a local handler that
								// shadows the field of the same name.
								if(mailwaitgetbody != null && mailwaitgetbody.size() > 0)
								{
									String uuser = account;
									if(config != null && config.startsso) {
										String token = ActivityUtil.getPreference(BGMailReceiveService.this, AppConstants.token, "");
										String eid = ActivityUtil.getPreference(BGMailReceiveService.this, AppConstants.eid, "");
										password = KAesUtil.encrypt("KEY_PLACEHOLDER_", token);
										uuser = userid + "@" + eid;
									}
									final ReqGetBodyEvt reqGetBody = new ReqGetBodyEvt(version, uuser, password,mailwaitgetbody.get(0),true,false);
									reqGetBody.count = list.size();
									Services.mailwaitgetbody.addAll(mailwaitgetbody);
									mailwaitgetbody.clear();
									Handler handler = new Handler() {
										@Override
										public void handleMessage(Message msg) {
											Services.getBody(reqGetBody, null);
										}

									};
									handler.sendEmptyMessageDelayed(0, 1000);
								}
								// The extension update runs only when the global mailext policy is
								// "Y"; a missing value counts as "N".
								String tagmailext = Global.getGlobal().mailPolicy.get(AppConstants.mailext);
								if (tagmailext == null)
									tagmailext = "N";
								if ("Y".equals(tagmailext)) {
									Services.updateMailExt(new ReqGetMailExtEvt(
											version,account,password));
								}
							}
						}else{
							// Even a page with no mails can trigger the extension update, using
							// SSO credentials when SSO is enabled.
							String tagmailext = Global.getGlobal().mailPolicy.get(AppConstants.mailext);
							if (tagmailext == null)
								tagmailext = "N";
							if ("Y".equals(tagmailext)) {
								Config config = Global.getConfig();
								if(config != null && config.startsso) {
									String token = ActivityUtil.getPreference(BGMailReceiveService.this, AppConstants.token, "");
									String eid = ActivityUtil.getPreference(BGMailReceiveService.this, AppConstants.eid, "");
									password = KAesUtil.encrypt("KEY_PLACEHOLDER_", token);
									account = userid + "@" + eid;
								}
								Services.updateMailExt(new ReqGetMailExtEvt(
										version,account,password));
							}
						}
					} catch (Exception e) {
						Log.debugMessage("TCPPushEventHandler.handleMessage(): "+ e.getMessage());
					}
				} else if(evt != null && "1".equals(evt.pms_exception)){
					MessageInfo message = new MessageInfo();
					message.subject = gettitle();
					Log.i("BGMailReceiveService------Services.showNotification1----message---"+message.subject);
					if(!TextUtils.isEmpty(message.subject))
						Services.showNotification(message,getApplicationContext(),userid);
					if(evt.getResultCode().endsWith("000000")) {
						Utils.showToast("认证失效，请重新认证！", getApplicationContext());
						Config config = Global.getConfig();
						if(config != null && config.startsso) {
							Utils.checkSSOLogin(getApplicationContext(), null, true, false);
						}
					}
					Log.debugMessage("TCPPushEventHandler.handleMessage(): ERROR CODE ==== "+ evt.getResultCode());
				}else if(evt != null) {
					// Other server errors only show the payload-titled notification and log the
					// detail.
					MessageInfo message = new MessageInfo();
					message.subject = gettitle();
					Log.i("BGMailReceiveService------Services.showNotification2----message---"+message.subject);
					if(!TextUtils.isEmpty(message.subject))
						Services.showNotification(message,getApplicationContext(),userid);
					Log.debugMessage("TCPPushEventHandler.handleMessage(): ERROR MSG ==== "+ evt.detail);
				} else {
					// A null reply likewise falls back to the payload-titled notification.
					MessageInfo message = new MessageInfo();
					message.subject = gettitle();
					Log.i("BGMailReceiveService------Services.showNotification3----message---"+message.subject);
					if(!TextUtils.isEmpty(message.subject))
						Services.showNotification(message,getApplicationContext(),userid);
				}
				break;
			}
		}

	};

	/**
	 * Handles body replies: on success it looks up the stored message by uid, records the returned
	 * body path and marks it as having a body. The broadcast in finally runs after both success
	 * and failure.
	 */
	Handler getmailbodyandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// getbody请求返回，获得邮件正文
			case ReqMailEvent.GETBODY_EVENT:
				RspGetBodyEvt evt = (RspGetBodyEvt) msg.obj;
				try {
					if(evt != null && "0".equals(evt.pms_exception)){
						MessageInfo messageinfo = Services.messageMng.getMessageInfoListByMailuid(evt.mailuid_);
						if (messageinfo != null) {
							messageinfo.mailbody = evt.getPath();
							messageinfo.ishasbody = 1;
							Services.messageMng.updateMessageBody(messageinfo);
						}
					}
				} catch (Exception e) {
					Log.debugMessage("TCPPushEventHandler.handleMessage(): "
							+ e.getMessage());
				}finally{
					Intent intent = new Intent("com.welmerex.evvevik.receivedmessage").putExtra("mailuid",evt.mailuid_).putExtra("mailaccount",evt.accountid);
					sendBroadcast(intent);
					
				}
				
				break;
			}
		}

	};

	/******************END:接收邮件*********************************/
	
}
