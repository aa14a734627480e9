/*
 * A lazily created, process-wide singleton holding the app Context, the access token, and static
 * caches of server settings and person info. setContext must run before getSettinfo,
 * getPersonInfo, savePerson, saveSettinfo and getEmpServerUrl, because each passes context_ to the
 * ServerSet or PersonSet loaders. getEmpServerUrl maps numeric event types to paths appended to
 * the configured server URL, adding the token for API calls. The preview and download URL helpers
 * build on that method.
 */
package com.welmerex.exmobi.app.sdk.model;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.welmerex.exmobi.app.exmobi.AppExmobiSdkEngine;
import com.welmerex.exmobi.mam.sdk.model.PersonInfo;
import com.welmerex.exmobi.mam.sdk.model.PersonSet;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.exception.CusHttpException;

import java.util.Locale;

public class Global {

    /** The TAG. */
    private static final String TAG = Global.class.getSimpleName();


    /** The context_. */
    private Context context_;

    /** The token. */
    public String token;

    /** The emp version. */
    public String empVersion = "1.0.0";

    public String localeLanguage;

    public int mngSslPort_;

    /** The instance. */
    private static Global instance = null;

    private final static String HTTPS = "https://";

    private final static String HTTP = "http://";

    private static boolean isInitSuccess = false;

    private static OaSetInfo settingInfo;

    private static PersonInfo person;

    /**
     * Instantiates a new global.
     */
    private Global() {
    }

