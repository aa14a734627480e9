/*
 * Exposes the message store as a process-wide singleton that forwards calls to an
 * IMStoreServiceImpl it owns. init must run before instance is used: it starts IMCommService,
 * builds the impl and runs its onCreate, and once instance is set, further calls do nothing. Other
 * classes such as the notification service register IMStoreListener objects through addListener
 * and read state such as the last received message or a group's block status back through this
 * class. Apart from the static project name and small adaptations (login's two steps, fixed mime
 * strings, null fileid guards), methods pass their arguments straight through.
 */
package com.welmerex.rtc.service.store;

import android.content.Context;

import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.rtc.service.store.dataobj.DialogKey;
import com.welmerex.rtc.service.store.dataobj.GroupEntity;
import com.welmerex.rtc.service.store.dataobj.RecentDialog;
import com.welmerex.rtc.service.store.dataobj.content.DocumentContent;
import com.welmerex.rtc.service.store.dataobj.content.LocationContent;
import com.welmerex.rtc.service.store.impl.IMStoreServiceImpl;
import com.welmerex.rtc.ui.video.RoundProgressBar;

import java.util.List;

public class IMStoreService {
	
	/**
	 * Null until init; it is assigned before onCreate runs, so code reached from the impl's
	 * onCreate already sees it set.
	 */
	public static IMStoreService instance;
	private IMStoreServiceImpl mImpl;
	/**
	 * Static and independent of init, so it can be set before the store exists.
	 */
	private static String mProjectName;
	
	public static void setProjectName(String name){
		mProjectName = name;
	}
	public static String getProjectName(){
		return  mProjectName;
	}
	
	/**
	 * Order matters: the comm service is initialised first, then the impl is built, then started;
	 * the context of a second call is ignored.
	 */
	public static void init(Context context) {
		if (instance == null) {
			IMCommService.init(context);
			instance = new IMStoreService(context);
			instance.onCreate();
		}
	}
	
	private IMStoreService(Context context) {
		// Only builds the impl; it is not started until init calls onCreate.
		mImpl = new IMStoreServiceImpl(context);
	}
	
	private void onCreate() {
		mImpl.onCreate();
	}

	/**
	 * IMNotificationService compares this with a message's sender to skip the user's own messages.
	 */
	public int getMyImNo() {
		return mImpl.getMyImNo();
	}

	public void setIMServerAddress(String ip, int httpPort, int httpsPort, boolean useHttps) {
		mImpl.setIMServerAddress(ip, httpPort, httpsPort, useHttps);
	}

	public void setContactDelegate(ContactDelegate delegate) {
		mImpl.setContactDelegate(delegate);
	}
	
	/**
	 * Number and secret are handed to the impl first so the following login uses them.
	 */
	public void login(int myImno,String imsec) {
		mImpl.setMyImNo(myImno,imsec);
		mImpl.login();
	}
	
	//get all unreadCount
	public int qureyAllMembersSessionUnreadCount(){
		return mImpl.qureyAllMembersSessionUnreadCount();
	}
	
	public void onAppBecomeForeground() {
		mImpl.onAppBecomeForeground();
	}
	
	public void onAppBecomeBackground() {
		mImpl.onAppBecomeBackground();
	}
	
	public void setMaxSecondsInBackground(int secs) {
		mImpl.setMaxSecondsInBackground(secs);
	}
	
	public String getTmpStorePath() {
		return mImpl.getTmpStorePath();
	}
	public String getImageCachePath(){
		return mImpl.getImageCachePath();
	}
	public String getTmpFilename() {
		return mImpl.getTmpFilename();
	}
	
	public String getMediaStoreUrl(String filename) {
		return mImpl.getMediaStoreUrl(filename);
	}
	
	/**
	 * Forwards to the impl's getLocationUrl despite the different method name.
	 */
	public String getLoactionSoreUri(String filename){
		return mImpl.getLocationUrl(filename);
	}
	
	public String getImageStoreUrl(String filename) {
		return mImpl.getImageStoreUrl(filename);
	}
	
	public String getMediaStorePath(String filename) {
		return mImpl.getMediaStorePath(filename);
	}

	/**
	 * Forwards to the impl's getLocationPath.
	 */
	public String getLocationStorePath(String filename) {
		return mImpl.getLocationPath(filename);
	}
	public String getImageStorePath(String filename){
		return mImpl.getImageStorePath(filename);
	}
	
	public boolean isOnline() {
		return mImpl.isOnline();
	}
	
	public void logout() {
		mImpl.logout();
	}

	public List<RecentDialog> getRecentDialogs() {
		return mImpl.getRecentDialogs();
	}

