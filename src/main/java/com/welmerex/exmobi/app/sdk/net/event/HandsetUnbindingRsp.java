/*
 * Reply to the unbinding request. It tags itself with a fixed message number, logs the raw result
 * text after the base init, and counts as successful only when resultcode equals the string 0.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import android.util.Log;

import com.welmerex.exmobi.app.sdk.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * 解绑返回
 * 
 */
public class HandsetUnbindingRsp extends BaseJsonResponseMsg
{
    public HandsetUnbindingRsp()
    {
        setMsgno(1021);
    }

    @Override
    public void init(HttpResponse httpresponse)
    {
        super.init(httpresponse);
        
        Log.d("HandsetUnbindingRsp", strResult);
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
