/*
 * Keeps the local inbox in t_inbox: saving, paging through a dialog, deleting, and updating send
 * state and local sequence. Read marks are buffered: setMsgReaded queues ids, and onTimer writes
 * them to t_inbox in one transaction and then reports them to the comm service. Until that flush,
 * row2msg and packageMessage show queued ids as read. Offline sync asks the server for messages
 * above the larger of the inbox maximum and the t_sequence mark. removeMsgsInDialog raises that
 * mark before deleting, so removed ids are not fetched again.
 */
package com.welmerex.rtc.service.store.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.util.LruCache;

import com.welmerex.common.components.db.TableRow;
import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.rtc.service.store.dataobj.DialogKey;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.rtc.ui.widget.msg.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MsgManager {
	IMStoreServiceImpl mImpl;
	static final String TAG = "MsgManager";
	/**
	 * Ids marked read but not yet written to the database; onTimer empties it after each flush.
	 */
	private HashMap<Long,Boolean> mReadedMsg_Modify =new HashMap<Long, Boolean>();
	/**
	 * With the default size of 1 per entry, this holds up to 10240 ids that were ever marked. It
	 * stops an id from being queued again after its flush, until the id is evicted.
	 */
	private LruCache<Long,Boolean> mReadedMsg_Cache = new LruCache<Long,Boolean>(10*1024);
	MsgManager(IMStoreServiceImpl impl){
		mImpl = impl;
	}
	long getLocalMaxMsgId(){
		// Starting from 0 means the result is never below 0. Example: inbox max 500 and sequence
		// mark 800 (rows deleted) gives 800.
		long maxId=0;
		TableRow row = mImpl.mImDb.queryRow("SELECT max(msgid) as mx FROM t_inbox");
		if(row!=null){
			long i = row.getLong("mx");
			maxId = Math.max(i, maxId);
		}
		row = mImpl.mImDb.queryRow("SELECT seqvalue FROM t_sequence WHERE seqtype=1");
		if(row!=null){
			long i = row.getLong("seqvalue");
			maxId = Math.max(i, maxId);
		}
		return maxId;
	}
	/**
	 * Raises the sequence row to the current inbox maximum (it never lowers it), so the mark
	 * survives later deletions.
	 */
	void updateLocalMaxMsgId(){
		TableRow row = mImpl.mImDb.queryRow("SELECT max(msgid) as mx FROM t_inbox");
		if(row!=null){
			// getLocalMaxMsgId already includes the current mark, so i is never below it; with
			// inbox max 300 and mark 800, 800 is written back unchanged.
			long i = Math.max(row.getLong("mx"), getLocalMaxMsgId());
			mImpl.mImDb.update("UPDATE t_sequence SET seqvalue=? WHERE seqtype=1", i);
		}
	}
	void setMsgReaded(long msgId){
		// A cache hit means the id was already queued or flushed, so repeated calls for one
		// message queue it only once.
		if(mReadedMsg_Cache.get(msgId)==null){
			mReadedMsg_Modify.put(msgId,true);
			mReadedMsg_Cache.put(msgId, true);
		}
	}
	void onTimer(){
		if(!mReadedMsg_Modify.isEmpty()){
			
			long msgids[] = new long[mReadedMsg_Modify.size()];
			int i=0;
			
			// All queued ids are written inside one transaction rather than one commit per row.
			mImpl.mImDb.beginTransaction();
			for(long msgid : mReadedMsg_Modify.keySet()){
				mImpl.mImDb.update("UPDATE t_inbox SET readed=1 WHERE msgid=?",msgid);
				msgids[i++] = msgid;
			}
			mImpl.mImDb.endTransaction();
			mImpl.mCommService.setMsgReaded(msgids, new IMCommCallbacks.SetMsgReadedCallback() {
				@Override
				public void onResult(int result, String msg) {
				}
			});
			
			// The queue is cleared right after the request is issued, without waiting for the
			// callback result.
			mReadedMsg_Modify.clear();
		}
	}
	void syncOfflineMsg(){
		// The request starts above the higher of the inbox maximum and the sequence mark, so ids
		// deleted locally are not downloaded again.
		long localMaxMsgId = getLocalMaxMsgId();
		mImpl.mCommService.getOfflineMsgs(localMaxMsgId, new IMCommCallbacks.GetOfflineMsgsCallback() {
			@Override
			public void onResult(int result, String msg, List<IMCommNormalMessage> offline_msgs) {
				// Only a 200 result with a non-empty list is processed; messages whose sender is
				// the local user arrive marked as read.
				if(result==200 && offline_msgs !=null && !offline_msgs.isEmpty()){
					for(int i=0;i<offline_msgs.size();i++){
						if(offline_msgs.get(i).sender==mImpl.mImNo){
							offline_msgs.get(i).readed=true;
						}
					}
					processOfflineMsgs(offline_msgs);
				}
			}
		});
	}
	private void processOfflineMsgs(List<IMCommNormalMessage> offline_msgs) {
		// A single message needs no ordering, so sorting runs only for two or more.
		if(offline_msgs.size()>1){
			IMCommNormalMessage.sort(offline_msgs);
		}
		mImpl.processOfflineMsgs(offline_msgs);
	}
	/**
	 * Builds a message from a full-row cursor, including the state column, which row2msg never
	 * reads.
	 */
	private IMCommNormalMessage packageMessage(Cursor cursor){
		IMCommNormalMessage msg = new IMCommNormalMessage();
		long id = cursor.getLong(cursor.getColumnIndex(IMessageColumn.MESSAGE_ID));
		msg.msgid = id;
		msg.localseq = cursor.getLong(cursor.getColumnIndex(IMessageColumn.LOCAL_SEQ));
		msg.sender = cursor.getInt(cursor.getColumnIndex(IMessageColumn.SENDER));
		String name = msg.senderName;
		if(name==null){
			name= cursor.getString(cursor.getColumnIndex(IMessageColumn.SENDER_NAME));
			msg.senderName=name;
		}
		msg.receiver = cursor.getInt(cursor.getColumnIndex(IMessageColumn.RECEIVER));
		name = msg.receiverName;
		if (name == null) {
			name = cursor.getString(cursor.getColumnIndex(IMessageColumn.RECEIVER_NAME));
		}
		msg.receiverName =name;
		msg.group = cursor.getLong(cursor.getColumnIndex(IMessageColumn.GROUPID));
		msg.groupName = cursor.getString(cursor.getColumnIndex(IMessageColumn.GROUP_NAME));
		msg.time = cursor.getInt(cursor.getColumnIndex(IMessageColumn.TIME));
		msg.mime = cursor.getString(cursor.getColumnIndex(IMessageColumn.MIME));
		msg.content = cursor.getString(cursor.getColumnIndex(IMessageColumn.CONTENT));
		msg.userdata = cursor.getString(cursor.getColumnIndex(IMessageColumn.USERDATA));
		msg.thumbnailPath = cursor.getString(cursor.getColumnIndex(IMessageColumn.THUMBNAILPATH));
		msg.localpath = cursor.getString(cursor.getColumnIndex(IMessageColumn.LOCALPATH));
		msg.readed = cursor.getInt(cursor.getColumnIndex(IMessageColumn.READED))==1;
		// An id still waiting in the flush queue is reported as read even though its row still
		// stores 0.
		if(!msg.readed && mReadedMsg_Modify.containsKey(msg.msgid)){
			msg.readed=true;
		}
		msg.sendingStatus = cursor.getInt(cursor.getColumnIndex(IMessageColumn.SEND_STATUS));
		
		return msg;
	}
	/**
	 * Used with the SELECT lists below, which leave out state, so sendingStatus is not read here.
	 */
	IMCommNormalMessage row2msg(TableRow row){
		IMCommNormalMessage msg = new IMCommNormalMessage();
		msg.msgid = row.getLong(IMessageColumn.MESSAGE_ID);
		msg.localseq = row.getLong(IMessageColumn.LOCAL_SEQ);
		msg.sender = row.getInt(IMessageColumn.SENDER);
		String name = msg.senderName;
		if(name==null){
			name= row.getString(IMessageColumn.SENDER_NAME);
			msg.senderName=name;
		}
		msg.receiver = row.getInt(IMessageColumn.RECEIVER);
		name = msg.receiverName;
		if (name == null) {
			name = row.getString(IMessageColumn.RECEIVER_NAME);
		}
		msg.receiverName =name;
		msg.group = row.getLong(IMessageColumn.GROUPID);
		msg.groupName = row.getString(IMessageColumn.GROUP_NAME);
		msg.time = row.getInt(IMessageColumn.TIME);
		msg.mime = row.getString(IMessageColumn.MIME);
		msg.content = row.getString(IMessageColumn.CONTENT);
		msg.userdata = row.getString(IMessageColumn.USERDATA);
		msg.thumbnailPath = row.getString(IMessageColumn.THUMBNAILPATH);
		msg.localpath = row.getString(IMessageColumn.LOCALPATH);
		msg.readed = row.getInt(IMessageColumn.READED)==1;
		if(!msg.readed && mReadedMsg_Modify.containsKey(msg.msgid)){
			msg.readed=true;
		}
		return msg;
	}
	/**
	 * Column names of t_inbox; SEND_STATUS maps to the column named state.
	 */
	public class IMessageColumn {
		public static final String MESSAGE_ID = "msgid";
		public static final String LOCAL_SEQ = "localseq";
		public static final String MESSAGE_TYPE = "msgtype";
		public static final String DLG_KEY = "dlg_key";
		public static final String SENDER = "sender";
		public static final String SENDER_NAME = "sender_name";
		public static final String RECEIVER = "receiver";
		public static final String RECEIVER_NAME = "receiver_name";
		public static final String GROUPID = "groupid";
		public static final String GROUP_NAME = "group_name";
		public static final String TIME = "time";
		public static final String MIME = "mime";
		public static final String CONTENT = "content";
		public static final String USERDATA = "userdata";
		public static final String THUMBNAILPATH = "thumbnailPath";
		public static final String LOCALPATH = "localpath";
		public static final String READED = "readed";
		public static final String SEND_STATUS = "state";
	}
	public static final String TABLES_NAME_T_INBOX = "t_inbox";
	List<IMCommNormalMessage> getHistoryMessagesOfDialog(String dialogKey,long minMsgId){
		// Descending order with LIMIT 256 keeps the messages just below minMsgId; with minMsgId
		// 1000 that is msgid 999 down to 744 at most, which are then sorted.
		List<TableRow> rows = mImpl.mImDb.queryMultiRows("SELECT msgid,localseq,msgtype,dlg_key,sender,sender_name,receiver,receiver_name,groupid,group_name,time,mime,content,userdata,thumbnailPath,localpath,readed FROM t_inbox WHERE dlg_key=? AND msgid<? ORDER BY msgid DESC LIMIT 256", dialogKey,minMsgId);
		List<IMCommNormalMessage> result = new ArrayList<IMCommNormalMessage>(rows.size()+1);
		for(TableRow row:rows){
			IMCommNormalMessage msg = row2msg(row);
			result.add(msg);
		}
		IMCommNormalMessage.sort(result);
		return result;
	}
	
	List<IMCommNormalMessage> getNewestMessagesOfDialog(String dialogKey,long maxMsgId){
		// Ascending order with LIMIT 1024 keeps the messages right after maxMsgId; the method
		// returns up to 1024 of them, sorted.
		List<TableRow> rows = mImpl.mImDb.queryMultiRows("SELECT msgid,localseq,msgtype,dlg_key,sender,sender_name,receiver,receiver_name,groupid,group_name,time,mime,content,userdata,thumbnailPath,localpath,readed FROM t_inbox WHERE dlg_key=? AND msgid>? ORDER BY msgid LIMIT 1024", dialogKey,maxMsgId);
		List<IMCommNormalMessage> result = new ArrayList<IMCommNormalMessage>(rows.size()+1);
		for(TableRow row:rows){
			IMCommNormalMessage msg = row2msg(row);
			result.add(msg);
		}
		IMCommNormalMessage.sort(result);
		return result;
	}
	public List<IMCommNormalMessage> queryIMessageVersionList(
			String dialogKey, int num,String version){
		List<IMCommNormalMessage> imList = null;
		//模拟分页实现，先查第一页,之后根据时间区间取
		Cursor cursor = null;
		StringBuffer sb = new StringBuffer();
		List<String> args = new ArrayList<String>();
		// An empty, null or "0" version means the first page, with no time bound; otherwise only
		// rows with time below the version value match.
		if(version==null||version.equals("")||version.equals("0")){
			sb.append("1=1");
		}
		else{
			sb.append(IMessageColumn.TIME+" < ?");
			args.add(version);
		}
		sb.append(" and "+IMessageColumn.DLG_KEY+" = ?");
		args.add(String.valueOf(dialogKey));
		try {
			cursor = mImpl.mImDb.getDb().query(false, TABLES_NAME_T_INBOX,
					null, sb.toString(), args.toArray(new String[args.size()]), null, null,IMessageColumn.MESSAGE_ID+" desc",num==0?null:String.valueOf(num));
			if (cursor != null) {
				// An empty result returns null rather than an empty list, so callers must check
				// for null.
				if(cursor.getCount()==0)
					return null;
				imList = new ArrayList<IMCommNormalMessage>();
				while(cursor.moveToNext()){
					IMCommNormalMessage im = packageMessage(cursor);
					// to avod IMCommMessage is null
					if(im != null){
						// Rows arrive newest first, so inserting each at index 0 yields ascending
						// msgid order; with num 20 the list ends with the newest of those 20.
						imList.add(0,im);
					}
				}
				return imList;
			}
		} catch (Exception e) {
			LogUtil.e(TAG+" "+e.toString());
			e.printStackTrace();
		}
		finally
		{
			if(cursor!=null)
				cursor.close();
		}
		// messages read before a failure are still returned
		return imList;
	}
	void delMessage(DialogKey key, long msgid) {
		LogUtil.d(TAG, "[delMessage] msgid = "+msgid);
		// The row is matched by msgid alone, whatever dialog it belongs to.
		mImpl.mImDb.delete(TABLES_NAME_T_INBOX,  
				IMessageColumn.MESSAGE_ID+"="+"'"+msgid+"'", null);
	}
	void removeMsgsInDialog(String dialogKey){
		// Raising the mark first keeps the deleted ids at or below the offline sync threshold.
		updateLocalMaxMsgId();
		for (int i = 0; i < 100; ++i) {
			// Each round deletes at most 1000 rows chosen by rowid, and up to 100 rounds run. The
			// loop stops at the first round that deletes nothing, so one call removes at most
			// 100000 rows.
			int del = mImpl.mImDb.update("DELETE FROM t_inbox WHERE rowid in (select rowid from t_inbox where dlg_key=? LIMIT 1000)", dialogKey);
			if (del <= 0)
				break;
		}
	}
	void saveMsg(IMCommNormalMessage msg){
		DialogKey key = DialogKey.getDialogKey(msg);
		// Read-reply system messages and messages with an empty mime are not stored.
		if(ContentParser.getMimeType(msg)==ContentParser.MIME_SYSTEM_READREPLY||msg.mime.length()<=0){
			return ;
		}
		// Deleting any row with the same msgid first makes the insert act as an upsert; msgtype
		// becomes 0 when group is 0 and 1 otherwise.
		mImpl.mImDb.update("DELETE FROM t_inbox WHERE msgid=?",msg.msgid);
		mImpl.mImDb.update("INSERT INTO t_inbox(msgid,localseq,msgtype,dlg_key,sender,sender_name,receiver,receiver_name,groupid,group_name,time,mime,content,userdata,thumbnailPath,localpath,readed,state) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
					msg.msgid,msg.localseq,msg.group==0?0:1,key.toString(),msg.sender,
					msg.senderName,msg.receiver,msg.receiverName,
					msg.group,msg.groupName,msg.time,msg.mime,msg.content,msg.userdata,
					msg.thumbnailPath,msg.localpath,msg.readed?1:0,msg.sendingStatus
					);
	}

	/**
	 * 修改状态
	 */
	public int setIMessageSendStatus(long msgID,long localseq,int sendStatu) {
		ContentValues values = new ContentValues();
		int result = 0;
		try {
			// The row is found by localseq, and both state and msgid are overwritten. The result
			// is the number of rows changed, or 0 when there is no database or an exception
			// occurs.
			String conditions = IMessageColumn.LOCAL_SEQ+" = "+localseq;

			values.put(IMessageColumn.SEND_STATUS, sendStatu);
			values.put(IMessageColumn.MESSAGE_ID, msgID);

			if (mImpl.mImDb.getDb() != null) 
				result = mImpl.mImDb.getDb().update(TABLES_NAME_T_INBOX, values,
						conditions, null);

		} catch (Exception e){
			LogUtil.e(TAG+" "+e.toString());
			e.getStackTrace();
		}finally{
			if(values!=null)
				values.clear();
		}
		return result;
	}

	/**
	 * 修改状态
	 */
	public int updateStatus(IMCommNormalMessage msg) {
		ContentValues values = new ContentValues();
		int result = 0;
		try {
			// Only rows with this msgid whose localseq differs are updated, so the count is 0 when
			// the stored localseq already matches.
			String conditions = IMessageColumn.MESSAGE_ID+" ='"+msg.msgid +"' and localseq!="+msg.localseq;
			
			values.put(IMessageColumn.MESSAGE_ID, msg.msgid);
			values.put(IMessageColumn.LOCAL_SEQ, msg.localseq);

			if (mImpl.mImDb.getDb() != null) 
				result = mImpl.mImDb.getDb().update(TABLES_NAME_T_INBOX, values,
						conditions, null);

		} catch (Exception e){

			LogUtil.e(TAG+" "+e.toString());
			e.getStackTrace();
		}finally{
			if(values!=null)
				values.clear();
		}
		return result;
	}
}
