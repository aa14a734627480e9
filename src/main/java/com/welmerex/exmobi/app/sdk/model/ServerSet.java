/*
 * Reads and writes two values, url and ec, in one XML file. getSettingInfo looks for the same path
 * and element names that saveOaSetInfo writes. No other field of OaSetInfo is stored.
 */
package com.welmerex.exmobi.app.sdk.model;

import android.content.Context;

import com.welmerex.exmobi.mam.sdk.util.DomElement;
import com.welmerex.exmobi.mam.sdk.util.DomParser;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mam.sdk.util.Utils;

/**
 * 读写服务器设置文件 data/sys/appsetting.xml（服务地址 url 与企业号 ec）
 */
public class ServerSet {

	private static final String FILE = "appsetting.xml";

	/** 没有设置文件时为空设置 */
	public static OaSetInfo getSettingInfo(Context con) {
		OaSetInfo info = new OaSetInfo();
		// Every returned setting has port -1, because the file holds no port.
		info.setPort(-1);
		DomElement setting = DomParser.parseXmlFile(Utils.getSysFilePath("sys", FILE), con);
		if (setting != null) {
			DomElement url = setting.selectChildNode("url");
			// A missing element leaves the matching field null. A missing file gives a setting
			// with only the port set.
			if (url != null) {
				info.setUrl(url.getText());
			}
			DomElement ec = setting.selectChildNode("ec");
			if (ec != null) {
				info.setEcid(ec.getText());
			}
		}
		return info;
	}

	public static void saveOaSetInfo(OaSetInfo info, Context con) {
		StringBuilder buf = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n<setting>\r\n");
		buf.append("<url>").append(Utils.escapexml(info.getUrl())).append("</url>\r\n");
		buf.append("<ec>").append(Utils.escapexml(info.getEcid())).append("</ec>\r\n");
		buf.append("</setting>");
		// Each save replaces the whole file.
		FileUtils.writeFile(Utils.getSysFilePath("sys", FILE), buf.toString(), con);
	}
}