	/**
	 * Registered listeners get the IMStoreListener callbacks; IMNotificationService registers one
	 * in its constructor.
	 */
	public void addListener(IMStoreListener listener) {
		mImpl.addListener(listener);
	}
	
	public void removeListener(IMStoreListener listener) {
		mImpl.removeListener(listener);
	}

	public List<IMCommNormalMessage> getHistoryMessagesOfDialog(String dialogKey, long maxMsgId) {
		return mImpl.getHistoryMessagesOfDialog(dialogKey, maxMsgId);
	}
	
	//query version
	public List<IMCommNormalMessage> queryIMessageVersionList(String dialogKey, int count, String version){
		return mImpl.queryIMessageVersionList(dialogKey, count, version);
	}
	public List<IMCommNormalMessage> getNewestMessagesOfDialog(String dialogKey, long maxMsgId) {
		return mImpl.getNewestMessagesOfDialog(dialogKey, maxMsgId);
	}
	
	/**
	 * IMNotificationService reads this on each new-message event and posts nothing when it is
	 * null.
	 */
	public IMCommNormalMessage getLastReceivedMsg() {
		return mImpl.getLastReceivedMsg();
	}
	
	public void removeUnUnsedDialog() {
		mImpl.removeUnUnsedDialog();
	}
	
	public void removeDialog(String dialogKey) {
		mImpl.removeDialog(dialogKey);
	}
	
	public String checkSendMsgCondition(Context context) {
		return mImpl.checkSendMsgCondition(context);
	}
	
	//create Notice
	public IMCommNormalMessage sendNoticeToUser(DialogKey destImUser, String txt, String receiverName,String useData,String groupName) {
		// Same impl call as the text overload below, differing only in passing the mime string
		// "notice" instead of "txt".
		return mImpl.sendTextMessageToUser(destImUser, "notice",txt,receiverName,useData,groupName);
	}
	/**
	 * Takes an already built message, while the other overload builds one from a DialogKey and
	 * text and returns it.
	 */
	public void sendTextMessageToUser(IMCommNormalMessage msg) {
		mImpl.sendTextMessageToUser(msg);
	}
	
	public IMCommNormalMessage sendTextMessageToUser(DialogKey destImUser, String txt, String receiverName,String useData,String groupName) {
		return mImpl.sendTextMessageToUser(destImUser, "txt",txt,receiverName,useData,groupName);
	}
	
	public IMCommNormalMessage sendMessage_ShortVideo(DialogKey destImUser, String fileName, String thumbnailName, String receiver) {
		return mImpl.sendShortVideoMessage(destImUser, fileName, thumbnailName, receiver);
	}
	
	public void updateMessage(IMCommNormalMessage msg) {
		mImpl.updateMessage(msg);
	}
	
	public IMCommNormalMessage sendImageFileToUser(DialogKey destImUser, String imageFilename, String receiver) {
		return mImpl.sendImageFileToUser(destImUser, imageFilename, receiver);
	}
	
	/**
	 * 发送文件，自定义消息类型,需要自定义格式消息格式，放在UserData字段
	 * @param msg 消息体
	 * @param fileName 文件
	 * @param mime  自定义消息类型
	 */
	public void sendSmallFile(IMCommNormalMessage msg,String fileName,String mime){
		// The mime string is passed through unchanged; the custom format lives in the message's
		// userdata.
		mImpl.sendSmallFile(msg, fileName, mime);
	}
	/**
	 * 发送位置消息
	 * @param destImUser 接收者
	 * @param location 位置
	 * @param thumbnailName 缩略图
	 * @param receiver 接收者姓名
	 */
	public IMCommNormalMessage sendLocationToUser(DialogKey destImUser, LocationContent location, String thumbnailName, String receiver){
		return mImpl.sendLocationToUser(destImUser, location, thumbnailName, receiver);
	}
	
	
	public IMCommNormalMessage sendVoiceFileToUser(DialogKey destImUser, int voiceLen, String voiceFilename, String receiver) {
		return mImpl.sendVoiceFileToUser(destImUser, voiceLen, voiceFilename, receiver);
	}
	
	
	public IMCommNormalMessage sendDocumentToUser(DialogKey destImUser, String filename, String thumbnailName, String receiver, String userData) {
		return mImpl.sendDocumentToUser(destImUser, filename, thumbnailName, receiver, userData);
	}
	
	public void sendDocumentMessage(DocumentContent doc, IMCommNormalMessage msg, String rawfile) {
		mImpl.sendDocumentMessage(doc, msg, rawfile);
	}
	
	public DocumentTransferStatus getDocTransferStatus(String docid) {
		return mImpl.getDocTransferStatus(docid);
	}
	
