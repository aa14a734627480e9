/*
 * Builds the login request from the credentials set on its public fields and from device facts
 * read through the given Context. The JSON body mixes loginname and password with device
 * identifiers, screen data, the server IP from Global's settings, the client id and version, and
 * root status. The headers add a LOGIN command plus the current network type, client IP and Wi-Fi
 * SSID. Assign loginname and password before calling getHttpReqBody.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.welmerex.exmobi.app.exmobi.AppExmobiSdkEngine;
import com.welmerex.exmobi.mam.sdk.model.AppConstant;
import com.welmerex.exmobi.app.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import com.welmerex.exmobi.mam.sdk.util.NetworkUtil;
import com.welmerex.exmobi.mam.sdk.util.Utils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆请求
 * 
 */
public class LoginEvent extends BaseRequest
{
    public String loginname;
    
    public String password;
    
    private String inputEcid;
    
    private float deviceGprsFlow;
    
    /**
     * Kept for the device, display and network lookups made by both builder methods.
     */
    private Context context;
    
    public LoginEvent(Context context)
    {
        super(12322);
        this.context = context;
    }
    
    public void setInputEcid(String ecid)
    {
        inputEcid = ecid;
    }
    
    @Override
    public String getHttpReqBody()
    {
        
        StringBuffer buffer = new StringBuffer();
        JSONObject json_body = new JSONObject();
        // If a put fails, the trace is printed and the request goes out with only the keys added
        // before it.
        try
        {
            json_body.put("version", "1.0");
            json_body.put("loginname", this.loginname);
            json_body.put("password", this.password);
            String esn = AppConstant.getImei(context);
            json_body.put("esn", esn);
            json_body.put("imsi", AppConstant.getImsi(context));
            json_body.put("ostype", "android");
            // ispad is sent as the string 1 for a tablet and 0 otherwise, not as a JSON boolean.
            if (ActivityUtil.isPad(context))
            {
                json_body.put("ispad", "1");
            }
            else
            {
                json_body.put("ispad", "0");
            }
            
            json_body.put("osversion", AppConstant.getSdkVersion());
            json_body.put("hsetname", Build.MANUFACTURER);
            json_body.put("hsetmodel", AppConstant.getPhoneModel());
            
            // When display info is null, both resolution and dpi are left out. Otherwise
            // resolution is width*height, for example 1080*1920 for a 1080 by 1920 pixel screen.
            DisplayMetrics metric = AppConstant.getDisplayInfo(context);
            if (metric != null)
            {
                json_body.put("resolution", metric.widthPixels + "*"
                        + metric.heightPixels);
                json_body.put("dpi", Global.getInstance().getDeviceDPI());
            }
            
            json_body.put("serverip",
                    Global.getInstance().getSettinfo().getIp());
            json_body.put("wifimac", AppConstant.getDeviceMac(context));
            json_body.put("clientid", AppExmobiSdkEngine.getClientId());
            
            json_body.put("clientversion", AppConstant.getVersionName(context));
            
            // isroot follows the same 1/0 string convention as ispad.
            String isroot = "0";
            if (Utils.isSystemRoot())
            {
                isroot = "1";
            }
            
            json_body.put("isroot", isroot);
            
            // isvpn is sent as the fixed string 0.
            String isvpn = "0";

            json_body.put("isvpn", isvpn);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        buffer.append(json_body.toString());
        
        return buffer.toString();
    }
    
    @Override
    public ArrayList<Header> getHttpReqHead()
    {
        // The base headers come first, and the four additions follow in this order.
        super.getHttpReqHead();
        headList.add(new BasicHeader("cmd", "LOGIN"));
        headList.add(new BasicHeader("network", NetworkUtil
                .getCurrentNetwork(context)));
        headList.add(new BasicHeader("clientip", NetworkUtil
                .getClientIp(context)));
        headList.add(new BasicHeader("ssid", NetworkUtil
                .getWifiSSID(context)));
        return headList;
    }
    
    public float getDeviceGprsFlow()
    {
        return deviceGprsFlow;
    }
}
