/*
 * Holds the server, encryption, SSO and VPN settings read from the XML file ./sys/config.xml.
 * loadSetting falls back to the app's bundled config.xml asset when that file cannot be opened,
 * and after parsing the asset it calls saveSetting so that later loads read the file. saveSetting
 * writes the fields back as escaped XML in the tag layout loadSetting reads. Any tag that is
 * absent keeps the field default set in the declarations.
 */
package com.welmerex.evvevik.main;

import android.content.Context;

import com.welmerex.evvevik.pminterface.PMailObject;
import com.welmerex.evvevik.util.FileUtil;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.xml.XmlNode;

import java.io.IOException;
import java.io.InputStream;

public class Config {
	public String ip = "";
	public String port = "";
	public String encryptport = "";

	public String backup_ip;
	public String backup_port;
	public String backup_enport;
	
	public boolean startencrypt = true;
	
	public boolean backup_startencrypt;
	
	public boolean startsso = false;
	public String packagesso = "";
	
	public boolean startvpn = false;
	public String vpnip = "";
	public String vpnport = "";
	public String vpnusername = "";
	public String vpnpassword = "";
	
    /**
     * Returns a Config with default values when neither source opens or the XML does not load; in
     * that case nothing is saved.
     */
    public static Config loadSetting(Context context) {
        Config config = new Config();
        
        String configFile = "./sys/config.xml";
        InputStream inStream = FileUtil.getFileInputStream(configFile, context);
        boolean tocopeconfig =false;
        
        if(inStream == null)
        {
        	try {
				inStream = context.getAssets().open("config.xml");
				if(inStream == null)
					return config;
				
				// Marks the settings as coming from the asset, so they are written to the file
				// once parsed.
				tocopeconfig = true;
			} catch (IOException e) {
				e.printStackTrace();
				return config;
			}
        }
        
        XmlNode xmlnode = new XmlNode();
        boolean load = xmlnode.loadInputStream(inStream);
        
        if (load) {
            XmlNode node = xmlnode.selectSingleNode("ip");
            
            
            if (node != null)
                config.ip = node.getText(); 
            
            node = xmlnode.selectSingleNode("port");
            if (node != null)
                config.port = node.getText();   
           
            node = xmlnode.selectSingleNode("encryptport");
            if (node != null)
                config.encryptport = node.getText();
             
            // Any text other than "false", in any case, enables encryption: "no" or "" gives true.
            node = xmlnode.selectSingleNode("startencrypt");
            if (node != null)
                config.startencrypt = !"false".equalsIgnoreCase(node.getText());

            node = xmlnode.selectSingleNode("startsso");
            if (node != null) {
				// SSO is opt-in when isfromthird is set and opt-out otherwise: the text "yes"
				// gives false in the first case and true in the second.
				if (PMailObject.isfromthird) {
					config.startsso = "true".equalsIgnoreCase(node.getText());
				} else {
					config.startsso = !"false".equalsIgnoreCase(node.getText());
				}
			}

            // startvpn uses the same opt-out rule as startencrypt.
            node = xmlnode.selectSingleNode("startvpn");
            if (node != null)
                config.startvpn = !"false".equalsIgnoreCase(node.getText());
            Log.d("startvpn = "+config.startvpn);
            node = xmlnode.selectSingleNode("vpnip");
            if (node != null)
            	config.vpnip = node.getText();
            Log.d("vpnip = "+config.vpnip);
            node = xmlnode.selectSingleNode("vpnport");
            if (node != null)
            	config.vpnport = node.getText();
            node = xmlnode.selectSingleNode("vpnusername");
            if (node != null){
            	config.vpnusername = node.getText();
            }
            node = xmlnode.selectSingleNode("vpnpassword");
            if (node != null){
            	config.vpnpassword = node.getText();
            }
            node = xmlnode.selectSingleNode("packagesso");
            if (node != null){
            	config.packagesso = node.getText();
            	Log.d("packagessoNode--packagesso== "+config.packagesso);
            }
            // The save result is ignored; the returned Config is the same whether or not the file
            // write succeeds.
            if(tocopeconfig){
            	config.saveSetting();    
            }
            
        }
        
        return config;
    }
    
    /**
     * Returns the result of FileUtil.writeTxtFile. Booleans are appended as "true" or "false",
     * which loadSetting maps back to the same flags.
     */
    public boolean saveSetting() {
    	StringBuffer xml = new StringBuffer();
    	
    	xml.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n");
        xml.append("<config>\r\n");
        xml.append("<ip>").append(escapeXml(this.ip)).append("</ip>\r\n");
        xml.append("<port>").append(escapeXml(this.port)).append("</port>\r\n");
        xml.append("<encryptport>").append(escapeXml(this.encryptport)).append("</encryptport>\r\n");
        
        xml.append("<startencrypt>").append(this.startencrypt).append("</startencrypt>\r\n");
        xml.append("<startsso>").append(this.startsso).append("</startsso>\r\n");
        xml.append("<vpnpassword>").append(escapeXml(this.vpnpassword)).append("</vpnpassword>\r\n");
        xml.append("<packagesso>").append(escapeXml(this.packagesso)).append("</packagesso>\r\n");
        xml.append("<startvpn>").append(this.startvpn).append("</startvpn>\r\n");
        xml.append("<vpnip>").append(escapeXml(this.vpnip)).append("</vpnip>\r\n");
        xml.append("<vpnport>").append(escapeXml(this.vpnport)).append("</vpnport>\r\n");
        xml.append("<vpnusername>").append(escapeXml(this.vpnusername)).append("</vpnusername>\r\n");
        xml.append("<vpnpassword>").append(escapeXml(this.vpnpassword)).append("</vpnpassword>\r\n");
        xml.append("</config>");
       
        String configFile = "./sys/config.xml";
        return FileUtil.writeTxtFile(configFile, xml.toString());
    }

    /**
     * Escapes the five XML special characters. "&" is replaced first so the entities added later
     * are not escaped again: "a<b&c" becomes "a&lt;b&amp;c". Null passes through as null.
     */
    private static String escapeXml(String s) {
        if (s == null)
            return null;
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
