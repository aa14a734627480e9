/*
 * Holds one request's inputs and, after the call, its response, and turns the outcome into an
 * ECRspEvent. ECConnectManager fills the fields and links an ECHttp through setHttp. On the task
 * thread, ECHttp calls recvData to read the body from its stream, then recvDataComplete.
 * recvDataComplete picks a failure event or a per-command success event and passes it to the app
 * manager's processResponse. After a success, the ECHttp is cancelled, which closes idle and
 * expired pooled connections.
 */
package com.welmerex.speedtong.im.core;

import android.widget.ImageView;

import com.welmerex.speedtong.im.ui.manager.CCPAppManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.util.ByteArrayBuffer;

public class HttpReqInfo {
	public String mUrl;
	
	public String charset_;
	public int command_;             // 命令字
	public int ct_;                  // 发送内容类型
	public int enc_;                 // 是否压缩
	public byte[] reqdata_;          // 发送数据
	public byte[] data_;             // 返回数据
	public int recvBytes_ ;           // 返回数据长度 
	public ECHttp      mHttp;         // http访问
	public String contact_id ;        // 用户帐号 
	public boolean mRefresh = false;
	public HashMap<String, String> mHeaderMap_; // 头携带的属性集合，key为String
	public ImageView imgview = null;
	public HttpReqInfo() {
		
	}

	public void sendHttpRequest() {
		mHttp.sendRequest();
	}

	// 保存HTTP访问
	public void setHttp(ECHttp http) {
		mHttp = http;
		// Back-link that ECHttp uses for mUrl and for the recvData and recvDataComplete callbacks;
		// it must be set before sendHttpRequest.
		mHttp.pHttpReqInfo_ = this;
	}