    /**
     * Gets the single instance of Global.
     *
     * @return single instance of Global
     */
    public static Global getInstance() {
        if (null == instance) {
            instance = new Global();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Sets the context.
     *
     * @param context
     *            模块或底层的上下文
     */
    public void setContext(Context context) {
        this.context_ = context;
    }

    /**
     * @descrp get global context
     * @return the context
     */
    public Context getContext() {
        return context_;
    }

    /**
     * get global activity
     * 
     * @return the exmobi activity
     */
    public Activity getExmobiActivity() {
        return AppExmobiSdkEngine.getExmobiActivity();
    }

    /**
     * gets the server setting infomation
     * 
     * @return settingInfo 服务器配置信息
     */
    public OaSetInfo getSettinfo() {
        // The cache is refilled when it is null or its URL is empty, so with no server configured
        // every call reloads. saveSettinfo replaces the cache directly.
        if (settingInfo == null || StringUtils.isEmpty(settingInfo.getUrl())) {
            settingInfo = ServerSet.getSettingInfo(context_);
        }
        return settingInfo;
    }

    public String getLanguage() {
        // Each call resets the public localeLanguage field to "zh-cn". Only an English locale
        // turns it into "en-us"; any other language, or a null context, keeps "zh-cn".
        localeLanguage = "zh-cn";
        if (context_ != null) {
            Resources resources = context_.getResources();
            Configuration config = resources.getConfiguration();
            if (config.locale != null && config.locale.getLanguage() != null) {
                if (config.locale.getLanguage().equals(
                        Locale.ENGLISH.getLanguage())) {
                    localeLanguage = "en-us";
                }
            }
        }

        return localeLanguage;
    }

    public PersonInfo getPersonInfo() {
        // The person is reloaded whenever the cached account is empty, so after clearAccountInfo
        // the next call reads from storage again.
        if (person == null || StringUtils.isEmpty(person.getAccount())) {
            person = PersonSet.loadPerson(context_);
        }
        return person;
    }

    public void savePerson(PersonInfo person) {
        PersonSet.savePerson(person, context_);
    }

    /**
     * save the server setting infomation
     * 
     * @param settingInfo 服务器配置信息
     */
    public void saveSettinfo(OaSetInfo settingInfo) {
        ServerSet.saveOaSetInfo(settingInfo, context_);
        Global.settingInfo = settingInfo;
    }

    /**
     * 清除缓存的账户和密码
     */
    public void clearAccountInfo() {
        // The cached object is blanked in place and then persisted, so both the static cache and
        // storage lose the account and password.
        PersonInfo info = getPersonInfo();
        info.setAccount("");
        info.setPassword("");
        savePerson(info);
    }

    /**
     * @descrp 加载服务器配置信息
     */
    public void setUpUAAService(Context context) {
        if (context != null) {
            // The returned settings are discarded, and the static settingInfo cache here is not
            // updated by this call.
            ServerSet.getSettingInfo(context);
        }
    }

    /**
     * get the Emp server url
     * 
     * @param eventType  http 请求类型.
     * @return the Emp server url
     * @throws CusHttpException  exception
     */
    public String getEmpServerUrl(int eventType) throws CusHttpException {
        // Settings are read from ServerSet on every call rather than from getSettinfo's cache.
        // Suffixes are appended straight to the URL, so a base ending in "/" yields a path like
        // base + "client".
        OaSetInfo settinfo = ServerSet.getSettingInfo(context_);
        StringBuffer url = new StringBuffer();
        url.append(settinfo.getUrl());

        // Any event type not listed falls through to "client", the same as 12322 and 12310. The
        // token is concatenated as is, so a null token produces "access_token=null".
        if (eventType == 12322 || eventType == 12310) {
            url.append("client");
        } else if (eventType == 36865) {
            url.append("clientdownload");
        } else if (eventType == 36867) {
            url.append("clientupload");
        } else if (eventType == 12306) {
            url.append("api/app/checkappinfo?access_token=" + Global.getInstance().getToken());
        } else if (eventType == 12312) {
            url.append("api/app/getappupdatelist?access_token=" + Global.getInstance().getToken());
        } else if (eventType == 12307) {
            url.append("api/app/getapplist?access_token=" + Global.getInstance().getToken());
        } else if (eventType == 12305) {
            url.append("api/app/getappdetails?access_token=" + Global.getInstance().getToken());
        } else if (eventType == 12309) {
            url.append("api/app/getappcategorylist?access_token=" + Global.getInstance()
                    .getToken());
        } else if (eventType == 12308) {
            url.append("api/app/getapplistbycategory?access_token=" + Global.getInstance()
                    .getToken());
        } else if (eventType == 12311) {
            url.append("api/app/getapplistforkeyword?access_token=" + Global.getInstance()
                    .getToken());
        } else if (eventType == 197121) {
            url.append("api/app/getappevaluation?access_token=" + Global.getInstance().getToken());
        } else if (eventType == 3154465) {
            url.append("api/app/appevaluation?access_token=" + Global.getInstance().getToken());
        } else if (eventType == 36868) {
            url.append("filepreview");
        } else {
            url.append("client");
        }

        return url.toString();
    }

    /**
     * The logo path is returned unchanged.
     */
    public String getImageUrl(String logoImage) {
        return logoImage;
    }

    public String getFilePreviewUrl(String fileUrl) {
        String url = null;
        try {
            // The result is the server URL, then "filepreview", "/" and fileUrl, or null if URL
            // building throws.
            url = getEmpServerUrl(36868);
            url = url + "/" + fileUrl;
        } catch (CusHttpException e) {
            e.printStackTrace();
            return null;
        }
        return url;
    }

    public String getFileDownloadUrl(String fileUrl) {
        String url = null;
        try {
            // The result is the download base, then "?", then fileUrl, so fileUrl becomes the
            // query string; null is returned if URL building throws.
            url = getEmpServerUrl(36865);
            url = url + "?" + fileUrl;
        } catch (CusHttpException e) {
            e.printStackTrace();
            return null;
        }
        return url;
    }

    public String getEmpDownloadUrl(String path) {
        StringBuffer url = new StringBuffer();
        try {
            String base = getEmpServerUrl(36865);
            url.append(base);
        } catch (CusHttpException e) {
            e.printStackTrace();
        }
        url.append("?").append(path);
        return url.toString();
    }

    public String getDeviceDPI() {
        String DPI = "";
        // A null context_ returns "". Otherwise every positive density falls into one of the bands
        // below.
        if (context_ != null) {
            DisplayMetrics dm = context_.getResources().getDisplayMetrics();
            float density = dm.density;
            // The bands are: up to 0.75 ldpi, (0.75, 1] mdpi, (1, 1.5] hdpi, (1.5, 2] xhdpi, above
            // 2 xxhdpi. A density of exactly 0.75 gives ldpi. For example, 3.0
            // gives xxhdpi.
            if (density <= 0.75) {
                DPI = "ldpi";
            } else if (density <= 1 && density > 0.75) {
                DPI = "mdpi";
            } else if ((density <= 1.5 && density > 1)) {
                DPI = "hdpi";
            } else if ((density <= 2 && density > 1.5)) {
                DPI = "xhdpi";
            } else if (density > 2) {
                DPI = "xxhdpi";
            }
        }
        return DPI;
    }
}