	/**
	 * Media and image downloads share one signature but go to different impl methods; the
	 * callback's onFinished receives rst and the file name.
	 */
	public void downloadMedia(String mediaid, long mediasize, String userData, IMStoreCallback.DownloadCallback callback) {
		mImpl.downloadMedia(mediaid, mediasize, userData, callback);
	}
	
	public void downloadImage(String mediaid, long mediasize, String userData, IMStoreCallback.DownloadCallback callback) {
		mImpl.downloadImage(mediaid, mediasize, userData, callback);
	}

	public void downloadDocument(DocumentContent doc, DocumentDownloadListener downloadListener) {
		// With a null fileid nothing happens and the listener is never called, so a caller waiting
		// on it gets no result; a null doc throws NullPointerException.
		if (doc.fileid != null)
			mImpl.downloadDocument(doc, downloadListener);
	}
	/**
	 * 下载视频文件
	 * @param doc 视频文件
	 * @param progressBar 下载进度
	 * @param downloadListener 从服务器下载完毕，监听 
	 */
	public void downloadVideoDocument(DocumentContent doc,RoundProgressBar progressBar,DocumentDownloadListener downloadListener){
		// Same null fileid guard as downloadDocument; the progress bar is handed to the impl
		// untouched.
		if(doc.fileid != null)
			mImpl.downloadVideoDocument(doc, progressBar, downloadListener);
	}
	
	public void cancelDownloadDocument(DocumentContent doc) {
		mImpl.cancelDownloadDocument(doc);
	}
	
	public void cancelUploadDocument(DocumentContent doc) {
		mImpl.cancelUploadDocument(doc);
	}
	
	/**
	 * Marks one message by id, while setDialogReaded below marks a whole session by its key.
	 */
	public void setMsgReaded(final long id) {
		mImpl.setMsgReaded(id);
	}

	public void setDialogReaded(final String sessionKey) {
		mImpl.setDialogReaded(sessionKey);
	}
	
	public List<GroupEntity> getGroups() {
		return mImpl.getGroups();
	}
	
	/**
	 * The outcome is reported through the callback's onGroupCreateResult with rst and the group
	 * id.
	 */
	public void reqCreateGroup(final String name, int[] imnos, IMStoreCallback.GroupCreateCallback callback) {
		mImpl.reqCreateGroup(name, imnos, callback);
	}
	
	public GroupEntity getGroupInfo(final long gid) {
		return mImpl.getGroupInfo(gid);
	}
	
	public void reqSetGroupName(final long gid, final String name, IMStoreCallback.SetGroupNameCallback callback) {
		mImpl.reqSetGroupName(gid, name, callback);
	}
	
	public void reqAddGroupMember(final long gid, int[] imnos, IMStoreCallback.GroupAddMemberCallback callback) {
		mImpl.reqAddGroupMember(gid, imnos, callback);
	}
	
	public void reqRemoveGroupMember(final long gid, final int[] imnos, IMStoreCallback.GroupRemoveMemberCallback callback) {
		mImpl.reqRemoveGroupMember(gid, imnos, callback);
	}
	
	public void reqDeleteGroup(long gid, IMStoreCallback.DeleteGroupCallback callback) {
		mImpl.reqDeleteGroup(gid, callback);
	}
	
	/**
	 * The status written here is what getGroupBlockStatus returns and what IMNotificationService
	 * checks before notifying.
	 */
	public void reqSetGroupBlockStatus(final long gid, int status, IMStoreCallback.SetGroupBlockStatusCallback callback) {
		mImpl.reqSetGroupBlockStatus(gid, status, callback);
	}
	
	/**
	 * OnlyReceive and DoNotReceive make IMNotificationService skip notifications for that group.
	 */
	public int getGroupBlockStatus(final long gid) {
		return mImpl.getGroupBlockStatus(gid);
	}
	
	/**
	 * Results come back through the callback as an error code string and two int arrays of numbers
	 * and statuses.
	 */
	public void getOnlineStatus(final int[] imnos, IMStoreCallback.GetOnlineStatusCallback callback) {
		mImpl.getOnlineStatus(imnos, callback);
	}
	
	/**
	 * 获取群组信息
	 * @param groupInfo
	 */
	public void getGroupInfoFromServerAndSave_onGetGroupInfoFromServer(IMCommCallbacks.GroupInfo groupInfo){
		// Hands a GroupInfo from the comm layer to the impl for storing.
		mImpl.getGroupInfoFromServerAndSave_onGetGroupInfoFromServer(groupInfo);
	}
	
	/**
	 * 删除某个会话的一条消息
	 * @param dialogId
	 * @param msgId
	 */
	public void delSingleMsg(DialogKey dialogId,long msgId){
		// Forwards the dialog key and message id to the impl's delMessage.
		mImpl.delMessage(dialogId, msgId);
	}
}
