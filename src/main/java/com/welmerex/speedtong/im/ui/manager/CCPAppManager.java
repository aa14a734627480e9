/*
 * Acts as the IM module's shared hub: one set of static fields holds the application context,
 * package name, signed-in user, UI components and a one-shot value map, and a lazily created
 * instance holds the IM settings and device details used to build HTTP requests. Startup code must
 * call setContext before anything that reads the context, since version lookups, dip conversion,
 * file access setup and request dispatch all use it. The three send methods build a form-encoded
 * body from the user's credentials, add common headers and pass an ECReqEvent to ECConnectManager.
 * Replies come back through processResponse, which stores parsed contacts or saved photos and may
 * report a refresh result to an outside engine by reflection.
 */
package com.welmerex.speedtong.im.ui.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.zenvinex.ImComponent.ImChatComponent;
import com.zenvinex.ImComponent.ImlistComponent;
import com.welmerex.speedtong.im.IMSettingInfo;
import com.welmerex.speedtong.im.common.utils.ECPreferenceSettings;
import com.welmerex.speedtong.im.common.utils.ECPreferences;
import com.welmerex.speedtong.im.common.utils.FileAccessor;
import com.welmerex.speedtong.im.common.utils.LogUtil;
import com.welmerex.speedtong.im.common.utils.MimeTypesTools;
import com.welmerex.speedtong.im.core.ClientUser;
import com.welmerex.speedtong.im.core.ECConnectManager;
import com.welmerex.speedtong.im.core.ECReqEvent;
import com.welmerex.speedtong.im.core.ECRspEvent;
import com.welmerex.speedtong.im.core.EventObj;
import com.welmerex.speedtong.im.storage.ContactSqlManager;
import com.welmerex.speedtong.im.storage.IMessageSqlManager;
import com.welmerex.speedtong.im.ui.chatting.ImageGralleryPagerActivity;
import com.welmerex.speedtong.im.ui.chatting.ImageMsgInfoEntry;
import com.welmerex.speedtong.im.ui.chatting.view.ChatFooterPanel;
import com.welmerex.speedtong.im.ui.chatting.view.ViewImageInfo;
import com.welmerex.speedtong.im.ui.contact.ContactLogic;
import com.welmerex.speedtong.im.ui.contact.ECContacts;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCPAppManager {

    public static Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();

    /**
     * Application context shared by every static helper here; it stays null until setContext runs.
     */
    private static Context mContext = null;

    public static final String EXTRA_QUEIT = "com.welmerex.gaea.client_quit";

    public static final String EXTRA_RELOAD = "com.welmerex.gaea.client_reload";

    public static final String ACTION_VOICE_CALL = "con.welmerex.exmobi.intent.ACTION_VOICE_CALL";

    public static final String ACTION_VIDEO_CALL = "con.welmerex.exmobi.intent.ACTION_VIDEO_CALL";

    public static final String ACTION_CALLBACK_CALL = "con.welmerex.exmobi.intent.ACTION_VIDEO_CALLBACK";

    public static final String EXTRA_OUTGOING_CALL = "con.welmerex.exmobi.VoIP_OUTGOING_CALL";
    public static final String EXTRA_CALL_NAME = "con.welmerex.exmobi.VoIP_CALL_NAME";
    public static final String EXTRA_CALL_NUMBER = "con.welmerex.exmobi.VoIP_CALL_NUMBER";
    public static final String GROUP_ID = "group_id";
    public static final String PREFIX = "com.welmerex.gaea.client_";
    public static String fileRootPath = "";
    /**
     * Default package name, replaced by the real one in setContext; getPackageName and
     * getSharePreferenceName both read it.
     */
    public static String pkgName = "com.welmerex.gaea.client";

    public static HashMap<String, Integer> mPhotoCache = new HashMap<>();

    public static final int REQUEST_CODE_TAKE_PICTURE = 0x9113;

    public static final int REQUEST_CODE_LOAD_IMAGE = 0x9114;

    public static final int REQUEST_CODE_IMAGE_CROP = 0x9115;

    public static final int REQUEST_VIEW_CARD = 0x9116;

    public static String receiverIconUrl = "";

    public static String iconUrl = "";

    public static ImlistComponent mListComponent = null;
    public static ImChatComponent mChatComponent = null;


    /**
     * Settings holding the IM data and icon URLs; the send methods build no request URL while it
     * is null.
     */
    public IMSettingInfo mSettinginfo;

    public static final String USER_DATA = "yuntongxun.ecdemo";

    private static String projectName = "Exmobi";

    public static final int FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT = 0x10000000;

    /**
     * Static holder for values passed between screens; getPref removes what it returns, so each
     * stored value can be read only once.
     */
    public static HashMap<String, Object> prefValues = new HashMap<>();


    public static String getPackageName() {
        return pkgName;
    }

    public static String getSharePreferenceName() {
        // For a package named a.b this yields a.b_preferences.
        return pkgName + "_preferences";
    }

    public static CCPAppManager sInstance;

    /**
     * Created on first call, without any locking; every later call returns the same object, so the
     * settings and device fields are shared by all callers.
     */
    public static CCPAppManager getInstance() {
        if (sInstance == null) {
            sInstance = new CCPAppManager();
        }
        return sInstance;
    }

    public void setIMSettingInfo(IMSettingInfo mSettinginfo) {
        this.mSettinginfo = mSettinginfo;
    }

    public IMSettingInfo getIMSettingInfo() {
        return mSettinginfo;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Must run before setProjectName, changeDipToPx, getVersion and the send methods, all of which
     * use mContext; it also swaps the default pkgName for the context's real package.
     */
    public static void setContext(Context context) {
        mContext = context;
        pkgName = context.getPackageName();
        LogUtil.d(LogUtil.getLogUtilsTag(CCPAppManager.class), "setup application context for package: " + pkgName);
    }

    public static void setImListComponent(ImlistComponent mListComponent) {
        CCPAppManager.mListComponent = mListComponent;
    }

    public static void setChatComponent(ImChatComponent mChatComponent) {
        CCPAppManager.mChatComponent = mChatComponent;
    }

    public static ImlistComponent getImListComponent() {
        return mListComponent;
    }

    public static ImChatComponent getChatComponent() {
        return mChatComponent;
    }


    public static void setProjectName(String projectname) {
        projectName = projectname;
        // File access is set up with whatever context setContext stored, so calling this first
        // passes null.
        FileAccessor.initFileAccess(mContext);
    }

    public static String getProjectName() {
        return projectName;
    }


    /**
     * Expects a three-part dotted name such as R.drawable.icon, which becomes
     * getIdentifier("icon", "drawable", package). Null, blank or differently shaped names, or a
     * null context, give 0, the same value getIdentifier returns when nothing matches.
     */
    public static int getResourcesIdentifier(Context context, String id) {
        if (id == null || id.trim().length() <= 0) {
            return 0;
        }
        int reString = 0;
        String[] split = id.split("\\.");
        if (split != null && split.length == 3 && context != null) {
            reString = context.getResources().getIdentifier(
                    split[2], split[1], context.getApplicationInfo().packageName);
        }
        return reString;
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline with integer division, so 10 dip at 480 dpi
     * gives 10 * 480 / 160 = 30 px, and any fraction is dropped. Throws if setContext has not run.
     */
    public static int changeDipToPx(int screenDip) {
        DisplayMetrics displayMetric = mContext.getResources().getDisplayMetrics();
        int densityDpi = displayMetric.densityDpi;
        final int screenPx = (screenDip * densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
        return screenPx;
    }


    private static ChatFooterPanel mChatFooterPanel;

    /**
     * Returns the shared panel from the static field; the context argument is not used.
     */
    public static ChatFooterPanel getChatFooterPanel(Context context) {
        return mChatFooterPanel;
    }

    private static ClientUser mClientUser;

    public static void setClientUser(ClientUser user) {
        mClientUser = user;
    }

    /**
     * When no user is cached, rebuilds one from the auto-register account saved in shared
     * preferences and keeps the new ClientUser in the static field; the returned value is whatever
     * from(registAccount) gives. Returns null when nothing is saved.
     */
    public static ClientUser getClientUser() {
        ClientUser mClientUser;
        if (CCPAppManager.mClientUser != null) {
            mClientUser = CCPAppManager.mClientUser;
        } else {
            String registAccount = getAutoRegistAccount();
            if (!TextUtils.isEmpty(registAccount)) {
                CCPAppManager.mClientUser = new ClientUser("");
                mClientUser = CCPAppManager.mClientUser.from(registAccount);
            } else {
                mClientUser = null;
            }
        }
        return mClientUser;
    }

    /**
     * Reads the stored account under the SETTINGS_REGIST_AUTO key, falling back to that setting's
     * default value.
     */
    private static String getAutoRegistAccount() {
        SharedPreferences sharedPreferences = ECPreferences.getSharedPreferences();
        ECPreferenceSettings registAuto = ECPreferenceSettings.SETTINGS_REGIST_AUTO;
        return sharedPreferences.getString(registAuto.getId(), (String) registAuto.getDefaultValue());
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context. Any failure, including
     * no app handling the MIME type, is logged and swallowed, so callers get no signal.
     */
    public static void doViewFilePrevieIntent(Context context, String path) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            String type = MimeTypesTools.getMimeType(context, path);
            File file = new File(path);
            intent.setDataAndType(Uri.fromFile(file), type);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LogUtil.getLogUtilsTag(CCPAppManager.class), "do view file error " + e.getLocalizedMessage());
        }
    }


    /**
     * Opens the gallery for a single chat message, passed under the "ccp@chatting_message" extra.
     */
    public static void startChattingImageViewAction(Context cotnext, ImageMsgInfoEntry value) {
        Intent intent = new Intent(cotnext, ImageGralleryPagerActivity.class);
        intent.putExtra("ccp@chatting_message", value);
        cotnext.startActivity(intent);
    }

    /**
     * Opens the gallery on a list of images, starting at position; the index and list travel under
     * "image_index" and "image_urls".
     */
    public static void startChattingImageViewAction(Context ctx, int position, ArrayList<ViewImageInfo> session) {
        Intent intent = new Intent(ctx, ImageGralleryPagerActivity.class);
        intent.putExtra("image_index", position);
        intent.putParcelableArrayListExtra("image_urls", session);
        ctx.startActivity(intent);
    }

    /**
     * Falls back to "0.0.0" when no context is set or the package lookup fails.
     */
    public static String getVersion() {
        String version = "0.0.0";
        if (mContext != null) {
            try {
                PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(getPackageName(), 0);
                version = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * Same lookup as getVersion, but falls back to 1.
     */
    public static int getVersionCode() {
        int code = 1;
        if (mContext != null) {
            try {
                PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(getPackageName(), 0);
                code = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return code;
    }

    public static void startUpdater(Context context) {
        Uri uri = Uri.parse("http://dwz.cn/F8Amj");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(it);
    }

    /**
     * Overwrites any earlier value stored under the same key.
     */
    public static void putPref(String key, Object value) {
        prefValues.put(key, value);
    }

    /**
     * Reading also removes the entry, so a second call for the same key returns null.
     */
    public static Object getPref(String key) {
        return prefValues.remove(key);
    }

    public static void removePref(String key) {
        prefValues.remove(key);
    }


    /**
     * Reads the static mClientUser field directly instead of calling getClientUser, so a user that
     * has not been set or restored adds no credentials. Each non-empty credential adds key=value&,
     * and the requested id comes last; without an id the body ends with an ampersand. No request
     * is sent while mSettinginfo is null.
     */
    public void sendRequestUserInfo(String reqVoipId) {
        ECReqEvent requestEvent = new ECReqEvent(EventObj.Command_REQUESTUERINFO);
        StringBuffer requestData_ = new StringBuffer();
        if (mClientUser != null && mClientUser.getAppKey() != null && mClientUser.getAppKey().length() > 0) {
            requestData_.append(EventObj.ECREQID).append("=").append(mClientUser.getAppKey());
            requestData_.append("&");
        }
        if (mClientUser != null && mClientUser.getAppToken() != null && mClientUser.getAppToken().length() > 0) {
            requestData_.append(EventObj.ECTOKEN).append("=").append(mClientUser.getAppToken());
            requestData_.append("&");
        }
        if (mClientUser != null && mClientUser.getUserId() != null && mClientUser.getUserId().length() > 0) {
            requestData_.append(EventObj.ECVOIPID).append("=").append(mClientUser.getUserId());
            requestData_.append("&");
        }
        if (mClientUser != null && mClientUser.getPassword() != null && mClientUser.getPassword().length() > 0) {
            requestData_.append(EventObj.ECVOIPTOKEN).append("=").append(mClientUser.getPassword());
            requestData_.append("&");
        }
        if (reqVoipId != null && reqVoipId.length() > 0) {
            requestData_.append(EventObj.ECREQVOIPID).append("=").append(reqVoipId);
        }
        // Headers go on before the body is set, and they are added even when the body stays empty.
        setDirectDefaultHeard(requestEvent.sHeaders_);
        if (requestData_.length() > 0) {
            try {
                // Body bytes are set only when at least one field was added; otherwise
                // directReqdata_ keeps the value ECReqEvent gives it.
                requestEvent.directReqdata_ = requestData_.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (mSettinginfo != null) {
            requestEvent.reqUrl = mSettinginfo.imDataUrl;
            requestEvent.contact_id = reqVoipId;
            ECConnectManager.getInstance().sendRequest(mContext, requestEvent);
        }
    }

    /**
     * Template whose OS_VESION and PHONE_MODEL placeholders setDirectDefaultHeard fills for each
     * request.
     */
    public static String directHttpUseAgent = "Mozilla/5.0 (Linux; U; OS_VESION; zh-cn; PHONE_MODEL Build/GINGERBREAD) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";

    public static String charset = "UTF-8";
    public String os_ = "android";
    public String phoneModel_;
    public String osVersion_;

    {
        phoneModel_ = loadPhoneModel();
        osVersion_ = getSdkVersion();
    }

    public String getSdkVersion() {
        return Build.VERSION.RELEASE;
    }

    private String loadPhoneModel() {
        // Lowercased so the model string in the User-Agent has one consistent case.
        return Build.MODEL.toLowerCase();
    }

    /**
     * Writes into the caller's map, replacing any existing entries with the same names. With OS
     * release 10 and model m1, the User-Agent starts Mozilla/5.0 (Linux; U; android10; zh-cn; m1
     * Build/GINGERBREAD).
     */
    public void setDirectDefaultHeard(HashMap<String, String> headerMaps_) {
        String userAgent;
        headerMaps_.put("Accept", "*/*");
        headerMaps_.put("Accept-Language", "zh-cn");
        headerMaps_.put("Accept-Encoding", "gzip");
        headerMaps_.put("Accept-Charset", "utf-8");
        userAgent = directHttpUseAgent.replace("OS_VESION", (new StringBuilder()).append(os_).append(osVersion_).toString()).replace("PHONE_MODEL", phoneModel_);
        headerMaps_.put("User-Agent", userAgent);
        headerMaps_.put("Connection", "Keep-Alive");
        headerMaps_.put("Content-type", "application/x-www-form-urlencoded; charset=utf-8");

    }


    /**
     * Batch form of sendRequestUserInfo under command 11. The ids are joined with a comma after
     * each one, so ["a", "b"] becomes a,b, and mRefresh is carried so processResponse can report
     * the result. Unlike the single-id method, the request is sent even when mSettinginfo is null.
     */
    public void sendRequestUserInfos(String[] reqVoipIds, boolean mRefresh) {
        ECReqEvent requestEvent = new ECReqEvent(11);
        requestEvent.mRefresh = mRefresh;
        StringBuffer requestData_ = new StringBuffer();
        if (mClientUser != null && mClientUser.getAppKey() != null && mClientUser.getAppKey().length() > 0) {
            requestData_.append(EventObj.ECREQID).append("=").append(mClientUser.getAppKey());
            requestData_.append("&");
        }
        if (mClientUser != null && mClientUser.getAppToken() != null && mClientUser.getAppToken().length() > 0) {
            requestData_.append(EventObj.ECTOKEN).append("=").append(mClientUser.getAppToken());
            requestData_.append("&");
        }
        if (mClientUser != null && mClientUser.getUserId() != null && mClientUser.getUserId().length() > 0) {
            requestData_.append(EventObj.ECVOIPID).append("=").append(mClientUser.getUserId());
            requestData_.append("&");
        }
        if (mClientUser != null && mClientUser.getPassword() != null && mClientUser.getPassword().length() > 0) {
            requestData_.append(EventObj.ECVOIPTOKEN).append("=").append(mClientUser.getPassword());
            requestData_.append("&");
        }
        if (reqVoipIds != null && reqVoipIds.length > 0) {
            StringBuffer reqvoipid = new StringBuffer();
            for (String voipid : reqVoipIds) {
                reqvoipid.append(voipid).append(",");
            }
            requestData_.append(EventObj.ECREQVOIPID).append("=").append(reqvoipid.toString());
        }
        setDirectDefaultHeard(requestEvent.sHeaders_);
        if (requestData_.length() > 0) {
            try {
                // The URL is set only inside this block, so an empty body also leaves reqUrl
                // unset.
                requestEvent.reqUrl = mSettinginfo != null ? mSettinginfo.imDataUrl : null;
                requestEvent.directReqdata_ = requestData_.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        ECConnectManager.getInstance().sendRequest(mContext, requestEvent);
    }


    /**
     * Does nothing unless an icon URL is configured. The id is sent both as a voipId body field
     * and as a query parameter, and the ImageView rides along on the event so the reply can be
     * shown there.
     */
    public void sendRequestIco(String voipId, ImageView imgview) {
        if (mSettinginfo == null || mSettinginfo.imIconUrl == null || mSettinginfo.imIconUrl.length() <= 0) {
            return;
        }
        ECReqEvent requestEvent = new ECReqEvent(EventObj.Command_REQUESTUERICO);
        requestEvent.contact_id = voipId;
        requestEvent.imgview = imgview;
        StringBuffer requestData_ = new StringBuffer();
        if (voipId != null && voipId.length() > 0) {
            requestData_.append("voipId").append("=").append(voipId);
        }
        setDirectDefaultHeard(requestEvent.sHeaders_);
        if (requestData_.length() > 0) {
            try {
                requestEvent.directReqdata_ = requestData_.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (mSettinginfo != null) {
            String url = mSettinginfo.imIconUrl;
            // Adds the id with & when the configured URL already has a query string, otherwise
            // with ?, so base?x=1 becomes base?x=1&voipId=7.
            if (url.indexOf("?") >= 0) {
                url += "&voipId=" + voipId;
            } else {
                url += "?voipId=" + voipId;
            }
            requestEvent.reqUrl = url;
            ECConnectManager.getInstance().sendRequest(mContext, requestEvent);
        }
    }


    /**
     * Both user-info commands share one branch: the body is read as a JSON array of objects with
     * voipId, name and infos. Entries without a usable voipId are dropped, a missing name stays
     * empty, and infos are kept as the array's JSON text. Each parse step catches its own error,
     * so a bad entry is skipped without stopping the rest.
     */
    public void processResponse(ECRspEvent response) {
        switch (response.command_) {
            case EventObj.Command_REQUESTUERINFO:
            case EventObj.Command_REQUESTUERINFOS:
                if (response.body_ != null && response.body_.length > 0) {
                    ArrayList<ECContacts> contacts = new ArrayList<ECContacts>();
                    String jsonData = "";
                    try {
                        jsonData = new String(response.body_, charset);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    JSONArray jsonArr = null;
                    try {
                        jsonArr = new JSONArray(jsonData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonArr != null && jsonArr.length() > 0) {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jsonobj = null;
                            try {
                                jsonobj = jsonArr.getJSONObject(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (jsonobj != null) {
                                String voipId = "";
                                String name = "";
                                String infos = "";
                                try {
                                    voipId = jsonobj.getString("voipId");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    name = jsonobj.getString("name");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                JSONArray infosJson = null;
                                try {
                                    infosJson = jsonobj.getJSONArray("infos");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (infosJson != null && infosJson.length() > 0) {
                                    infos = infosJson.toString();
                                }
                                if (voipId != null && voipId.length() > 0) {
                                    ECContacts contact = new ECContacts(voipId);
                                    contact.setNickname(name);
                                    contact.setInfos(infos);
                                    contacts.add(contact);
                                }
                            }
                        }
                    }
                    // Runs whenever the body was non-empty, even if parsing left no contacts, so
                    // both the database update and the message processing can get an empty list.
                    updateECContacts(contacts);
                    IMessageSqlManager.processContactsMessage(contacts);
                }
                // Reported whether or not a body came back: HTTP 200 maps to 0 and any other
                // status to -1.
                if (response.mRefresh) {
                    int code = 0;
                    if (response.resultcode_ != 200) {
                        code = -1;
                    }
                    onRefreshResp(code);
                }
                break;
            case EventObj.Command_REQUESTUERICO:
                // Passes the raw response bytes together with the id, view and URL the request
                // carried, so the photo can be stored and shown.
                ContactLogic.savePhoto(response.contact_id, response.body_, response.imgView, response.url);
                break;
        }
    }

    /**
     * Passes the parsed list to ContactSqlManager for storage.
     */
    public void updateECContacts(ArrayList<ECContacts> contacts) {
        ContactSqlManager.updateContacts(contacts);
    }

    /**
     * Looks up the engine class by name at run time and calls its onRefreshResp(Integer), with the
     * int boxed automatically. If the class or method cannot be found, or the call fails, the
     * exception is printed and nothing is reported.
     */
    public static void onRefreshResp(int code) {
        try {
            String packageName = "com.welmerex.gaea.export.im.ExMobIMEngine";
            Class<?> localClass = Class.forName(packageName);
            Method method_onRefreshResp = localClass.getMethod("onRefreshResp", Integer.class);
            method_onRefreshResp.setAccessible(true);
            // The class object is passed as the target, which Method.invoke ignores for static
            // methods.
            method_onRefreshResp.invoke(localClass, code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
