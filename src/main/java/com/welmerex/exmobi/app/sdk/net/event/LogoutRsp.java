/*
 * Reply to the logout request. It fixes its message number, logs the raw result text once the base
 * init has run, exposes the inherited jso field, and reports success only for resultcode 0.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import android.util.Log;

import com.welmerex.exmobi.app.sdk.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * 登出返回
 * 
 */
public class LogoutRsp extends BaseJsonResponseMsg
{
    public LogoutRsp()
    {
        setMsgno(1013);
    }
    
    @Override
    public void init(HttpResponse httpresponse)
    {
        super.init(httpresponse);
        
        Log.d("LogoutRsp", strResult);
    }
    
    public JSONObject getRespJson()
    {
        return jso;
    }
    
    @Override
    public boolean isOK()
    {
        return "0".equals(resultcode);
    }
}
