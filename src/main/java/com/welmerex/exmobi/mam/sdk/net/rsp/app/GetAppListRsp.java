/*
 * Parses the server's JSON app-list reply. After the base init, and only when resultcode is "0",
 * it sets hasMore from hasmore and turns each applicationinfos entry into an AppDataInfo through
 * parseApp, appending it to appList. Unlike the keyword search reply, it also keeps the numeric
 * size in appSize_, and it reads fewer fields per app.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp.app;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.sdk.util.Utils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppListRsp extends BaseJsonResponseMsg {

    /**
     * Set only when hasmore is exactly "1" in a successful reply.
     */
    private boolean hasMore = false;

    private ArrayList<AppDataInfo> appList = new ArrayList<AppDataInfo>();

    /**
     * 构造对象
     */
    public GetAppListRsp() {
        super();
        setMsgno(ResponseMsg.Command_Emp_GetApplist);

    }

    public void init(HttpResponse resp) {

        // The base init must run first, because strResult, jso and resultcode read afterwards are
        // inherited from it.
        super.init(resp);

        L.d("GetAppListRsp", strResult);

        if (this.isOK()) {
            try {
                String hasStr = jso.getString("hasmore");
                if ((StringUtils.isNotEmpty(hasStr)) && ("1".equals(hasStr))) {
                    hasMore = true;
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            try {
                // One JSONException inside the loop ends it; entries parsed earlier stay in
                // appList.
                JSONArray applicationinfos = jso.getJSONArray("applicationinfos");
                for (int i = 0; i < applicationinfos.length(); i++) {
                    JSONObject json = applicationinfos.getJSONObject(i);
                    AppDataInfo app = parseApp(json);
                    appList.add(app);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The per-key try blocks let any single missing field fail alone without losing the others.
     */
    private AppDataInfo parseApp(JSONObject json) {
        AppDataInfo result = new AppDataInfo();

        try {
            result.appid_ = json.getString("appid");
        } catch (JSONException e1) {
        }

        try {
            result.name_ = json.getString("appname");
        } catch (JSONException e1) {
        }

        try {
            result.serversion_ = json.getString("version");
        } catch (JSONException e1) {
        }

        try {
            String appsizetemp = json.getString("filesize");
            // An exact "0.0" gives an empty description and leaves appSize_ unset.
            if (appsizetemp.equals("0.0"))
                result.appSizeDescription_ = "";
            else
                result.appSizeDescription_ = appsizetemp;
            if ((result.appSizeDescription_ != null) && (result.appSizeDescription_.length() > 0)) {
                float size = Utils.parseToFloat(result.appSizeDescription_, 0.0f);
                // The cast drops the fraction: "1536.7" gives appSize_ 1536, while parseNetSize
                // receives the full float.
                result.appSize_ = (int) size;
                result.appSizeDescription_ = Utils.parseNetSize(size);
            }
        } catch (JSONException e1) {
        }

        try {
            result.downloadurl = json.getString("downloadurl");
        } catch (JSONException e1) {
        }

        try {
            result.artworkurl = json.getString("artworkurl");
        } catch (JSONException e1) {
        }

        try {
            result.updateflag = json.getString("updateflag");
        } catch (JSONException e1) {
        }

        try {
            result.apptype = json.getString("apptype");
            // Only apptype "2" sets waitInstall.
            if (result.apptype.equals("2")) {
                result.waitInstall = true;
            }
        } catch (JSONException e1) {
        }

        try {
            result.starnumber = json.getString("starnumber");
        } catch (JSONException e1) {

        }

        return result;
    }

    public boolean isOK() {
        // Body parsing happens only when this returns true, i.e. resultcode "0".
        return "0".equals(resultcode);
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public ArrayList<AppDataInfo> getAppList() {
        return appList;
    }

}
