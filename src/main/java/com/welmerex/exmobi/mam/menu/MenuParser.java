/*
 * Loads the menu definitions from the app's asset file menuxml/menuxml.xml into Menu objects and
 * caches them. getLocalMenuList parses on first use and keeps the result in a static list that
 * every caller shares. parseXml reads each item element and copies nine of its attributes into a
 * new Menu. A failed parse returns null, so the next call tries again.
 */
package com.welmerex.exmobi.mam.menu;

import android.content.Context;

import com.welmerex.exmobi.mam.sdk.util.XmlNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 菜单解析类
 * 
 */
public class MenuParser {
	/**
	 * Shared cache of parsed menus; it stays null until a parse produces a list, which is why a
	 * failed parse is retried later.
	 */
	private static ArrayList<Menu> localMenus;

	private static MenuParser instance;

	public static MenuParser getInstance() {
		if (instance == null) {
			instance = new MenuParser();
		}
		return instance;
	}

	private MenuParser() {

	}

	/**
	 * 获取本地的菜单列表
	 * 
	 * @param context
	 */
	public ArrayList<Menu> getLocalMenuList(Context context) {
		if (localMenus == null) {
			localMenus = parseXml(context);
		}
		return localMenus;
	}

	/**
	 * 解析xml,获取本地菜单
	 */
	private ArrayList<Menu> parseXml(Context context) {
		// This local list hides the static cache. It stays null when the asset cannot be opened or
		// loaded, or when no item node list is found, so callers must handle null.
		ArrayList<Menu> localMenus = null;
		Menu m = null;

		XmlNode xmlNode = new XmlNode();
		boolean isLoad = false;
		// 读取assets中的菜单配置文件
		try {
			InputStream localStream = context.getResources().getAssets()
					.open("menuxml/menuxml.xml");
			isLoad = xmlNode.loadInputStream(localStream);
			if (isLoad) {
				NodeList nodelist = xmlNode.getNodeList(Item);

				if (nodelist != null) {
					Node item = null;
					// An asset with zero item elements gives an empty list rather than null, and
					// that empty list is then cached.
					localMenus = new ArrayList<Menu>();
					for (int i = 0; i < nodelist.getLength(); i++) {
						m = new Menu();
						item = nodelist.item(i);
						String id = xmlNode.getAttribute(item, Id);
						String title = xmlNode.getAttribute(item, Title);
						String icon = xmlNode.getAttribute(item, Icon);
						String href = xmlNode.getAttribute(item, Href);
						String hrefType = xmlNode.getAttribute(item, HrefType);
						String class_phone = xmlNode.getAttribute(item,
								Class_Phone);
						String class_left = xmlNode.getAttribute(item,
								Class_Left);

						String leftfragment = xmlNode.getAttribute(item,
								LeftFragment);
						String padicon = xmlNode.getAttribute(item, PadIcon);

						m.setTitle(title);
						m.setClassLeft(class_left);
						m.setHrefType(hrefType);
						m.setId(id);
						m.setIcon(icon);
						m.setHref(href);
						m.setClassPhone(class_phone);
						m.setLeftfragment(leftfragment);
						m.setPadicon(padicon);
						localMenus.add(m);
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return localMenus;
	}

	/**
	 * Attribute and element names read from the menu asset; XML names are case-sensitive, so these
	 * must match the asset exactly, e.g. hrefType.
	 */
	private static final String Id = "id";
	private static final String Title = "title";
	private static final String Icon = "icon";
	private static final String Href = "href";
	private static final String HrefType = "hrefType";
	private static final String Class_Phone = "class_phone";
	private static final String Class_Left = "class_left";
	private static final String LeftFragment = "leftfragment";
	private static final String PadIcon = "padicon";
	private static final String Item = "item";
}
