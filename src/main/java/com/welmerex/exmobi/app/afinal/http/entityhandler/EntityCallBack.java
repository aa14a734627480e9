package com.welmerex.exmobi.app.afinal.http.entityhandler;

/**
 * The handler calls this after each buffer and once more with isDone true.
 */
public interface  EntityCallBack {
	/**
	 * Called when some data loaded
	 * @param count 总计数
	 * @param current 已经加载计数
	 * @param isDone 是否加载完成
	 */
	public void callBack(long count, long current, boolean isDone);
	
}
