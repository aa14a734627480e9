/*
 * Holds one menu page's attributes, filled through setters; only id, param, the html5 flag, icon
 * and title are read back, icon and title for the page header.
 */
package com.welmerex.exmobi.mam.menu;

/**
 * 一个菜单页：本地 menuxml/menuxml.xml 的 item，或服务端下发的 HTML5 页
 */
public class Menu {

	private String id;
	private String title;
	private String icon;
	private String href;
	private String hrefType;
	private String classPhone;
	private String classLeft;
	private String leftfragment;
	private String padicon;
	private String param;
	private String type;
	private boolean selected;
	/**
	 * Starts false and only setHtml5Defalut sets it, with no way here to clear it, so an instance
	 * once marked stays an HTML5 page.
	 */
	private boolean html5;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public void setHrefType(String hrefType) {
		this.hrefType = hrefType;
	}

	public void setClassPhone(String classPhone) {
		this.classPhone = classPhone;
	}

	public void setClassLeft(String classLeft) {
		this.classLeft = classLeft;
	}

	public void setLeftfragment(String leftfragment) {
		this.leftfragment = leftfragment;
	}

	public void setPadicon(String padicon) {
		this.padicon = padicon;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** 标记为服务端下发的 HTML5 页 */
	public void setHtml5Defalut() {
		this.html5 = true;
	}

	public boolean isHtml5() {
		return html5;
	}

	/** 页头图标的 drawable 名 */
	public String getHeadIcon() {
		// Returns the icon field set by setIcon; padicon is stored separately and is not returned
		// here.
		return icon;
	}

	/** 页头标题 */
	public String getHeadTitle() {
		return title;
	}
}
