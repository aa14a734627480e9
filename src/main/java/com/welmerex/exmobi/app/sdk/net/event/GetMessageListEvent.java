/*
 * Builds a request for a message list. The JSON body holds only a fixed version string, and the
 * headers are whatever sits in the inherited headList after the base call.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageListEvent extends BaseRequest
{
    public GetMessageListEvent()
    {
        super(12321);
    }
    
    @Override
    public ArrayList<Header> getHttpReqHead()
    {
        // The base call's return value is discarded, and the headList field itself is returned.
        super.getHttpReqHead();
        return headList;
    }
    
    @Override
    public String getHttpReqBody()
    {
        StringBuffer buffer = new StringBuffer();
        JSONObject json_body = new JSONObject();
        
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
}
