/*
 * Builds the visible menu list by matching the server's ConfigMenu entries from GlobalSet against
 * the locally parsed menus, then answers lookups and permission checks over it. getMenus keeps the
 * server's order and drops entries that have no local match, unless they are HTML5 pages; server
 * values then overwrite title, id, type and the default flag. getMenuById and isLicensePage
 * rebuild this list on every call, while getLocalMenuById reads MenuParser's cache directly.
 */
package com.welmerex.exmobi.mam.menu;

import android.content.Context;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.model.GlobalSet;
import com.welmerex.exmobi.mam.sdk.net.obj.ConfigMenu;

import java.util.ArrayList;

/**
 * 菜单工具类
 * 
 */
public class MenuUtil {

	/**
	 * Fragment class given to HTML5 pages that have no local menu definition.
	 */
	private static final String FRAGMENT_HTML5 = "com.welmerex.mobileark.ui.fragment.Html5Fragment";
	
	public static final String PAGE_PAD_USERINFO_ID = "userinfo";
	
	// 工作台页面ID
	public static final String PAGE_WORKSPACE_ID = "worktable";
	// 消息页面ID
	public static final String PAGE_MESSAGE_ID = "message";
	// 通讯录页面ID
	public static final String PAGE_CONTACT_ID  = "contact";
	// 更多页面ID
	public static final String PAGE_MORE_ID  = "more";
	// 我的设备页面ID
	public static final String PAGE_DEVICE_ID = "device";
	// 共享文件ID
	public static final String PAGE_CONTENT_ID = "content";
	
	public static final String MODULE_MCM = "content";
	public static final String MODULE_MRS = "mrs";
	public static final String MODULE_IM = "im";

	public static final String MODULE_DEVICEINFO_HIDEEN = "hiddeviceinfo";

	public static final String MODULE_SERVERCONFIG_HIDEEN = "hidserverconfig";

	/**
	 * 将服务端下发的菜单信息转化为菜单列表
	 * 以服务端为准,本地没有的则不显示
	 * @param context
	 */
	public static ArrayList<Menu> getMenus(Context context) {
		// Stays empty and is returned as is when the server has sent no menu config.
		ArrayList<Menu> menus = new ArrayList<Menu>();
		ArrayList<ConfigMenu> list = GlobalSet.getConfigMenus();
		
		if (list != null) {
			// 本地菜单列表
			ArrayList<Menu> allList = MenuParser.getInstance().getLocalMenuList(
					context);
			if (allList == null) {
				allList = new ArrayList<Menu>();
			}
			for (ConfigMenu confMenu : list) {
				Menu menu = null;
				// The server type is compared with the local id, and the first local menu with
				// that id wins.
				for (Menu m : allList) {
					if (confMenu.getType().equals(m.getId())) {
						menu = m;
						break;
					}
				}
				
				// 如果在本地菜单中找不到相应的菜单并且是html5的界面, 那么自行解析
				if (menu == null && confMenu.isHtml5()) {
					// Server-only HTML5 page: a new Menu is built, taking its param from the
					// server config and its icon from the alias.
					menu = new Menu();
					menu.setParam(confMenu.getParam());
					menu.setClassPhone(FRAGMENT_HTML5);
					// 设置默认图标
					menu.setHtml5Defalut();
					menu.setIcon(confMenu.getAlias());
				}
				
				// 以下菜单属性只能服务端配置
				if (menu != null) {
					// A matched local Menu is the same instance held in MenuParser's cache, so
					// these setters also change that cached entry, and its id becomes the server
					// alias.
					menu.setTitle(confMenu.getName());
					menu.setId(confMenu.getAlias());
					menu.setType(confMenu.getType());
					// 这个菜单默认加载
					boolean isDefaultPage = isDefaultPage(confMenu.getAlias());
					menu.setSelected(isDefaultPage);
					menus.add(menu);
				}
			}
		}
		
		return menus;
	}

	/**
	 * 根据菜单Id，将菜单移除
	 * @param menuUtils
	 * @param id
	 */
	public static void removeMenuById(ArrayList<Menu> menuUtils, String id) {	
		// A null list or id leaves the list unchanged; otherwise only the first menu with that id
		// is removed.
		if (menuUtils == null || id == null) {
			
		} else {
			int index = -1;
			for (int i= 0; i < menuUtils.size(); i++) {
				Menu m = menuUtils.get(i);
				if (id.equals(m.getId())) {
					index = i;
					break;
				}
			}
			
			if(index >= 0){
				menuUtils.remove(index);
			}
		}
	}
	
	public static Menu getLocalMenuById(Context context, String id) {
		ArrayList<Menu> allList = MenuParser.getInstance().getLocalMenuList(
				context);
		
		// Returns null for an empty id, or when the local asset gave no list.
		if (allList == null || !StringUtils.isNotEmpty(id)) {
			return null;
		}
		
		for (Menu menu : allList) {
			if (id.equals(menu.getId())) {
				return menu;
			}
		}
		
		return null;
	}
	/**
	 * 根据页面id，获取对应的页面
	 */
	public static Menu getMenuById(Context context, String id) {
		// Ids here are server aliases, because getMenus overwrites each id.
		ArrayList<Menu> allList = getMenus(context);
		if (allList == null || !StringUtils.isNotEmpty(id)) {
			return null;
		}
		
		for (Menu menu : allList) {
			if (id.equals(menu.getId())) {
				return menu;
			}
		}
		
		return null;
	}
	
	/**
	 * 判断页面是否为默认加载的
	 * @param id
	 */
	public static boolean isDefaultPage(String id) {
		// True only when the configured default page and id are both non-empty and equal.
		if (StringUtils.isNotEmpty(GlobalSet.PAGE_DEFAULT) && StringUtils.isNotEmpty(id)
				&& id.equals(GlobalSet.PAGE_DEFAULT)) {
			return true;
		}

		return false;
	}
	
	/**
	 * 判断页面是否有权限，服务端配置
	 * @param id
	 */
	public static boolean isLicensePage(Context context, String id) {
		// A page counts as licensed when the server config produced a menu with this alias.
		ArrayList<Menu> allList = getMenus(context);
		if (allList == null || !StringUtils.isNotEmpty(id)) {
			return false;
		}
		
		for (Menu menu : allList) {
			if (id.equals(menu.getId())) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 判断模块是否有权限，服务端配置
	 * @param id
	 */
	public static boolean isLicenseModule(Context context, String id) {
		// Module permission comes only from the server's list of module names.
		ArrayList<String> allList = GlobalSet.getModules();
		if (allList == null || !StringUtils.isNotEmpty(id)) {
			return false;
		}
		
		for (String menu : allList) {
			if (id.equals(menu)) {
				return true;
			}
		}
		
		return false;
	}
}
