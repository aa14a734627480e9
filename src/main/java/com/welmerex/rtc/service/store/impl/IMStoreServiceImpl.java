/*
 * Keeps the local side of an IM account on Android: it opens a per-account database, and builds
 * outgoing text, image, location, voice and document messages. Each outgoing message is saved and
 * shown in the dialog list before it goes to IMCommService for upload and sending, and its stored
 * send status is then set from the service callbacks. As the registered IMCommEventListener it
 * also turns service events into local state: incoming messages are batched and written in one
 * transaction after a short delay, and connection, login and kick-off events go to the notifier
 * and the connectivity manager. Downloads land in a temporary file that is renamed into the store
 * folder only on success. onCreate must run first, because it builds every manager and starts a
 * 2-second timer, and setMyImNo must run before anything that reads the database or the store
 * paths.
 */
package com.welmerex.rtc.service.store.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welmerex.common.components.db.DbAccess;
import com.welmerex.fhim.SdkFHIMEngine;
import com.welmerex.imsdk.IMErrCode;
import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommDownloadListener;
import com.welmerex.imsdk.network.IMCommEventListener;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.imsdk.network.IMCommUploadListener;
import com.welmerex.imsdk.network.impl.IMUtil;
import com.welmerex.rtc.SystemConfig;
import com.welmerex.rtc.service.store.ContactDelegate;
import com.welmerex.rtc.service.store.DocumentDownloadListener;
import com.welmerex.rtc.service.store.DocumentTransferStatus;
import com.welmerex.rtc.service.store.IMStoreCallback;
import com.welmerex.rtc.service.store.IMStoreListener;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.rtc.service.store.dataobj.DialogKey;
import com.welmerex.rtc.service.store.dataobj.GroupEntity;
import com.welmerex.rtc.service.store.dataobj.RecentDialog;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.rtc.service.store.dataobj.content.DocumentContent;
import com.welmerex.rtc.service.store.dataobj.content.ImageContent;
import com.welmerex.rtc.service.store.dataobj.content.LocationContent;
import com.welmerex.rtc.service.store.dataobj.content.MediaContent;
import com.welmerex.rtc.service.store.dataobj.content.VoiceContent;
import com.welmerex.rtc.ui.video.RoundProgressBar;
import com.welmerex.rtc.ui.widget.msg.StringUtils;
import com.welmerex.rtc.utils.FileAccessor;
import com.welmerex.rtc.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Receives service events only while registered: relogin() installs this object as the event
 * listener and logout() removes it.
 */
public class IMStoreServiceImpl implements IMCommEventListener
{
    /**
     * Message codes read by logoutHandler; both lead to relogin(), so they differ only for whoever
     * posts them.
     */
    public static final int RELOGIN = 1001;// 重新登录
    public static final int FIRSTLOGIN = 1002;// 初次登录
    private static final String TAG = "StoreImpl";

    /**
     * Local sequence for outgoing messages, seeded from a random long in onCreate and incremented
     * once per message; together with msgid it identifies the row whose send status a callback
     * updates.
     */
    long mLocalMsgSeq;

    Context mContext;
    IMCommService mCommService;
    /**
     * Account number and secret set by setMyImNo and used by relogin(); mImNo also names the
     * database folder and is the sender of every outgoing message, and logout() resets it to 0.
     */
    int mImNo;
    String mImSec;
    ContactDelegate mContactDelegate;
    /**
     * True after a kick-off event until the next connecting event or successful login; isOnline()
     * reports offline while it is set.
     */
    boolean mIsKickoff;
    HistoryDataClean mHistoryClean;

    // media
    String mMediaLocalStorePath;
    String mMediaStorePath;

    // doc
    String mDocStorePath;
    String mVideoDocStorePath;

    String mTmpStorePath;
    String mImageCachePath;

    /**
     * Opened per account in setMyImNo; a later call closes it and opens the database of the new
     * account.
     */
    DbAccess mImDb;

    NotifierManager mNotifier;
    DialogManager mDialogMng;
    MsgManager mMsgMng;
    GroupManager mGroupMng;
    MediaManager mMediaMng;
    DocumentManager mDocMng;

    /**
     * Appended to temporary filenames so that two names made in the same millisecond still differ.
     */
    long mTmpFileSeq = 1;
    
    ConnectivityMng mConnectivityMng;

    /**
     * Only keeps the context; every manager and the timer are created later in onCreate.
     */
    public IMStoreServiceImpl(Context mContext) {
        super();
        this.mContext = mContext;
    }

    /**
     * The managers receive this object, so they are built here rather than in the constructor. The
     * first timer tick fires 2 seconds after being posted, and onTimer() calls the connectivity
     * and history managers created further down.
     */
    public void onCreate() {
        mLocalMsgSeq = Math.abs((new Random()).nextLong());
        mCommService = IMCommService.instance;
        mNotifier = new NotifierManager(mContext);
        mDialogMng = new DialogManager(this);
        mMsgMng = new MsgManager(this);
        mGroupMng = new GroupManager(this);
        mMediaMng = new MediaManager(this);
        mDocMng = new DocumentManager(this);
        mTimerHandler.sendEmptyMessageDelayed(1, 2 * 1000);
        mConnectivityMng = new ConnectivityMng(this);
        mHistoryClean = new HistoryDataClean(this);
    }

