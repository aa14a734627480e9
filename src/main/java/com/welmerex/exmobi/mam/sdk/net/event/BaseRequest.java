/*
 * Base for request events: each subclass passes an event type, which selects the server URL from
 * Global and decides the encryption flag. Subclasses override getHttpReqHead and getHttpReqBody to
 * add their own headers and body on top of the common ones built here.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.exception.CusHttpException;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.model.GlobalSet;
import com.welmerex.exmobi.mam.sdk.model.OaSetInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 要传送的事件基类
 * 
 */
public class BaseRequest extends BaseRequestConstant {
	/**
	 * 事件url
	 */
	protected String url;
	/**
	 * 端口号
	 */
	protected int port = -1;

	/**
	 * The list persists across calls: each getHttpReqHead call appends to it, so calling it twice
	 * on one object repeats every header.
	 */
	protected ArrayList<Header> headList = new ArrayList<Header>();

	/** 事件类型 */
	protected int eventType;

	/**
	 * 设置事件类型
	 * 
	 * @param eType
	 *            事件类型
	 */
	public BaseRequest(int eType) {
		this.eventType = eType;
	}

	/**
	 * 某事件对应的url
	 * 
	 * @return 获取服务器的地址
	 * @throws CusHttpException
	 */
	public String getUrl() throws CusHttpException {
		// The URL is re-read from Global on every call, so it replaces any value given through
		// setUrl.
		url = Global.getInstance().getEmpServerUrl(getEventType());
		return url;
	}

	/**
	 * 某事件对应的url
	 * 
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 端口号
	 * 
	 * @return 返回端口号
	 */
	public int getPort() {
		// -1 marks the port as not yet loaded; the first call copies it from the global settings,
		// and later calls reuse the cached value.
		if (port == -1) {
			port = Global.getInstance().getSettinfo().getPort();
		}
		return port;
	}

	/**
	 * * 获取事件类型
	 * 
	 * @return 事件类型
	 */
	public int getEventType() {
		return eventType;
	}

	/**
	 * 默认加上连接初始化的时候获取的ip
	 */
	public ArrayList<Header> getHttpReqHead() {
		headList.add(new BasicHeader("Connection", "keep-alive"));
		headList.add(new BasicHeader("Accept-Encoding", "gzip"));
		// Accept-Encoding: gzip属性
		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		if (null != settinfo && StringUtils.isNotEmpty(settinfo.getIp())) {
			headList.add(new BasicHeader("serverip", settinfo.getIp()));
		}
		// 是否需要加密
		if (getEventType() == 12322
				|| getEventType() == 12321) {
			headList.add(new BasicHeader("Secretflag", "true"));
		} else {
			headList.add(new BasicHeader("Secretflag", "false"));
		}
		
		// The push download-URL event is sent without the session cookie; all other events carry
		// it when a non-empty session id exists.
		if(!(this instanceof GetAppDownloadUrlForPushEvent)){
			String sessionId=GlobalSet.getSESSIONID();
			if(StringUtils.isNotEmpty(sessionId)){
				headList.add(new BasicHeader("Cookie","sessionid="+sessionId));
			}
		}
		return headList;
	}

	/**
	 * 获取事件中包含的数据信息
	 * 
	 * @return body中对应json串值
	 */
	public String getHttpReqBody() {
		return null;

	}

}
