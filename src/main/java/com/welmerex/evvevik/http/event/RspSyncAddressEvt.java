/*
 * Turns a sync-address-book reply into a list of Contactinfo. parserResponse first checks the
 * inherited pms_exception flag: when it is "1", only resultcode is read from XML. Otherwise the
 * body is parsed either as a JSON array or as XML contacter elements, chosen by getResulttype,
 * which normalizes the content type stored through setResulttype. Any parse failure sets the
 * inherited isValid false, and getInfoList still returns whatever contacts were added before the
 * failure.
 */
package com.welmerex.evvevik.http.event;

import android.text.TextUtils;

import com.welmerex.evvevik.model.Contactinfo;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.xml.XmlNode;
import com.welmerex.evvevik.xml.XmlNodeList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//同步通讯录命令
public class RspSyncAddressEvt extends RspMailEvent {

	private ArrayList<Contactinfo> infoList = new ArrayList<Contactinfo>(0);
	private String resultcode = "";
	private String resulttype = "xml";
	public String timestamp = "";
	public String isincrement= "";
	public RspSyncAddressEvt()
	{
		super(RspMailEvent.RSP_SYNCADDRESS_EVENT);
	}
	
	public String getResulttype() {
		// Normalizes the content type in place, so "Text/JSON; charset=UTF-8" becomes "json". An
		// unrecognized value is kept as it is and is therefore parsed as XML below.
		if(resulttype.toLowerCase().indexOf("text/xml")>=0){
			resulttype = "xml";
    	}else if(resulttype.toLowerCase().indexOf("text/json")>=0){
    		resulttype = "json";
    	}
		return resulttype;
	}

	public void setResulttype(String resulttype) {
		this.resulttype = resulttype;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}


	/**
	 * 解析返回
	 */
	public boolean parserResponse(String xml) {
		if("1".equalsIgnoreCase(pms_exception))
		{
			XmlNode xmlnode = new XmlNode();
			if(xmlnode.loadXml(xml))
			{
				try{
					resultcode = xmlnode.selectSingleNodeText("resultcode");
				}catch (Exception e) {
					isValid = false;
				}
			}else{
				isValid = false;
			}	
		}else
		{
			XmlNode xmlnode = new XmlNode();
			if("json".equals(getResulttype())){
				if(!getJsonDate(xml)){
					isValid = false;
				}
			}else
			if(xmlnode.loadXml(xml))
			{
				try{
					XmlNodeList nodelist = xmlnode.selectChildNodes("contacter");
				
					int dataCount = 0;
					if(nodelist != null)
						dataCount = nodelist.count();
					
					// A contacter element that comes back null still adds an empty Contactinfo.
					// This path does not clear infoList, so parsing twice appends to the earlier
					// results.
					for (int i=0; i<dataCount; i++) {
						Contactinfo info = new Contactinfo();

						XmlNode node = nodelist.get(i);
						
						if(node != null){
							info.setName(node.getAttribute("name"));
							info.setEmail(node.getAttribute("email"));
							info.setDomain(node.getAttribute("domain"));
							if (!TextUtils.isEmpty(node.getAttribute("deptname"))) {
								info.setDept(node.getAttribute("deptname"));
							}
							String addtype = node.getAttribute("addresstype");
							// A missing or blank addresstype defaults to 1, but type and status
							// have no default. An absent or non-numeric value makes parseInt
							// throw, and the catch below turns that into isValid false after the
							// earlier contacts were already added.
							if (addtype == null || addtype.trim().length() == 0) {
								addtype = "1";
							}
							info.setAddresstype(Integer.parseInt(addtype));
							info.setType(Integer.parseInt(node.getAttribute("type")));
							info.setStatus(Integer.parseInt(node.getAttribute("status")));
							info.setPinyin(node.getAttribute("pinyin"));
						}

						infoList.add(info);
					}
				}catch (Exception e) {
					isValid = false;
				}
			}
		}
		
		
		return isValid;
	}
	
	public ArrayList<Contactinfo> getInfoList() {
		return infoList;
	}
	public String getResultCode(){
		return resultcode;
	}
    /**
     * Rebuilds infoList from a JSON array body and returns isValid, which a JSONException sets
     * false. Parse errors from parseInt are not JSONException, so a separate catch handles them.
     */
    private boolean getJsonDate(String data){
    	// Clears earlier results so the list holds only the contacts from this array.
    	if(infoList != null && infoList.size()>0){
    		infoList.clear();
    	}
    	try {
    		JSONArray jarray_ = new JSONArray(data);
			for( int i=0;jarray_!=null && jarray_.length()>i;i++){
				Contactinfo info = new Contactinfo();
				
				JSONObject jinfo = jarray_.optJSONObject(i);
				
				info.setName(jinfo.optString("name"));
				info.setEmail(jinfo.optString("email"));
				info.setDomain(jinfo.optString("domain"));
				String addtype = jinfo.optString("addresstype");
				if (jinfo.has("deptname")) {
					info.setDept(jinfo.optString("deptname"));
				}

				// Same default as the XML path. optString yields "" for a missing key, so a
				// missing type or status ends in a NumberFormatException.
				if (addtype == null || addtype.trim().length() == 0) {
					addtype = "1";
				}
				info.setAddresstype(Integer.parseInt(addtype));
				info.setType(Integer.parseInt(jinfo.optString("type")));
				info.setStatus(Integer.parseInt(jinfo.optString("status")));
				info.setPinyin(jinfo.optString("pinyin"));
				infoList.add(info);
			}
			Log.i("JSON Contact count = "+infoList.size());
			
		}  catch (JSONException e) {
			Log.e("JSON option error",e);
			isValid = false;
		} catch (NumberFormatException e) {
			isValid = false;
		}
    	return isValid;
    }
}
