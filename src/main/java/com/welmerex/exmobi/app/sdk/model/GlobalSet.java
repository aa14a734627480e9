/*
 * A static holder for session values received at login: service URLs, keys, IM endpoints, user
 * details, policy, and menu and module lists. The scalar fields are public mutable statics without
 * locking. Only the three list-refresh methods are synchronized on the class. Each refresh clears
 * its list, then appends the parsed entries and skips any element that fails to cast or parse, so
 * a null array leaves the list empty.
 */
package com.welmerex.exmobi.app.sdk.model;

import com.welmerex.exmobi.app.sdk.net.obj.ConfigMenu;
import com.welmerex.exmobi.app.sdk.net.obj.Policy;
import com.welmerex.exmobi.app.sdk.util.LoginCacheUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @name The Global Setting
 * @descrp 全局设置类
 * 
 */
public class GlobalSet {

    /**
     * getSESSIONID reads this field; setSESSIONID assigns it and also persists it through
     * LoginCacheUtil.
     */
    public static String SESSIONID = "";

    public static String BCS_URL = "";

    public static String BCSSSL_URL = "";

    public static String PNS_URL = "";

    public static String PNSSSL_URL = "";

    public static String PNSTCP_URL = "";

    public static String MOSSSL_URL = "";

    public static String MOS_URL = "";

    public static String faviconurl = "";

    // App加密必须的信息
    public static String secrettoken = "";

    public static String encrykey = "";

    public static String im_ipaddress = "";

    public static String im_port = "";

    public static String im_fileipaddr = "";

    public static String im_fileport = "";

    // 转发服务器
    public static String im_lvsipaddr = "";

    public static String im_lvsport = "";

    public static String im_avport = "";

    public static boolean HAVE_MODIFYPWD_PERMISSION = false;

    public static String USERNAME = "";

    public static String FACE_IMG_URL = "";

    public static String DEPARTMENT_NAME = "";

    public static Policy policy = null;

    public static String tokentimeout = "";

    /**
     * getMenus returns this live list rather than a copy, so callers see later refreshes and can
     * modify it outside the lock.
     */
    private static ArrayList<String> menus = new ArrayList<String>(); // 地址管理的首页权限列表

    private static ArrayList<ConfigMenu> configMenus = new ArrayList<ConfigMenu>(); // 地址管理的首页权限new列表

    private static ArrayList<String> modules = new ArrayList<String>(); // 首页模块列表

    /** 工作台默认页面 */
    public static String PAGE_DEFAULT = "";

    /** 修改密码强制输入相关项 */
    public static Integer INTERVAL_PWD = 0;

    public static boolean ISPWDFORCED = false;

    public static String getSESSIONID() {
        return SESSIONID;
    }

    public static void setSESSIONID(String sessionid) {
        SESSIONID = sessionid;
        // Global's context must already be set, because the ID is persisted through LoginCacheUtil
        // with that context.
        LoginCacheUtil.saveSessionId(Global.getInstance().getContext(), sessionid);
    }

    public static ArrayList<String> getMenus() {
        return menus;
    }

    public static ArrayList<String> getModules() {
        return modules;
    }

    /**
     * 刷新首页模块列表
     */
    public static synchronized void addModules(JSONArray menuArray) {
        modules.clear();
        if (menuArray != null) {
            for (int i = 0; i < menuArray.length(); i++) {
                try {
                    // A non-string element throws ClassCastException, which is caught, so that
                    // element is skipped: ["a", 5, "b"] yields [a, b].
                    String menuTitle = (String) menuArray.get(i);
                    modules.add(menuTitle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 刷新地址管理的首页权限
     */
    public static synchronized void addMenus(JSONArray menuArray) {
        menus.clear();
        if (menuArray != null) {
            for (int i = 0; i < menuArray.length(); i++) {
                try {
                    // The same cast-and-skip rule as addModules applies to the permission menu
                    // titles.
                    String menuTitle = (String) menuArray.get(i);
                    menus.add(menuTitle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 新地址管理菜单
     */
    public static synchronized void parsePageJson(JSONArray pageParams) {
        configMenus.clear();
        ConfigMenu menu = null;
        if (pageParams != null) {
            for (int i = 0; i < pageParams.length(); i++) {
                try {
                    // Non-object elements, and elements that ConfigMenu.parseJson throws on, are
                    // skipped, and the remaining menus keep their array order.
                    JSONObject menuTitle = (JSONObject) pageParams.get(i);
                    menu = ConfigMenu.parseJson(menuTitle);
                    configMenus.add(menu);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This returns the live list, so the contents change when parsePageJson runs again.
     */
    public static ArrayList<ConfigMenu> getConfigMenus() {
        return configMenus;
    }

}
