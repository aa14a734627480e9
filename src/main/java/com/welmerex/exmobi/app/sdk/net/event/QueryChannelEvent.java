/*
 * Builds a GET query for one channel against the /api path under MOSSSL_URL. The parameters name
 * version 1.0, json format and the mapps.content.channel.query method, then the channel and a
 * username of the form account@ecid. The account comes from Global's PersonInfo. When it is empty,
 * the userid from the global settings is used instead.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import com.welmerex.exmobi.app.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.app.sdk.exception.CusHttpException;
import com.welmerex.exmobi.app.sdk.model.Global;
import com.welmerex.exmobi.app.sdk.model.GlobalSet;
import com.welmerex.exmobi.app.sdk.model.PersonInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QueryChannelEvent extends GetHttpRequest
{
    private String channel;
    
    public QueryChannelEvent(String channel)
    {
        super(12296);
        this.channel = channel;
    }
    
    @Override
    public List<NameValuePair> getHttpGetParam()
    {
        
        List<NameValuePair> listPair = new ArrayList<NameValuePair>();
        
        // Any exception, for example a null PersonInfo, is printed. The list is then returned with
        // only the pairs added so far, so channel or username can be absent.
        try
        {
            listPair.add(new BasicNameValuePair("v", "1.0"));
            listPair.add(new BasicNameValuePair("format", "json"));
            listPair.add(new BasicNameValuePair("method",
                    "mapps.content.channel.query"));
            
            Global global = Global.getInstance();
            PersonInfo person = global.getPersonInfo();
            String account = person.getAccount();
            
            listPair.add(new BasicNameValuePair("channel", channel));
            if (!StringUtils.isEmpty(account))
            {
                // Example: account user1 and ecid 100 give the username user1@100.
                listPair.add(new BasicNameValuePair("username", account + "@"
                        + Global.getInstance().getSettinfo().getEcid()));
            }
            else
            {
                listPair.add(new BasicNameValuePair("username", Global
                        .getInstance().getSettinfo().getUserid()
                        + "@" + Global.getInstance().getSettinfo().getEcid()));
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return listPair;
    }
    
    @Override
    public String getUrl() throws CusHttpException
    {
        return GlobalSet.MOSSSL_URL + "/api";
    }
}
