/*
 * Base for request events: it supplies the server URL and port from the Global settings, and gets
 * headers and device type from a host class found by reflection. The port, headers and device type
 * are cached on the instance. Subclasses override getHttpReqBody and may append to headList after
 * calling getHttpReqHead.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.exception.CusHttpException;
import com.welmerex.exmobi.app.sdk.model.Global;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.apache.http.Header;

public class BaseRequest extends com.welmerex.exmobi.mam.sdk.net.event.BaseRequest {

	/**
	 * This request's headers: the host's headers, filled once through reflection, then the ones
	 * the subclass appends.
	 */
	protected ArrayList<Header> headList = new ArrayList<Header>();

	private final String packageName = "com.welmerex.gaea.export.ExmobiApp.AppMAMEngine";

	protected String url;

	protected int eventType;

	protected String deviceType = "";

	protected int port = -1;

	public BaseRequest(int eType) {

		super(eType);
		this.eventType = eType;
	}

	public String getUrl() throws CusHttpException {
		// Reads the URL for this event type on every call, so a value set through setUrl is
		// overwritten here.
		this.url = Global.getInstance().getEmpServerUrl(this.getEventType());
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	
	public int getPort() {
		// -1 marks not yet loaded; the port is read from settings once and then reused.
		if(port == -1) {
			port = Global.getInstance().getSettinfo().getPort();
		}
		return port;
	}

	public int getEventType() {
		return eventType;
	}

	public String getHttpReqBody() {
		return null;
	}

	public ArrayList<Header> getHttpReqHead() {

		// 头列表已获取过则直接复用
		if (headList != null && headList.size() > 0) {
			return headList;
		}

		try {

			Class<?> localClass = Class.forName(packageName);

			Method method = localClass.getMethod("getHttpReqHead",
					new Class[] { ArrayList.class });
			method.setAccessible(true);
			// The target method is called with the class object as receiver and fills headList in
			// place. If the lookup fails the list stays empty and the next call tries again.
			method.invoke(localClass, headList);

		} catch (Exception e) {

			e.printStackTrace();
		}

		return headList;
	}
	
	public String getDeviceType() {
		if (!StringUtils.isEmpty(deviceType)) {
			return deviceType;
		}
		try {

			Class<?> localClass = Class.forName(packageName);
			Method method = localClass.getMethod("getDeviceType",
					new Class[] {});
			method.setAccessible(true);
			Object retDeviceType = method.invoke(localClass);
			// Falls back to "phone" when the host returns null or cannot be called.
			if (retDeviceType != null) {
				this.deviceType = (String) retDeviceType;
			} else {
				this.deviceType = "phone";
			}

		} catch (Exception e) {

			e.printStackTrace();
			this.deviceType = "phone";
		}

		return this.deviceType;

	}

}
