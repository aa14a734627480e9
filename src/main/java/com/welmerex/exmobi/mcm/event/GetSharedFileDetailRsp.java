/*
 * Turns the reply to the shared-detail request into a list of ShareUser objects, one for each JSON
 * object in the "sharedetails" array. The list is filled only when the result code counts as OK.
 */
package com.welmerex.exmobi.mcm.event;

import com.welmerex.exmobi.mam.sdk.net.obj.ShareUser;
import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetSharedFileDetailRsp extends BaseJsonResponseMsg {
	
	private ArrayList<ShareUser> details = new ArrayList<ShareUser>();
	
	public GetSharedFileDetailRsp() {
		super();
		setMsgno(CMD_GetSharedFileDetail);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {
			try {
				if (!jso.isNull("sharedetails")) {
					// If parsing fails partway, the entries parsed so far remain in details.
					try {
						JSONArray arrays = jso.getJSONArray("sharedetails");
						for (int k = 0; k < arrays.length(); k++) {
							// Array elements that are not JSON objects are skipped instead of
							// ending the parse.
							Object object = arrays.get(k);
							if (object instanceof JSONObject) {
								JSONObject sdetail = (JSONObject) object;
								ShareUser shareDetail = ShareUser.pareseShareDetail(sdetail);
								details.add(shareDetail);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	public ArrayList<ShareUser> getDetails() {
		return details;
	}

}
