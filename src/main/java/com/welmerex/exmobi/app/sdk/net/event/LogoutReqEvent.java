/*
 * Builds the logout request: a JSON body holding only the fixed version 1.0, and the base headers
 * followed by a cmd header of LOGOUT.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登出
 * 
 */
public class LogoutReqEvent extends BaseRequest
{
    public int command_;
    
    public String appid_;
    
    public LogoutReqEvent()
    {
        super(12327);
    }
    
    @Override
    public String getHttpReqBody()
    {
        StringBuffer buffer = new StringBuffer();
        JSONObject json_body = new JSONObject();
        
        // If the put fails, the trace is printed and an empty JSON object, {}, is sent.
        try
        {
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
        // cmd is the only header this class adds to the inherited headList.
        headList.add(new BasicHeader("cmd", "LOGOUT"));
        return headList;
    }
}
