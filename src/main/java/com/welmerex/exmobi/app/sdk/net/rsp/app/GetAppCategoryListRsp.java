/*
 * Parses a category-list reply. After the base parse, and only when resultcode is "0", each object
 * in "applicationcategory" becomes an ApplicationCategory carrying its appcategory and artworkrul
 * strings. Each one is appended to a list that getfCategoryList returns.
 */
package com.welmerex.exmobi.app.sdk.net.rsp.app;

import android.util.Log;

import com.welmerex.exmobi.app.sdk.net.obj.ApplicationCategory;
import com.welmerex.exmobi.app.sdk.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppCategoryListRsp extends BaseJsonResponseMsg {

	/**
	 * Created eagerly, so the getter never returns null; calling init twice would append to the
	 * same list.
	 */
	private ArrayList<ApplicationCategory> fCategoryList = new ArrayList<ApplicationCategory>();

	public GetAppCategoryListRsp() {
		setMsgno(1012);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("GetAppCategoryListRsp", strResult);
		if (isOK()) {
			try {
				boolean isNull = jso.isNull("applicationcategory");
				if (!isNull) {
					JSONArray category = jso
							.getJSONArray("applicationcategory");
					for (int i = 0; i < category.length(); i++) {
						// A non-object element throws to the outer catch, which ends the loop but
						// keeps the categories already added.
						JSONObject fileCategory = category.getJSONObject(i);
						ApplicationCategory fc = new ApplicationCategory();
						// Each key is read in its own try, so a missing key leaves that property
						// unset while the category is still added.
						try {
							String appcategory = fileCategory
									.getString("appcategory");
							fc.setAppcategory(appcategory);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						try {
							String artworkrul = fileCategory
									.getString("artworkrul");
							fc.setArtworkrul(artworkrul);
						} catch (Exception EX) {
							EX.printStackTrace();
						}
						fCategoryList.add(fc);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isOK() {
		// Only an exact "0" counts as success; a null resultcode fails.
		if ("0".equals(resultcode)) {
			return true;
		}
		return false;
	}

	public ArrayList<ApplicationCategory> getfCategoryList() {
		return fCategoryList;
	}

}
