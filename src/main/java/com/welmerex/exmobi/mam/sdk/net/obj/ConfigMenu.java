/*
 * Holds one configured menu entry: type, name, param and alias. parseJson fills it from a JSON
 * object key by key, and isHtml5 tests the type.
 */
package com.welmerex.exmobi.mam.sdk.net.obj;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;

import org.json.JSONObject;

public class ConfigMenu {

	private String type;
	private String name;
	private String param;
	private String alias;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public boolean isHtml5() {
		// True only when type is exactly "html5"; a null or empty type gives false.
		return StringUtils.isNotEmpty(type) ? "html5".equals(type) : false;
	}

	/**
	 * Returns null for a null object. Each key is read in its own try, so a missing key leaves
	 * only that field null and the others still load.
	 */
	public static ConfigMenu parseJson(JSONObject jsobject) {
		ConfigMenu menu = null;
		if (jsobject != null) {
			menu = new ConfigMenu();
			try {
				String type = jsobject.getString("type");
				menu.setType(type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String name = jsobject.getString("name");
				menu.setName(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String param = jsobject.getString("param");
				menu.setParam(param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String alias = jsobject.getString("alias");
				menu.setAlias(alias);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return menu;
	}
}
