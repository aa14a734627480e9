/*
 * Builds the handset unbinding request: a JSON body with a fixed version, and the base headers
 * plus a cmd header of UNBINDING.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 去终端解绑
 * 
 */
public class HandsetUnbindingEvent extends BaseRequest
{
    public int command_;
    public String version;
    
    public HandsetUnbindingEvent()
    {
        super(12326);
    }
    
    @Override
    public String getHttpReqBody()
    {
        StringBuffer buffer = new StringBuffer();
        JSONObject json_body = new JSONObject();
        
        try
        {
            // The version here is the literal 1.0, unlike the proposal requests, which read it
            // from Global.
            json_body.put("version", "1.0");
            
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
        super.getHttpReqHead();
        // This is added after the base call, so the cmd entry comes after any entries already in
        // headList.
        headList.add(new BasicHeader("cmd", "UNBINDING"));
        return headList;
    }
}
