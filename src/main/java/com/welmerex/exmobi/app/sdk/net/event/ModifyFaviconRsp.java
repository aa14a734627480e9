/*
 * Reply to the favicon upload. It sets a fixed message number, logs the raw result text after the
 * base init, and is OK only when resultcode is the string 0.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import android.util.Log;

import com.welmerex.exmobi.app.sdk.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;

/**
 * 修改头像返回
 * 
 */
public class ModifyFaviconRsp extends BaseJsonResponseMsg
{
    public ModifyFaviconRsp()
    {
        setMsgno(1029);
    }
    
    @Override
    public void init(HttpResponse httpresponse)
    {
        super.init(httpresponse);
        
        Log.d("ModifyFaviconRsp", strResult);
    }
    
    @Override
    public boolean isOK()
    {
        return "0".equals(resultcode);
    }
}
