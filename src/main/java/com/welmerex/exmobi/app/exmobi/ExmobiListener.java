package com.welmerex.exmobi.app.exmobi;

public interface ExmobiListener {
	
	//数据返回成功
	public void onSuccess(int type);
	
	/**
	 * Carries an error code as well as the same type passed to onSuccess.
	 */
	public void onError(int errCode,int type);
}
