/*
 * Loads server settings from mamsetting.xml into an OaSetInfo and writes them back as plain,
 * unencrypted XML. Each getSettingInfo call reads the file anew. When the file is absent, holds no
 * usable version, or holds a version different from the app's version name, the current app
 * version is stored and saveOaSetInfo is called. Reading also updates the shared static
 * GlobalSet.MOSSSL_URL from a non-empty <mosUrl>. Saving writes the fields the loader reads, and
 * nothing at all while the ip is empty.
 */
package com.welmerex.exmobi.mam.sdk.model;

import android.content.Context;
import android.util.Log;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.util.DomElement;
import com.welmerex.exmobi.mam.sdk.util.DomParser;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mam.sdk.util.Utils;

import java.io.File;

public class ServerSet {
    private static final String TAG=ServerSet.class.getSimpleName();
    private static final int INVALID_VPNPORT = 443;
	/**
	 * Default passed to Utils.parseToInt when reading <port> or <sslport>.
	 */
	private static final int INVALID_NORMALPORT = 0;
	
	public static OaSetInfo getSettingInfo(Context con)
	{
		OaSetInfo info = null;
		info=ServerSet.loadSetting(con);
		return info;
	}
	
	/**
	 * Any exception, including one thrown while parsing or saving, is printed and swallowed, so
	 * callers get whatever fields were filled before the failure.
	 */
	private static OaSetInfo loadSetting(Context con) {

		OaSetInfo oaSet_ = new OaSetInfo();

		
		try{
			String filePath = Utils.getSysFilePath("sys", "mamsetting.xml");
			File file = new File(filePath);
			if (!file.exists()) {
					loadDefault(oaSet_, con);
					if(oaSet_!=null){
						String sdkVersion = AppConstant.getVersionName(con);
						oaSet_.setVersion(sdkVersion);
					}
					
					
					// saveOaSetInfo returns without writing while ip is empty, so this class
					// creates the file only once settings with an ip are saved.
					saveOaSetInfo(oaSet_, con);
			} else {
				DomElement setting = DomParser.parseXmlFile(filePath, con);
				loadSettingInfo(oaSet_, setting);
				
				String sdkVersion = AppConstant.getVersionName(con);
				// A missing version or the literal text "null" counts as unset and is replaced by
				// the app version. Otherwise, a stored "2.1" against an app version of "2.2" makes
				// compareTo nonzero, and the settings are resaved under "2.2".
				if(StringUtils.isNotEmpty(oaSet_.getVersion()) && !"null".equals(oaSet_.getVersion())){
					if(sdkVersion.compareTo(oaSet_.getVersion()) != 0){
						// 版本不一致时重新加载默认配置并保存
						loadDefault(oaSet_, con);
						oaSet_.setVersion(sdkVersion);
						saveOaSetInfo(oaSet_, con); 
					}
				}else{
					oaSet_.setVersion(sdkVersion);
					saveOaSetInfo(oaSet_, con);
				}
				
				
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
		return oaSet_;
	}

    private static void loadDefault(OaSetInfo oaSet_, Context con) {
	}
    
    /**
     * If setting is null, the first selectChildNode throws NullPointerException, which
     * loadSetting's catch absorbs.
     */
    private static void loadSettingInfo(OaSetInfo oaSet_, DomElement setting){
		if (oaSet_ == null) {
			oaSet_ = new OaSetInfo();
		}

		DomElement temp_element;
		
		temp_element = setting.selectChildNode("ip");
		if (temp_element != null)
			oaSet_.setIp(temp_element.getText());
		
		temp_element = setting.selectChildNode("port");
		if (temp_element != null) {
			// Port text that is non-empty and not a lone newline is parsed directly. Otherwise the
			// nested <sslport> child inside <port> supplies the value, and without one the port
			// keeps its current value.
			if (StringUtils.isNotEmpty(temp_element.getText())&&!"\n".equals(temp_element.getText())) {
				int port_ = Utils.parseToInt(temp_element.getText(), INVALID_NORMALPORT);
				oaSet_.setPort(port_);
			}else{
				temp_element = temp_element.selectChildNode("sslport");
				if (temp_element != null) {
					int port_ = Utils.parseToInt(temp_element.getText(),
							INVALID_NORMALPORT);
					oaSet_.setPort(port_);
				}
			}
		}
		

		temp_element = setting.selectChildNode("ec");
		if (temp_element != null)
			oaSet_.setEcid(temp_element.getText());

		temp_element = setting.selectChildNode("tags");
		if (temp_element != null)
			oaSet_.setTags(temp_element.getText());
		
		temp_element = setting.selectChildNode("mosUrl");
		if (temp_element != null){
			oaSet_.setMosUrl(temp_element.getText());
			// MOSSSL_URL is static and shared, so only non-empty URLs overwrite it. An empty
			// <mosUrl> still sets the bean's field but leaves the global as it was.
			if (!StringUtils.isEmpty(temp_element.getText())){
				GlobalSet.MOSSSL_URL = temp_element.getText();
			}
		}
		
		// 镜像客户端状态
		
		temp_element = setting.selectChildNode("mdmstatus");
		if (temp_element != null) {
			String sMdmstatus = temp_element.getText();
			// An empty <mdmstatus> leaves the previous value in place rather than clearing it.
			if (StringUtils.isNotEmpty(sMdmstatus)) {
				oaSet_.setMdmstatus(sMdmstatus);
			}
		}
		
		
		temp_element = setting.selectChildNode("version");
		if(null != temp_element){
			oaSet_.setVersion(temp_element.getText());
		}
		
		temp_element = setting.selectChildNode("mobileconfigmd5");
		if (temp_element != null)
			oaSet_.setMobileconfigmd5(temp_element.getText());
		
		temp_element = setting.selectChildNode("mobileconfigurl");
		if (temp_element != null)
			oaSet_.setMobileconfigurl(temp_element.getText());
		
		temp_element = setting.selectChildNode("userid");
		if (temp_element != null)
			oaSet_.setUserid(temp_element.getText());
	}

    public static void saveOaSetInfo(OaSetInfo oaSet_, Context con) {
		Log.d(TAG,"============saveOaSetInfo==========");
		if (oaSet_ == null) {
			return;
		}

		String ip = oaSet_.getIp();
		
		String ecid = oaSet_.getEcid();
		
		int port = oaSet_.getPort();
		
		if (StringUtils.isEmpty(ip)) {
			return;
		}

		StringBuffer buf = new StringBuffer();
		buf.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n");
		buf.append("<setting>\r\n");

		buf.append("<ip>").append(Utils.escapexml(ip)).append("</ip>\r\n");
		
		
		// A negative port is saved as an empty element. On the next load the empty text sends the
		// loader to look for <sslport>; it finds none, and the port stays 0.
		if (port < 0) {
			buf.append("<port>").append("</port>\r\n");
		} else {
			buf.append("<port>").append(port).append("</port>\r\n");
		}
		
		String ec = Utils.escapexml(ecid);
		buf.append("<ec>").append(ec).append("</ec>\r\n");
		buf.append("<mosUrl>").append(Utils.escapexml(oaSet_.getMosUrl())).append("</mosUrl>\r\n");
		buf.append("<mdmstatus>").append(Utils.escapexml(oaSet_.getMdmstatus())).append("</mdmstatus>\r\n");
		buf.append("<mobileconfigmd5>").append(Utils.escapexml(oaSet_.getMobileconfigmd5())).append("</mobileconfigmd5>\r\n");
		buf.append("<mobileconfigurl>").append(Utils.escapexml(oaSet_.getMobileconfigurl())).append("</mobileconfigurl>\r\n");
		
		if (StringUtils.isNotEmpty(oaSet_.getVersion())) {
			buf.append("<version>").append(oaSet_.getVersion()).append("</version>\r\n");
		} else {
			buf.append("<version>").append("</version>\r\n");
		}
		
		if (StringUtils.isNotEmpty(oaSet_.getTags())) {
			buf.append("<tags>").append(Utils.escapexml(oaSet_.getTags())).append("</tags>\r\n");
		} else {
			buf.append("<tags>").append("</tags>\r\n");
		}
		
		//用户id
		if (StringUtils.isNotEmpty(oaSet_.getUserid())) {
			buf.append("<userid>").append(Utils.escapexml(oaSet_.getUserid())).append("</userid>\r\n");
		} else {
			buf.append("<userid>").append("</userid>\r\n");
		}
		
		buf.append("</setting>");
		String filePath = Utils.getSysFilePath("sys", "mamsetting.xml");
		String Xml = "";
		
		Xml = buf.toString();
		FileUtils.writeFile(filePath, Xml, con);
	}
    
}
