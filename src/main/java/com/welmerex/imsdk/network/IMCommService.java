/*
 * Process-wide facade for the messaging SDK. init creates a single instance that owns the HTTP,
 * websocket, message, group, status and transfer helpers, and release clears it. The server
 * address and credentials come first, because the API and websocket URLs are built from them;
 * login then opens the websocket. Request methods post work onto one background HandlerThread, so
 * those requests run one at a time in posting order. iothread_sendApiRequest and the upload and
 * download calls instead invoke their helpers directly on the caller's thread. The send and
 * receive timestamps are volatile because the background thread writes them while other threads
 * read them.
 */
package com.welmerex.imsdk.network;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.welmerex.common.components.httpclient.OkHttpClient;
import com.welmerex.imsdk.network.impl.ApiResponse;
import com.welmerex.imsdk.network.impl.DocDownloadImpl;
import com.welmerex.imsdk.network.impl.DocUploadImpl;
import com.welmerex.imsdk.network.impl.DownloadThreadMng;
import com.welmerex.imsdk.network.impl.GroupApiImpl;
import com.welmerex.imsdk.network.impl.HttpClientImpl;
import com.welmerex.imsdk.network.impl.MediaDownloadImpl;
import com.welmerex.imsdk.network.impl.MediaUploadImpl;
import com.welmerex.imsdk.network.impl.MsgApiImpl;
import com.welmerex.imsdk.network.impl.StatusApiImpl;
import com.welmerex.imsdk.network.impl.WebsocketImpl;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class IMCommService {
	private static final String TAG = "IMCommService";

	/**
	 * Null until init and again after release; callers reach the service through this field.
	 */
	public static IMCommService instance;

	/**
	 * Creates the instance only on the first call. Later calls keep the existing instance and
	 * ignore the new context, and the result is always true.
	 */
	public static boolean init(Context context) {
		if (instance == null) {
			instance = new IMCommService(context);
		}
		return true;
	}
	
	/**
	 * Returns false when nothing was initialised. Otherwise it runs onDestroy and drops the
	 * instance, so a later init builds a new one.
	 */
	public static boolean release() {
		if (instance == null) {
			return false;
		}
		instance.onDestroy();
		instance = null;
		return true;
	}

	public String getSDKVersion() {
		return "1.0.0";
	}

	// ------------------ private data ----------------
	private Context mContext;

	private Handler mUIHandler;
	private Handler mBackgroundHandler;
    HandlerThread mBackgroundThread;

	private int mUserId;
	private String mUserSec;

	private String mImServerIp;
	private int mImServerPort;
	private int mImServerSSLPort;
	private boolean mImServerUseSSL;
	private IMCommEventListener mListener;

	private WebsocketImpl mWebsocketImpl;
	private MsgApiImpl mMsgApiImpl;
	private GroupApiImpl mGroupApiImpl;
	private StatusApiImpl mStatusApiImpl;
	private HttpClientImpl mHttpImpl;

	private volatile long mLastReceiveMsgTimestamp; // 上次收到消息的时间戳
	private volatile long mLastSendMsgTimestamp; // 上次发送消息的时间戳

	private MediaUploadImpl mUploadImpl;
	private MediaDownloadImpl mDownloadImpl;
	
	private DocUploadImpl mDocUploadImpl;
	private DocDownloadImpl mDocDownloadImpl;

	private DownloadThreadMng mDownloadThreadMng;


	private IMCommService(Context context) {	
		mContext = context;
		onCreate();
	}
	
	private void onCreate() {
		// new Handler() binds to the Looper of the thread running init, so init must run on a
		// thread that has one; runOnUI later posts to that same thread.
		mUIHandler = new Handler();
		
		// One dedicated thread runs all posted requests in order. It is started before its Looper
		// is read, because getLooper returns null for a thread that is not alive.
		mBackgroundThread = new HandlerThread("IMBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());

		// The download thread manager is initialised here, before getDownloadThreadMng can hand it
		// out.
		mDownloadThreadMng = new DownloadThreadMng();
		mDownloadThreadMng.init();

		mHttpImpl = new HttpClientImpl();
		mMsgApiImpl = new MsgApiImpl();
		mGroupApiImpl = new GroupApiImpl();
		mStatusApiImpl = new StatusApiImpl();
		mWebsocketImpl = new WebsocketImpl();
		mUploadImpl = new MediaUploadImpl();
		mDownloadImpl = new MediaDownloadImpl();
		mDocUploadImpl = new DocUploadImpl();
		mDocDownloadImpl = new DocDownloadImpl();
	}
	
	private void onDestroy() {
		
	}

	public Context getContext() {
		return mContext;
	}

	// -------------- 以下是设置参数类的API --------------

	private TrustManager[] mSSLTrustManager;

	/**
	 * Loads the trust store once and caches the resulting trust managers. It first tries a BKS
	 * store from the clienttrust.bks1 asset; any Throwable there switches to the platform default
	 * keystore type and the clienttrust.bks asset. Any exception after that, including a failed
	 * fallback, returns null and leaves the cache empty, so the next call tries again.
	 */
	public TrustManager[] getSSLTrustManager(){
		if(mSSLTrustManager != null){
			return mSSLTrustManager;
		}
		try {
			KeyStore clientTrustKeyStore;
			try{
				clientTrustKeyStore = KeyStore.getInstance("BKS");
				InputStream inputReader = mContext.getResources().getAssets().open("clienttrust.bks1");
				// The stream is closed in finally, whether or not load succeeds.
				try {
					clientTrustKeyStore.load(inputReader,"clienttrust".toCharArray());
				} finally {
					inputReader.close();
				}
			}catch (Throwable e){
				// bks1 加载失败时改用默认类型的 bks 信任库
				Log.d("WebsocketClient", "android keystor bks1 not work, try bks");
				clientTrustKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				InputStream inputReader = mContext.getResources().getAssets().open("clienttrust.bks");
				try {
					clientTrustKeyStore.load(inputReader,"clienttrust".toCharArray());
				} finally {
					inputReader.close();
				}
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(clientTrustKeyStore);
			mSSLTrustManager = tmf.getTrustManagers();
			return mSSLTrustManager;
		}catch (Exception e){

		}
		return null;
	}

	/**
	 * Stores the address used by both URL builders. When the server uses TLS, the trust managers
	 * from getSSLTrustManager are passed to OkHttpClient, and these may be null.
	 */
	public void setIMServerAddress(String ip, int port, int ssl_port, boolean server_support_https) {
		mImServerIp = ip;
		mImServerPort = port;
		mImServerSSLPort = ssl_port;
		mImServerUseSSL = server_support_https;

		if(server_support_https) {
			OkHttpClient.setTrustManager(getSSLTrustManager());
		}
	}
	
	public String getIMServerApiUrl() {
		// Uses the SSL port with https and the plain port with http. For example, ip h with SSL on
		// and ssl_port 8443 yields scheme https, host h and port 8443.
		return mImServerUseSSL ? "https://" + mImServerIp + ":" + mImServerSSLPort : "http://" + mImServerIp + ":" + mImServerPort;
	}
	
	public String getIMServerWebsocketUrl() {
		// Puts the current user id and token into the query together with dev=1, so the URL
		// reflects whatever login last stored. Called before login, it gives id 0, and the token
		// part reads null.
		return mImServerUseSSL ? "wss://" + mImServerIp + ":" + mImServerSSLPort + "/websocket?user=" + mUserId + "&sec=" + mUserSec +"&dev=1" : "ws://" + mImServerIp + ":" + mImServerPort + "/websocket?user=" + mUserId + "&sec=" + mUserSec + "&dev=1";
	}


	/**
	 * Call after init. The listener is both kept here and handed to the websocket helper.
	 */
	public void setEventListener(IMCommEventListener listener) {
		mListener = listener;
		mWebsocketImpl.setListener(mListener);
	}

	// ---------------  以下是登录/登出相关接口 ------------------
	public void login(int userId, String token) {
		// Credentials are stored before the URL is built, because getIMServerWebsocketUrl reads
		// them.
		mUserId = userId;
		mUserSec = token;
		mWebsocketImpl.connectTo(getIMServerWebsocketUrl());
		// Both activity timestamps restart at 0 for the new connection.
		mLastSendMsgTimestamp = 0;
		mLastReceiveMsgTimestamp = 0;
	}

	/**
	 * Reconnects with the id and token kept from the last login.
	 */
	public void reConnect() {
		mWebsocketImpl.connectTo(getIMServerWebsocketUrl());
		mLastSendMsgTimestamp = 0;
		mLastReceiveMsgTimestamp = 0;
	}

	public boolean isWebsocketConnected(){
		return mWebsocketImpl.isConnected();
	}

	public boolean isWebsocketConnecting(){
		return mWebsocketImpl.isConnecting();
	}

	public void logout(Handler logoutHandler) {
		Log.d(TAG,"logout");
		// The shared HTTP client state is released before the websocket is closed; logoutHandler
		// goes to the websocket close.
		OkHttpClient.release();
		mWebsocketImpl.close(logoutHandler);
		mLastSendMsgTimestamp = 0;
		mLastReceiveMsgTimestamp = 0;
	}

	public void sendHeartbeat() {
		// Any exception from the websocket send is printed and swallowed, so callers never see a
		// failure here.
		try {
			mWebsocketImpl.sendHeartbeat();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getUserId() {
		return mUserId;
	}

	public String getUserSec() {
		return mUserSec;
	}

	public DownloadThreadMng getDownloadThreadMng(){
		return mDownloadThreadMng;
	}

	// -----------------  以下是IM消息相关接口 ----------------
	public String uploadMedia(String filepath, IMCommUploadListener listener) {
		return mUploadImpl.uploadFile(filepath, listener);
	}
	
	public String downloadMedia(String fileId, long filesize,String[] slices, String storeFilepath, IMCommDownloadListener listener) {
		return mDownloadImpl.downloadFile(fileId, filesize, slices, storeFilepath, listener);
	}
	
	public String uploadDocument(String fileId, String filepath, IMCommUploadListener listener) {
		return mDocUploadImpl.uploadFile(fileId, filepath, listener);
	}

	public void cancelDocUpload(String fileId){
		mDocUploadImpl.cancelUpload(fileId);
	}
	
	public String downloadDocument(String fileId, long filesize, int sliceCount, String storeFilepath, IMCommDownloadListener listener) {
		return mDocDownloadImpl.downloadFile(fileId, filesize, sliceCount, storeFilepath, listener);
	}

	public void cancelDocDownload(String fileId){
		mDocDownloadImpl.cancelDownload(fileId);
	}


	public void runOnUI(Runnable run) {
		mUIHandler.post(run);
	}

	/**
	 * Runs synchronously on the calling thread; unlike the request methods below, it is not posted
	 * to the background thread.
	 */
	public ApiResponse iothread_sendApiRequest(String api, String requeststr) {
		return mHttpImpl.sendApiRequest(api, requeststr);
	}

	public void sendMsg(final IMCommNormalMessage msg, final IMCommCallbacks.SendMsgCallback callback) {
		mBackgroundHandler.post(new Runnable() {
			public void run() {
				mMsgApiImpl.sendMsg(msg, callback);
				// The send timestamp is set after sendMsg returns, whatever result that call
				// reports to the callback.
				mLastSendMsgTimestamp = System.currentTimeMillis();
			}
		});
	}

	public void setLastReceiveMsgTimestamp() {
		// Stores the current wall-clock time in milliseconds as the last receive time.
		mLastReceiveMsgTimestamp = System.currentTimeMillis();
	}

	public long getLastReceiveMsgTimestamp() {
		return mLastReceiveMsgTimestamp;
	}

	public long getLastSendMsgTimestamp() {
		return mLastSendMsgTimestamp;
	}
	
	/**
	 * Like every request method below, this posts to the background thread and passes the callback
	 * to the helper unchanged.
	 */
	public void getOfflineMsgs(final long max_msgid, final IMCommCallbacks.GetOfflineMsgsCallback callback) {
		mBackgroundHandler.post(new Runnable() {
			public void run() {
				mMsgApiImpl.getOfflineMsgs(max_msgid, callback);
			}
		});
	}
	
	public void setMsgReaded(final long[] msgids, final IMCommCallbacks.SetMsgReadedCallback callback) {
		mBackgroundHandler.post(new Runnable() {
			public void run() {
				mMsgApiImpl.setMsgReaded(msgids, callback);
			}
		});
	}

	public void createGroup(final String name, final int[] members, final IMCommCallbacks.CreateGroupCallback callback) {
		mBackgroundHandler.post(new Runnable() {
			public void run() {
				mGroupApiImpl.createGroup(name, members, callback);
			}
		});
	}

	public void deleteGroup(final long groupId, final IMCommCallbacks.DeleteGroupCallback callback) {
		mBackgroundHandler.post(new Runnable() {
			public void run() {
				mGroupApiImpl.deleteGroup(groupId, callback);
			}
		});
	}

	public void setGroupName(final long groupId, final String name, final IMCommCallbacks.SetGroupNameCallback callback) {
		mBackgroundHandler.post(new Runnable() {
			public void run() {
				mGroupApiImpl.setGroupName(groupId, name, callback);
			}
		});
	}

	public void addGroupMember(final long groupId, final int[] members, final IMCommCallbacks.AddGroupMemberCallback callback) {
		mBackgroundHandler.post(new Runnable() {
			public void run() {
				mGroupApiImpl.addGroupMember(groupId, members, callback);
			}
		});
	}

	public void removeGroupMember(final long groupId, final int[] members, final IMCommCallbacks.RemoveGroupMemberCallback callback) {
		mBackgroundHandler.post(new Runnable() {
			public void run() {
				mGroupApiImpl.removeGroupMember(groupId, members, callback);
			}
		});
	}

	public void setGroupBlockStatus(final long groupId, final int block_status, final IMCommCallbacks.SetGroupBlockStatusCallback callback) {
		mBackgroundHandler.post(new Runnable() {
			public void run() {
				mGroupApiImpl.setGroupBlockStatus(groupId, block_status, callback);
			}
		});
	}

	public void getGroupInfo(final long groupId, final IMCommCallbacks.GetGroupInfoCallback callback) {
		mBackgroundHandler.post(new Runnable() {
			public void run() {
				mGroupApiImpl.getGroupInfo(groupId, callback);
			}
		});
	}

	public void groupExists(final long groupId, final IMCommCallbacks.GroupExistsCallback callback) {
		mBackgroundHandler.post(new Runnable() {
			public void run() {
				mGroupApiImpl.groupExists(groupId, callback);
			}
		});
	}

	public void getGroups(final IMCommCallbacks.GetGroupsCallback callback) {
		mBackgroundHandler.post(new Runnable() {
			public void run() {
				mGroupApiImpl.getGroups(callback);
			}
		});
	}

	public void getOnlineStatus(final int[] ids, final IMCommCallbacks.GetOnlineStatusCallback callback) {
		mBackgroundHandler.post(new Runnable() {
			public void run() {
				mStatusApiImpl.getOnlineStatus(ids, callback);
			}
		});
	}

	/**
	 * The receiver and the boolean typing flag are handed to the status helper on the background
	 * thread.
	 */
	public void sendInputStatus(final int receiver, final boolean isInputing, final IMCommCallbacks.InputStatusCallback callback) {
		mBackgroundHandler.post(new Runnable() {
			public void run() {
				mStatusApiImpl.sendInputStatus(receiver, isInputing, callback);
			}
		});
	}
}
