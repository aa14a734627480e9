/*
 * Builds a request asking about one event, identified by the public eventid, appid and appversion
 * fields the caller sets before sending. getHttpReqHead appends cmd=CHECKEVENTINFO to the
 * superclass headers. getHttpReqBody serialises version 3.0 and the three fields as a JSON object.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询事件信息
 *
 */
public class CheckEventInfoEvent extends BaseRequest{

    public String eventid;
    public String appid;
    public String appversion=null;

	public CheckEventInfoEvent() {
		super(BaseRequestConstant.CHECKEVENTINFO);
	}

	@Override
	public ArrayList<Header> getHttpReqHead(){
	    // The superclass runs first, so whatever it puts in the inherited headList precedes the
	    // cmd header.
	    super.getHttpReqHead();

        headList.add(new BasicHeader(BaseRequestConstant.PROPERTY_CMD, BaseRequestConstant.COMMAND_CHECKEVENTINFO));

        return headList;
    }

	@Override
	public String getHttpReqBody(){
	    StringBuffer param = new StringBuffer();
        JSONObject json = new JSONObject();
        try {
            json.put(BaseRequestConstant.PROPERTY_VERSION, BaseRequestConstant.VERSION_PRO_30);
            json.put("eventid", eventid);
            json.put(BaseRequestConstant.PROPERTY_APPID, appid);
            // With org.json, putting a null value removes the key; left at its null default,
            // appversion is simply absent from the body.
            json.put(BaseRequestConstant.PROPERTY_APPVERSION, appversion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.append(json.toString());
        return param.toString();
	}

}
