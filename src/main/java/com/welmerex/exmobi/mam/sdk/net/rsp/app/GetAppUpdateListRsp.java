/*
 * Parses the server's JSON reply describing app changes for the device. After the base init, and
 * only when resultcode is "0", init fills four AppDataInfo lists from the upgradeapps,
 * installapps, uninstallapps and mustinstallapps arrays. It also builds a placeholder map from
 * params and a list of AppModule entries from appmodules. Each section sits in its own try, so a
 * missing or malformed section leaves only that list or map empty. Results are read through the
 * getters after init returns.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp.app;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.AppModule;
import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.sdk.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppUpdateListRsp extends BaseJsonResponseMsg {

    /**
     * Never assigned in the code shown here, so isHasMore returns false.
     */
    private boolean hasMore = false;

    private ArrayList<AppDataInfo> updateAppList = new ArrayList<AppDataInfo>();

    private ArrayList<AppDataInfo> installAppList = new ArrayList<AppDataInfo>();

    private ArrayList<AppDataInfo> uninstallApps = new ArrayList<AppDataInfo>();

    private ArrayList<AppDataInfo> mustinstallapps = new ArrayList<AppDataInfo>();// 应用推荐下载
    private HashMap<String, String> paramsMap = new HashMap<String, String>();// 服务器替换参数

    private ArrayList<AppModule> modules = new ArrayList<AppModule>();

    /**
     * 构造对象
     */
    public GetAppUpdateListRsp() {
        super();
        setMsgno(ResponseMsg.Command_Emp_GetAppUpdatelist);
    }

    public void init(HttpResponse resp) {
        // The base init must run first, since jso, strResult and resultcode below come from it.
        super.init(resp);

        L.d(GetAppUpdateListRsp.class.getSimpleName(), strResult);

        if (this.isOK()) {

            try {
                // Upgrade entries use parseUpdateApp, which reads latestversion and
                // updatescription. The other three arrays use parseIntallApp.
                JSONArray applicationinfos = jso.getJSONArray("upgradeapps");
                for (int i = 0; i < applicationinfos.length(); i++) {
                    JSONObject json = applicationinfos.getJSONObject(i);
                    AppDataInfo app = parseUpdateApp(json);
                    updateAppList.add(app);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONArray applicationinfos = jso.getJSONArray("installapps");
                for (int i = 0; i < applicationinfos.length(); i++) {
                    JSONObject json = applicationinfos.getJSONObject(i);
                    AppDataInfo app = parseIntallApp(json);
                    installAppList.add(app);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // Uninstall entries use the same field layout as installs, so they share
                // parseIntallApp.
                JSONArray applicationinfos = jso.getJSONArray("uninstallapps");
                for (int i = 0; i < applicationinfos.length(); i++) {
                    JSONObject json = applicationinfos.getJSONObject(i);
                    AppDataInfo app = parseIntallApp(json);
                    uninstallApps.add(app);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 应用推荐下载
            try {
                JSONArray applicationinfos = jso.getJSONArray("mustinstallapps");
                for (int i = 0; i < applicationinfos.length(); i++) {
                    JSONObject json = applicationinfos.getJSONObject(i);
                    AppDataInfo app = parseIntallApp(json);
                    mustinstallapps.add(app);
                }
            } catch (JSONException e) {
            }
            try {
                // The has check makes an absent params key a silent no-op instead of a logged
                // exception.
                if (jso.has("params")) {
                    JSONArray params = jso.getJSONArray("params");
                    for (int i = 0; i < params.length(); i++) {
                        JSONObject json = params.getJSONObject(i);
                        String key;
                        // Each entry has its own catch, so one bad pair is skipped and the
                        // remaining params are still read.
                        try {
                            key = json.getString("paramkey");
                            String value = json.getString("paramvalue");
                            // Pairs with an empty key or value are dropped. A repeated key
                            // overwrites the earlier value, because put replaces it.
                            if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
                                paramsMap.put("${" + key + "}", value);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // 解析模块更新列表
            try {
                // Any exception here stops module parsing. Modules added before it stay in the
                // list.
                if (jso.has("appmodules")) {
                    JSONArray appmodulesJa = jso.getJSONArray("appmodules");
                    for (int i = 0; i < appmodulesJa.length(); i++) {
                        JSONObject jsonObject = appmodulesJa.getJSONObject(i);
                        AppModule parseModuel = parseModuel(jsonObject);
                        modules.add(parseModuel);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null only for null input; otherwise every setter whose key is missing is skipped,
     * leaving that property at its AppModule default.
     */
    private AppModule parseModuel(JSONObject json) {
        AppModule appM = null;
        if (json != null) {
            appM = new AppModule();
            try {
                String applicationid = json.getString("applicationid");
                appM.setApplicationid(applicationid);
            } catch (Exception e1) {
            }
            try {
                String apptype = json.getString("apptype");
                appM.setApptype(apptype);
            } catch (Exception e1) {
            }
            try {
                String modulemd5 = json.getString("modulemd5");
                appM.setModulemd5(modulemd5);
            } catch (Exception e1) {
            }
            try {
                String appversion = json.getString("appversion");
                appM.setAppversion(appversion);
            } catch (Exception e1) {
            }
            try {
                String appmoduleurl = json.getString("appmoduleurl");
                appM.setAppmoduleurl(appmoduleurl);
            } catch (Exception e1) {
            }
        }
        return appM;
    }

    /**
     * Reads the upgrade layout: applicationid, applicationname, latestversion and updatescription.
     * This differs from the keys used for install entries.
     */
    private AppDataInfo parseUpdateApp(JSONObject json) {
        AppDataInfo result = new AppDataInfo();

        try {
            result.appid_ = json.getString("applicationid");
        } catch (JSONException e1) {
        }

        try {
            result.name_ = json.getString("applicationname");
        } catch (JSONException e1) {
        }

        try {
            result.serversion_ = json.getString("latestversion");
        } catch (JSONException e1) {
        }

        try {
            String appsizetemp = json.getString("filesize");
            // An exact "0.0" blanks the size. Any other text, such as "512", goes through
            // parseToFloat (fallback 0.0f) and then parseNetSize for display.
            if (appsizetemp.equals("0.0")) {
                result.appSizeDescription_ = "";
            } else {
                result.appSizeDescription_ = appsizetemp;
            }
            if ((result.appSizeDescription_ != null) && (result.appSizeDescription_.length() > 0)) {
                float size = Utils.parseToFloat(result.appSizeDescription_, 0.0f);
                result.appSizeDescription_ = Utils.parseNetSize(size);
            }
        } catch (JSONException e1) {
        }
        try {
            result.description_ = json.getString("updatescription");
        } catch (JSONException e1) {
        }

        try {
            result.downloadurl = json.getString("downloadurl");
        } catch (JSONException e1) {
        }

        try {
            result.updateflag = json.getString("updateflag");
        } catch (JSONException e1) {
        }

        try {
            result.apptype = json.getString("apptype");
        } catch (JSONException e1) {
        }
        return result;
    }

    /**
     * Reads the install layout shared by installapps, uninstallapps and mustinstallapps. Each key
     * has its own try, so a missing key affects only its field.
     */
    private AppDataInfo parseIntallApp(JSONObject json) {
        AppDataInfo result = new AppDataInfo();

        try {
            result.appid_ = json.getString("applicationid");
            // The application id is copied into apppackage as well. Both fields hold the same
            // value when applicationid is present.
            result.apppackage = result.appid_;
        } catch (JSONException e1) {
        }

        try {
            result.name_ = json.getString("applicationname");
        } catch (JSONException e1) {
        }

        try {
            result.serversion_ = json.getString("appversion");
        } catch (JSONException e1) {
        }

        try {
            result.artworkurl = json.getString("artworkurl");
        } catch (JSONException e1) {
        }

        try {
            result.downloadurl = json.getString("downloadurl");
        } catch (JSONException e1) {
        }

        try {
            result.apptype = json.getString("apptype");
        } catch (JSONException e1) {
        }
        return result;
    }

    public boolean isOK() {
        // Success means resultcode is exactly "0"; otherwise init leaves every list and the map
        // empty.
        return "0".equals(resultcode);
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public ArrayList<AppDataInfo> getUpdateAppList() {
        return updateAppList;
    }

    public ArrayList<AppDataInfo> getInstallAppList() {
        return installAppList;
    }

    public ArrayList<AppDataInfo> getUninstallApps() {
        return uninstallApps;
    }

    public HashMap<String, String> getParamsMap() {
        return paramsMap;

    }

    public ArrayList<AppDataInfo> getMustinstallapps() {
        return mustinstallapps;
    }

    public ArrayList<AppModule> getModules() {
        return modules;
    }

    public void setModules(ArrayList<AppModule> modules) {
        // Replaces the list reference that init appends to. A later init would therefore add to
        // the new list.
        this.modules = modules;
    }

}
