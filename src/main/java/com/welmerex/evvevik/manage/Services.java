/*
 * Sends mail-server requests on HttpThread and handles the replies on Android Handlers. Handlers
 * write headers, bodies, read flags and extended info into the shared managers, then broadcast
 * "com.welmerex.evvevik.receivedmessage" so screens can refresh. Header replies arrive in pages:
 * while the server reports more, the same handler asks again after one second. After the last
 * page, it confirms the received uids, refreshes extended info and works through the shared
 * mailwaitgetbody queue one body at a time. Deletions are recorded through DeleteMailSyncManager
 * on a worker thread, local attachment folders are removed, and the server is told with a blocking
 * call. The static context must be set before the contact, preference and deletion paths run.
 */
package com.welmerex.evvevik.manage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.welmerex.evvevik.http.HttpManager;
import com.welmerex.evvevik.http.HttpThread;
import com.welmerex.evvevik.http.event.ReqAccountLogOutEvt;
import com.welmerex.evvevik.http.event.ReqAddmailAccountEvt;
import com.welmerex.evvevik.http.event.ReqClientConfirmEvt;
import com.welmerex.evvevik.http.event.ReqClientDeleteUpdateEvt;
import com.welmerex.evvevik.http.event.ReqClientUpdataEvt;
import com.welmerex.evvevik.http.event.ReqDelmailAccountEvt;
import com.welmerex.evvevik.http.event.ReqGetBodyEvt;
import com.welmerex.evvevik.http.event.ReqGetClientinfoEvt;
import com.welmerex.evvevik.http.event.ReqGetMailExtEvt;
import com.welmerex.evvevik.http.event.ReqGetmailAccountEvt;
import com.welmerex.evvevik.http.event.ReqGetmailHeadEvt;
import com.welmerex.evvevik.http.event.ReqGetpolicyValueEvt;
import com.welmerex.evvevik.http.event.ReqMailEvent;
import com.welmerex.evvevik.http.event.ReqSetmailAccountEvt;
import com.welmerex.evvevik.http.event.ReqSetmailBodyEvt;
import com.welmerex.evvevik.http.event.ReqSetmailHeadEvt;
import com.welmerex.evvevik.http.event.ReqSetpolicyValueEvt;
import com.welmerex.evvevik.http.event.RspClientDeleteUpdateEvt;
import com.welmerex.evvevik.http.event.RspGetBodyEvt;
import com.welmerex.evvevik.http.event.RspGetMailExtEvt;
import com.welmerex.evvevik.http.event.RspGetmailHeadEvt;
import com.welmerex.evvevik.main.Config;
import com.welmerex.evvevik.main.Current;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.model.MailExtinfo;
import com.welmerex.evvevik.store.AccountInfo;
import com.welmerex.evvevik.store.MailAccountInfo;
import com.welmerex.evvevik.store.MessageInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.KAesUtil;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.Utils;
import com.welmerex.evvevik.view.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Every member is static, so the managers and the body queue are shared by all callers and by
 * every handler chain started from here; nothing is tied to an instance.
 */
public class Services {

    // 加密密码/令牌所用的密钥
    private static final String AES_KEY = "AES_KEY_16_BYTES";

    /**
     * Created once when the class loads and used by every method below. Message headers, bodies,
     * read flags and deletions all go through messageMng, and per-account policy values come from
     * mailPolicy.
     */
    public static MessageMng messageMng = new MessageMng();
    public static AccountMng accountMng = new AccountMng();
    public static MailAccountMng mailaccountMng = new MailAccountMng();
    public static MailPolicyMng mailPolicy = new MailPolicyMng();
    public static MailExtMng mailExt = new MailExtMng();
    public static PreviewMng previewmng = new PreviewMng();
    /**
     * Queue of mail uids whose bodies still need downloading. Header handlers append uids. getBody
     * removes the uid it just stored and, after a delay, requests whatever is now at index 0, so
     * bodies arrive one at a time in the order their headers were queued. It is a plain ArrayList
     * touched from Handler callbacks.
     */
    public static ArrayList<String> mailwaitgetbody = new ArrayList<String>();
    /**
     * Must be assigned before getMailHead's default handler, syncdelete or toSyncdelete run. They
     * build ContactManager and DeleteMailSyncManager from it and read the current mail account,
     * the token and the eid preferences through it.
     */
    public static Context context;
    public static int countm = 0;

    /**
     * Returns true only when the external storage path is non-empty and File.canRead succeeds on
     * it; an unreadable volume counts as unavailable.
     */
    public static boolean isSdcardAvaible() {
        String mSdCardPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        if (TextUtils.isEmpty(mSdCardPath) || !new File(mSdCardPath).canRead()) {
            return false;
        }
        return true;
    }

