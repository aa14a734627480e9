package com.welmerex.speedtong.im.core;

import android.widget.ImageView;

import java.util.HashMap;

/**
 * Carries one request to ECConnectManager.sendRequest, which copies its fields into an
 * HttpReqInfo; a non-null directReqdata_ becomes the POST body, and command_ Command_REQUESTUERICO
 * makes it a GET.
 */
public class ECReqEvent extends EventObj {
	public HashMap<String, String> sHeaders_;           // 请求头
	public byte[] directReqdata_;                       // 请求数据区		
	public String reqUrl;                               // 请求url 
	public int dlgid_;                                  // 对话框ID 
	public int command_;                                // 功能类型  
	public boolean mRefresh;                            // 是否为刷新请求
	public String contact_id;
	public ImageView imgview;
	public ECReqEvent(int commandType) {
		super(MEVENT_ECREQUEST);
		command_ = commandType;
		sHeaders_ = new HashMap<String, String>();
		contact_id = "";
		mRefresh  = false;
		imgview = null;
	}
}
