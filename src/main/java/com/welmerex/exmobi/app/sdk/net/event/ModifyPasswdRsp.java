/*
 * Reply to a password change. It fixes its message number, logs the raw result text after the base
 * init, and treats only resultcode 0 as success, so a null resultcode counts as failure.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import android.util.Log;

import com.welmerex.exmobi.app.sdk.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;

/**
 * 修改密码返回
 * 
 * 
 */
public class ModifyPasswdRsp extends BaseJsonResponseMsg
{
    public ModifyPasswdRsp()
    {
        setMsgno(1022);
    }
    
    @Override
    public void init(HttpResponse httpresponse)
    {
        super.init(httpresponse);
        
        Log.d("ModifyPasswdRsp", strResult);
    }
    
    @Override
    public boolean isOK()
    {
        return "0".equals(resultcode);
    }
}
