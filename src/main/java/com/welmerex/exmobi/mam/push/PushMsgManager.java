/*
 * Stores push messages in t_messageinfo and reads them back as PushMessageInfo objects, all
 * through SQLiteTemplate over the shared PushDbManager. addMsgList writes each message as unread
 * under the current enterprise id and account. The list queries return only rows whose messageinfo
 * starts with info=, newest first. Read state is one isreaded flag that updateToRead sets on every
 * row at once.
 */
package com.welmerex.exmobi.mam.push;

import android.content.Context;
import android.database.Cursor;

import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.model.OaSetInfo;
import com.welmerex.exmobi.mam.sdk.model.PersonInfo;
import com.welmerex.exmobi.mam.sdk.util.PushMessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息的操作管理类
 * 
 * 
 */
public class PushMsgManager {
	
	public static final int IS_READ = 1;

	public static final int NO_READ = 0;
	
	private static PushMsgManager noticeManager = null;
	// 公共的数据库管理类
	private static PushDbManager manager = null;
	
	/**
	 * Sorts updated as text in descending order, so the stored timestamps must order correctly as
	 * strings.
	 */
	private static final String SELECT_SQL = "select * from t_messageinfo where messageinfo like \"info=%\" order by updated desc";
	
	

	private PushMsgManager(Context context) {
		// Sets the static manager that every query method uses; PushDbManager keeps the first
		// Context it receives.
		manager = PushDbManager.getInstance(context);
	}

	/**
	 * 实例化操作对象
	 * 
	 * @param context
	 * @return PushMsgManager
	 */
	public static PushMsgManager getInstance(Context context) {
		if (noticeManager == null) {
			noticeManager = new PushMsgManager(context);
		}
		return noticeManager;
	}
	
	public void sendNotifyBroadcast(Context context) {
	}

	/**
	 * 将一条消息插入到数据库中
	 * 
	 * @param ecid
	 *            企业号ID
	 * @param account
	 *            用户名
	 * @param pm
	 *            一个PushMessageInfo对象
	 */
	private synchronized void addMessage(
			final String ecid, final String account,
			final PushMessageInfo pm, boolean isRead) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager,
				false);
		int isreaded = NO_READ;
		if (isRead) {
			isreaded = IS_READ;
		}
		// Column mapping: downloadurl goes to messageinfo, content to channel and source to
		// addational, while ecid fills appid and account fills cookie.
		String pageinfo = pm.getDownloadurl();
		String title = pm.getTitle();
		String updated = pm.getMessagetime();

		String messageinfo = pageinfo;
		String cookie = account;
		String channel = pm.getContent();
		String addational = pm.getSource();

		// id is not supplied, so SQLite assigns a new AUTOINCREMENT id and each call adds a row.
		String sql = "INSERT OR REPLACE INTO t_messageinfo"
				+ "(appid,messageinfo,title,cookie,updated,isreaded,channel,addational) VALUES(?,?,?,?,?,?,?,?);";
		Object objs[] = { ecid, messageinfo, title, cookie, updated, isreaded,
				channel, addational };
		st.execSQL(sql, objs);
	}

	/**
	 * 批量消息插入数据库
	 * 
	 * @param context
	 * @param list
	 */
	public void addMsgList(Context context, ArrayList<PushMessageInfo> list) {
		if (list == null) {
			return;
		}

		// The enterprise id and account come from the global session and apply to every message in
		// the batch.
		PersonInfo person = Global.getInstance().getPersonInfo();
		OaSetInfo oaSetInfo = Global.getInstance().getSettinfo();
		for (PushMessageInfo pm : list) {
			addMessage(oaSetInfo.getEcid(), person.getAccount(), pm, false);
		}
	}
	
	public PushMessageInfo getLatestMsg(){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager,
				false);
		List<PushMessageInfo> list = st.queryForList(new SQLiteTemplate.RowMapper<PushMessageInfo>() {

			@Override
			public PushMessageInfo mapRow(Cursor cursor, int rowNum) {
				return toParsePm(cursor);
			}
		}, SELECT_SQL, 0, 1);
		// Returns the first row found by SELECT_SQL, which is the newest info= message given its
		// descending order, or null when none match.
		if (list != null && list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * 获取最未读的数量
	 * @return int
	 */
	public int getUnReadMsgCount() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager,
				false);

		// Counts unread rows across the whole table, not only the info= rows the list queries
		// return.
		String sqlString = "select count(*) form from t_messageinfo where isreaded=0";
		Integer count = st.queryForObject(new SQLiteTemplate.RowMapper<Integer>() {

			@Override
			public Integer mapRow(Cursor cursor, int rowNum) {
				return cursor.getInt(0);
			}
		}, sqlString, null);
		
		if (count != null) {
			return count;
		} else {
			return 0;
		}
	}
	/**
	 * 是否有未读
	 * @return boolean
	 */
	public boolean hasUnRead() {
		return getUnReadMsgCount() > 0;
	}

	/**
	 * 查询所有的消息列表
	 * @return List
	 */
	public List<PushMessageInfo> getAllMsgs() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager,
				false);

		List<PushMessageInfo> list = st.queryForList(new SQLiteTemplate.RowMapper<PushMessageInfo>() {

			@Override
			public PushMessageInfo mapRow(Cursor cursor, int rowNum) {
				return toParsePm(cursor);
			}
		}, SELECT_SQL, null);

		return list;
	}
	
	/**
	 * 已读
	 */
	public void updateToRead(){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager,
				false);
		String sql = "update t_messageinfo set isreaded=1";
		st.execSQL(sql);
	}
	
	/**
	 * 消息解析
	 * @param cursor
	 * @return PushMessageInfo
	 */
	private PushMessageInfo toParsePm(Cursor cursor){
		// Columns are looked up by name, so the cursor must include id, title, updated, channel,
		// messageinfo and addational; appid, cookie and isreaded are not read back.
		PushMessageInfo pm = new PushMessageInfo();
		pm.setId(cursor.getInt((cursor.getColumnIndex("id"))));
		pm.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		pm.setMessagetime(cursor.getString(cursor
						.getColumnIndex("updated")));
		pm.setContent(cursor.getString(cursor
				.getColumnIndex("channel")));
		pm.setDownloadurl(cursor.getString(cursor
				.getColumnIndex("messageinfo")));
		pm.setSource(cursor.getString(cursor
				.getColumnIndex("addational")));
		return pm;
	}

	/**
	 * 删除所有的条目
	 */
	public void delAllMsg() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager,
				false);
		String sqlString = "delete from t_messageinfo";
		st.execSQL(sqlString);
	}

	/**
	 * 根据id删除对应的条目
	 * @param id
	 * @return int
	 */
	public int delMsgById(int id) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager,
				false);
		// The int id is bound in its string form, and the method returns whatever
		// deleteByCondition reports.
		int result = st.deleteByCondition("t_messageinfo", "id=?",
				new String[] { id + "" });
		return result;
	}
}
