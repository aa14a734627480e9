package com.welmerex.speedtong.im.core;

import android.widget.ImageView;

/**
 * Result of one request, built by HttpReqInfo and passed to the app manager; resultcode_ holds the
 * raw HTTP status or an HttpState code, and body_ is filled only on success.
 */
public class ECRspEvent extends EventObj {
	public int resultcode_;      // 结果码    	
	public int command_;         // 命令字
	public int ct_;              // 发送内容类型 
	public String errmsg_;            // 错误提示信息
	public int recvBytes_;
	public String charset_;
	public String contentType_ ;
	public boolean mRefresh;         
	public ImageView imgView ;
	public String url ;
	public byte[] body_;
	public LinkeHashMap hmHeader_;
	public String contact_id;
	public ECRspEvent() {
		super(MEVENT_ECRESPONSE);
		charset_ = "UTF-8";
		mRefresh = false;
		imgView = null;
		url = "";
		
		body_ = null;
		hmHeader_ = new LinkeHashMap();
		command_ = -1;
		// Stays -1 until HttpReqInfo sets it.
		resultcode_ = -1;
		recvBytes_ = 0;
		contact_id = "";
	}
}
