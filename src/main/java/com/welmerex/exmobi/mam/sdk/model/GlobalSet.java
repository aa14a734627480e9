/*
 * Static, process-wide store for the session id and for values taken from server responses:
 * service URLs, IM addresses, user details, password policy flags, and lists of menus, modules and
 * page configurations. Each of the three list-building methods clears its list and refills it from
 * a JSONArray, skipping elements of the wrong type. They are synchronized on the class, so two
 * rebuilds never interleave. The getters return the lists themselves, so anyone holding a list
 * sees later rebuilds.
 */
package com.welmerex.exmobi.mam.sdk.model;

import com.welmerex.exmobi.mam.sdk.net.obj.ConfigMenu;
import com.welmerex.exmobi.mam.sdk.net.obj.Policy;
import com.welmerex.exmobi.mam.sdk.util.LoginCacheUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalSet {
	public static String SESSIONID = "";

	/**
	 * Returns the static field; Global.getEmpServerUrl treats an empty value as not logged in.
	 */
	public static String getSESSIONID() {
		return SESSIONID;
	}

	/**
	 * Stores the id through LoginCacheUtil using the context held by Global, so Global.setContext
	 * must have run first.
	 */
	public static void setSESSIONID(String sessionId) {
		//存入缓存
		LoginCacheUtil.saveSessionId(Global.getInstance().getContext(), sessionId);
	}

	public static String BCS_URL = "";
	public static String BCSSSL_URL = "";
	public static String PNS_URL = "";
	public static String PNSSSL_URL = "";
	public static String PNSTCP_URL = "";
	public static String MOSSSL_URL = "";
	public static String MOS_URL = "";
	public static String faviconurl = "";
	public static String secrettoken = "";
	public static String encrykey = "";
	public static String im_ipaddress = "";
	public static String im_port = "";
	public static String im_fileipaddr = "";
	public static String im_fileport = "";
	public static String im_lvsipaddr = "";
	public static String im_lvsport = "";
	public static String im_avport = "";
	public static boolean HAVE_MODIFYPWD_PERMISSION = false;
	public static String USERNAME = "";
	public static String FACE_IMG_URL = "";
	public static String DEPARTMENT_NAME = "";
	public static Policy policy = null;
	public static String tokentimeout = "";
	private static ArrayList<String> menus = new ArrayList<String>();
	private static ArrayList<ConfigMenu> configMenus = new ArrayList<ConfigMenu>();
	private static ArrayList<String> modules = new ArrayList<String>();
	public static String PAGE_DEFAULT = "";

	public static Integer INTERVAL_PWD = 0;
	public static boolean ISPWDFORCED = false;

	/**
	 * 保存服务器返回的门户页面列表
	 * @return
	 */
	public static ArrayList<String> getMenus() {
		return menus;
	}
	
	/**
	 * 保存服务器返回的模块列表
	 * @return
	 */
	public static ArrayList<String> getModules() {
		return modules;
	}

	/**
	 * Elements that are not strings throw ClassCastException inside the loop and are skipped; for
	 * example, ["a", 3, "b"] yields [a, b]. A null array leaves the list empty.
	 */
	public synchronized static void addModules(JSONArray menuArray) {
		modules.clear();
        if (menuArray != null) {
            for (int i = 0; i < menuArray.length(); i++) {
                try {
					String object = (String) menuArray.get(i);
					GlobalSet.modules.add(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
	
	/**
	 * Same clear-and-refill rule as addModules: non-string elements are skipped, and a null array
	 * leaves the menu list empty.
	 */
	public synchronized static void addMenus(JSONArray menuArray) {
		menus.clear();
        if (menuArray != null) {
            for (int i = 0; i < menuArray.length(); i++) {
                try {
					String object = (String) menuArray.get(i);
					GlobalSet.menus.add(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
	}
	
	/**
	 * Each element must be a JSONObject and is handed to ConfigMenu.parseJson. Elements that fail
	 * the cast or the parse are printed and skipped, so the list can end up shorter than the
	 * array.
	 */
	public synchronized static void parsePageJson(JSONArray pageParams) {
		configMenus.clear();
        if (pageParams != null) {
            for (int i = 0; i < pageParams.length(); i++) {
                try {
					JSONObject object = (JSONObject) pageParams.get(i);
					ConfigMenu configMenu = ConfigMenu.parseJson(object);
					configMenus.add(configMenu);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
	
	public static ArrayList<ConfigMenu> getConfigMenus(){
		return configMenus;
	}
}