    public static void initEventHandle() {

    }
    /**
     * 获取邮件头信息
     *
     * @param event
     * @param handler
     * @param diaLog
     */
    public static void getMailHead(final ReqGetmailHeadEvt event, Handler handler, CustomDialog diaLog) {
        // A caller-supplied handler receives the raw reply and none of the storing below runs.
        // Only a null handler builds the default handler, which stores headers, continues paging
        // and starts body downloads. The no-arg Handler constructor binds to the calling thread's
        // Looper, so this must be called from a thread that has one.
        Handler callbackHandler ;
        if (handler==null) {
            callbackHandler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    int type = msg.what;
                    switch (type) {
                        // 获取邮件抬头信息
                        case ReqMailEvent.GETMAILHEAD_EVENT:
                            RspGetmailHeadEvt evt = (RspGetmailHeadEvt) msg.obj;
                            // Only a reply whose pms_exception is "0" is processed. A null obj or
                            // any other code is dropped without a log, and the paging chain ends
                            // there.
                            if (evt != null && "0".equals(evt.pms_exception)) {
                                ArrayList<MessageInfo> list = evt.infoList;
                                Log.i("infoList---"+list.size());
                                ArrayList<String> mailuid = new ArrayList<String>();
                                try {
                                    // Contacts are reloaded for every page so sender and recipient
                                    // addresses can be replaced by the matching entries from
                                    // getContactMap. When the map is null, every address is kept
                                    // as the server sent it.
                                    ContactManager mng = new ContactManager(context);
                                    mng.initInboxItems(context, null);
                                    HashMap<String,String> infos = null;
                                    if (mng!=null) {
                                        infos = mng.getContactMap();
                                    }
                                    String finfo;
                                    // The branches differ in account id and side effects. With
                                    // isGetBody, each message takes its account from the
                                    // currentMail preference and its uid is queued in
                                    // mailwaitgetbody. Otherwise it takes event.getAccount(),
                                    // nothing is queued, and a broadcast may be sent once.
                                    if (event.isGetBody()) {
                                        for (MessageInfo mess : list) {
                                            mess.accountid = ActivityUtil.getPreference(context,AppConstants.currentMail, "");
                                            mailuid.add(mess.mailuid);
                                            String addressfrom = mess.from.trim();
                                            int pof = addressfrom.indexOf("<");
                                            if (pof == 0 && addressfrom.indexOf(">") > 0) {
                                                addressfrom = addressfrom.substring(pof + 1, addressfrom.indexOf(">"));
                                            }
                                            finfo = null;
                                            if (infos!=null) {
                                                finfo = infos.get(addressfrom);
                                            }
                                            if (finfo != null) {
                                                if(finfo == null)finfo= mess.from;
                                                mess.from = finfo;
                                            }
                                            // Same bracket stripping and contact substitution for
                                            // each To entry; the null check in the loop condition
                                            // lets messages without recipients through. Entries
                                            // are replaced in place in the MessageInfo's own array
                                            // before addMessage stores it.
                                            for (int index = 0; mess.to != null && index < mess.to.length; index++) {
                                                String address = mess.to[index].trim();
                                                int po = address.indexOf("<");
                                                if (po == 0 && address.indexOf(">") > 0)
                                                    address = address.substring(po + 1, address.indexOf(">"));
                                                String toinfo = null;
                                                if (infos!=null) {
                                                    toinfo = infos.get(address);
                                                }
                                                if (toinfo != null) {
                                                    mess.to[index] = toinfo;
                                                }
                                            }
                                            // Cc entries follow exactly the same stripping and
                                            // substitution rule as the To entries above.
                                            for (int index = 0; mess.cc != null && index < mess.cc.length; index++) {
                                                String address = mess.cc[index].trim();
                                                int po = address.indexOf("<");
                                                if (po == 0 && address.indexOf(">") > 0)
                                                    address = address.substring(po + 1, address.indexOf(">"));
                                                String toinfo = null;
                                                if (infos!=null) {
                                                    toinfo = infos.get(address);
                                                }
                                                if (toinfo != null) {
                                                    mess.cc[index] = toinfo;
                                                }
                                            }
                                            // mcc entries follow the same rule, so every address
                                            // field is rewritten before the message is stored.
                                            for (int index = 0; mess.mcc != null && index < mess.mcc.length; index++) {
                                                String address = mess.mcc[index].trim();
                                                int po = address.indexOf("<");
                                                if (po == 0 && address.indexOf(">") > 0)
                                                    address = address.substring(po + 1, address.indexOf(">"));
                                                String toinfo = null;
                                                if (infos!=null) {
                                                    toinfo = infos.get(address);
                                                }
                                                if (toinfo != null) {
                                                    mess.mcc[index] = toinfo;
                                                }
                                            }
                                            // The header is stored before its uid is queued. When
                                            // getBody later looks the uid up through
                                            // getMessageInfoListByMailuid, the row exists to
                                            // receive the body path.
                                            messageMng.addMessage(mess);
                                            // 添加未下载正文的邮件
                                            mailwaitgetbody.add(mess.mailuid);
                                        }

                                    } else {

                                        for (MessageInfo mess : list) {
                                            mess.accountid = event.getAccount();
                                            mailuid.add(mess.mailuid);
                                            String addressfrom = mess.from.trim();
                                            int pof = addressfrom.indexOf("<");
                                            if (pof == 0 && addressfrom.indexOf(">") > 0) {
                                                addressfrom = addressfrom.substring(pof + 1, addressfrom.indexOf(">"));
                                            }
                                            finfo = null;
                                            if (infos!=null) {
                                                finfo = infos.get(addressfrom);
                                            }
                                            if (finfo != null) {
                                                if(finfo == null)finfo= mess.from;
                                                mess.from = finfo;
                                            }
                                            for (int index = 0; mess.to != null && index < mess.to.length; index++) {
                                                String address = mess.to[index].trim();
                                                int po = address.indexOf("<");
                                                if (po == 0 && address.indexOf(">") > 0)
                                                    address = address.substring(po + 1, address.indexOf(">"));
                                                String toinfo = null;
                                                if (infos!=null) {
                                                    toinfo = infos.get(address);
                                                }
                                                if (toinfo != null) {
                                                    mess.to[index] = toinfo;
                                                }
                                            }
                                            for (int index = 0; mess.cc != null && index < mess.cc.length; index++) {
                                                String address = mess.cc[index].trim();
                                                int po = address.indexOf("<");
                                                if (po == 0 && address.indexOf(">") > 0)
                                                    address = address.substring(po + 1, address.indexOf(">"));
                                                String toinfo = null;
                                                if (infos!=null) {
                                                    toinfo = infos.get(address);
                                                }
                                                if (toinfo != null) {
                                                    mess.cc[index] = toinfo;
                                                }
                                            }
                                            for (int index = 0; mess.mcc != null && index < mess.mcc.length; index++) {
                                                String address = mess.mcc[index].trim();
                                                int po = address.indexOf("<");
                                                if (po == 0 && address.indexOf(">") > 0)
                                                    address = address.substring(po + 1, address.indexOf(">"));
                                                String toinfo = null;
                                                if (infos!=null) {
                                                    toinfo = infos.get(address);
                                                }
                                                if (toinfo != null) {
                                                    mess.mcc[index] = toinfo;
                                                }
                                            }
                                            messageMng.addMessage(mess);
                                        }
                                        // isIsnotify triggers one broadcast and is then cleared on
                                        // the event. The same event object is reused for every
                                        // following page, so later pages do not broadcast from
                                        // this spot.
                                        if (event.isIsnotify()) {
                                            Log.i("event.isIsnotify()=="+event.isIsnotify());
                                            Intent intent = new Intent("com.welmerex.evvevik.receivedmessage");
                                            Current.getInstance().getApplicationContext().sendBroadcast(intent);
                                            event.setIsnotify(false);
                                        }
                                    }
                                    // Every page with at least one header sends a receipt
                                    // confirmation for that page's uids. It reuses the version,
                                    // account and password of the header request, and its reply is
                                    // ignored by clientConfig.
                                    if (list != null && list.size() > 0) {
                                        ReqClientConfirmEvt reqAuth = new ReqClientConfirmEvt(event.getVersion(),
                                                event.getAccount(), event.getPassword());
                                        clientConfig(mailuid, reqAuth);
                                    }
                                    // ismore "Y" means more headers remain. msgto carries this
                                    // default handler in obj, and the one-shot Handler calls
                                    // getMailHead again after 1000 ms with it as the caller
                                    // handler. The next page is therefore handled by this same
                                    // code instead of a fresh default handler.
                                    if ("Y".equals(evt.ismore)) {
                                        Message msgto = new Message();
                                        msgto.what = 0;
                                        msgto.obj = this;
                                        new Handler() {
                                            public void handleMessage(Message msg) {
                                                getMailHead(event, (Handler) msg.obj, null);
                                            }
                                            ;
                                        }.sendMessageDelayed(msgto, 1000);
                                    } else {
                                        // Reached on the last page. The list is told to refresh,
                                        // then the first queued uid is requested after 1000 ms.
                                        // getBody gets a null handler so its own callback keeps
                                        // draining mailwaitgetbody.
                                        Intent intent = new Intent("com.welmerex.evvevik.receivedmessage");
                                        Current.getInstance().getApplicationContext().sendBroadcast(intent);
                                        if (mailwaitgetbody != null && mailwaitgetbody.size() > 0) {
                                            final ReqGetBodyEvt reqAuth = new ReqGetBodyEvt(event.getVersion(),
                                                    event.getAccount(), event.getPassword(), mailwaitgetbody.get(0), true,false);
                                            new Handler() {
                                                public void handleMessage(Message msg) {
                                                    getBody(reqAuth, null);
                                                }
                                            }.sendEmptyMessageDelayed(0, 1000);
                                        }
                                    }
                                } catch (Exception e1) {
                                    // Any exception while storing a page is only printed. The rest
                                    // of that page, the next-page request and the body download
                                    // are all skipped for this chain.
                                    e1.printStackTrace();
                                }
                            }
                            break;
                    }
                }
            };
        } else {
            callbackHandler = handler;
        }
        try {
            // HttpThread performs the request and posts the reply as a Message to callbackHandler;
            // a dialog, if given, is handed to the thread. Exceptions from creating or starting
            // the thread are logged and swallowed, so the caller then gets no reply at all.
            HttpThread autoThread = new HttpThread(callbackHandler, event);
            if (diaLog != null) {
                autoThread.dialog = diaLog;
            }
            autoThread.start();
        } catch (Exception e) {
            Log.e("getMailHeadTest_e=" + e.getMessage());
        }
    }

    /**
     * 邮件扩展信息
     *
     * @param reqAuth
     */
    public static void updateMailExt(final ReqGetMailExtEvt reqAuth) {
        // The reply is processed on a new Thread, so the database writes for unread flags and
        // extended info run off the handler's thread; only the broadcast is sent from there.
        Handler callbackHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                int type = msg.what;
                switch (type) {
                    case ReqMailEvent.GETMAILEXT_EVENT:
                        final RspGetMailExtEvt evt = (RspGetMailExtEvt) msg.obj;
                        new Thread() {
                            public void run() {
                                if (evt != null && "0".equals(evt.pms_exception)) {
                                    ArrayList<MailExtinfo> list = evt.getInfoList();
                                    List<String[]> addinfos = new ArrayList<String[]>();
                                    // flash records whether anything changed. The refresh
                                    // broadcast goes out only when unread flags or extended info
                                    // were written, so an empty reply causes no redraw.
                                    boolean flash = false;
                                    for (MailExtinfo mi : list) {
                                        // Each row is packed as {mailuid, limittime, replytime} in
                                        // that order, which is the array layout updataMailExt
                                        // receives.
                                        String[] info = {mi.getMailuid(), mi.getLimittime(), mi.getReplytime()};
                                        addinfos.add(info);
                                    }
                                    if (evt.getUnreadList() != null && evt.getUnreadList().size() > 0) {
                                        // The server's list is applied through setReaded only when
                                        // it is non-null and non-empty.
                                        messageMng.setReaded(evt.getUnreadList());
                                        flash = true;
                                    }
                                    if (addinfos.size() > 0) {
                                        mailExt.updataMailExt(addinfos);
                                        flash = true;
                                    }
                                    if (flash) {
                                        Intent intent = new Intent("com.welmerex.evvevik.receivedmessage");
                                        Current.getInstance().getApplicationContext().sendBroadcast(intent);
                                    }

                                }
                            }
                            ;
                        }.start();
                        break;
                }
            }

        };
        try {
            // Before sending, the request is told whether the account has any stored mail and is
            // given the result of the local unread query, both computed from messageMng at call
            // time. The request goes out only when the global mailext policy equals "Y", ignoring
            // case; otherwise the method ends without contacting the server.
            reqAuth.setHasmail(messageMng.getMessageInfoListCountByAccountId(-1, 0, reqAuth.getGaccount()) > 0 ? true
                    : false);
            reqAuth.setUnreadresult(messageMng.getMessageInfoListByAccountIdAndMailAccountId(0, -1, 0, reqAuth.getGaccount()));
            String ext = Global.getGlobal().mailPolicy.get(AppConstants.mailext);
            if ("Y".equalsIgnoreCase(ext)) {
                HttpThread autoThread = new HttpThread(callbackHandler, reqAuth);
                autoThread.start();
            }
        } catch (Exception e) {
            Log.e("getMailHeadTest_e=" + e.getMessage());
        }
    }

    /**
     * 确认服务器邮件是否客户端收到
     *
     * @param reqAuth
     */
    public static void clientConfig(final ArrayList<String> mailuid, ReqClientConfirmEvt reqAuth) {
        // The confirmation reply reaches this handler and is ignored. The uid list is attached to
        // the request just before the thread starts.
        Handler callbackHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
            }
        };
        try {
            reqAuth.setMailUid(mailuid);
            HttpThread autoThread = new HttpThread(callbackHandler, reqAuth);
            autoThread.start();
        } catch (Exception e) {
            Log.e("getMailHeadTest_e=" + e.getMessage());
        }
    }

    /**
     * 获取邮件正文信息
     *
     * @param reqAuth
     * @param handler
     */
    public static void getBody(final ReqGetBodyEvt reqAuth, Handler handler) {
        // The default callback is always built but used only when handler is null. With a caller
        // handler, the reply goes there and mailwaitgetbody is not advanced.
        Handler callbackHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                int type = msg.what;
                switch (type) {
                    case ReqMailEvent.GETBODY_EVENT:
                        RspGetBodyEvt evt = (RspGetBodyEvt) msg.obj;
                        // A failed reply leaves the uid at the head of the queue and ends the
                        // chain until another header round starts a new getBody.
                        if (evt != null && "0".equals(evt.pms_exception)) {
                            // The body path from the reply is stored on the message found by the
                            // requested uid, and ishasbody is set to 1. If no stored header
                            // matches, the body is dropped but the queue still advances.
                            MessageInfo messageinfo = messageMng.getMessageInfoListByMailuid(reqAuth.getMailuid());
                            if (messageinfo != null) {
                                messageinfo.mailbody = evt.getPath();
                                messageinfo.ishasbody = 1;
                                messageMng.updateMessageBody(messageinfo);
                            }
                            if (mailwaitgetbody != null&&mailwaitgetbody.size()>0) {
                                // remove(Object) takes the processed uid out by value wherever it
                                // sits. The next fetch waits 2000 ms and reuses the same request
                                // with a new uid. For example, with queue [a, b], the reply for a
                                // removes it, b is requested two seconds later, its reply empties
                                // the queue, and the chain stops.
                                mailwaitgetbody.remove(reqAuth.getMailuid());
                                if (mailwaitgetbody.size() > 0) {
                                    Handler handler = new Handler() {
                                        public void handleMessage(Message msg) {
                                            // Checked again inside the delayed callback because
                                            // the queue can be emptied during the two-second wait.
                                            if(mailwaitgetbody!=null&&mailwaitgetbody.size()>0){
                                            reqAuth.setMailuid(mailwaitgetbody.get(0));
                                            getBody(reqAuth, null);
                                            }
                                        }
                                    };
                                    handler.sendEmptyMessageDelayed(0, 2000);
                                }
                            }
                            // Broadcast after every successful body, so an open list or detail
                            // screen can show the newly stored body.
                            Intent intent = new Intent("com.welmerex.evvevik.receivedmessage");
                            Current.getInstance().getApplicationContext().sendBroadcast(intent);
                        }
                        break;
                }
            }

        };
        try {
            HttpThread autoThread = new HttpThread(handler == null ? callbackHandler : handler, reqAuth);
            autoThread.start();
        } catch (Exception e) {
            Log.e("getMailHeadTest_e=" + e.getMessage());
        }
    }

    /**
     * 邮件推送接口
     *
     * @param reqAuth
     * @param handler
     */
    public static void setMailattch(final ReqSetmailBodyEvt reqAuth, Handler handler) {
        // A null handler is replaced by one that receives and discards the reply.
        Handler callbackHandler = handler == null ? new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
            }

        } : handler;
        try {
            // The request runs on its own HttpThread. Start failures are only logged, so the
            // caller's handler never hears about them.
            HttpThread autoThread = new HttpThread(callbackHandler, reqAuth);
            autoThread.start();
        } catch (Exception e) {
            Log.e("getMailHeadTest_e=" + e.getMessage());
        }
    }

    /**
     * 更新邮件信息
     *
     * @param reqAuth
     * @param handler
     * @param diaLog
     */
    public static void setMailHead(final ReqSetmailHeadEvt reqAuth, Handler handler, CustomDialog diaLog) {
        // The handler is passed as given, with no default processing here. The dialog, when
        // non-null, is attached to the thread before it starts.
        try {
            HttpThread autoThread = new HttpThread(handler, reqAuth);
            if (diaLog != null) {
                autoThread.dialog = diaLog;
            }
            autoThread.start();
        } catch (Exception e) {
            Log.e("getMailHeadTest_e=" + e.getMessage());
        }
    }

    /**
     * 获取客户端版本信息
     *
     * @param reqAuth
     * @param handler
     * @param diaLog
     */
    public static void getClientInfo(final ReqGetClientinfoEvt reqAuth, Handler handler, CustomDialog diaLog) {
        // Forwards the client-info request with the caller's handler and optional dialog; the
        // reply handling is entirely the caller's.
        try {
            HttpThread autoThread = new HttpThread(handler, reqAuth);
            if (diaLog != null) {
                autoThread.dialog = diaLog;
            }
            autoThread.start();
        } catch (Exception e) {
            Log.e("getMailHeadTest_e=" + e.getMessage());
        }
    }

    /**
     * 获取升级信息
     *
     * @param reqAuth
     * @param handler
     */
    public static void getClientUpdata(final ReqClientUpdataEvt reqAuth, Handler handler) {
        // Forwards the update query; the result reaches only the caller's handler.
        try {
            HttpThread autoThread = new HttpThread(handler, reqAuth);
            autoThread.start();
        } catch (Exception e) {
            Log.e("getMailHeadTest_e=" + e.getMessage());
        }
    }

    /**
     * 添加邮箱
     *
     * @param reqAuth
     */
    public static void addMail(final ReqAddmailAccountEvt reqAuth) {
        // The add request's reply is received here and discarded, so callers learn nothing of the
        // outcome through this method.
        Handler callbackHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
            }

        };
        try {
            HttpThread autoThread = new HttpThread(callbackHandler, reqAuth);
            autoThread.start();
        } catch (Exception e) {
            Log.e("addMailTest_e=" + e.getMessage());
        }
    }

    /**
     * 删除邮箱
     *
     * @param reqAuth
     * @param handler
     */
    public static void deleteMail(final ReqDelmailAccountEvt reqAuth, Handler handler) {
        // The delete request's reply reaches only the caller's handler.
        try {
            HttpThread autoThread = new HttpThread(handler, reqAuth);
            autoThread.start();
        } catch (Exception e) {
            Log.e("deleteMailTest_e=" + e.getMessage());
        }
    }

    /**
     * 邮箱设置
     *
     * @param reqAuth
     */
    public static void setMailAccount(final ReqSetmailAccountEvt reqAuth) {
        // The reply is received and discarded here, as in addMail.
        Handler callbackHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
            }

        };
        try {
            HttpThread autoThread = new HttpThread(callbackHandler, reqAuth);

            autoThread.start();
        } catch (Exception e) {
            Log.e("getMailHeadTest_e=" + e.getMessage());
        }
    }

    /**
     * 获取邮箱帐户信息
     *
     * @param reqAuth
     */
    public static void getMail(final ReqGetmailAccountEvt reqAuth) {
        // The account query's reply is discarded by this handler, so any result must be picked up
        // elsewhere.
        Handler callbackHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
            }

        };
        try {
            HttpThread autoThread = new HttpThread(callbackHandler, reqAuth);
            autoThread.start();
        } catch (Exception e) {
            Log.e("getMailTest_e=" + e.getMessage());
        }
    }

    /**
     * 获取静态策略
     *
     * @param handler
     * @param reqAuth
     */
    public static void getPolicyvalue(Handler handler, final ReqGetpolicyValueEvt reqAuth) {
        // Unlike most methods here, the handler comes first in the parameter list; the reply goes
        // straight to it.
        try {
            HttpThread autoThread = new HttpThread(handler, reqAuth);
            autoThread.start();
        } catch (Exception e) {
            Log.e("getMailHeadTest_e=" + e.getMessage());
        }
    }

    /**
     * 设置静态策略
     *
     * @param handler
     * @param reqAuth
     * @param diaLog
     */
    public static void setPolicyvalue(final Handler handler, final ReqSetpolicyValueEvt reqAuth, CustomDialog diaLog) {
        // Sends the policy update with the caller's handler and optional dialog attached to the
        // thread.
        try {
            HttpThread autoThread = new HttpThread(handler, reqAuth);
            if (diaLog != null) {
                autoThread.dialog = diaLog;
            }
            autoThread.start();
        } catch (Exception e) {
            Log.e("getMailHeadTest_e=" + e.getMessage());
        }
    }

    /**
     * 注销登录
     *
     * @param handler
     * @param account
     * @param version
     */
    public static void logOut(final Handler handler, String account, String version) {
        try {
            // The logout request is built here from version and account; the reply goes to the
            // caller's handler.
            final ReqAccountLogOutEvt reqAuth = new ReqAccountLogOutEvt(version, account);
            HttpThread autoThread = new HttpThread(handler, reqAuth);
            autoThread.start();
        } catch (Exception e) {
            Log.e("getMailHeadTest_e=" + e.getMessage());
        }
    }

    /**
     * 每次都产生新的handler
     *
     * @param userid
     * @return
     */
    public static Handler getMailHandler(final String userid, final Context context) {
        // Stores a body reply under the uid carried in the reply itself (mailuid_), not a request
        // field, then broadcasts a refresh.
        Handler msmHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                int type = msg.what;
                switch (type) {
                    case ReqMailEvent.GETBODY_EVENT:
                        RspGetBodyEvt evt = (RspGetBodyEvt) msg.obj;
                        if (evt != null) {
                            try {
                                if (evt != null && "0".equals(evt.pms_exception)) {

                                    MessageInfo messageinfo = messageMng.getMessageInfoListByMailuid(evt.mailuid_);
                                    if (messageinfo != null) {
                                        messageinfo.mailbody = evt.getPath();
                                        messageinfo.ishasbody = 1;
                                        messageMng.updateMessageBody(messageinfo);
                                    }
                                    Intent intent = new Intent("com.welmerex.evvevik.receivedmessage");
                                    Current.getInstance().getApplicationContext().sendBroadcast(intent);
                                    Log.debugMessage("sendBroadcast-------com.welmerex.evvevik.receivedmessage");
                                }
                            } catch (Exception e) {
                                Log.e("getMailHandler_e=" + e.getMessage());
                            }
                        }
                        break;
                }
            }

        };


        // deal with the mail heads
        Handler handler = new Handler() {
            // Lives on this handler instance, which the paging step passes to itself through
            // msgto.obj, so it persists across pages. It is cleared while more pages follow and
            // set again on the last page. The new-mail notification therefore appears once per
            // round, after the final page.
            boolean istonotify = true; //是否通知

            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                int type = msg.what;
                switch (type) {
                    // 获取邮件抬头信息
                    case ReqMailEvent.GETMAILHEAD_EVENT:
                        RspGetmailHeadEvt evt = (RspGetmailHeadEvt) msg.obj;
                        if (evt != null && "0".equals(evt.pms_exception)) {

                            ArrayList<MessageInfo> list = evt.infoList;
                            ArrayList<String> mailuid = new ArrayList<String>();
                            // whether to get the mail body together with the mail head
                            String tagmailbody = "";
                            String tagmailext = "";
                            boolean isgetbody = false;
                            // Per-account policy supplies the protocol version and receive mode;
                            // receiveMode "2" makes new bodies queue for download. The stored
                            // account password is encrypted with AES_KEY. If no AccountInfo
                            // exists, reading its password throws inside the try and the page is
                            // abandoned. Contacts, preferences and notifications use the context
                            // argument, not the static field.
                            HashMap<String, String> userpolicy = mailPolicy.getMailPolicyInfoListByAccountId(userid);

                            String version = userpolicy.get(AppConstants.version);
                            String account = userid;
                            AccountInfo info = accountMng.getAccountInfoListByAccountId(userid);
                            String password = null;
                            try {
                                password = KAesUtil.encrypt(AES_KEY, info.password);

                                // A non-empty page stores headers. An empty page only refreshes
                                // extended info, and only when the mailext policy is "Y".
                                if (list != null && list.size() > 0) {
                                    tagmailbody = userpolicy.get(AppConstants.receiveMode);
                                    isgetbody = "2".equals(tagmailbody) ? true : false;
                                    String mailaccount = "";
                                    MessageInfo message = null;
                                    ArrayList<MessageInfo> haslist = new ArrayList<MessageInfo>();
                                    String finfo;
                                    ContactManager mng = new ContactManager(context);
                                    mng.initInboxItems(context, null);
                                    HashMap<String,String> infos = null;
                                    if (mng!=null) {
                                        infos = mng.getContactMap();
                                    }
                                    for (MessageInfo mess : list) {
                                        mess.accountid = account;
                                        mailuid.add(mess.mailuid);
                                        //如果相同的邮件已经下载过了
                                        MessageInfo hasmess = messageMng.getMessageInfoListByMailuid(mess.mailuid);
                                        if (hasmess != null) {
                                            mess.ishasbody = hasmess.ishasbody;
                                            mess.mailbody = hasmess.mailbody;
                                            mess.flag = hasmess.flag;
                                            haslist.add(mess);
                                        } else {
                                            mess.accountid = account;
                                            String addressfrom = mess.from.trim();
                                            int pof = addressfrom.indexOf("<");
                                            if (pof == 0 && addressfrom.indexOf(">") > 0) {
                                                addressfrom = addressfrom.substring(pof + 1, addressfrom.indexOf(">"));
                                            }
                                            finfo = null;
                                            if (infos!=null) {
                                                finfo = infos.get(addressfrom);
                                            }
                                            if (finfo != null) {
                                                if(finfo == null)finfo= mess.from;
                                                mess.from = finfo;
                                            }
                                            for (int index = 0; mess.to != null && index < mess.to.length; index++) {
                                                String address = mess.to[index].trim();
                                                int po = address.indexOf("<");
                                                if (po == 0 && address.indexOf(">") > 0)
                                                    address = address.substring(po + 1, address.indexOf(">"));
                                                String toinfo = null;
                                                if (infos!=null) {
                                                    toinfo = infos.get(address);
                                                }
                                                if (toinfo != null) {
                                                    mess.to[index] = toinfo;
                                                }
                                            }
                                            for (int index = 0; mess.cc != null && index < mess.cc.length; index++) {
                                                String address = mess.cc[index].trim();
                                                int po = address.indexOf("<");
                                                if (po == 0 && address.indexOf(">") > 0)
                                                    address = address.substring(po + 1, address.indexOf(">"));
                                                String toinfo = null;
                                                if (infos!=null) {
                                                    toinfo = infos.get(address);
                                                }
                                                if (toinfo != null) {
                                                    mess.cc[index] = toinfo;
                                                }
                                            }
                                            for (int index = 0; mess.mcc != null && index < mess.mcc.length; index++) {
                                                String address = mess.mcc[index].trim();
                                                int po = address.indexOf("<");
                                                if (po == 0 && address.indexOf(">") > 0)
                                                    address = address.substring(po + 1, address.indexOf(">"));
                                                String toinfo = null;
                                                if (infos!=null) {
                                                    toinfo = infos.get(address);
                                                }
                                                if (toinfo != null) {
                                                    mess.mcc[index] = toinfo;
                                                }
                                            }

                                            // For a new message, isread 0 or 1 is stored as given
                                            // and 2 is stored as read and deleted. Any other
                                            // value, including 3, stores nothing.
                                            switch (mess.isread) {
                                                case 0:
                                                    messageMng.addMessage(mess);
                                                    break;
                                                case 1:
                                                    messageMng.addMessage(mess);
                                                    break;
                                                // 删除
                                                case 2:
                                                    mess.isread = 1;
                                                    mess.isdelete = 1;
                                                    messageMng.addMessage(mess);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            Log.debugMessage("receivetime-------" + mess.receivetime);
                                            // mailaccount and message end up holding the last new
                                            // message of the page. mailaccount goes into the
                                            // next-page request and message supplies the
                                            // notification text.
                                            mailaccount = mess.mailaccount;
                                            message = mess;
                                            // With body download on, each new message not marked 3
                                            // is queued. Otherwise a refresh is broadcast per
                                            // message, so a page of five new headers without
                                            // bodies sends five broadcasts before the final one.
                                            if (isgetbody && mess.isread != 3) {
                                                mailwaitgetbody.add(mess.mailuid);
                                            } else {
                                                Intent intent = new Intent("com.welmerex.evvevik.receivedmessage");
                                                Current.getInstance().getApplicationContext().sendBroadcast(intent);
                                                Log.debugMessage("sendBroadcast-------com.welmerex.evvevik.receivedmessage");
                                            }
                                        }
                                    }
                                    // Known messages are removed from list, so the later size
                                    // check counts only new ones. They are then stored by isread.
                                    // Code 3 deletes the row, its attachment records and both
                                    // attachment folders, the plain uid and uid plus the fixed
                                    // suffix, each only if it resolves inside the attachment
                                    // directory.
                                    if (haslist != null && haslist.size() > 0) {
                                        for (MessageInfo mess : haslist) {
                                            list.remove(mess);

                                            switch (mess.isread) {
                                                case 0:
                                                    messageMng.addMessage(mess);
                                                    break;
                                                case 1:
                                                    messageMng.addMessage(mess);
                                                    break;
                                                // 删除
                                                case 2:
                                                    mess.isread = 1;
                                                    mess.isdelete = 1;
                                                    messageMng.addMessage(mess);
                                                    break;
                                                // 删除本地邮件及附件
                                                case 3:
                                                    messageMng.deleteMessage(mess.mailuid);
                                                    messageMng.deleteAttchmentbyMailId(mess.mailuid);
                                                    File file = new File(Global.mSdCardPath + AppConstants.attachLocation + "/" + mess.mailuid);
                                                    if (file.exists() && isInAttachDir(file)) {
                                                        Utils.deleteFolder(file);
                                                    }
                                                    File fileenk = new File(Global.mSdCardPath + AppConstants.attachLocation + "/" + mess.mailuid + "#####");
                                                    if (fileenk.exists() && isInAttachDir(fileenk)) {
                                                        Utils.deleteFolder(fileenk);
                                                    }
                                                    break;
                                            }

                                        }
                                    }

                                    // 当前使用sso 登陆时，使用token作为key
                                    Config config = Global.getConfig();
                                    // Under SSO, the credentials sent from here on become the
                                    // encrypted token from preferences, and account becomes
                                    // "userid@eid". For example, user u1 with eid e7 sends
                                    // "u1@e7". This applies to the confirmation, the next-page
                                    // request and the extended-info request.
                                    if (config != null) {
                                        if (config.startsso) {
                                            String token = ActivityUtil.getPreference(context, AppConstants.token, "");
                                            String eid = ActivityUtil.getPreference(context, AppConstants.eid, "");
                                            password = KAesUtil.encrypt(AES_KEY, token);
                                            account += "@" + eid;
                                        }
                                    }
                                    // Confirms every uid on the page, new and already known, with
                                    // the possibly SSO-adjusted credentials.
                                    if (mailuid != null && mailuid.size() > 0) {
                                        ReqClientConfirmEvt reqconfirm = new ReqClientConfirmEvt(
                                                version, account, password);
                                        clientConfig(mailuid, reqconfirm);
                                    }
                                    // The next-page request uses the last new message's mail
                                    // account. If every header on the page was already known,
                                    // mailaccount is still "" when it is sent. The request is
                                    // delayed 1000 ms and handled by this same handler via
                                    // msgto.obj.
                                    if ("Y".equals(evt.ismore)) {
                                        final ReqGetmailHeadEvt reqmailhead = new ReqGetmailHeadEvt(version, account,
                                                password, mailaccount, isgetbody);
                                        istonotify = false;
                                        Message msgto = new Message();
                                        msgto.what = 0;
                                        msgto.obj = this;
                                        new Handler() {
                                            public void handleMessage(android.os.Message msg) {
                                                getMailHead(reqmailhead, (Handler) msg.obj, null);
                                            }
                                            ;
                                        }.sendMessageDelayed(msgto, 1000);

                                    } else {
                                        // Last page: extended info and unread flags are refreshed,
                                        // the list redraws, and the body queue starts after 1000
                                        // ms if it holds anything.
                                        istonotify = true;
                                        updateMailExt(new ReqGetMailExtEvt(version, account, password));
                                        Intent intent = new Intent("com.welmerex.evvevik.receivedmessage");
                                        Current.getInstance().getApplicationContext().sendBroadcast(intent);

                                        if (mailwaitgetbody != null && mailwaitgetbody.size() > 0) {
                                            final ReqGetBodyEvt reqAuth = new ReqGetBodyEvt(version, account,
                                                    password, mailwaitgetbody.get(0), true ,false);
                                            new Handler() {
                                                public void handleMessage(android.os.Message msg) {
                                                    getBody(reqAuth, null);
                                                }
                                                ;
                                            }.sendEmptyMessageDelayed(0, 1000);
                                        }
                                    }


                                    // The notification needs new messages on this page, a last new
                                    // message, and istonotify set. That happens only when the page
                                    // is also the final one.
                                    if (list != null && list.size() > 0 && message != null) {

                                        messageMng.getMessagecountByAccountId(0, userid, 0, 0);
                                        if (istonotify == true) {
                                            showNotification(message, context.getApplicationContext(), userid);
                                            Log.i("Service handler showNotification subject--------" + message);
                                        }
                                    }
                                } else {

                                    // An absent global mailext policy counts as "N". This
                                    // comparison is case-sensitive, while updateMailExt compares
                                    // ignoring case.
                                    tagmailext = Global.getGlobal().mailPolicy.get(AppConstants.mailext);
                                    if (tagmailext == null)
                                        tagmailext = "N";
                                    if ("Y".equals(tagmailext)) {
                                        Config config = Global.getConfig();
                                        if (config != null) {
                                            if (config.startsso) {
                                                String token = ActivityUtil.getPreference(context, AppConstants.token, "");
                                                String eid = ActivityUtil.getPreference(context, AppConstants.eid, "");
                                                password = KAesUtil.encrypt(AES_KEY, token);
                                                account += "@" + eid;
                                            }
                                        }
                                        updateMailExt(new ReqGetMailExtEvt(version, account, password));
                                    }
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } else if (evt != null && "1".equals(evt.pms_exception)) {
                            if (evt.getResultCode().endsWith("0002")) {
                                Log.e("邮箱" + evt.mailcount + "不存在");
                            }
                            if (evt.getResultCode().endsWith("0001")) {
                                Log.e("请求格式不正确");
                            }
                            if (evt.getResultCode().endsWith("0003")) {
                                Log.e("获取邮件头信息失败");
                            }
                            if (evt.getResultCode().endsWith("000000")) {
                                Utils.showToast("认证失效，请重新认证！", context.getApplicationContext());
                                Config config = Global.getConfig();
                                if (config != null && config.startsso) {
                                    Utils.checkSSOLogin(context.getApplicationContext(), null, true, false);
                                }
                            }
                        } else if (evt != null) {
                            Log.e(evt.detail);
                        }
                        break;
                }
            }

        };
        return handler;
    }

    /**
     * 发出一个通知邮件到达的信息
     */
    public static void showNotification(MessageInfo messageinfo, Context context, String userid) {
        // Posts a single new-mail notification whose title, sound, vibration and lights come from
        // preferences and the account's notifyMode policy.
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence tickerText = null;
        // The ticker defaults to the subject, or to the notifymessage string when the subject is
        // empty. When the notifymessagetype preference is not "1" (default "1"), the notifytitle
        // preference replaces it, and that value can be null.
        if (messageinfo.subject != null && messageinfo.subject.length() > 0) {
            tickerText = messageinfo.subject;
        } else {
            tickerText = context.getString(ActivityUtil.getResourcesIdentifier(context, "R.string.evvevik_notifymessage"));
        }
        String notifyparam = ActivityUtil.getPreference(context, AppConstants.notifymessagetype, "1");
        if (!("1".equalsIgnoreCase(notifyparam))) {
            tickerText = ActivityUtil.getPreference(context, AppConstants.notifytitle, null);
        }
        long when = System.currentTimeMillis();
        // Uses the legacy Notification constructor with a custom RemoteViews layout: the app label
        // as title, the ticker text in the count field, and the notifytime string followed by
        // "HH:mm". A mail arriving at 14:05 shows that string followed by "14:05".
        Notification notification = new Notification(
                ActivityUtil.getResourcesIdentifier(context, "R.drawable.evvevik_icon"), tickerText, when);
        RemoteViews c = new RemoteViews(context.getPackageName(), ActivityUtil.getResourcesIdentifier(context,
                "R.layout.evvevik_pushnotification_layout"));
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date nowdate = new Date(when);
        Log.i("Services showNotification subject--------" + tickerText);
        Log.i("Services showNotification appname--------" + context.getString(context.getApplicationInfo().labelRes));
        c.setTextViewText(ActivityUtil.getResourcesIdentifier(context, "R.id.notifymessagetitle"),
                context.getString(context.getApplicationInfo().labelRes));
        c.setTextViewText(ActivityUtil.getResourcesIdentifier(context, "R.id.notifymessagecount"), tickerText);
        c.setTextViewText(ActivityUtil.getResourcesIdentifier(context, "R.id.notifymessagetime"),
                context.getString(ActivityUtil.getResourcesIdentifier(context, "R.string.evvevik_notifytime"))
                        + sdf.format(nowdate));
        notification.contentView = c;

        // Dismissing and tapping both send broadcasts with actions prefixed by the package name.
        // They share request code 0 but differ in action, so they resolve to separate
        // PendingIntents.
        Intent todeleteIntent = new Intent(context.getPackageName() + ".cleannotifymessage");
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, todeleteIntent, PendingIntent.FLAG_IMMUTABLE);
        notification.deleteIntent = deleteIntent;
        Intent notificationIntent = new Intent(context.getPackageName() + ".openmessage");
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        // flags is assigned whole here, and the loop below only ORs FLAG_SHOW_LIGHTS into it. The
        // assignment must stay before the loop or the light flag would be lost.
        notification.flags = 402653200;
        notification.contentIntent = contentIntent;
        // notifyMode is read one character at a time: "0" adds sound, "1" vibration, "2" LED
        // blinking 1000 ms on and 1000 ms off. Any other parsed number also adds sound. For
        // example, "12" gives vibration and lights, and a missing policy becomes "0", sound only.
        String nititype = mailPolicy.getMailPolicyInfoListByAccountId(userid).get(AppConstants.notifyMode);
        if (nititype == null) {
            nititype = "0";
        }
        for (int i = 0; i < nititype.length(); i++) {
            switch (Utils.parseToInt(nititype.substring(i, i + 1), 0)) {
                case 0:
                    notification.defaults |= Notification.DEFAULT_SOUND;
                    break;
                case 1:
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    break;
                case 2:
                    notification.ledOnMS = 1000; // Set led blink
                    notification.ledOffMS = 1000;
                    notification.ledARGB = 0x00ff00;
                    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                    break;
                default:
                    notification.defaults |= Notification.DEFAULT_SOUND;
                    break;

            }
        }
        // The id is the icon's resource id, which is the same on every call, so each new
        // notification replaces the previous mail notification instead of stacking.
        mNotificationManager
                .notify(
                        ActivityUtil.getResourcesIdentifier(context, "R.drawable.evvevik_icon"),
                        notification);
    }

    /**
     * @param todeletelist
     */
    public static void syncdelete(final ArrayList<String> todeletelist) {
        // Everything runs on a new thread, including the blocking server call in toSyncdelete.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // The given uids are inserted into the pending store first, then the pending
                    // list is read back. The local todeletelist shadows the parameter, so
                    // everything after works on stored entries of the form
                    // "uid,status,mailaccount".
                    DeleteMailSyncManager sdm = new DeleteMailSyncManager(context);
                    sdm.insert(todeletelist);
                    sdm.initInboxItems(context, null);// 初始化邮件同步删数据
                    ArrayList<String> todeletelist = (ArrayList<String>) sdm.getContactList();
                    String account = ActivityUtil.getPreference(context, AppConstants.currentMail, "");
                    List<MailAccountInfo> infos = mailaccountMng.getMailAccountInfoListByAccountId(account);
                    HashMap<String, Boolean> mailaccountinfo = new HashMap<String, Boolean>();
                    // 不是imap账号要把同步信息干掉并且删除附件
                    for (int i = 0; infos != null && infos.size() > i; i++) {
                        if ("IMAP4".equalsIgnoreCase(infos.get(i).recvtype)) {
                            mailaccountinfo.put(infos.get(i).mailaccount, true);
                        } else {
                            mailaccountinfo.put(infos.get(i).mailaccount, false);
                        }
                    }
                    ArrayList<Integer> remove = new ArrayList<Integer>();
                    // 准备需要删除的数据
                    List<String> deleteList = new ArrayList<String>();
                    // 邮件信息
                    for (int index = 0; todeletelist != null && todeletelist.size() > index; index++) {
                        String id = todeletelist.get(index);
                        String[] info = id.split(",");
                        // Every entry's uid goes into deleteList, including entries without a
                        // numeric status. That lets all of them be cleared from the store once the
                        // sync completes. Entries without a numeric status stay in the list sent
                        // to the server.
                        deleteList.add(info[0]);
                        if (info.length >= 2 && Utils.isNumber(info[1])) {
                            int status = Integer.parseInt(info[1]);
                            boolean isimap = false;
                            // Status 4 skips the IMAP lookup because that case only deletes local
                            // files.
                            if (status != 4 && info.length >= 3) {
                                Boolean imap = mailaccountinfo.get(info[2]);
                                isimap = imap != null && imap.booleanValue();
                            }
                            // Status 1 or 2 on a non-IMAP account is dropped from the server list.
                            // Status 3 on a non-IMAP account is rewritten to 4, and since there is
                            // no break it falls into case 4 and its folders are deleted. For
                            // example, "m9,3,a@x" on a non-IMAP account becomes "m9,4,a@x". IMAP
                            // status 3 keeps its entry and also loses its folders.
                            switch (status) {
                                case 1:
                                case 2:
                                    if (!isimap) {
                                        // 非imap账号，从同步删除列表中除去
                                        remove.add(0, index);
                                    }
                                    break;
                                case 3:
                                    if (!isimap && info.length >= 3) {
                                        todeletelist.set(index, info[0] + "," + 4 + "," + info[2]);
                                    }
                                case 4:
                                    File file = new File(Global.mSdCardPath + AppConstants.attachLocation + "/" + info[0]);
                                    if (file.exists() && isInAttachDir(file)) {
                                        Utils.deleteFolder(file);
                                    }
                                    File fileenk = new File(Global.mSdCardPath + AppConstants.attachLocation + "/" + info[0] + "#####");
                                    if (fileenk.exists() && isInAttachDir(fileenk)) {
                                        Utils.deleteFolder(fileenk);
                                    }
                                    break;
                            }
                        }

                    }
                    // remove holds indices in descending order because each one was inserted at
                    // position 0. Indices 1 and 4 are stored as [4, 1], so removing 4 first leaves
                    // index 1 pointing at the same entry. intValue() selects remove(int), not
                    // remove(Object).
                    for (int i = 0; remove != null && remove.size() > i; i++) {
                        todeletelist.remove(remove.get(i).intValue());
                    }
                    // Pending entries are cleared when the server accepts the list, or when
                    // filtering left nothing to send. Otherwise they stay in the store for the
                    // next syncdelete call.
                    if (toSyncdelete(todeletelist)) {
                        sdm.delete(deleteList);
                    } else if (todeletelist == null || todeletelist.size() <= 0) {
                        sdm.delete(deleteList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        thread.start();
    }

    /**
     * The base gets a trailing separator before the prefix test, so with base "/sdcard/att",
     * "/sdcard/att/m1" passes while "/sdcard/att2/m1" and "/sdcard/att/../x" fail after
     * canonicalization. An IOException counts as outside, so nothing is deleted.
     */
    private static boolean isInAttachDir(File file) {
        try {
            String base = new File(Global.mSdCardPath + AppConstants.attachLocation).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @param mailuids : 需要同步删除的邮件uid,和非imap 账户上删除的邮件.
     */
    private static boolean toSyncdelete(ArrayList<String> mailuids) {
        // Blocks on HttpManager.doPostGcEvent, so it must run off the main thread; syncdelete
        // calls it from its worker. It returns true only for pms_exception "0" with a result code
        // ending in "0000". A null or empty list returns false without sending anything.
        Log.i("to sycn deletemail");
        String account = Global.getGlobal().mailPolicy.get(AppConstants.currentMail);
        String pass = "";
        pass = Global.getGlobal().mailPolicy.get(AppConstants.userpass);
        // A null or empty stored password becomes "", so the null check below can stop early only
        // when the account is missing.
        if (pass == null || pass.length() == 0) {
            pass = "";
        }
        boolean isok = false;
        try {
            if (mailuids != null && mailuids.size() > 0) {
                if (account == null || pass == null) {
                    return isok;
                }
                String password = null;
                RspClientDeleteUpdateEvt evt;
                // Follows the same credential rule as header handling: the encrypted stored
                // password, or under SSO the encrypted token with "@eid" appended to the account.
                // The version sent is the installed software version, not a policy value.
                password = KAesUtil.encrypt(AES_KEY, pass);
                Config config = Global.getConfig();
                if (config != null) {
                    if (config.startsso) {
                        String token = ActivityUtil.getPreference(context, AppConstants.token, "");
                        String eid = ActivityUtil.getPreference(context, AppConstants.eid, "");
                        password = KAesUtil.encrypt(AES_KEY, token);
                        account += "@" + eid;
                    }
                }
                ReqClientDeleteUpdateEvt reqAuth = new ReqClientDeleteUpdateEvt(ActivityUtil.getSoftwareVersion(context), account, password);
                reqAuth.setMailid(mailuids);
                evt = (RspClientDeleteUpdateEvt) HttpManager.doPostGcEvent(reqAuth);
                if (evt != null && "0".equals(evt.pms_exception)) {
                    if (evt.getResultCode().endsWith("0000")) {
                        isok = true;
                        Log.i("to sycn deletemail ok!");
                    } else {
                        Log.i("to sycn deletemail fail!  evt.getResultCode()");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isok;
    }

}
