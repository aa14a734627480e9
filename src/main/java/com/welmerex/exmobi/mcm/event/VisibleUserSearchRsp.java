/*
 * Parses the user-search reply into ShareUser objects. After the base class reads the response, a
 * successful result triggers toParselist, which converts each object in the "users" array and
 * appends it to users.
 */
package com.welmerex.exmobi.mcm.event;

import com.welmerex.exmobi.mam.sdk.net.obj.ShareUser;
import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisibleUserSearchRsp extends BaseJsonResponseMsg {

	/**
	 * Stays empty when the result is not OK or the reply has no users array.
	 */
	private ArrayList<ShareUser> users = new ArrayList<ShareUser>();

	public VisibleUserSearchRsp() {
		super();
		setMsgno(CMD_VisibleUserSearch);
	}

	public ArrayList<ShareUser> getUsers() {
		return users;
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {
			try {
				if (!jso.isNull("users")) {
					toParselist();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private void toParselist() throws JSONException {
		JSONArray fileinfos = jso.getJSONArray("users");

		for (int j = 0; j < fileinfos.length(); j++) {
			// getJSONObject throws on an element that is not an object. That ends the loop, and
			// the users parsed before it stay in the list.
			JSONObject json = fileinfos.getJSONObject(j);
			if (json != null) {
				ShareUser shareDetail = ShareUser.pareseShareDetail(json);
				users.add(shareDetail);
			}
		}
	}

}
