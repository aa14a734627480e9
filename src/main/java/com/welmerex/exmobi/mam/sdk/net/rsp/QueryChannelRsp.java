/*
 * Builds a list of CMSChannelInfo from the channels array of a channel query reply, with one entry
 * per array element, after the base init has set resultcode and jso.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp;

import android.util.Log;

import com.welmerex.exmobi.mam.sdk.net.obj.CMSChannelInfo;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryChannelRsp extends BaseJsonResponseMsg {
    /**
     * Null until an OK reply is parsed; an OK reply without a channels array gives an empty list.
     */
    ArrayList<CMSChannelInfo> list;//查询到的通道列表

    /**
     * Success here is resultcode "1", unlike the "0" that LoginRsp and ProposalReportRsp test.
     */
    public boolean isOK() {
        return "1".equals(resultcode);
    }

    @Override
    public void init(HttpResponse httpresponse) {
        super.init(httpresponse);
        Log.d("QueryChannelRsp", strResult);
        if (isOK()) {
            JSONArray ChannelInfos = jso.optJSONArray("channels");
            list = new ArrayList<CMSChannelInfo>();
            for (int i = 0; ChannelInfos != null && i < ChannelInfos.length(); i++) {
                // The placeholder is never null, so when element i is not an object the catch
                // leaves it empty. An entry whose fields all hold optString's default "" is still
                // added, which keeps the list size equal to the array length.
                JSONObject ChannelInfoJson = new JSONObject();
                try {
                    ChannelInfoJson = ChannelInfos.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (ChannelInfoJson != null) {
                    CMSChannelInfo info = new CMSChannelInfo();
                    info.channelName = ChannelInfoJson.optString("channel_name");
                    info.channelCode = ChannelInfoJson.optString("channel_code");
                    info.channelType = ChannelInfoJson.optString("channel_type");
                    info.isAttention = ChannelInfoJson.optString("is_attention");
                    // The logo_id key fills logoUrl.
                    info.logoUrl = ChannelInfoJson.optString("logo_id");
                    info.description= ChannelInfoJson.optString("description");
                    info.summary = ChannelInfoJson.optString("summary");
                    list.add(info);
                }
            }
        }
    }

    public ArrayList<CMSChannelInfo> getChannelList() {
        return list;
    }
}