    /**
     * Bound to the looper of the thread that constructs this object. Each tick removes any pending
     * tick first, so only one 2-second loop runs, and it reposts itself after onTimer() returns,
     * so the loop continues indefinitely.
     */
    Handler mTimerHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                this.removeMessages(1);
                onTimer();
                mTimerHandler.sendEmptyMessageDelayed(1, 2 * 1000);
            }
            super.handleMessage(msg);
        }

    };

    /**
     * An exception from one manager skips the managers after it for this tick only; it is caught
     * here, so the timer loop goes on.
     */
    private void onTimer() {
        try {
            mMsgMng.onTimer();
            mConnectivityMng.onTimer();
            mDialogMng.onTimer();
            mHistoryClean.onTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setContactDelegate(ContactDelegate delegate) {
        mContactDelegate = delegate;
    }
    
    public int qureyAllMembersSessionUnreadCount(){
    	
    	return mDialogMng.qureyAllMembersSessionUnreadCount();
    }

    /**
     * Switches the store to another account. It closes any open database, opens im.db in
     * "<project>/fhim/db/<imno>" under the app's external files folder, and returns false if that
     * open fails; the schema, dialogs, groups and store paths are set up only after a successful
     * open.
     */
    public boolean setMyImNo(int imno, String imsec) {
        Log.i(TAG, "setMyimno, imno=" + imno);
        mImNo = imno;
        mImSec = imsec;

        if (mImDb != null) {
            mImDb.close();
            mImDb = null;
        }

        File folder = mContext.getExternalFilesDir(IMStoreService.getProjectName() + "/fhim/db");
        folder.mkdirs();
        String foldername = folder.getAbsolutePath();
        String dbname = foldername + "/" + mImNo;
        mImDb = new DbAccess(dbname, "im.db", mContext);
        if (!mImDb.open()) {
            return false;
        }

        // The tables must exist before the dialog and group managers load from them just below.
        IMDatabaseDDL.initIMDB(mImDb);

        mDialogMng.loadRecentDialogs();
        mGroupMng.loadGroups();

        // Store paths are assigned only after the database opened; the startup history cleanup
        // runs last, once they are set.
        this.mMediaStorePath = FileAccessor.getVoicePathName().getAbsolutePath();
        this.mMediaLocalStorePath = FileAccessor.getLocationPathName().getAbsolutePath();
        this.mDocStorePath = FileAccessor.getFilePathName().getAbsolutePath();
        this.mVideoDocStorePath = FileAccessor.getVideoPathName().getAbsolutePath();
        this.mTmpStorePath = FileAccessor.getTmpPathName().getAbsolutePath();
        this.mImageCachePath = FileAccessor.getImagePathName().getAbsolutePath();
        mHistoryClean.cleanOnStatup();
        return true;
    }

    public int getMyImNo() {
        return mImNo;
    }

    /**
     * 设置IM服务器地址和端口
     * 
     * @param ip
     *            IM服务器地址
     * @param port
     *            IM服务器端口
     * @param sslPort
     *            SSL端口
     * @param useSSL
     *            是否使用SSL
     */
    public void setIMServerAddress(String ip, int port, int sslPort, boolean useSSL) {
        mCommService.setIMServerAddress(ip, port, sslPort, useSSL);
    }
    
    /**
     * Calls logout on the service, handing it logoutHandler. The login itself happens only when a
     * RELOGIN or FIRSTLOGIN message reaches that handler and it calls relogin().
     */
    public void login(){
    	
    	mCommService.logout(logoutHandler);
    }

    /**
     * The listener is set before login so the login result reaches IMComm_onLoginResult.
     */
    public void relogin() {
        mCommService.setEventListener(this);
        mCommService.login(mImNo, mImSec);
        Log.i("fhim", "relogin");
    }

    /**
     * Messages with any other code are ignored.
     */
    public Handler logoutHandler = new Handler()
    {
        

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RELOGIN) {
                relogin();
            } else if (msg.what == FIRSTLOGIN) {
                relogin();
            }
        }

    };

    public void onAppBecomeForeground() {
        mConnectivityMng.onAppBecomeForeground();
    }

    public void onAppBecomeBackground() {
        mConnectivityMng.onAppBecomeBackground();
    }

    public String getTmpStorePath() {
        return mTmpStorePath;
    }

    public String getImageCachePath() {
        return mImageCachePath;
    }

    /**
     * Example: with the current time 1234 ms and counter 1 this gives "<tmp>/1234-1", and a second
     * call in the same millisecond gives "<tmp>/1234-2".
     */
    public String getTmpFilename() {
        return mTmpStorePath + "/" + System.currentTimeMillis() + "-" + (mTmpFileSeq++);
    }

    /**
     * Both conditions are needed: after a kick-off this reports offline even while the websocket
     * is still connected.
     */
    public boolean isOnline() {
        return !mIsKickoff && mCommService.isWebsocketConnected();
    }

    /**
     * Passing null means no handler is asked to log in again, and clearing the listener stops
     * further service events from reaching this object.
     */
    public void logout() {
    	Log.d(TAG, "logout");
        mCommService.logout(null);
        mCommService.setEventListener(null);
        mImNo = 0;
    }

    public List<RecentDialog> getRecentDialogs() {
        return mDialogMng.getRecentDialogs();
    }

    public void addListener(IMStoreListener listener) {
        mNotifier.addListener(listener);
    }

    public void removeListener(IMStoreListener listener) {
        mNotifier.removeListener(listener);
    }

    public List<IMCommNormalMessage> getHistoryMessagesOfDialog(String dialogKey, long minMsgId) {
        return mMsgMng.getHistoryMessagesOfDialog(dialogKey, minMsgId);
    }
    
    /**
     * 查询会话的IMessage版本列表
     * 
     * @param dialogKey
     *            会话唯一标识
     * @param num
     *            条数
     * @param version
     *            查询起始的version
     * @return List<IMessage>
     */
    public List<IMCommNormalMessage> queryIMessageVersionList(String dialogKey, int num, String version) {
        return mMsgMng.queryIMessageVersionList(dialogKey, num, version);
    }


	public List<IMCommNormalMessage> getNewestMessagesOfDialog(String dialogKey, long maxMsgId) {
        return mMsgMng.getNewestMessagesOfDialog(dialogKey, maxMsgId);
    }

    // 删除消息,并更新历会话列表
    public void delMessage(DialogKey mDialogKey, long id) {
        mMsgMng.delMessage(mDialogKey, id);

        List<IMCommNormalMessage> list = this.queryIMessageVersionList(mDialogKey.toString(), 1, "0");
        if (list != null && list.size() > 0) {
            mDialogMng.onMsg(list.get(0));
        }
    }

    /**
     * Holds the message with the largest msgid seen by setLastReceivedMsg, which includes messages
     * this account sent.
     */
    public IMCommNormalMessage getLastReceivedMsg() {
        return mLastReceivedMsg;
    }

    public void removeUnUnsedDialog() {
        mDialogMng.removeUnUnsedDialog();
    }

    /**
     * The dialog entry goes first, then its stored messages, and listeners are notified once both
     * are gone.
     */
    public void removeDialog(String dialogkey) {
        mDialogMng.removeDialog(dialogkey);
    	mMsgMng.removeMsgsInDialog(dialogkey);
    	mNotifier.notifyDialogChanged();
    }

    public String getMediaStoreUrl(String imId) {
        return "file://" + mMediaStorePath + "/" + imId;
    }
    
    public String getLocationUrl(String imId) {
        return "file://" + mMediaLocalStorePath + "/" + imId;
    }

    public String getImageStoreUrl(String imId) {
        return "file://" + mImageCachePath + "/" + imId;
    }

    public String getMediaStorePath(String imId) {
        return mMediaStorePath + "/" + imId;
    }

    public String getLocationPath(String imId) {
        return mMediaLocalStorePath + "/" + imId;
    }

    public String getImageStorePath(String imId) {
        return mImageCachePath + "/" + imId;
    }

    /**
     * Returns null when sending may proceed, otherwise the message for the first failing check,
     * tested in this order: websocket connection, storage, network.
     */
    public String checkSendMsgCondition(Context context) {
        if (!mCommService.isWebsocketConnected())
            return "未连接到IM服务器";

        if (!IMUtil.isSdCardAvailable())
            return "大容量存储暂不可用！";

        if (!IMUtil.isNetWorkAvalible(context)) {
            return "没有可用的网络连接";
        }

        return null;
    }

    // send functions=================================================================
    public IMCommNormalMessage sendTextMessageToUser(DialogKey dialog, String mime, String content, String receiverName, String userData, String groupName) {
        IMCommNormalMessage msg = new IMCommNormalMessage();

        msg.msgid = System.currentTimeMillis();
        msg.localseq = mLocalMsgSeq++;
        msg.sendingStatus = IMCommNormalMessage.SEND_SENDING;
        msg.sender = mImNo;
        msg.senderName = SystemConfig.instance().getStrConfig(SystemConfig.SysCfgItems.USERNAME);
        msg.receiver = dialog.isGroup ? 0 : dialog.getPeerId(mImNo);
        msg.receiverName = receiverName;
        msg.group = dialog.isGroup ? dialog.getGroupId() : 0;
        // A non-empty groupName from the caller wins; otherwise the name is looked up from the
        // group manager.
        String name = StringUtils.isEmpty(groupName) ? mGroupMng.getGroupName(dialog.getGroupId()) : groupName;
        msg.groupName = dialog.isGroup ? name : null;
        msg.time = (int) (System.currentTimeMillis() / 1000);
        msg.mime = mime;
        msg.content = content;
        msg.userdata = userData;
        msg.readed = true;

        mDialogMng.onMsg(msg);
        Log.e(TAG, "save=============start");
        int myIm = IMStoreService.instance.getMyImNo();
        // A "notice" message is saved only when the account number from IMStoreService.instance
        // differs from mImNo; any other mime is saved.
        if(!mime.equals("notice") || myIm!=mImNo){
            mMsgMng.saveMsg(msg);
            setLastReceivedMsg(msg);
        }        
        Log.e(TAG, "save=============end");
        sendTextMessageToUser(msg);

        return msg;
    }

    /**
     * The callback first stores the server's msgid on the message and then sets the stored status
     * by msgid and localseq: 0 for result 200, 2 for any other result. Listeners are notified in
     * both cases.
     */
    public void sendTextMessageToUser(final IMCommNormalMessage msg) {
        mCommService.sendMsg(msg, new IMCommCallbacks.SendMsgCallback()
        {
            @Override
            public void onResult(int result, String resultmsg, long msgid) {
                msg.msgid = msgid;
                if(result==200){
                	 mMsgMng.setIMessageSendStatus(msg.msgid, msg.localseq, 0);
                }else{
                    mMsgMng.setIMessageSendStatus(msg.msgid, msg.localseq, 2);
                }
                mNotifier.notifyMsgSent(msg, result, resultmsg);
            }
        });
	}

	/**
	 * Written by setLastReceivedMsg and read by getLastReceivedMsg.
	 */
	IMCommNormalMessage mLastReceivedMsg;

    /**
     * The thumbnail is decoded and turned into a string with Utils.bitmaptoString, then sent as
     * userdata with the video document through IMStoreService.instance; on receipt, processMsg and
     * processOfflineMsgs turn that userdata back into a thumbnail file.
     */
    public IMCommNormalMessage sendShortVideoMessage(DialogKey dialogKey,String path,String thumbnailPath,String receiverName){
        
        Bitmap bitmap = BitmapFactory.decodeFile(thumbnailPath);
        String userdata = Utils.bitmaptoString(bitmap);
        IMCommNormalMessage msg = IMStoreService.instance.sendDocumentToUser(dialogKey, path, thumbnailPath, receiverName,userdata);
        Log.d(TAG, "sendDocument msg=" + msg);
        return msg;
    }

    /**
     * Saves the message again through the message manager, e.g. after the caller changed its
     * fields.
     */
    public void updateMessage(IMCommNormalMessage msg){
        mMsgMng.saveMsg(msg);
    }

    /**
     * Copies the image into the cache under its MD5 first, then reads only the image bounds
     * (inJustDecodeBounds) to fill width and height without decoding pixels. If reading fails it
     * returns null before anything is saved or sent.
     */
    public IMCommNormalMessage sendImageFileToUser(DialogKey destImUser, String filepath, String receiverName) {
        ImageContent image = new ImageContent();
        setImageContent(filepath, image);

        {
            BufferedInputStream input = null;
            try {
                input = new BufferedInputStream(new FileInputStream(new File(filepath)));
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(input, null, options);
                image.width = options.outWidth;
                image.height = options.outHeight;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    input.close();
                } catch (Exception e2) {
                }
            }
        }
        return sendSmallFileToUser(destImUser, filepath, "image", image, receiverName);
    }

    /**
     * Same steps as sendImageFileToUser, but the file is kept in the location folder, the bounds
     * go to imagewidth and imageheight, and the mime is "loc".
     */
    public IMCommNormalMessage sendLocationToUser(DialogKey destImUser, LocationContent location, String filepath, String receiverName) {

        setLocationContent(filepath, location);

        {
            BufferedInputStream input = null;
            try {
                input = new BufferedInputStream(new FileInputStream(new File(filepath)));
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(input, null, options);
                location.imagewidth = options.outWidth;
                location.imageheight = options.outHeight;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    input.close();
                } catch (Exception e2) {
                }
            }
        }

        return sendSmallFileToUser(destImUser, filepath, "loc", location, receiverName);
    }

    // 发送语音信息
    public IMCommNormalMessage sendVoiceFileToUser(DialogKey destImUser, int voicetime, String filepath, String receiverName) {
        VoiceContent voice = new VoiceContent();
        setMediaContent(filepath, voice);
        voice.voicelen = voicetime;
        return sendSmallFileToUser(destImUser, filepath, "voice", voice, receiverName);
    }

    public DocumentTransferStatus getDocTransferStatus(String fileid) {
    	return mDocMng.getDocTransferStatus(fileid);
    }
    
    /**
     * Returns null if the file does not exist. The fileid is a fresh UUID rather than a content
     * hash, so every send uploads its own copy. Unlike text messages, document messages are saved
     * with no notice check; local and thumbnail paths are stored only when non-empty, and the
     * upload starts after the save.
     */
    public IMCommNormalMessage sendDocumentToUser(DialogKey dialog, String filepath,String thumbnailPath,  String receiverName,String userData) {
        IMCommNormalMessage mmsg = null;
        File file = new File(filepath);
        if (!file.exists()) {
            return mmsg;
        }
        DocumentContent doc = new DocumentContent();
        doc.fileid = IMUtil.newUUID();
        doc.setDocumentSize(file.length());
        doc.filename = file.getName();

        IMCommNormalMessage msg = new IMCommNormalMessage();
        mmsg = msg;

        msg.msgid = System.currentTimeMillis();
        msg.localseq = mLocalMsgSeq++;
        msg.sendingStatus = IMCommNormalMessage.SEND_SENDING;
        msg.sender = mImNo;
        msg.senderName = SystemConfig.instance().getStrConfig(SystemConfig.SysCfgItems.USERNAME);
        msg.receiver = dialog.isGroup ? 0 : dialog.getPeerId(mImNo);
        msg.receiverName = receiverName;
        msg.group = dialog.isGroup ? dialog.getGroupId() : 0;
        msg.groupName = dialog.isGroup ? mGroupMng.getGroupName(dialog.getGroupId()) : null;
        msg.time = (int) (System.currentTimeMillis() / 1000);
        msg.mime = "file";

        msg.content = doc.toString();
        msg.userdata = userData;

        msg.readed = true;
        if(!StringUtils.isEmpty(thumbnailPath)){
            msg.thumbnailPath = thumbnailPath;
        }
        if(!StringUtils.isEmpty(filepath)){
            msg.localpath = filepath;
        }        
        mDialogMng.onMsg(msg);
        Log.e(TAG, "save=============start");
        mMsgMng.saveMsg(msg);
        setLastReceivedMsg(msg);
        Log.e(TAG, "save=============end");

        sendDocumentMessage(doc, msg, filepath);
        return mmsg;
    }
    
    /**
     * Records progress 0 before the upload starts, so getDocTransferStatus sees the transfer at
     * once. The message is sent only after the upload returns 200. On upload failure the status
     * becomes 2 with the local msgid unchanged.
     */
    public void sendDocumentMessage(final DocumentContent doc, final IMCommNormalMessage msg, final String filepath) {
    	mDocMng.setUploadProgress(doc.fileid, doc.filename, filepath, doc.filesize, 0);
        mCommService.uploadDocument(doc.fileid, filepath, new IMCommUploadListener()
        {
            @Override
            public void onUploadProcess(String docId, long totalBytes, long sentBytes) {
            	mDocMng.setUploadProgress(docId, doc.filename, filepath, totalBytes, sentBytes);
            }

            @Override
            public void onUploadFinished(String docId,int result, String errmsg, String[] hash) {
            	mDocMng.setUploadResult(docId, result);
                if (result == 200) {
                    mCommService.sendMsg(msg, new IMCommCallbacks.SendMsgCallback()
                    {
                        @Override
                        public void onResult(int result, String resultmsg, long msgid) {
                            msg.msgid = msgid;
                            // Here listeners are notified before the stored send status is
                            // updated.
                            mNotifier.notifyMsgSent(msg, result, resultmsg);
							if(result==200){
			                	 mMsgMng.setIMessageSendStatus(msg.msgid, msg.localseq, 0);
			                }else{
			                    mMsgMng.setIMessageSendStatus(msg.msgid, msg.localseq, 2);
			                }
                        }
                    });
                } else {
                    mMsgMng.setIMessageSendStatus(msg.msgid, msg.localseq, 2);
                    mNotifier.notifyMsgSent(msg, result, errmsg);
                }
            }
        });
    }
   

    // IM消息发送成功后上传文档
    private void sendDocumentToUser_onSendMsgOK(long msgid, final DocumentContent doc, final String filepath) {
        mCommService.uploadDocument(doc.fileid, filepath, new IMCommUploadListener()
        {
            @Override
            public void onUploadProcess(String docId, long totalBytes, long sentBytes) {
            	mDocMng.setUploadProgress(docId, doc.filename, filepath, totalBytes, sentBytes);
            }

            @Override
            public void onUploadFinished(String docId, int result, String errmsg, String[] hash) {
                mDocMng.setUploadResult(docId, result);
            }
        });
    }

    /**
     * Computes the file's MD5 and slice strings in one pass and stores a copy in the image cache
     * named by that MD5, copying only if no such file exists, so the same image is kept once.
     * filesize is read from the cached copy, and the slices are joined with commas, the separator
     * downloadImage splits on. If no MD5 is returned, media is left unset.
     */
    private void setImageContent(String filepath, MediaContent media) {
        File file = new File(filepath);

        List<String> outslices = new ArrayList<String>();
        String filemd5 = IMUtil.getFileMD5AndSliceStrings(file, outslices);
        if (filemd5 != null) {
            File filename = new File(mImageCachePath, filemd5);
            if(!filename.exists()){
            	IMUtil.copyFile(file, filename);
            }
            
            media.setFileId(filemd5);
            media.setFilename(file.getName());
            media.setFilesize(filename.length());
            media.setFileSlices(IMUtil.join(outslices, ","));
        }
    }
    
    /**
     * Same as setImageContent, but the copy goes to the location folder.
     */
    private void setLocationContent(String filepath, LocationContent location) {
        File file = new File(filepath);

        List<String> outslices = new ArrayList<String>();
        String filemd5 = IMUtil.getFileMD5AndSliceStrings(file, outslices);
        if (filemd5 != null) {
            File filename = new File(mMediaLocalStorePath, filemd5);
            if(!filename.exists()){
            	IMUtil.copyFile(file, filename);
            }
            
            location.setFileId(filemd5);
            location.setFilename(file.getName());
            location.setFilesize(filename.length());
            location.setFileSlices(IMUtil.join(outslices, ","));
        }
    }

    /**
     * Same as setImageContent, but the copy goes to the voice media folder.
     */
    private void setMediaContent(String filepath, MediaContent media) {
        File file = new File(filepath);

        List<String> outslices = new ArrayList<String>();
        String filemd5 = IMUtil.getFileMD5AndSliceStrings(file, outslices);
        if (filemd5 != null) {
            File filename = new File(mMediaStorePath, filemd5);
            if(!filename.exists()){
                IMUtil.copyFile(file, filename);
            }
            
            media.setFileId(filemd5);
            media.setFilename(file.getName());
            media.setFilesize(filename.length());
            media.setFileSlices(IMUtil.join(outslices, ","));
        }
    }

    /**
     * Shared by the image, location and voice senders. content is stored through its toString(),
     * and no userdata is set. The dialog and database are updated before the upload so the message
     * appears at once, and sendSmallFile sends it only after the upload succeeds.
     */
    private IMCommNormalMessage sendSmallFileToUser(DialogKey dialog, final String filepath, String mime, Object content, String receiverName) {
        final IMCommNormalMessage msg = new IMCommNormalMessage();

        msg.msgid = System.currentTimeMillis();
        msg.localseq = mLocalMsgSeq++;
        msg.sendingStatus = IMCommNormalMessage.SEND_SENDING;

        msg.sender = mImNo;
        msg.senderName = SystemConfig.instance().getStrConfig(SystemConfig.SysCfgItems.USERNAME);
        msg.receiver = dialog.isGroup ? 0 : dialog.getPeerId(mImNo);
        msg.receiverName = receiverName;
        msg.group = dialog.isGroup ? dialog.getGroupId() : 0;
        msg.groupName = dialog.isGroup ? mGroupMng.getGroupName(dialog.getGroupId()) : null;
        msg.time = (int) (System.currentTimeMillis() / 1000);
        msg.mime = mime;
        msg.content = content.toString();
        msg.readed = true;
        
        mDialogMng.onMsg(msg);
        Log.e(TAG, "save=============start");
        mMsgMng.saveMsg(msg);
        setLastReceivedMsg(msg);
        Log.e(TAG, "save=============end");
        Log.d(TAG, "send msg");
        sendSmallFile(msg, filepath, mime);
        return msg;
    }
    
    /**
     * Upload progress is ignored. On result 200 the status is set to 0 straight away, and
     * onSendFileToUser_FileOK sets it again when the server answers the send. On failure the
     * status becomes 2 and listeners get an upload-failed text.
     */
    public void sendSmallFile(final IMCommNormalMessage msg, final String filepath, final String mime) {
        mCommService.uploadMedia(filepath, new IMCommUploadListener()
        {
            @Override
            public void onUploadProcess(String taskid, long totalBytes, long sentBytes) {
            }

            @Override
            public void onUploadFinished(String taskid, int result, String errmsg, String[] hash) {
                Log.d(TAG, "onUploadFinished taskId=" + taskid + ", result=" + result + ", err=" + errmsg);
                if (result == 200) {
                    mMsgMng.setIMessageSendStatus(msg.msgid, msg.localseq, 0);
                    onSendFileToUser_FileOK(msg, filepath, taskid, hash, mime);
                } else {
                    mMsgMng.setIMessageSendStatus(msg.msgid, msg.localseq, 2);
                    mNotifier.notifyMsgSent(msg, result, "上传文件失败");
                }
            }
        });
    }

    //////////////////////////////////GET GROUP INFO//////////////////////////////////

    public void getGroupInfoFromServerAndSave_onGetGroupInfoFromServer(IMCommCallbacks.GroupInfo info) {
        mGroupMng.getGroupInfoFromServerAndSave_onGetGroupInfoFromServer(info);
    }

    // ////////////////////////////////////////////////////////
    /**
     * @param fn
     *            filename
     * @param basename
     *            {prefix_name, postfix_name},like {"abc",".txt"}
     * @return the suffix number, or -1 if not found suffix number
     */
    private static int getFilenameSuffixNumber(String fn, String[] basename) {
        int p1 = fn.lastIndexOf('(');
        int p2 = fn.lastIndexOf(").");

        // A '(' at index 0 or no "(...)." before the extension counts as no suffix; a name with no
        // dot past index 0 keeps the whole name as base and an empty extension.
        if (p1 <= 0 || p2 <= 0 || p2 <= p1) {
            int p = fn.lastIndexOf('.');
            basename[0] = fn.substring(0, p > 0 ? p : fn.length());
            basename[1] = fn.substring(p > 0 ? p : fn.length());
            return -1;
        }

        String numberstr = fn.substring(p1 + 1, p2);
        int number = -1;
        try {
            basename[0] = fn.substring(0, p1);
            basename[1] = fn.substring(p2 + 1);
            number = Integer.parseInt(numberstr);
        } catch (Exception e) {
            int p = fn.lastIndexOf('.');
            basename[0] = fn.substring(0, p > 0 ? p : fn.length());
            basename[1] = fn.substring(p > 0 ? p : fn.length());
            number = -1;
        }

        return number;
    }

    // 目录中已有同名文件时，在文件名后追加(n)
    private String getNotUsedFilename(String path, String filename) {
        File file = new File(path, filename);
        if (!file.exists()) {
            return filename;
        }

        String basename[] = new String[2];
        getFilenameSuffixNumber(filename, basename);

        for (int i = 1; i < 100; ++i) {
            String ff = basename[0] + "(" + i + ")" + basename[1];
            File newfile = new File(path, ff);
            if (!newfile.exists()) {
                return ff;
            }
        }

        return basename[0] + "(太多了)" + basename[1];
    }

    /**
     * Downloads into "<name>.downloading" and renames to the final name only on result 200, so a
     * partial file never has the final name. The result is recorded for every outcome, and the
     * listener gets the sender's original filename, not the name actually used on disk.
     */
    public void downloadDocument(final DocumentContent doc, final DocumentDownloadListener listener) {
        String path = mDocStorePath;
        // 只取文件名部分，防止写到下载目录之外
        final String filename = getNotUsedFilename(path, new File(doc.filename).getName());
        final String filepath = path + "/" + filename;
        final String tempfilepath = filepath + ".downloading";
        
        mDocMng.setDownloadProgress(doc.fileid, filename, filepath, doc.filesize, 0);
        mCommService.downloadDocument(doc.fileid, doc.filesize, doc.slicenum, tempfilepath, new IMCommDownloadListener()
        {
            @Override
            public void onDownloadProcess(String taskId, long totalBytes, long receivedBytes) {
            	// Progress is recorded against doc.filesize, not the total reported by the
            	// callback.
            	mDocMng.setDownloadProgress(doc.fileid, filename, filepath, doc.filesize, receivedBytes);
            }

            @Override
            public void onDownloadFinished(String taskId, int result, String errmsg) {
                if (result == 200) {
                    File tempfile = new File(tempfilepath);
                    File file = new File(filepath);
                    tempfile.renameTo(file);
                }
                mDocMng.setDownloadResult(doc.fileid, result);
                if (listener != null) {
                    listener.DocumentDownloadListener_onDownloadResult(result, taskId, doc.filename, doc.filesize);
                }
            }
        });
    }
    
    /**
     * Same flow as downloadDocument but into the video folder, also driving an optional progress
     * bar; here the listener receives the full local path.
     */
    public void downloadVideoDocument(final DocumentContent doc, final RoundProgressBar mobark_short_video_progress ,final DocumentDownloadListener listener) {
        String path = mVideoDocStorePath;
        // 只取文件名部分，防止写到下载目录之外
        final String filename = getNotUsedFilename(path, new File(doc.filename).getName());
        final String filepath = path + "/" + filename;
        final String tempfilepath = filepath + ".downloading";
        
        mDocMng.setDownloadProgress(doc.fileid, filename, filepath, doc.filesize, 0);
        mCommService.downloadDocument(doc.fileid, doc.filesize, doc.slicenum, tempfilepath, new IMCommDownloadListener()
        {
            @Override
            public void onDownloadProcess(String taskId, long totalBytes, long receivedBytes) {
                if (mobark_short_video_progress != null) {
                   // Percent uses integer division before the cast, e.g. 50 of 200 bytes gives
                   // 5000/200 = 25; a full download shows 97 rather than 100.
                   float progress = (float) (receivedBytes * 100 / totalBytes); 
                    if((int)progress >= 100){
                        mobark_short_video_progress.setProgress(97);
                    }else{
                        mobark_short_video_progress.setProgress((int) progress);
                    }                    
                }
            	mDocMng.setDownloadProgress(doc.fileid, filename, filepath, doc.filesize, receivedBytes);
            }

            @Override
            public void onDownloadFinished(String taskId, int result, String errmsg) {
                if (result == 200) {
                    File tempfile = new File(tempfilepath);
                    File file = new File(filepath);
                    tempfile.renameTo(file);
                }
                mDocMng.setDownloadResult(doc.fileid, result);
                if (listener != null) {
                    listener.DocumentDownloadListener_onDownloadResult(result, taskId, filepath, doc.filesize);
                }
            }
        });
    }

    /**
     * The cancel code is recorded at once, so the transfer status shows the cancellation without
     * waiting for the service.
     */
    public void cancelDownloadDocument(DocumentContent doc) {
        mCommService.cancelDocDownload(doc.fileid);
        mDocMng.setDownloadResult(doc.fileid, IMErrCode.USER_CANCEL_DOWNLOAD);
    }
    
    public void cancelUploadDocument(DocumentContent doc) {
        mCommService.cancelDocUpload(doc.fileid);
        mDocMng.setUploadResult(doc.fileid, IMErrCode.USER_CANCEL_UPLOAD);
    }

    ///////////////////////////
    public void downloadMedia(final String fileId, long filesize, String slicestr, final IMStoreCallback.DownloadCallback callback) {
        final String mediapath = getMediaStorePath(fileId);
        if (!isPathInside(mMediaStorePath, mediapath)) {
            callback.onFinished(5009, "invalid file id");
            return;
        }
        File mediafile = new File(mediapath);
        if (mediafile.exists()) {
            callback.onFinished(200, "already in store");
            return;
        }

        final File tmpdir = new File(mTmpStorePath);
        File tmpfile;
        try {
            tmpfile = File.createTempFile("tmp", ".download", tmpdir);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFinished(IMErrCode.FILE_IO_FAIL, "create tmp file fail");
            return;
        }
        
        final String tmpfilepath = tmpfile.getAbsolutePath();
        // The comma-joined slice string from the message content becomes an array, e.g. "a,b,c"
        // gives three slices.
        final String[] slices = slicestr.split(",");
        mCommService.downloadMedia(fileId, filesize, slices, tmpfilepath, new IMCommDownloadListener()
        {
            @Override
            public void onDownloadProcess(String taskId, long totalBytes, long receivedBytes) {
                Log.d("StoreImpl", "file "+taskId+" download "+receivedBytes+"bytes");
            }

            @Override
            public void onDownloadFinished(String taskId, int result, String errmsg) {
                if (result != 200) {
                    callback.onFinished(result, errmsg);
                } else {
                    result = onDownloadFile_OK(taskId, mediapath, tmpfilepath);
                    callback.onFinished(result, "");
                }
            }
        });
    }
    /**
     * Same as downloadMedia, but the target and the containment check use the image cache.
     */
    public void downloadImage(final String fileId, long filesize, String slicestr, final IMStoreCallback.DownloadCallback callback) {
        final String mediapath = getImageStorePath(fileId);
        if (!isPathInside(mImageCachePath, mediapath)) {
            callback.onFinished(5009, "invalid file id");
            return;
        }
        File mediafile = new File(mediapath);
        if (mediafile.exists()) {
            callback.onFinished(200, "already in store");
            return;
        }

        final File tmpdir = new File(mTmpStorePath);
        File tmpfile;
        try {
            tmpfile = File.createTempFile("tmp", ".download", tmpdir);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFinished(IMErrCode.FILE_IO_FAIL, "create tmp file fail");
            return;
        }
        
        final String tmpfilepath = tmpfile.getAbsolutePath();
        final String[] slices = slicestr.split(",");
        mCommService.downloadMedia(fileId, filesize, slices, tmpfilepath, new IMCommDownloadListener()
        {
            @Override
            public void onDownloadProcess(String taskId, long totalBytes, long receivedBytes) {
                Log.d("StoreImpl", "file "+taskId+" download "+receivedBytes+"bytes");
            }

            @Override
            public void onDownloadFinished(String taskId, int result, String errmsg) {
                if (result != 200) {
                    callback.onFinished(result, errmsg);
                } else {
                    result = onDownloadFile_OK(taskId, mediapath, tmpfilepath);
                    callback.onFinished(result, "");
                }
            }
        });
    }
    
    
    
    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Requiring the separator
     * means "/s/voice" does not accept "/s/voicex/a", and the folder itself is not inside.
     * Example: folder "/s/voice" and id "../x" give "/s/x", which is rejected. Any IOException
     * counts as outside.
     */
    private static boolean isPathInside(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * If another download already produced the target, the temp file is deleted and the result is
     * still 200. Otherwise the temp file is renamed into place, and a failed rename gives
     * FILE_IO_FAIL.
     */
    private int onDownloadFile_OK(String fileId, String mediapath, String tmpfilepath){
        File mediaFile = new File(mediapath);
        File tmpFile = new File(tmpfilepath);
        if(mediaFile.exists()){
            tmpFile.delete();
            return 200;
        }
        
        if(!tmpFile.renameTo(mediaFile)){
            return IMErrCode.FILE_IO_FAIL;
        }
        
        return 200;
    }

    /////////////////////////////////////////
    private void onSendFileToUser_FileOK(IMCommNormalMessage msg, String srcfilepath, String fileid, String[] slices, String mime) {
        Log.d("StoreImpl", "onSendFileToUser_FileOK taskId " + fileid + ", file=" + srcfilepath);

        File file;
        
        if("image".equals(mime)){
            file = new File(mImageCachePath, fileid);
        }else{
            file = new File(mMediaStorePath, fileid);
        }
        
        File srcfile = new File(srcfilepath);
        if (!file.exists()) {
            IMUtil.copyFile(srcfile, file);
        }
        
        mImDb.beginTransaction();
        mImDb.update("DELETE FROM t_media WHERE fileid=?", new Object[]{fileid});
        mImDb.update("INSERT INTO t_media(fileid,filename,filesize,slices,updtime)" + "VALUES(?,?,?,?,?);", new Object[]{fileid, file.getName(), file.length(), IMUtil.join(slices, ","), (int)(System.currentTimeMillis() / 1000)});
        mImDb.endTransaction();

        mCommService.sendMsg(msg, new IMCommCallbacks.SendMsgCallback()
        {
            @Override
            public void onResult(int result, String errmsg, long msgid) {
                msg.msgid = msgid;
                if (result != 200) {
                    mMsgMng.setIMessageSendStatus(msg.msgid, msg.localseq, 2);
                } else {
                    // On success the in-memory message is also marked SEND_SUCCESS, not just the
                    // stored row.
                    msg.sendingStatus = IMCommNormalMessage.SEND_SUCCESS;
                    mMsgMng.setIMessageSendStatus(msg.msgid, msg.localseq, 0);
                }
                mNotifier.notifyMsgSent(msg, result, errmsg);
            }
        });
    }

    public void setMsgReaded(long msgid) {
        mMsgMng.setMsgReaded(msgid);
    }

    public void setDialogReaded(String dlgkey) {
        mDialogMng.setDialogReaded(dlgkey);
    }

    /**
     * Passes the requested ids back together with the status array, so the caller receives both in
     * one callback.
     */
    public void getOnlineStatus(final int[] ids, final IMStoreCallback.GetOnlineStatusCallback callback) {
        mCommService.getOnlineStatus(ids, new IMCommCallbacks.GetOnlineStatusCallback()
        {
            @Override
            public void onResult(int result, String errmsg, int[] status) {
                callback.onResult(result, errmsg, ids, status);
            }
        });
    }
    
    public void setMaxSecondsInBackground(int seconds){
    	mConnectivityMng.setMaxSecondsInBackground(seconds);
    }

    // /////////////////////////////// blow functions are from IMComm service
    @Override
    public void IMComm_onConnecting() {
        System.out.println("====connecting");
        mIsKickoff = false;
        mNotifier.notifyConnecting();
    }

    @Override
    public void IMComm_onConnectResult(boolean ok) {
        System.out.println("====connect result " + ok);
        mNotifier.notifyConnectResult(ok);
    }

    @Override
    public void IMComm_onConnectionClosed() {
        System.out.println("====connection closed");
        mNotifier.notifyConnectionClosed();
        mConnectivityMng.onConnectionClosed();
    }

    /**
     * Listeners get the login result first. Only on 200 are group sync and offline-message sync
     * started, the kick-off flag cleared, online status announced and the connectivity manager
     * told it is connected, in that order.
     */
    @Override
    public void IMComm_onLoginResult(int result, String errmsg) {
    mNotifier.notifyLoginResult(result, errmsg);
        
        System.out.println("====login result " + result + ", msg=" + errmsg);
        if (result == 200) {
            mGroupMng.startSyncFromServer();
            mIsKickoff = false;
            mMsgMng.syncOfflineMsg();
            mNotifier.notifyOnlineStatusChanged();
            mConnectivityMng.onConnected();
        }
    }

    @Override
    public void IMComm_onKickOff() {
        System.out.println("====kickoff");
        mIsKickoff = true;
        mNotifier.notifyKickoff();
    }

    /**
     * Read receipts and messages with an empty mime are dropped. Messages from other senders are
     * queued, and every accepted message posts a flush 50 ms later. Messages from this account are
     * not queued but still post a flush.
     */
    @Override
    public void IMComm_onNormalMessage(IMCommNormalMessage msg) {
        int myIm = IMStoreService.instance.getMyImNo();
        int mimeType = ContentParser.getMimeType(msg);
        if(mimeType==ContentParser.MIME_SYSTEM_READREPLY || msg.mime.length() <= 0){
            return;
        }
        
        if (myIm != msg.sender) {
            mDelayedProcessMsgs.add(msg);
        }        
        //实时消息延迟50毫秒后批量处理，以免消息提示过于频繁。        
        Message osMsg = Message.obtain();
        osMsg.what = DelayCode.processMsgs.ordinal();
        osMsg.obj = new Runnable()
        {
            @Override
            public void run() {
                try {
                    // The whole queue is written in one transaction, and one failing message is
                    // skipped without stopping the others. Listeners and the unread counter are
                    // notified once per flush, and the queue is cleared only after it has been
                    // processed.
                    mImDb.beginTransaction();
                    for(int i=0;i<mDelayedProcessMsgs.size();++i){
                        try {
                            processMsg(mDelayedProcessMsgs.get(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mImDb.endTransaction();
                mNotifier.notifyNewMsg();
                mDelayedProcessMsgs.clear();
                SdkFHIMEngine.notifyUnReadNumChange();
            }
        };
        mDelayedHandler.sendMessageDelayed(osMsg, 50);
    }

    /**
     * Its ordinal is the Message.what used for batch flushes.
     */
    private enum DelayCode
    {
        processMsgs
    }

    /**
     * Filled by IMComm_onNormalMessage and drained and cleared by the flush runnable.
     */
    private List<IMCommNormalMessage> mDelayedProcessMsgs = new ArrayList<IMCommNormalMessage>();

    /**
     * Removing every pending message with the same code means one flush handles all messages
     * queued by then, instead of one flush per posted message. msg.obj must be a Runnable.
     */
    public Handler mDelayedHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            removeMessages(msg.what);

            Runnable runable = (Runnable) msg.obj;
            try {
                runable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Only a positive group id starts a full group sync; other ids are ignored.
     */
    @Override
    public void IMComm_onGroupMemberChanged(long groupId) {
        if (groupId > 0) {
            mGroupMng.startSyncFromServer();
        }
    }

    @Override
    public void IMComm_onOnlineStatusChanged() {
        mNotifier.notifyOnlineStatusChanged();
    }

    /**
     * Each id in the list is marked read one by one.
     */
    @Override
    public void IMComm_onMsgReaded(long[] msgidlist) {
        for (int i = 0; i < msgidlist.length; ++i) {
            mMsgMng.setMsgReaded(msgidlist[i]);
        }
    }

    /**
     * Input status events are ignored.
     */
    @Override
    public void IMComm_onInputStatusChanged(int userId, int status) {

    }

    @Override
    public void IMComm_onHeartbeat() {
        mConnectivityMng.onReceiveHeartbeat();
    }

    /**
     * Stores a batch of offline messages in one transaction and notifies listeners once after it
     * ends. A failing message is skipped without stopping the rest. Every message is marked sent,
     * and those sent from this account are marked read.
     */
    void processOfflineMsgs(List<IMCommNormalMessage> msgList) {
        mImDb.beginTransaction();
        for (IMCommNormalMessage msgitem : msgList) {
          try {
        	if(msgitem.sender > 0){
        		msgitem.senderName = msgitem.senderName;
        	}
        	if(msgitem.receiver > 0){
        		msgitem.receiverName = msgitem.receiverName;
        	}
            if (msgitem.sender == mImNo) {
                msgitem.readed = true;
            }
            msgitem.sendingStatus = IMCommNormalMessage.SEND_SUCCESS;
            
            // A short-video file message whose thumbnail path is empty or points to a missing file
            // gets a new thumbnail: the string carried in userdata is decoded to a bitmap and
            // saved as "<datetime>.jpg" in the video folder.
            if (ContentParser.getMimeType(msgitem) == ContentParser.MIME_FILE && !"".equals(Utils.getSmallVideoString(msgitem.userdata))&&
                    (StringUtils.isEmpty(msgitem.thumbnailPath)||!new File(msgitem.thumbnailPath).exists())) {
                String filename = Utils.getDateTimeFilename();


                String thuumbnailPath = FileAccessor.getVideoPathName().getAbsolutePath() + "/" + filename + ".jpg";
                // Collapses a doubled separator where the folder path and the "/" joined above
                // meet.
                thuumbnailPath = thuumbnailPath.replace("//", "/");
                String userdata = Utils.getSmallVideoString(msgitem.userdata);
                Bitmap bitmap = Utils.stringToBitmap(userdata);
                Utils.saveBitmapToFile(bitmap, thuumbnailPath);
                msgitem.thumbnailPath = thuumbnailPath;
            }
            int myIm = IMStoreService.instance.getMyImNo();
            // Same notice rule as for sending: a notice from the account number held by
            // IMStoreService.instance is neither shown nor saved.
            if(!msgitem.mime.equals("notice") || myIm!=msgitem.sender){
                mDialogMng.onMsg(msgitem);
                mMsgMng.saveMsg(msgitem);
                setLastReceivedMsg(msgitem);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        mImDb.endTransaction();
        mNotifier.notifyGetOfflineMsgs();
    }

    /**
     * Keeps the message with the largest msgid; on a tie the earlier one stays, e.g. ids 5 then 5
     * keep the first, while 5 then 7 switch to the second.
     */
    private void setLastReceivedMsg(IMCommNormalMessage msgitem) {

        if (mLastReceivedMsg == null) {
            mLastReceivedMsg = msgitem;
        } else {
            if (msgitem.msgid > mLastReceivedMsg.msgid) {
                mLastReceivedMsg = msgitem;
            }
        }

    }

    /**
     * Same per-message handling as processOfflineMsgs but without its own transaction, because the
     * flush runnable in IMComm_onNormalMessage already holds one.
     */
    private void processMsg(IMCommNormalMessage msg) {
    	if(msg.sender > 0){
    		msg.senderName = msg.senderName;
    	}
    	if(msg.receiver > 0){
    		msg.receiverName = msg.receiverName;
    	}
    	
        msg.sendingStatus = IMCommNormalMessage.SEND_SUCCESS;
        if (msg.sender == mImNo) {
            msg.readed = true;
        }
        Log.e(TAG, "save=============start");
        if (ContentParser.getMimeType(msg) == ContentParser.MIME_FILE && !"".equals(Utils.getSmallVideoString(msg.userdata))&&
                (StringUtils.isEmpty(msg.thumbnailPath)||!new File(msg.thumbnailPath).exists())) {
            String filename = Utils.getDateTimeFilename();


            String thuumbnailPath = FileAccessor.getVideoPathName().getAbsolutePath() + "/" + filename + ".jpg";
            thuumbnailPath = thuumbnailPath.replace("//", "/");
            String userdata = Utils.getSmallVideoString(msg.userdata);
            Bitmap bitmap = Utils.stringToBitmap(userdata);
            Utils.saveBitmapToFile(bitmap, thuumbnailPath);
            msg.thumbnailPath = thuumbnailPath;
        }
        int myIm = IMStoreService.instance.getMyImNo();
        if(!msg.mime.equals("notice") || myIm!=msg.sender){
            mDialogMng.onMsg(msg);
            mMsgMng.saveMsg(msg);
            setLastReceivedMsg(msg);
        }
        Log.e(TAG, "save=============end");
    }
    
    

    public List<GroupEntity> getGroups() {
        return mGroupMng.getGroups();
    }

    public GroupEntity getGroupInfo(long groupId) {
    	return mGroupMng.getGroupInfo(groupId);
    }

    /**
     * callback may be null. On 200 the local name is set at once and the full group info is then
     * fetched again from the server.
     */
    public void reqSetGroupName(final long groupId, final String name, final IMStoreCallback.SetGroupNameCallback callback) {
        mCommService.setGroupName(groupId, name, new IMCommCallbacks.SetGroupNameCallback()
        {
            @Override
            public void onResult(int result, String errmsg) {
                if (callback != null) {
                    callback.onResult(result, groupId);
                }

                if (result == 200) {
                    mGroupMng.setGroupName(groupId, name);
                    mGroupMng.getGroupInfoFromServerAndSave(groupId);
                }
            }
        });
    }

    /**
     * callback may be null; on 200 only this group's info is fetched again.
     */
    public void reqAddGroupMember(final long groupId, final int[] members, final IMStoreCallback.GroupAddMemberCallback callback) {
        mCommService.addGroupMember(groupId, members, new IMCommCallbacks.AddGroupMemberCallback()
        {
            @Override
            public void onResult(int result, String errmsg) {
            	if(callback!=null){
            		callback.onGroupAddMember(result, groupId);
            	}

                if (result == 200) {
                    mGroupMng.getGroupInfoFromServerAndSave(groupId);
                }
            }
        });
    }
    
    /**
     * callback may be null. On 200 the group is refreshed, unless this account is among the
     * removed members, in which case the whole group list is synced instead.
     */
    public void reqRemoveGroupMember(final long groupId, final int[] members, final IMStoreCallback.GroupRemoveMemberCallback callback) {
        mCommService.removeGroupMember(groupId, members, new IMCommCallbacks.RemoveGroupMemberCallback()
        {
            @Override
            public void onResult(int result, String errmsg) {
            	if(callback!=null){
            		callback.onGroupRemoveMember(result, groupId);
            	}

                if (result == 200) {
                	if(IMUtil.containsValue(members, mImNo)){
                		mGroupMng.startSyncFromServer();//自己被移出群聊时，重新同步群列表
                	}else{
                		mGroupMng.getGroupInfoFromServerAndSave(groupId);
                	}
                }
            }
        });
    }

    /**
     * On 200 the whole group list is synced again, so the deleted group leaves local data that way
     * rather than through a local delete.
     */
    public void reqDeleteGroup(final long groupId, final IMStoreCallback.DeleteGroupCallback callback) {
        mCommService.deleteGroup(groupId, new IMCommCallbacks.DeleteGroupCallback()
        {
            @Override
            public void onResult(int result, String errmsg) {
                if (callback != null) {
                    callback.onResult(result, groupId);
                }

                if (result == 200) {
                    mGroupMng.startSyncFromServer();
                }
            }
        });
    }
    
    /**
     * The local block status changes only on 200 and before callback runs; callback is called
     * without a null check and must not be null.
     */
    public void reqSetGroupBlockStatus(final long groupId, final int blockStatus, final IMStoreCallback.SetGroupBlockStatusCallback callback) {
        mCommService.setGroupBlockStatus(groupId, blockStatus, new IMCommCallbacks.SetGroupBlockStatusCallback()
        {
            @Override
            public void onResult(int result, String errmsg) {
                if(result == 200){                    
                    mGroupMng.setGroupBlockStatus(groupId, blockStatus);
                }
                callback.onResult(result, groupId);
            }
        });
    }
    
    public int getGroupBlockStatus(long groupid){
        return mGroupMng.getGroupBlockStatus(groupid);
    }

    /**
     * callback must not be null; on 200 the new group's info is fetched using the id the server
     * returned.
     */
    public void reqCreateGroup(String name, int[] members, final IMStoreCallback.GroupCreateCallback callback) {
        mCommService.createGroup(name, members, new IMCommCallbacks.CreateGroupCallback()
        {
            @Override
            public void onResult(int result, String errmsg, long groupId) {
                callback.onGroupCreateResult(result, groupId);

                if (result == 200) {
                    mGroupMng.getGroupInfoFromServerAndSave(groupId);
                }
            }
        });
    }


}
