/*
 * Turns the category-list response into ApplicationCategory objects. When resultcode is "0", each
 * entry of applicationcategory is copied into a new object and appended to a list that the getter
 * hands out directly.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp.app;

import com.welmerex.exmobi.mam.sdk.net.obj.ApplicationCategory;
import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *从服务器获取分类列表响应消息
 * 
 * 
 */
public class GetAppCategoryListRsp extends BaseJsonResponseMsg {

	/*
	 *应用分类列表
	 */
	private ArrayList<ApplicationCategory> fCategoryList = new ArrayList<ApplicationCategory>();


	public GetAppCategoryListRsp() {

		setMsgno(ResponseMsg.Command_Emp_GetAppCategorylist);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);

		if (isOK()) {

			try {
				boolean isNull = jso.isNull("applicationcategory");
				if (!isNull) {

					// Each entry needs appcategory, appnumber and artworkrul. A missing one
					// throws, the catch below ends the loop, and entries added before it stay in
					// the list.
					JSONArray category = jso.getJSONArray("applicationcategory");
					for (int i = 0; i < category.length(); i++) {
						JSONObject fileCategory = category.getJSONObject(i);
						String appcategory = fileCategory.getString("appcategory");
						int filenumber = fileCategory.getInt("appnumber");
						String artworkrul = fileCategory.getString("artworkrul");
						ApplicationCategory fc = new ApplicationCategory();
						fc.setAppcategory(appcategory);
						fc.setArtworkrul(artworkrul);
						fc.setFilenumber(filenumber);
						// The list is never cleared, so calling init twice on one object appends
						// the categories again.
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
		return "0".equals(resultcode) ? true : false;
	}

	public ArrayList<ApplicationCategory> getfCategoryList() {
		return fCategoryList;
	}

}
