/*
 * Builds the app's menu list by merging the server-configured menus from GlobalSet with the local
 * menus parsed by MenuParser, pairing a configured type with a local menu id. Configured HTML5
 * entries with no local match get a generated Menu shown by Html5Fragment. Each kept menu takes
 * its title, id (the alias) and type from the configuration and is selected when its alias equals
 * GlobalSet.PAGE_DEFAULT. The lookup helpers either search this merged list, rebuilt by getMenus
 * on each call, or search the raw local list or GlobalSet's module names.
 */
package com.welmerex.exmobi.mam.sdk.util;

import android.content.Context;

import com.welmerex.exmobi.mam.menu.Menu;
import com.welmerex.exmobi.mam.menu.MenuParser;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.model.GlobalSet;
import com.welmerex.exmobi.mam.sdk.net.obj.ConfigMenu;

import java.util.ArrayList;

public class MenuUtil {
	public final static String PAGE_DEVICE_ID = "device";
	public final static String PAGE_MESSAGE_ID = "message";
	public final static String PAGE_CONTACT_ID = "contact";
	public final static String PAGE_CONTENT_ID = "content";
	public final static String PAGE_MORE_ID = "more";
	public final static String PAGE_PAD_USERINFO_ID = "userinfo";
	public final static String PAGE_WORKSPACE_ID = "worktable";
	/**
	 * Fragment class name set on the menus generated for HTML5 entries.
	 */
	private final static String FRAGMENT_HTML5 = "com.welmerex.mobileark.ui.fragment.Html5Fragment";
	public final static String MODULE_DEVICEINFO_HIDEEN = "hiddeviceinfo";
	public final static String MODULE_SERVERCONFIG_HIDEEN = "hidserverconfig";
	public final static String MODULE_IM = "im";
	public final static String MODULE_MRS = "mrs";
	public final static String MODULE_MCM = "content";
	
	/**
	 * Result order follows the configured menus; a null configuration gives an empty list, and an
	 * entry with neither a local match nor the HTML5 flag is dropped.
	 */
	public static ArrayList<Menu> getMenus(Context context){
		ArrayList<Menu> results = new ArrayList<Menu>();
		ArrayList<ConfigMenu> configMenus = GlobalSet.getConfigMenus();
		if(configMenus == null){
			return results;
		}
		ArrayList<Menu> localMenus = MenuParser.getInstance().getLocalMenuList(context);
		if(localMenus == null){
			localMenus = new ArrayList<Menu>();
		}
		Menu menu = null;
		for(ConfigMenu configMenuT : configMenus){
			// Reset on each pass so a match from the previous entry is not reused; the first local
			// menu whose id equals the configured type wins.
			menu = null;
			for(Menu localMenuT : localMenus){
				if(configMenuT.getType().equals(localMenuT.getId())){
					// The local Menu object itself is updated below, not a copy.
					menu = localMenuT;
					break;
				}
			}
			// An HTML5 entry with no local menu gets a new Menu that uses the alias as its icon
			// name.
			if(menu == null && configMenuT.isHtml5()){
				menu = new Menu();
				menu.setParam(configMenuT.getParam());
				menu.setClassPhone(FRAGMENT_HTML5);
				
				menu.setHtml5Defalut();
				menu.setIcon(configMenuT.getAlias());
			}
			if(menu != null){
				menu.setTitle(configMenuT.getName());
				// From here on the menu id is the alias, not the local id, so getMenuById and
				// isLicensePage look menus up by alias.
				menu.setId(configMenuT.getAlias());
				menu.setType(configMenuT.getType());
				boolean isDefault = isDefaultPage(configMenuT.getAlias());
				menu.setSelected(isDefault);
				results.add(menu);
			}
		}
		return results;
		
	}
	
	/**
	 * Removes only the first menu with that id; a null list or null id does nothing.
	 */
	public static void removeMenuById(ArrayList<Menu> menus,String id){
		if(menus == null || id == null){
			return;
		}
		int index = -1;
		for(int i =0; i< menus.size(); i++){
			if(id.equals(menus.get(i).getId())){
				index =i;
				break;
			}
		}
		if(index >= 0){
			menus.remove(index);
		}
	}
	/**
	 * Searches the parsed local menus by their own ids, without the configuration merge; a null
	 * list or empty id gives null.
	 */
	public static Menu getLocalMenuById(Context context, String id){
		Menu result = null;
		ArrayList<Menu> footMenus = MenuParser.getInstance().getLocalMenuList(context);
		if(footMenus == null || !StringUtils.isNotEmpty(id)){
			return result;
		}
		for(Menu menu : footMenus){
			if(id.equals(menu.getId())){
				result = menu;
				break;
			}
		}
		return result;
	}
	/**
	 * Rebuilds the merged list through getMenus on every call and matches by alias.
	 */
	public static Menu getMenuById(Context context, String id){
		Menu result = null;
		ArrayList<Menu> footMenus =getMenus(context);
		if(footMenus == null || !StringUtils.isNotEmpty(id)){
			return result;
		}
		for(Menu menu : footMenus){
			if(id.equals(menu.getId())){
				result = menu;
				break;
			}
		}
		return result;
	}
	/**
	 * The default page is matched by alias; an empty id or an empty GlobalSet.PAGE_DEFAULT is
	 * never the default.
	 */
	public static boolean isDefaultPage(String id){
		if(StringUtils.isNotEmpty(id) && StringUtils.isNotEmpty(GlobalSet.PAGE_DEFAULT)){
			if(id.equals(GlobalSet.PAGE_DEFAULT)) return true;
		}
		return false;
	}
	
	/**
	 * True when a menu with that alias survives the merge in getMenus, which means the
	 * configuration lists it.
	 */
	public static boolean isLicensePage(Context context, String id){
		boolean result = false;
		ArrayList<Menu> footMenus = getMenus(context);
		if(footMenus == null || !StringUtils.isNotEmpty(id)){
			return result;
		}
		for(Menu menu : footMenus){
			if(id.equals(menu.getId())){
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * True when the module name is in GlobalSet.getModules; a null list or empty name gives false.
	 */
	public static boolean isLicenseModule(Context context, String module){
		boolean result = false;
		ArrayList<String> footMenus = GlobalSet.getModules();
		if(footMenus == null || !StringUtils.isNotEmpty(module)){
			return result;
		}
		for(String menu : footMenus){
			if(module.equals(menu)){
				result = true;
				break;
			}
		}
		return result;
	}
}
