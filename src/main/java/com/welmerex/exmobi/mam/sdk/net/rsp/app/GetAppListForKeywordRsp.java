/*
 * Parses the server's JSON reply to a keyword app search. init runs the base init, then, only if
 * isOK, reads the hasmore flag and walks the applicationinfos array. Each element goes through
 * parseApp and is appended to appList. Callers read isHasMore and getAppList after init returns.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp.app;

import android.util.Log;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.util.Utils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppListForKeywordRsp extends BaseJsonResponseMsg {

    /**
     * True only when the reply's hasmore value is exactly "1"; any other value, a missing key or a
     * failed reply leaves it false.
     */
    private boolean hasMore = false;

    private ArrayList<AppDataInfo> appList = new ArrayList<AppDataInfo>();

    public GetAppListForKeywordRsp() {
        super();
        setMsgno(ResponseMsg.Command_Emp_GetAppListForKeyword);

    }

    /**
     * The base init runs before the inherited strResult, jso and resultcode are read below.
     */
    public void init(HttpResponse resp) {

        super.init(resp);

        Log.d("GetAppListForKeywordRsp", strResult);

        if (this.isOK()) {
            try {
                String hasStr = jso.getString("hasmore");
                if ((StringUtils.isNotEmpty(hasStr)) && ("1".equals(hasStr))) {
                    hasMore = true;
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // Read in its own try, so a bad hasmore value does not stop app parsing. A
            // JSONException on one element ends the loop, and the apps already added are kept.
            try {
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
     * Each key is read in its own try, so a missing key leaves only that field at its AppDataInfo
     * default while the rest are still filled.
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
            result.authorText_ = json.getString("author");
        } catch (JSONException e1) {
        }

        try {
            result.updatelog = json.getString("updatelog");
        } catch (JSONException e1) {
        }

        try {
            result.date_ = json.getString("releasedate");
        } catch (JSONException e1) {
        }

        try {
            String appsizetemp = json.getString("filesize");
            // Only the exact text "0.0" is blanked and skips conversion; "0" or "0.00" still go
            // on. For "2048", parseToFloat (fallback 0.0f) yields 2048.0f, which parseNetSize
            // turns into the display text.
            if (appsizetemp.equals("0.0"))
                result.appSizeDescription_ = "";
            else
                result.appSizeDescription_ = appsizetemp;
            if ((result.appSizeDescription_ != null) && (result.appSizeDescription_.length() > 0)) {
                float size = Utils.parseToFloat(result.appSizeDescription_, 0.0f);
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
            // When apptype is missing, getString throws before this check, so waitInstall keeps
            // its default.
            if (result.apptype.equals("2")) {
                result.waitInstall = true;
            }
        } catch (JSONException e1) {
        }

        try {
            result.apppackage = json.getString("apppackage").trim();
        } catch (JSONException e1) {
        }

        try {
            result.appactivity = json.getString("appactivity");
        } catch (JSONException e1) {
        }
        try {
            result.starnumber = json.getString("starnumber");
        } catch (JSONException e1) {

        }
        return result;
    }

    public boolean isOK() {
        // Success means resultcode is exactly "0"; otherwise init leaves hasMore false and appList
        // empty.
        return "0".equals(resultcode);
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public ArrayList<AppDataInfo> getAppList() {
        return appList;
    }

}