	// 处理正常回调
	private int processData() {
		try {
			try {
				// Reads 1024-byte chunks into a buffer that starts at 4096 and grows; a 2500-byte
				// body takes reads of 1024, 1024 and 452, leaving recvBytes_ at 2500. With gzip,
				// the bytes counted are the decompressed ones.
				byte[] buf = new byte[1024];
				ByteArrayBuffer str = new ByteArrayBuffer(1024 * 4);
				recvBytes_ = 0;
				while (true) {
					
					int bytereader = mHttp.is.read(buf);
					// read returns -1 at end of stream; a return of 0 also ends the loop.
					if (bytereader <= 0) {
						break;
					}
					str.append(buf, 0, bytereader);
					recvBytes_ += bytereader;
				}
				byte[] strByte = str.toByteArray();
				if (strByte != null){
					// On failure, data_ keeps its previous value, which is null for a new
					// instance.
					data_ = strByte;
				}
				mHttp.is.close();
				mHttp.is = null;
				return EventObj.HttpState.HTTPSTATE_SUCCESS;
			} catch (IOException iPe) {
				// If close itself throws, the outer catch prints it and the method still returns
				// HTTPSTATE_GetHttpDataFail.
				mHttp.is.close();
				mHttp.is = null;
			}
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		
		return EventObj.HttpState.HTTPSTATE_GetHttpDataFail;
	}

	/**
	 * 处理结果集
	 */
	public void recvDataComplete(int state) {
		int newState = state;

		// Any state but 200, whether a raw status such as 404 or an HttpState failure code,
		// produces a failure event.
		if (newState != EventObj.HttpState.HTTPSTATE_SUCCESS) {
			recvFailComplete(newState);
		} else {
			switch (command_) {
			case EventObj.Command_REQUESTUERINFO:
				recvQuestUserInfosComplete(newState);
				break;
			case EventObj.Command_REQUESTUERINFOS:
				recvQuestUserInfosComplete(newState);
				break;
			case EventObj.Command_REQUESTUERICO:
				recvQuestUserIcoComplete(newState);
				break;
			// An unknown command produces no event, but the ECHttp is still cancelled.
			default:
				break;
			}
			if (mHttp != null) {
				mHttp.cancel();
			}
		}
	}


	/**
	 * 处理失败结果集
	 */
	public void recvFailComplete(int state) {
		ECRspEvent event = new ECRspEvent();
 		event.mRefresh = mRefresh;
		event.command_ = command_;
		event.charset_ = charset_;
		event.resultcode_ = state;
		// Headers are copied even on failure, so a server error reply still exposes its headers,
		// while body_ stays null.
		LinkeHashMap rHeaders = null;
		if (mHttp != null)
			rHeaders = mHttp.getHeaders();
		else
			rHeaders = new LinkeHashMap();
		for (int i = 0; i < rHeaders.size(); i++) {
			String key = rHeaders.keyAt(i);
			String value = rHeaders.valueAt(i);
			event.hmHeader_.put(key, value);
		}
		event.contact_id = contact_id ;
		
		CCPAppManager.getInstance().processResponse(event);
		
	}
	
	
	/**
	 * 处理获取用户信息成功结果集
	 */
	public void recvQuestUserInfosComplete(int state) {
		ECRspEvent event = new ECRspEvent();
		event.mRefresh = mRefresh;
		event.command_ = command_;
		event.ct_ = ct_;
		event.charset_ = charset_;
		event.resultcode_ = state;
		event.recvBytes_ = recvBytes_;
		LinkeHashMap rHeaders = null;
		if (mHttp != null)
			rHeaders = mHttp.getHeaders();
		else
			rHeaders = new LinkeHashMap();
		for (int i = 0; i < rHeaders.size(); i++) {
			String key = rHeaders.keyAt(i);
			String value = rHeaders.valueAt(i);
			event.hmHeader_.put(key, value);
		}
		event.body_ = data_;
		event.contact_id = contact_id ;
		CCPAppManager.getInstance().processResponse(event);
	}
	/**
	 * 处理图像成功结果集
	 */
	public void recvQuestUserIcoComplete(int state ) {
		ECRspEvent event = new ECRspEvent();
		event.mRefresh = mRefresh;
		event.command_ = command_;
		event.ct_ = ct_;
		event.charset_ = charset_;
		event.resultcode_ = state;
		event.recvBytes_ = recvBytes_;
		event.imgView = imgview;
		event.url = mUrl;
		LinkeHashMap rHeaders = null;
		if (mHttp != null)
			rHeaders = mHttp.getHeaders();
		else
			rHeaders = new LinkeHashMap();
		for (int i = 0; i < rHeaders.size(); i++) {
			String key = rHeaders.keyAt(i);
			String value = rHeaders.valueAt(i);
			event.hmHeader_.put(key, value);
		}
		event.body_ = data_;
		event.contact_id = contact_id ;
		CCPAppManager.getInstance().processResponse(event);
	}
	/**
	 * 接收服务器响应回来的数据
	 */
	public void recvData(int state) throws Exception {
		try {
			LinkeHashMap httpHeaders = mHttp.getHeaders();
			String contentcoding = httpHeaders.get(EventObj.PROPERTY_ENCODE
					.toLowerCase());
			// Checked before reading, so processData receives decompressed bytes when the server
			// sent gzip.
			if (contentcoding != null
					&& contentcoding.equals(EventObj.PROPERTY_GZIP)) {
				enc_ = 1;
				mHttp.is = new GZIPInputStream(mHttp.is);
			} else {
				enc_ = 0;
			}
			// For a non-200 status, the body is still read and the stream closed, but the result
			// of the read is ignored.
			if (state != EventObj.HttpState.HTTPSTATE_SUCCESS) {
				processData();
			} else {
				switch (command_) {
				case EventObj.Command_REQUESTUERINFO:
					// A read failure becomes an IOException, which ECHttp.sendRequest catches and
					// reports as HTTPSTATE_SendBodyFail (13).
					if (processData() != EventObj.HttpState.HTTPSTATE_SUCCESS)
						throw new IOException("Failed to read response data");
					break;
				case EventObj.Command_REQUESTUERINFOS:
					if (processData() != EventObj.HttpState.HTTPSTATE_SUCCESS)
						throw new IOException("Failed to read response data");
					break;
				case EventObj.Command_REQUESTUERICO:
					if (processData() != EventObj.HttpState.HTTPSTATE_SUCCESS)
						throw new IOException("Failed to read response data");
					break;
				// Other commands leave the stream unread.
				default:
					break;
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}
}
