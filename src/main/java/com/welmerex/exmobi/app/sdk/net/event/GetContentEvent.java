/*
 * Builds query parameters for fetching content through the mapps.content.get method on the /api
 * path under MOSSSL_URL, which GetHttpRequest.getGetHttpUrl then appends to the URL. Callers set
 * the optional channel code, type, limit and timestamp through setters before the URL is built.
 * The username follows the same rule as the channel list request: the account, or the settings'
 * userid when the account is empty, joined to the ecid with @.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import com.welmerex.exmobi.app.im.channel.db.ChannelDB;
import com.welmerex.exmobi.app.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.app.sdk.exception.CusHttpException;
import com.welmerex.exmobi.app.sdk.model.Global;
import com.welmerex.exmobi.app.sdk.model.GlobalSet;
import com.welmerex.exmobi.app.sdk.model.OaSetInfo;
import com.welmerex.exmobi.app.sdk.model.PersonInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求消息
 *
 */

public class GetContentEvent extends GetHttpRequest {
    /**
     * 频道Code
     */
    private String channelCode;
    /**
     * 消息类型
     */
    private String type;
    /**
     * 消息显示个数限制
     */
    private String limit;
    /**
     * 时间戳，为空时取本地库中保存的时间戳
     */
    private String timestamp;
    
    public GetContentEvent() {
        super(12295);
    }

    @Override
    public List<NameValuePair> getHttpGetParam() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // ChannelDB is fetched before the try block, so a failure while getting the instance is
        // not caught here and reaches the caller.
        ChannelDB chdb= ChannelDB.getInstance();
        try {
            params.add(new BasicNameValuePair("v", "3.0"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("method", "mapps.content.get"));
            Global golbal = Global.getInstance();
            PersonInfo pi = golbal.getPersonInfo();
            String account = pi.getAccount();
            if (!StringUtils.isEmpty(account)) {
                // Example: account u1 with ecid 100 gives u1@100; with an empty account, the
                // settings' userid takes the place of u1.
                params.add(new BasicNameValuePair("username", account + "@"
                        + Global.getInstance().getSettinfo().getEcid()));
            } else {
                params.add(new BasicNameValuePair("username", Global
                        .getInstance().getSettinfo().getUserid()
                        + "@" + Global.getInstance().getSettinfo().getEcid()));
            }
            // Only null selects the stored value; an empty string set by the caller is sent as an
            // empty timestamp.
            if (timestamp==null) {
            	params.add(new BasicNameValuePair("timestamp", chdb.queryStampTime()));
			}else {
				params.add(new BasicNameValuePair("timestamp", timestamp));
			}
            // channelCode, type and limit are each left off the query when null, so an instance
            // whose setters were never called sends only v, format, method, username, timestamp
            // and any tags.
            if(getChannelCode()!=null){
            	 params.add(new BasicNameValuePair("channelCode", getChannelCode()));
            }
            if(getType()!=null){
           	 params.add(new BasicNameValuePair("type", getType()));
           }
            if(getLimit()!=null){
              	 params.add(new BasicNameValuePair("limit", getLimit()));
              }
            // Tags are appended last, and only when the settings object exists and its tags are
            // non-empty.
            OaSetInfo settinginfo = Global.getInstance().getSettinfo();
            if (settinginfo != null) {
                if (!StringUtils.isEmpty(settinginfo.getTags())) {
                    params.add(new BasicNameValuePair("tags", settinginfo
                            .getTags()));
                }
            }

        }
        catch (Exception e) {
            // A failure partway keeps the parameters already added; e.g. if queryStampTime throws,
            // the list holds v, format, method and username.
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String getUrl() throws CusHttpException {
        // Shares its base URL with the channel list request; only the query parameters differ.
        return GlobalSet.MOSSSL_URL + "/api";
    }

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLimit() {
		return limit;
	}

	/**
	 * The limit is stored and sent as text, with no numeric check.
	 */
	public void setLimit(String limit) {
		this.limit = limit;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	
   
}
