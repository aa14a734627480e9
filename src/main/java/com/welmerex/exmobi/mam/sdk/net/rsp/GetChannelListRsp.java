/*
 * Parses a channel-list reply into CMSChannelInfo objects when resultcode is "1". init lets the
 * base class parse the body, then walks the channels array, filling one object per element and
 * appending it to list, which getList returns; list stays null when the reply is not OK.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp;

import android.util.Log;

import com.welmerex.exmobi.mam.sdk.net.obj.CMSChannelInfo;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChannelListRsp extends BaseJsonResponseMsg {
	@Override
	public boolean isOK() {
		return "1".equals(resultcode);
	}

	public ArrayList<CMSChannelInfo> getList() {
		return list;
	}

	private ArrayList<CMSChannelInfo> list;

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("GetChannelListRsp", strResult);
		if (isOK()) {
			try {
				// A fresh list is made on each OK parse; a missing channels array leaves it empty
				// rather than null.
				this.list = new ArrayList<CMSChannelInfo>();

				JSONArray CMSChannelInfos = jso.optJSONArray("channels");
				for (int i = 0; CMSChannelInfos != null
						&& i < CMSChannelInfos.length(); i++) {
					JSONObject CMSChannelInfoJson = CMSChannelInfos
							.getJSONObject(i);
					// getJSONObject throws instead of returning null for a non-object element, so
					// such an element ends the whole loop through the outer catch, keeping the
					// channels already added.
					if (CMSChannelInfoJson == null) {
						continue;
					}
					CMSChannelInfo CMSChannelInfo = new CMSChannelInfo();
					try {
						CMSChannelInfo.channelName = CMSChannelInfoJson
								.optString("channel_name");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						CMSChannelInfo.channelCode = CMSChannelInfoJson
								.optString("channel_code");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						CMSChannelInfo.channelType = CMSChannelInfoJson
								.optString("channel_type");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						CMSChannelInfo.logoUrl = CMSChannelInfoJson
								.optString("logo_id");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// An absent description becomes an empty string; optString already gives an
					// empty string for a missing channel_name, channel_code, channel_type or
					// logo_id.
					if (CMSChannelInfoJson.has("description")) {
						try {
							CMSChannelInfo.description = CMSChannelInfoJson
									.optString("description");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						CMSChannelInfo.description = "";
					}
					// summary uses getString, so a missing key is printed and summary stays unset
					// while the channel is still added.
					try {
						CMSChannelInfo.summary = CMSChannelInfoJson
								.getString("summary");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					list.add(CMSChannelInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
