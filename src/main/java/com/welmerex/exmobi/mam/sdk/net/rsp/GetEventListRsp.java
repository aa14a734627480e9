/*
 * Parses an event-list reply into RemindEventInfo objects when resultcode is "0", then stores
 * them. Each element of the events array becomes one object with eight fields copied by optString,
 * so missing keys become empty strings. If at least one event was parsed, the batch is inserted
 * into RemindDb and then the reply's timestamp is saved there.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp;

import com.welmerex.exmobi.mam.im.remind.db.RemindDb;
import com.welmerex.exmobi.mam.sdk.net.obj.RemindEventInfo;
import com.welmerex.exmobi.mam.sdk.util.L;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEventListRsp extends BaseJsonResponseMsg {


    public GetEventListRsp() {
        setMsgno(ResponseMsg.CMD_GETEVENTLIST);
    }

    @Override
    public void init(HttpResponse httpresponse) {
        super.init(httpresponse);
        L.e("SetPushTimeRsp", strResult);
        if (isOK()) {
            try {
                list = new ArrayList<RemindEventInfo>();
                JSONArray EventInfos = jso.optJSONArray("events");
                // A missing timestamp throws before any event is read, so the list stays empty and
                // nothing is written to RemindDb.
                timestamp = (String) jso.get("timestamp");
                for (int i = 0; EventInfos != null && i < EventInfos.length(); i++) {
                    // A non-object element throws here and ends the loop through the catch, so
                    // none of the events parsed so far are stored.
                    JSONObject EventInfoJson = EventInfos.getJSONObject(i);
                    if (EventInfoJson == null) {
                        continue;
                    }
                    RemindEventInfo remindinfo = new RemindEventInfo();
                    remindinfo.eventid = EventInfoJson.optString("eventid");
                    remindinfo.timestamp = EventInfoJson.optString("timestamp");
                    remindinfo.title = EventInfoJson.optString("title");
                    remindinfo.summary = EventInfoJson.optString("summary");
                    remindinfo.appid = EventInfoJson.optString("appid");
                    remindinfo.appname = EventInfoJson.optString("appname");
                    remindinfo.eventtype = EventInfoJson.optString("eventtype");
                    remindinfo.apptype = EventInfoJson.optString("apptype");

                    list.add(remindinfo);

                }
                // An empty events array writes nothing, so the stored timestamp only moves forward
                // when events arrive.
                if (list != null && list.size() > 0) {
                    RemindDb remindDb = RemindDb.getInstance();
                    remindDb.insert(list);
                    remindDb.updateStampTime(timestamp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isOK() {
        return "0".equals(resultcode);
    }

    public ArrayList<RemindEventInfo> getList() {
        return list;
    }

    public ArrayList<RemindEventInfo> list;
    public String timestamp;

}
