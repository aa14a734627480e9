/*
 * Builds the login request. The body is a JSON object combining the public loginname and password,
 * an ecid from setInputEcid or else from saved settings, and device facts read through the
 * Context: identifiers, OS type and version, pad flag, maker and model, screen size and dpi,
 * server IP, Wi-Fi MAC, client id and version, and root state. The headers add cmd LOGIN plus the
 * current network, client IP and Wi-Fi SSID. Credentials and any ecid must be set before
 * getHttpReqBody, since they are read only then.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.model.AppConstant;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import com.welmerex.exmobi.mam.sdk.util.NetworkUtil;
import com.welmerex.exmobi.mam.sdk.util.Utils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginEvent extends BaseRequest {
	public String loginname;
	public String password;
	/**
	 * When set and not empty, this replaces the ecid stored in the settings.
	 */
	private String inputEcid;

	/**
	 * 设备流量
	 */
	private float deviceGprsFlow;
	private Context context;
	
	public LoginEvent(Context context)
	{
		super(12322);
		
		this.context=context;
		
	}
	
	public void setInputEcid(String inputEcid){
		this.inputEcid=inputEcid;
	}

	@Override
	public String getHttpReqBody() {
		
		StringBuffer sb = new StringBuffer();

		JSONObject jso = new JSONObject();
		try {
			jso.put("version", "3.0");
			jso.put("loginname", this.loginname);
			jso.put("password", this.password);
			
			// An empty inputEcid falls back to the settings ecid, so the ecid key is always
			// written.
			if(StringUtils.isNotEmpty(inputEcid)){
				jso.put("ecid", inputEcid);
			}else{
				jso.put("ecid", Global.getInstance().getSettinfo().getEcid());
			}
			
			
			String esn = AppConstant.getImei(this.context);
			
			jso.put("esn", esn);
			String imsi = AppConstant.getImsi(this.context);
			jso.put("imsi", imsi);
			jso.put("ostype", "android");
			
			if (ActivityUtil.isPad(context)) {
				jso.put("ispad", "1");
			} else {
				jso.put("ispad", "0");
			}
			
			jso.put("osversion", AppConstant.getSdkVersion());
			String brand = Build.MANUFACTURER;
			jso.put("hsetname", brand);
			String model = AppConstant.getPhoneModel();
			jso.put("hsetmodel", model);

			
			DisplayMetrics disMet = AppConstant.getDisplayInfo(context);
			// With null display info, resolution and dpi are left out; a 1080 by 1920 screen gives
			// the resolution "1080*1920".
			if (disMet != null) {
				String resolution = disMet.widthPixels + "*"
						+ disMet.heightPixels;
				jso.put("resolution", resolution);
				String dpi = AppConstant.getDeviceDPI(disMet.densityDpi);
				jso.put("dpi", dpi);
			}

			String serverip = Global.getInstance().getSettinfo().getIp();
			jso.put("serverip", serverip);

			String wifimac = AppConstant.getDeviceMac(this.context);
			jso.put("wifimac", wifimac);

			jso.put("clientid", MamExmobiSdkEngine.getClientId());

			jso.put("clientversion", AppConstant.getVersionName(context));
			
			// Root state is sent as the string "1" or "0", not a boolean.
			String root = Utils.isSystemRoot() ? "1" : "0";
			jso.put("isroot", root);
			
			// isvpn is always sent as "0".
			String vpn = "0";
			jso.put("isvpn", vpn);
			
		} catch (JSONException e) {
			// A JSONException stops filling at the failing key; the body then holds only the keys
			// put before it.
			e.printStackTrace();
		}
		sb.append(jso.toString());
		return sb.toString();
	}
	
	@Override
	public ArrayList<Header> getHttpReqHead(){
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "LOGIN"));
		// Network, client IP and SSID are read from the context each time the headers are built.
		headList.add(new BasicHeader("network", NetworkUtil
				.getCurrentNetwork(this.context)));
		headList.add(new BasicHeader("clientip", NetworkUtil
				.getClientIp(this.context)));
		headList.add(new BasicHeader("ssid",NetworkUtil.getWifiSSID(this.context)));
		
		return headList;
	}

	public float getDeviceGprsFlow() {
		return deviceGprsFlow;
	}
}
